/*
 * Builds an account menu fragment with five tappable rows, each of which calls startActivity with
 * a different class, so the help, document, setting, about and terms targets are all opened as
 * activities. A back press reported through the OnBackPressedListener interface starts a new
 * drawer activity. All views and click listeners are set up in onCreateView, so the rows respond
 * only once the layout has been inflated. The fragment manager is taken from the host activity at
 * that same point.
 */
package com.ixlavel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixlavel.R;
import com.ixlavel.activities.Drawer_Activity;
import com.ixlavel.helper.OnBackPressedListener;

public class Accounts_fragment extends Fragment implements OnBackPressedListener {
    LinearLayout linearLayout_help, linearLayout_document, linearLayout_setting, linearLayout_about, linearLayout_terms;
    FragmentManager fragmentManager;


    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay public and take no parameters.
     */
    public Accounts_fragment() {


        // Required empty public constructor

    }

    @Override
    public void onBackPressed() {
        // Only starts the drawer activity; this method does not finish the current activity, so
        // the screen underneath stays on the back stack.
        Intent intent = new Intent(getActivity(), Drawer_Activity.class);
        startActivity(intent);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts_fragment, container, false);

        // getActivity() is dereferenced directly, so this relies on the fragment being attached
        // when its view is created.
        fragmentManager = getActivity().getSupportFragmentManager();
        linearLayout_help = (LinearLayout) view.findViewById(R.id.linearLayout_help);
        linearLayout_document = (LinearLayout) view. findViewById(R.id.linearLayout_document);
        linearLayout_setting = (LinearLayout) view. findViewById(R.id.linearLayout_setting);
        linearLayout_about = (LinearLayout) view. findViewById(R.id.linearLayout_about);
        linearLayout_terms = (LinearLayout) view. findViewById(R.id.linearLayout_terms);


        // Each row listener builds its intent with getActivity() as the context, which is only
        // valid while the fragment is still attached.
        linearLayout_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Help_fragment.class);
                startActivity(intent);
            }
        });




        linearLayout_document.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Document_fragment.class);
                startActivity(intent);
            }
        });

        linearLayout_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Setting_fragment.class);
                startActivity(intent);
            }
        });
        linearLayout_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AboutUS starts the drawer activity and finishes itself when its OK button is
                // pressed, so this entry point leads back to a new drawer screen.
                Intent intent = new Intent(getActivity(), AboutUS.class);
                startActivity(intent);
            }
        });
        linearLayout_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TermsNConditiond_fragment.class);
                startActivity(intent);
            }
        });
        // The inflated view is returned unattached, because inflate was called with attachToRoot
        // false and the fragment framework adds it to the container itself.
        return view;

    }



}
