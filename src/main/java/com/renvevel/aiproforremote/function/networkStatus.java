/*
 * Reports whether the phone has a connected data network, and whether it is Wi-Fi, by asking the
 * system connectivity service through the running application.
 */
package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvevel.aiproforremote.app.Application;

/**
 * The phone's current data connection: 0 none, 1 Wi-Fi, 2 mobile (or any other).
 */
public class networkStatus {
	public static final int NET_NONE = 0;
	public static final int NET_WIFI = 1;
	public static final int NET_MOBILE = 2;

	public int getNetStatus() {
		ConnectivityManager cm = (ConnectivityManager) Application.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as none.
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		// Every connected type other than Wi-Fi maps to NET_MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
	}
}
