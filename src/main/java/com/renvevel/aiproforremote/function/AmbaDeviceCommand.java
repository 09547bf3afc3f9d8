package com.renvevel.aiproforremote.function;

import com.renvevel.aiproforremote.ambajson.AmbaJsonCommand;
import com.renvevel.aiproforremote.ambajson.JsonProduction;
import com.renvevel.aiproforremote.manager.CommandControl;

/**
 * Commands the screens send to the camera over the JSON command channel. Without a session
 * JsonProduction gives null and nothing is sent.
 */
public class AmbaDeviceCommand {

	/** 拍照 */
	public static void TakePhotoByUser() {
		CommandControl.getInstance().addCommand(JsonProduction.getJsonContent(AmbaJsonCommand.MSGID_TAKE_PHOTO));
	}

	/** 开始录像 */
	public static void startRecord() {
		CommandControl.getInstance().addCommand(JsonProduction.getJsonContent(AmbaJsonCommand.MSGID_RECORD_START));
	}

	/** 停止录像 */
	public static void stopRecord() {
		CommandControl.getInstance().addCommand(JsonProduction.getJsonContent(AmbaJsonCommand.MSGID_RECORD_STOP));
	}

	/** 停止取景 */
	public static void StopViewFinder() {
		CommandControl.getInstance().addCommand(JsonProduction.getJsonContent(AmbaJsonCommand.MSGID_STOP_VF));
	}

	/** 修改设备热点名称 */
	public static void SetWifiName(String ssid) {
		CommandControl.getInstance().addCommand(JsonProduction.getJsonContent(AmbaJsonCommand.MSGID_SET_SETTING,
				AmbaJsonCommand.TYPE_WIFI_SSID, ssid, true));
	}

	/** 修改设备热点密码 */
	public static void SetWifiPWD(String key) {
		CommandControl.getInstance().addCommand(JsonProduction.getJsonContent(AmbaJsonCommand.MSGID_SET_SETTING,
				AmbaJsonCommand.TYPE_WIFI_KEY, key, true));
	}

	/** 通知设备即将推送升级包 */
	public static void notifyUpdate() {
		CommandControl.getInstance().addCommand(JsonProduction.getJsonContent(AmbaJsonCommand.MSGID_NOTIFY_UPDATE));
	}

	/** 通知设备升级已完成 */
	public static void CompleteUpdate() {
		CommandControl.getInstance().addCommand(JsonProduction.getJsonContent(AmbaJsonCommand.MSGID_COMPLETE_UPDATE));
	}

	/**
	 * 推送文件到设备：设备应答后CommandSocket从本地对应路径把文件写到数据通道
	 *
	 * @param md5        文件的md5
	 * @param devicePath 设备上的路径
	 * @param size       文件大小
	 */
	public static void putFile(String md5, String devicePath, int size) {
		CommandControl.getInstance().addCommand(JsonProduction.getJsonContentPutFile(md5, devicePath, size));
	}
}
