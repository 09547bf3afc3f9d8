package com.renvevel.aiproforcloud.networklibrary;

import com.renvevel.aiproforremote.function.AiproInternet;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The cloud transfer of this app: one upload at a time, which CancleUpload stops.
 */
public class LibNetwork {
	static LibNetwork instance = new LibNetwork();

	RequestHandle uploadHandle;

	public static LibNetwork getInstance() {
		return instance;
	}

	public void uploadFile(String path, int type, AsyncHttpResponseHandler handler) throws FileNotFoundException {
		uploadHandle = AiproInternet.uploadFile(new File(path), type, handler);
	}

	public boolean isUploading() {
		return uploadHandle != null && !uploadHandle.isFinished() && !uploadHandle.isCancelled();
	}

	/**
	 * Stops the upload in progress: 0 when one was stopped, -1 when none was running.
	 */
	public int CancleUpload() {
		if (!isUploading()) {
			return -1;
		}
		uploadHandle.cancel(true);
		return 0;
	}
}
