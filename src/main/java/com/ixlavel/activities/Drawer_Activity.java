/*
 * Hosts one fragment at a time in content_frame and swaps it when a drawer row is tapped. showItem
 * maps the row position to a fragment and takes the screen title from ITEMS. The action bar toggle
 * opens the drawer, and a back press goes to the shown fragment when that fragment handles back
 * itself.
 */
package com.ixlavel.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixlavel.R;
import com.ixlavel.fragments.Accounts_fragment;
import com.ixlavel.fragments.ActiveBookingsFragment;
import com.ixlavel.fragments.Earning_fragments;
import com.ixlavel.fragments.History_fragment;
import com.ixlavel.fragments.MapActivity;
import com.ixlavel.helper.OnBackPressedListener;

/**
 * The main screen: a drawer opened from the action bar whose items show the map (home), the
 * earnings, the history, the active booking and the account screens in one content frame.
 */
public class Drawer_Activity extends AppCompatActivity {

    /**
     * Row labels; their positions are the cases of showItem, so reordering one means reordering
     * the other.
     */
    static final String[] ITEMS = {"Home", "Earnings", "History", "Active Booking", "Account"};

    DrawerLayout drawerLayout;
    ListView drawerList;
    ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ITEMS));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showItem(position);
                drawerLayout.closeDrawer(drawerList);
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Shows the toggle's icon in place of the up arrow; syncState draws it for the drawer's
        // current open or closed state.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();

        // After a recreation the fragment manager restores the shown fragment, so only a first
        // start shows Home.
        if (savedInstanceState == null) {
            showItem(0);
        }
    }

    void showItem(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new Earning_fragments();
                break;
            case 2:
                fragment = new History_fragment();
                break;
            case 3:
                fragment = new ActiveBookingsFragment();
                break;
            case 4:
                fragment = new Accounts_fragment();
                break;
            // Position 0, Home, falls here.
            default:
                fragment = new MapActivity();
        }
        // replace removes whatever content_frame held, so only one screen fragment is kept there.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        setTitle(ITEMS[position]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon to open or close the drawer; other items go to
        // the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Such a fragment then decides alone, so the activity neither finishes nor pops anything
        // itself.
        if (fragment instanceof OnBackPressedListener) {
            ((OnBackPressedListener) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
