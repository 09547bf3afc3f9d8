/*
 * Holds one device's id, numeric state and GPS flag, and turns the state code into a localized
 * message through the application's string resources.
 */
package com.renvevel.aiproforcloud.networklibrary;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;

public class DeviceStatusInfo
{
	public String		strDevID;  	// 设备id
	public int  		nState;		// 状态 
	public boolean      bGPSState;         // GPS 状态
	
	//状态 0.离线 1.在线(GPS关闭) 2.未知
	public static final int STATUS_NOTONLINE = 0;
	public static final int STATUS_ONLINE = 1;
	public static final int STATUS_UNKNOWN = 2;

	public DeviceStatusInfo(String strDevID)
	{
		this.strDevID = strDevID;
	}

	public DeviceStatusInfo()
	{
	}
	
	/**
	 * For example, nState 1 yields the online-with-GPS-closed text, while any code outside the
	 * three constants, such as 5, falls through the switch to the unknown text.
	 */
	public String getStateDescript()
	{
		switch(nState)
		{
			case STATUS_NOTONLINE:
				return Application.getInstance().getAppString(R.string.tip_remote_not_online);
			case STATUS_ONLINE:
				return Application.getInstance().getAppString(R.string.tip_remote_online_gpsclose);
			case STATUS_UNKNOWN:
				return Application.getInstance().getAppString(R.string.tip_remote_unknow);
		}
		
		return Application.getInstance().getAppString(R.string.tip_remote_unknow);
	}
};
