// Stand-in for the snackbar library (com.kenny.snackbar.SnackBarItem): shows a message in a
// coloured bar at the bottom of the activity's content for 3 seconds, then removes it.
package com.kenny.snackbar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SnackBarItem {

    static final long DURATION = 3000;

    public static class Builder {
        private final Activity activity;
        private String message;
        private Object object;
        private int messageColor, backgroundColor, textAppearance;
        private SnackBarListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setObject(Object object) {
            this.object = object;
            return this;
        }

        public Builder setSnackBarMessageColorResource(int colorRes) {
            messageColor = colorRes;
            return this;
        }

        public Builder setSnackBarBackgroundColorResource(int colorRes) {
            backgroundColor = colorRes;
            return this;
        }

        public Builder setMessageTextAppearance(int styleRes) {
            textAppearance = styleRes;
            return this;
        }

        public Builder setSnackBarListener(SnackBarListener listener) {
            this.listener = listener;
            return this;
        }

        public void show() {
            final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            final TextView bar = new TextView(activity);
            if (textAppearance != 0) TextViewCompat.setTextAppearance(bar, textAppearance);
            if (messageColor != 0) bar.setTextColor(ContextCompat.getColor(activity, messageColor));
            if (backgroundColor != 0) bar.setBackgroundColor(ContextCompat.getColor(activity, backgroundColor));
            int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
            bar.setPadding(pad, pad, pad, pad);
            bar.setText(message);
            content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            if (listener != null) listener.onSnackBarStarted(object);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    content.removeView(bar);
                    // This stub has no action button, so actionPressed is always false here,
                    // unlike the library, where pressing the bar's action reports true.
                    if (listener != null) listener.onSnackBarFinished(object, false);
                }
            }, DURATION);
        }
    }
}
