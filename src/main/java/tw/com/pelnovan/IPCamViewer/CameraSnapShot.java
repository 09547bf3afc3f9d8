/*
 * Sends one snapshot command to the camera. A reply containing "ok" in any letter case shows the
 * success toast and broadcasts "TAKE_PHOTO_OVER". A null or other reply shows the failure toast
 * and broadcasts the failure action.
 */
package tw.com.pelnovan.IPCamViewer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.UtilAssist;

import java.net.URL;

public class CameraSnapShot extends AsyncTask<URL, Integer, String> {

	String TAG = "CameraSnapShot";
	
	private Context context;
	
	
	public CameraSnapShot(Context context)
	{
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(URL... urls) {
		
		// The URL comes from CameraCommand and the execute arguments are ignored. A null URL skips
		// the request and is reported as failure.
		URL url = CameraCommand.commandCameraSnapshotUrl();
		if (url != null) {
			return CameraCommand.sendRequest(url);
		}else{
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {

		Log.d(TAG, "snapshot response:"+result);
		if (result != null && result.toLowerCase().contains("ok")) {
			Application.getInstance().showToast(R.string.tip_remote_photo_success);
			UtilAssist.Util_SendBroadCast("TAKE_PHOTO_OVER");
		} else {
			Application.getInstance().showToast(R.string.tip_remote_photo_failure);
			UtilAssist.Util_SendBroadCast("TAKE_PHOTO_FAILTURE");
		}
		super.onPostExecute(result);
	}

}
