/*
 * Shows the terms text in a justified text view with an accept button that opens Drawer_Activity.
 */
package com.ixlavel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.ixlavel.R;
import com.ixlavel.activities.Drawer_Activity;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

public class TermsNConditiond_fragment extends AppCompatActivity{
Button button;
    JustifiedTextView justifiedTextView;

    FragmentManager fragmentManager;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_terms_nconditiond_fragment);
        setTitle("Terms & Condition");
       justifiedTextView = (JustifiedTextView)findViewById(R.id.text_terms);
        button=(Button)findViewById(R.id.accept);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(  TermsNConditiond_fragment.this,Drawer_Activity.class );
                startActivity (intent);
                // Finishing removes this screen, so pressing Back in Drawer_Activity does not
                // return to the terms.
                finish ();
            }
        });
    }
}
