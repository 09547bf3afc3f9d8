package com.renvevel.aiproforremote.manager;

import android.app.Activity;
import android.content.Intent;

import com.renvevel.aiproforcloud.networklibrary.LibNetwork;
import com.renvevel.aiproforremote.activity.LoginAct;
import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.ShareSdkUtils;
import com.renvevel.aiproforremote.service.UploadService;

import java.util.List;

/**
 * The app's network side beyond the camera's own Wi-Fi: the links to a camera that joined the
 * phone's hotspot, uploads into the cloud and sharing of phone files.
 */
public class RemoteManager {
	static final String TAG = "Aipro-RemoteManager";
	static RemoteManager instance = new RemoteManager();

	public static RemoteManager getInstance() {
		return instance;
	}

	/**
	 * Opens the command and file channels to the camera at Application.DVR_IP (set just before,
	 * when the camera has joined the phone's hotspot).
	 */
	public void startNetwork() {
		Application.Logd(TAG, "startNetwork " + Application.DVR_IP);
		CommandSocket.getInstance().connect();
		FileSocket.getInstance().Connect();
	}

	/**
	 * The account has logged out: its upload in progress stops.
	 */
	public void netWorkLogout() {
		Application.Logd(TAG, "netWorkLogout " + LibNetwork.getInstance().CancleUpload());
	}

	/**
	 * Uploads the first of files (a phone file path) into the logged-in account's cloud space
	 * through UploadService, which reports how it went. Without a login the login screen opens
	 * instead. showTip: say that the upload has started. title and description are not sent.
	 */
	public void uploadFile(List<String> files, String title, String description, int type, Activity activity,
			boolean showTip) {
		if (UserInfoRecord.getInstance().getLoginUserId() <= 0) {
			Application.showToast(R.string.tip_upload_login);
			activity.startActivity(new Intent(activity, LoginAct.class));
			return;
		}
		// The main screen follows the upload's progress through its binding to the service.
		if (MainAct.getAppContext() instanceof MainAct) {
			((MainAct) MainAct.getAppContext()).bindService();
		}
		Intent intent = new Intent(activity, UploadService.class);
		intent.putExtra(UploadService.EXTRA_PATH, files.get(0));
		intent.putExtra(UploadService.EXTRA_TYPE, type);
		activity.startService(intent);
		if (showTip) {
			Application.showToast(R.string.tip_upload_start);
		}
	}

	/**
	 * The phone's share chooser for the first of files, a video; its only caller passes type 2.
	 */
	public void showShareDialog(List<String> files, int type, Activity activity) {
		new ShareSdkUtils(activity).toShareVideo(Application.getAppString(R.string.app_name), files.get(0));
	}
}
