package com.renvevel.aiproforremote.function;

import android.os.AsyncTask;

import com.renvevel.aiproforremote.app.Application;

import java.net.URL;

import tw.com.pelnovan.IPCamViewer.CameraCommand;

/**
 * Reads the camera's record state ("Recording" or "Standby") into Application.mRecordStatus.
 * When the camera does not answer, the last known state is kept.
 */
public class GetRecordStatus extends AsyncTask<Void, Integer, String> {

	private static final String PROPERTY = "Camera.Menu.RecordStatus";

	@Override
	protected String doInBackground(Void... params) {
		try {
			URL url = new URL("http://" + CameraCommand.getCameraIp() + CameraCommand.CGI_PATH
					+ "?action=get&property=" + PROPERTY);
			return CameraCommand.sendRequest(url);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Application.Logd("GetRecordStatus", "record status response:" + result);
		if (result != null && result.contains(PROPERTY + "=")) {
			Application.mRecordStatus = result.substring(
					result.indexOf(PROPERTY + "=") + PROPERTY.length() + 1).trim();
		}
		super.onPostExecute(result);
	}
}
