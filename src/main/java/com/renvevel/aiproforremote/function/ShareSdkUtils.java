package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares local files to other apps through Android's share chooser. Files are handed over as
 * content URIs of the app's FileProvider (authority: package name + ".fileprovider").
 */
public class ShareSdkUtils {

	static final String TAG = "Aipro-ShareSdkUtils";

	Context mContext;

	void Logd(String str) {
		Application.Logd(TAG, str);
	}

	public ShareSdkUtils(Context context) {
		mContext = context;
	}

	Uri getUri(String path) {
		return FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(path));
	}

	/**
	 * Shares the pictures at these paths in one ACTION_SEND_MULTIPLE.
	 */
	public void doShareImageMul(ArrayList<String> paths) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String path : paths) {
			uris.add(getUri(path));
		}
		Logd("doShareImageMul : " + uris);
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startChooser(intent, Application.getAppString(R.string.app_name));
	}

	/**
	 * Shares one video with ACTION_SEND; the title is the subject and the chooser's title.
	 */
	public void toShareVideo(String title, String path) {
		Uri uri = getUri(path);
		Logd("toShareVideo : " + uri);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startChooser(intent, title);
	}

	void startChooser(Intent intent, String title) {
		mContext.startActivity(Intent.createChooser(intent, title));
	}
}
