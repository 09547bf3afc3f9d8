package com.renvevel.aiproforremote.ambajson;

/**
 * The camera's JSON protocol: msg_id values, notification types and the camera-side folders.
 */
public class AmbaJsonCommand {

	/** 摄像机存储根目录 */
	public static final String ROOT_DIRECTORY = "/SD/";
	/** 紧急视频目录 */
	public static final String EVENT_DIRECTORY = ROOT_DIRECTORY + "Event/";
	/** 普通视频目录 */
	public static final String SHARE_DIRECTORY = ROOT_DIRECTORY + "Normal/";
	/** 照片目录 */
	public static final String DEAFAULT_DIRECTORY = ROOT_DIRECTORY + "Photo/";

	/** 设备主动通知 */
	public static final int MSGID_NOTIFICATION = 7;
	/** 设置参数，type为参数名，param为值 */
	public static final int MSGID_SET_SETTING = 2;
	/** 建立会话 */
	public static final int MSGID_START_SESSION = 257;
	/** 停止取景 */
	public static final int MSGID_STOP_VF = 260;
	/** 开始录像 */
	public static final int MSGID_RECORD_START = 513;
	/** 停止录像 */
	public static final int MSGID_RECORD_STOP = 514;
	/** 拍照 */
	public static final int MSGID_TAKE_PHOTO = 769;
	/** 获取缩略图 */
	public static final int MSGID_GET_THUMB = 1025;
	/** 获取文件 */
	public static final int MSGID_GET_FILE = 1285;
	/** 推送文件 */
	public static final int MSGID_PUT_FILE = 1286;
	/** 设备询问会话是否还在 */
	public static final int MSGID_QUERY_SESSION_HOLDER = 1793;
	/** 通知设备即将升级 */
	public static final int MSGID_NOTIFY_UPDATE = 4097;
	/** 通知设备升级已完成 */
	public static final int MSGID_COMPLETE_UPDATE = 4098;

	/** MSGID_SET_SETTING 的参数名 */
	public static final String TYPE_WIFI_SSID = "ap_ssid";
	public static final String TYPE_WIFI_KEY = "ap_key";
	/** MSGID_GET_THUMB 的 type */
	public static final String TYPE_THUMB = "thumb";

	/** 通知类型 */
	public static final String NOTIFY_GET_FILE_COMPLETE = "get_file_complete";
	public static final String NOTIFY_PUT_FILE_COMPLETE = "put_file_complete";
	public static final String NOTIFY_PUT_FILE_FAIL = "put_file_fail";
	public static final String NOTIFY_UPDATE_DEVICE = "update_device";
}
