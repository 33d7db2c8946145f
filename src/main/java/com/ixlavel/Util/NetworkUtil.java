/*
 * Reports whether the device has a connected Wi-Fi or mobile network by scanning every network the
 * ConnectivityManager lists. Network types with other names are ignored.
 */
package com.ixlavel.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil
{
	private Context context;
	public static boolean haveNetworkConnection(Context con) 
	{
		ConnectivityManager cm = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		boolean wifiAvailable = false;
		boolean mobileAvailable = false;
		for (NetworkInfo ni : netInfo)
		{
			// Type names are compared without regard to case, and a network counts only while it
			// is connected, not merely while it is available.
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					wifiAvailable = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					mobileAvailable = true;
		}
		return wifiAvailable || mobileAvailable;
 	}
}
