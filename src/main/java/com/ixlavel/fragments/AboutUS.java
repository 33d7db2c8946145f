/*
 * Shows an about screen as its own activity, with justified text and an OK button. Pressing OK
 * starts the drawer activity and then finishes this one.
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

public class AboutUS extends AppCompatActivity {
    JustifiedTextView justifiedTextView;
    Button button;
    FragmentManager fragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about_u);
        this.setTitle("About Us");
        justifiedTextView = (JustifiedTextView) findViewById(R.id.text_aboutus);
        button = (Button) findViewById(R.id.ok);
        button.setOnClickListener(  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUS.this,Drawer_Activity.class);
                startActivity(intent);
                // finish() takes this activity off the task, so pressing back from the drawer
                // screen does not bring the about text back.
                finish();
            }
        });



    }

}
