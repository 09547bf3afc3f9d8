package tw.com.pelnovan.IPCamViewer;

import android.content.Context;
import android.os.AsyncTask;

import com.renvevel.aiproforremote.app.Application;

import java.net.URL;

/**
 * Sends the emergency record command and reports the result by toast only.
 */
public class EmerRecordTask extends AsyncTask<URL, Integer, String> {
	
	String TAG = "EmerRecordTask";
	private Context context;
	
	
	public EmerRecordTask(Context context)
	{
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(URL... urls) {
		
		URL url = CameraCommand.setRecEmer();
		if (url != null) {
			return CameraCommand.sendRequest(url);
		}else{
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {

		// Any reply containing "ok" in any case is success. A null reply is failure. Any URLs
		// passed to execute are ignored.
		if (result != null && result.toLowerCase().contains("ok")) {
			Application.getInstance().showToast("Current file locked");
		} else {
			Application.getInstance().showToast("Failed to lock current file");
		}
		super.onPostExecute(result);
	}

}
