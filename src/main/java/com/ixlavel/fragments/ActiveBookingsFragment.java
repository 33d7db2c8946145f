/*
 * Shows the active booking saved in the "Report" shared preferences, or a no-result message when
 * there is none. onCreateView first shows the message and hides the booking layout. It then reads
 * the booking state and the stored name and addresses, and swaps the two views only when the
 * booking value is exactly "accept". The preferences are read once per view creation, so later
 * changes appear only when the view is recreated.
 */
package com.ixlavel.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlavel.R;

public class ActiveBookingsFragment extends Fragment {

    SharedPreferences sp;
    SharedPreferences.Editor editor;
    TextView txt_username, txt_date_time, txt_fromAddress, txt_toAddress, tvNoResult;
    ImageView user_img;
    LinearLayout lay_activeBooking;
    /**
     * These fields start empty and are overwritten from preferences on every onCreateView call.
     */
    String user_id = "", user_name = "", user_source_address = "", user_destination_address = "";

    public ActiveBookingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_active_bookings, container, false);

        user_img = (ImageView) view.findViewById(R.id.active_user_img);
        txt_username = (TextView) view.findViewById(R.id.active_username);
        txt_date_time = (TextView) view.findViewById(R.id.active_date_time);
        txt_fromAddress = (TextView) view.findViewById(R.id.active_fromAddress);
        txt_toAddress = (TextView) view.findViewById(R.id.active_toAddress);
        tvNoResult = (TextView) view.findViewById(R.id.tv_no_result_active);
        lay_activeBooking = (LinearLayout) view.findViewById(R.id.lay_active_booking);
        // Starts in the no-booking state, so any booking value other than "accept" leaves the
        // message showing.
        tvNoResult.setVisibility(View.VISIBLE);
        lay_activeBooking.setVisibility(View.GONE);

        sp = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
        editor = sp.edit();

        // A missing key falls back to the empty string, so an absent booking counts as not
        // accepted.
        String booking = sp.getString("booking", "");
        user_id = sp.getString("user_id", "");
        user_name = sp.getString("user_name", "");
        user_source_address = sp.getString("user_source_address", "");
        user_destination_address = sp.getString("user_destination_address", "");

        // The comparison is case-sensitive: "accept" shows the booking, while "Accept" or an empty
        // value does not.
        if (booking.equals("accept")) {

            tvNoResult.setVisibility(View.GONE);
            lay_activeBooking.setVisibility(View.VISIBLE);

            // Empty values are skipped, so the text view keeps its layout text. For example,
            // "accept" with an empty user_name still shows the booking, with the default username.
            if (!user_name.equals("")) {
                txt_username.setText(user_name);
            }

            if (!user_source_address.equals("")) {
                txt_fromAddress.setText(user_source_address);
            }

            if (!user_destination_address.equals("")) {
                txt_toAddress.setText(user_destination_address);
            }
        }
        return view;
    }
}
