package com.renvevel.aiproforremote.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.MessageName;

/**
 * Watches the phone's Wi-Fi and tells the handler set last (what = WIFI_CONNECTED) whenever the
 * connection changes, so the screen can check again whether it is on the camera's Wi-Fi.
 */
public class DeviceWifiManager {

	private static DeviceWifiManager instance;

	private Handler mHandler;

	/** The application the receiver is registered with. */
	private Context mContext;

	private final BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MessageName.WIFI_CONNECTED);
			}
		}
	};

	private DeviceWifiManager() {
	}

	public static synchronized DeviceWifiManager getInstance() {
		if (instance == null) {
			instance = new DeviceWifiManager();
		}
		return instance;
	}

	/**
	 * The handler hears the present state at once, then every change. Starts watching, with the
	 * running application, if not yet.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
		handler.sendEmptyMessage(MessageName.WIFI_CONNECTED);
		Context context = Application.getInstance();
		if (context != mContext) {
			context.registerReceiver(mWifiReceiver,
					new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
			mContext = context;
		}
	}
}
