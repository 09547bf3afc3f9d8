package tw.com.pelnovan.IPCamViewer;

import android.os.AsyncTask;
import android.util.Log;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.UtilAssist;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * The camera's HTTP CGI commands. Every command is a GET on CGI_PATH of the camera:
 * reads are "?action=get&property=Camera.Menu.Name", writes are "?action=set&property=Name&value=v".
 * The camera answers "0\nOK\n" (plus "name=value" lines for reads); any other answer is a failure.
 */
public class CameraCommand {

	private static final String TAG = "CameraCommand";

	public static final String CGI_PATH = "/cgi-bin/Config.cgi";

	/** Property names of the camera's access point, as they come back in "name=value" lines. */
	public static final String PROPERTY_SSID = "Net.WIFI_AP.SSID";
	public static final String PROPERTY_ENCRYPTION_KEY = "Net.WIFI_AP.CryptoKey";

	private static final String ACTION_GET = "get";
	private static final String ACTION_SET = "set";
	private static final String ACTION_DEL = "del";
	private static final String MENU = "Camera.Menu.";

	/** The camera's address, the setting Application.DVR_IP. */
	public static String getCameraIp() {
		return Application.DVR_IP;
	}

	private static URL buildUrl(String query) {
		try {
			return new URL("http://" + getCameraIp() + CGI_PATH + "?" + query);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static URL get(String name) {
		return buildUrl("action=" + ACTION_GET + "&property=" + MENU + name);
	}

	private static URL set(String name, String value) {
		return buildUrl("action=" + ACTION_SET + "&property=" + name + "&value=" + encode(value));
	}

	private static String encode(String value) {
		try {
			// The camera reads '+' as itself, so a blank goes as %20.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			return value;
		}
	}

	/* Live view and recording */

	/** Starts recording when the camera is standing by, stops it when it is recording. */
	public static URL commandCameraRecordUrl() {
		return set("Video", "record");
	}

	public static URL commandCameraSnapshotUrl() {
		return set("Video", "capture");
	}

	/** Protects the clip being recorded. */
	public static URL commandCameraVideoLockUrl() {
		return set("Video", "lock");
	}

	/** Emergency record: locks the current file. */
	public static URL setRecEmer() {
		return set("Video", "rec_emer");
	}

	/** camera is "front" or "rear". */
	public static URL commandChangeCamera(String camera) {
		return set("Camera", camera);
	}

	/* Playback (file browsing) mode */

	public static URL setPlaybackEnter() {
		return set("Playback", "enter");
	}

	public static URL setPlaybackExit() {
		return set("Playback", "exit");
	}

	/** path is the camera path of the file, e.g. "/SD/Normal/FILE0001.MP4". */
	public static URL commandSetdeletesinglefileUrl(String path) {
		return buildUrl("action=" + ACTION_DEL + "&property=" + encode(path));
	}

	/* Clock */

	/** Sets the camera clock to the phone's time. */
	public static URL commandCameraTimeSettingsUrl() {
		Calendar c = Calendar.getInstance();
		String time = c.get(Calendar.YEAR) + "$" + (c.get(Calendar.MONTH) + 1) + "$"
				+ c.get(Calendar.DAY_OF_MONTH) + "$" + c.get(Calendar.HOUR_OF_DAY) + "$"
				+ c.get(Calendar.MINUTE) + "$";
		return commandCameraTimeSettingsUrl(time);
	}

	/** time is "year$month$day$hour$minute$". */
	public static URL commandCameraTimeSettingsUrl(String time) {
		return set("TimeSettings", time);
	}

	/* Camera Wi-Fi */

	public static URL commandWifiInfoUrl() {
		return buildUrl("action=" + ACTION_GET + "&property=" + PROPERTY_SSID + "&property="
				+ PROPERTY_ENCRYPTION_KEY);
	}

	public static URL commandUpdateUrl(String ssid, String key) {
		return buildUrl("action=" + ACTION_SET + "&property=" + PROPERTY_SSID + "&value="
				+ encode(ssid) + "&property=" + PROPERTY_ENCRYPTION_KEY + "&value=" + encode(key));
	}

	/** Restarts the camera's Wi-Fi with the new name and key. */
	public static URL commandReactivateUrl() {
		return set("Net", "reset");
	}

	/* SD card */

	public static URL commandSetFormatUrl() {
		return set("SD0", "format");
	}

	/* Menu settings */

	public static URL commandGetGSensor() {
		return get("GSensor");
	}

	public static URL commandSetGSensor(String value) {
		return set("GSensor", value);
	}

	public static URL commandGetEV() {
		return get("EV");
	}

	private static final String[] EV_VALUES = { "EVN200", "EVN167", "EVN133", "EVN100",
			"EVN067", "EVN033", "EV0", "EVP033", "EVP067", "EVP100", "EVP133", "EVP167",
			"EVP200" };

	/** ev is the slider position 0..12: EVN200 .. EV0 (6) .. EVP200. */
	public static URL commandSetEVUrl(int ev) {
		if (ev < 0 || ev >= EV_VALUES.length) {
			return null;
		}
		return set("EV", EV_VALUES[ev]);
	}

	public static URL commandGetLCDPower() {
		return get("LCDPower");
	}

	public static URL commandSetLCDPower(String value) {
		return set("LCDPower", value);
	}

	public static URL commandGetDateFormat() {
		return get("DateFormat");
	}

	public static URL commandSetDateFormat(String value) {
		return set("DateFormat", value);
	}

	public static URL commandGetLoopingVideo() {
		return get("LoopingVideo");
	}

	public static URL commandSetLoopingVideo(String value) {
		return set("LoopingVideo", value);
	}

	public static URL commandGetVideoRes() {
		return get("VideoRes");
	}

	public static URL commandSetVideoRes(String value) {
		return set("VideoRes", value);
	}

	public static URL commandGetDateStamp() {
		return get("DateStamp");
	}

	public static URL commandSetDateStamp(String value) {
		return set("DateStamp", value);
	}

	/**
	 * Sends the command and waits for the reply. Returns the body as the camera sent it, or null
	 * when the camera cannot be reached or answers with an HTTP error. Not for the UI thread.
	 */
	public static String sendRequest(URL url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setUseCaches(false);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.d(TAG, "sendRequest " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Sends one command in the background. With showResult the outcome is shown as a setting
	 * toast. With isRecord (the record button) the outcome is broadcast as VIDEO_RECORD_SUCCESS or
	 * VIDEO_RECORD_FAILTURE.
	 */
	public static class SendRequest extends AsyncTask<URL, Integer, String> {

		private boolean showResult;
		private boolean isRecord;

		public SendRequest() {
			this(true, false);
		}

		public SendRequest(boolean showResult) {
			this(showResult, false);
		}

		public SendRequest(boolean showResult, boolean isRecord) {
			this.showResult = showResult;
			this.isRecord = isRecord;
		}

		@Override
		protected String doInBackground(URL... params) {
			return sendRequest(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d(TAG, "SendRequest response:" + result);
			boolean ok = result != null && result.toLowerCase().contains("ok");
			if (showResult) {
				Application.showToast(ok ? R.string.message_setting_succeed
						: R.string.message_setting_failed);
			}
			if (isRecord) {
				UtilAssist.Util_SendBroadCast(ok ? "VIDEO_RECORD_SUCCESS" : "VIDEO_RECORD_FAILTURE");
			}
			super.onPostExecute(result);
		}
	}
}
