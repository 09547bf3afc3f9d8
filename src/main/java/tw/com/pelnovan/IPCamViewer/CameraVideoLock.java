/*
 * Sends one video-lock command to the camera. It shows "Yes" and broadcasts the success action
 * when the reply contains "ok" in any case. Otherwise, including a null reply, it shows "No" and
 * broadcasts the failure action.
 */
package tw.com.pelnovan.IPCamViewer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.UtilAssist;

import java.net.URL;

public class CameraVideoLock extends AsyncTask<URL, Integer, String> {

	String TAG = "CameraVideoLock";
	private Context context;
	
	public CameraVideoLock(Context context)
	{
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(URL... urls) {
		
		URL url = CameraCommand.commandCameraVideoLockUrl();
		if (url != null) {
			return CameraCommand.sendRequest(url);
		}else{
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {

		Log.d(TAG, "CameraVideoLock response:"+result);
		// The match is a substring test on the lower-cased reply, so "OK" and "Ok" also count.
		if (result != null && result.toLowerCase().contains("ok")) {
			Application.getInstance().showToast("Yes");
			UtilAssist.Util_SendBroadCast("VIDEO_LOCK_SUCCESS");
		} else {
			Application.getInstance().showToast("No");
			UtilAssist.Util_SendBroadCast("VIDEO_LOCK_FAILTURE");
		}
		super.onPostExecute(result);
	}

}
