/*
 * Singleton that keeps the camera session flag and reads the phone's current Wi-Fi name from
 * WifiManager on each call. It broadcasts "devicelink_state_change" only when the flag actually
 * changes.
 */
package com.renvevel.aiproforremote.data;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.UtilAssist;

/**
 * Link state to the camera: whether the JSON session is up, and the camera's Wi-Fi name.
 */
public class DeviceLinkState {
	private static DeviceLinkState instance;

	/**
	 * False until setSessionState(true) is first called.
	 */
	private boolean sessionState;

	public static synchronized DeviceLinkState getInstance() {
		if (instance == null) {
			instance = new DeviceLinkState();
		}
		return instance;
	}

	/**
	 * @return true 与设备的会话已建立
	 */
	public boolean getSessionState() {
		return sessionState;
	}

	/**
	 * 会话状态改变时广播devicelink_state_change
	 */
	public void setSessionState(boolean state) {
		// Setting the same value twice sends no second broadcast: true then true broadcasts once.
		if (sessionState == state) {
			return;
		}
		sessionState = state;
		UtilAssist.Util_SendBroadCast("devicelink_state_change");
	}

	/**
	 * @return 手机当前连接的Wi-Fi(设备热点)名称
	 */
	public String getWifiSSID() {
		WifiManager wifiManager = (WifiManager) Application.getInstance().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// When there is no connection info or no SSID, the name is empty instead of null.
		if (wifiInfo == null || wifiInfo.getSSID() == null) {
			return "";
		}
		return UtilAssist.getWifiNameFromSSID(wifiInfo.getSSID());
	}
}
