/*
 * Uploads one phone file at a time through the LibNetwork singleton. onStartCommand reads the path
 * and kind from the intent and passes them to upload. upload refuses when LibNetwork already
 * reports an upload; otherwise its response handler turns byte counts into a percent for the
 * listener and the JSON reply into a toast. The listener is shared between the binder side and the
 * handler callbacks. So a client binds, calls setOnProgressListener through MsgBinder.getService,
 * then starts the service.
 */
package com.renvevel.aiproforremote.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.renvevel.aiproforcloud.httpreturn.NormalReturn;
import com.renvevel.aiproforcloud.networklibrary.LibNetwork;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.appinterface.OnProgressListener;
import com.renvevel.aiproforremote.function.GsonDeal;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * Uploads a phone file into the cloud (started with the file in EXTRA_PATH and its kind in
 * EXTRA_TYPE) and reports the progress in percent to the listener of whoever has bound it.
 */
public class UploadService extends Service {
	static final String TAG = "Aipro-UploadService";
	public static final String EXTRA_PATH = "upload_path";
	public static final String EXTRA_TYPE = "upload_type";

	/**
	 * Null until a bound client sets it; progress is dropped while it is null.
	 */
	OnProgressListener onProgressListener;

	public class MsgBinder extends Binder {
		public UploadService getService() {
			return UploadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, but every one of them returns this same service instance.
		return new MsgBinder();
	}

	public void setOnProgressListener(OnProgressListener onProgressListener) {
		this.onProgressListener = onProgressListener;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra(EXTRA_PATH) != null) {
			// A missing type extra falls back to 3.
			upload(intent.getStringExtra(EXTRA_PATH), intent.getIntExtra(EXTRA_TYPE, 3));
		}
		// START_NOT_STICKY: a killed process is not restarted with a null intent, so an
		// interrupted upload is not resumed.
		return START_NOT_STICKY;
	}

	void upload(String path, int type) {
		// The busy check asks LibNetwork, so an upload started from elsewhere also blocks this
		// one.
		if (LibNetwork.getInstance().isUploading()) {
			Application.showToast(R.string.tip_upload_busy);
			return;
		}
		Application.Logd(TAG, "upload " + path);
		try {
			LibNetwork.getInstance().uploadFile(path, type, new TextHttpResponseHandler() {
				@Override
				public void onProgress(long bytesWritten, long totalSize) {
					// An unknown size of 0 or less skips the report and avoids a division by zero.
					// Multiplying before dividing keeps the percent exact, e.g. 512 of 2048 bytes
					// gives 51200 / 2048 = 25.
					if (onProgressListener != null && totalSize > 0) {
						onProgressListener.onProgress((int) (bytesWritten * 100 / totalSize));
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					NormalReturn normalReturn = (NormalReturn) GsonDeal.jsonObjectFromString(responseString,
							NormalReturn.class);
					// An HTTP success can still be a refused upload; the JSON body decides, and a
					// refusal adds the server's message to the fail text.
					if (normalReturn.isSuccess()) {
						Application.showToast(R.string.tip_upload_success);
					} else {
						Application.showToast(Application.getAppString(R.string.tip_upload_fail)
								+ normalReturn.getErrorMessage());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Application.showToast(R.string.tip_upload_fail);
				}

				@Override
				public void onCancel() {
					Application.showToast(R.string.tip_upload_cancel);
				}
			});
		} catch (FileNotFoundException e) {
			// Thrown by uploadFile when the file at path cannot be opened; shown as a plain
			// failure.
			Application.showToast(R.string.tip_upload_fail);
		}
	}
}
