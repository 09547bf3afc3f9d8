/*
 * Sends one record command to the camera and reports only through broadcasts, with no toast. A
 * reply containing "ok" in any case sends the success action, and a null or other reply sends the
 * failure action.
 */
package tw.com.pelnovan.IPCamViewer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renvevel.aiproforremote.function.UtilAssist;

import java.net.URL;

public class CameraVideoRecord extends AsyncTask<URL, Integer, String> {

	String TAG = "CameraVideoRecord";
	
	private Context context;
	
	public CameraVideoRecord(Context context)
	{
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(URL... urls) {
		
		// The execute arguments are ignored. A null URL skips the request and is reported as
		// failure.
		URL url = CameraCommand.commandCameraRecordUrl();
		if (url != null) {
			return CameraCommand.sendRequest(url);
		}else{
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {

		Log.d(TAG, "record response:"+result);
		if (result != null && result.toLowerCase().contains("ok")) {
			UtilAssist.Util_SendBroadCast("VIDEO_RECORD_SUCCESS");
		} else {
			UtilAssist.Util_SendBroadCast("VIDEO_RECORD_FAILTURE");
		}
		super.onPostExecute(result);
	}

}
