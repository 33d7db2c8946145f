/*
 * createCustomDialog builds and returns the dialog without showing it, so the caller must call
 * show. The message text is hidden and the caller's view goes into dialog_content instead. Both
 * buttons dismiss first and then call the listener, which may be null.
 */
package com.quavoza;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Builds the app's custom message dialog from dialog_message_layout: a title, any content view and
 * a negative and a positive button that report to the listener and close the dialog.
 */
public class DialogUtils {

    public interface DialogListener {
        void onNegativeButton();

        void onPositiveButton();
    }

    public static Dialog createCustomDialog(Context context, String title, View contentView, String negativeText,
                                            String positiveText, boolean cancelable, final DialogListener listener) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message_layout);
        // With cancelable false, neither back nor a tap outside closes the dialog, which leaves
        // only the two buttons.
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
        dialog.findViewById(R.id.tv_message).setVisibility(View.GONE);
        if (contentView != null) {
            // A view can have only one parent and addView throws otherwise, so a view reused from
            // an earlier dialog is detached first.
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            ((FrameLayout) dialog.findViewById(R.id.dialog_content)).addView(contentView);
        }
        Button negative = (Button) dialog.findViewById(R.id.btn_negative);
        Button positive = (Button) dialog.findViewById(R.id.btn_positive);
        negative.setText(negativeText);
        positive.setText(positiveText);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so a listener that opens another dialog does so
                // after this one has gone.
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegativeButton();
                }
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onPositiveButton();
                }
            }
        });
        return dialog;
    }
}
