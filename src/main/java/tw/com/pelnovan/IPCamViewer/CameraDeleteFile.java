/*
 * Deletes the selected camera files one request at a time. Each task sends a delete command for
 * the head of the shared selection list. onPostExecute drops that head and, if the reply is
 * accepted, starts a new task with the same list, dialog and starting total, so requests never
 * overlap. Progress counts finished files against that total, and the last file or any failure
 * closes the dialog.
 */
package tw.com.pelnovan.IPCamViewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.renvevel.aiproforremote.ait.R;

import java.net.URL;
import java.util.List;

import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileNode;

public class CameraDeleteFile extends AsyncTask<URL, Integer, String> {

	String TAG = "CameraDeleteFile";

	List<FileNode> sSelectedFiles;

	Context mContext;

	/**
	 * Size of the selection when the chain began. The second constructor passes it unchanged to
	 * each follow-up task, so progress stays relative to the first selection.
	 */
	int mTotalFile;
	FileNode fileNode;

	private ProgressDialog mProgDlg = null;

	public CameraDeleteFile(Context context, List<FileNode> selectedFiles,
			ProgressDialog mProgDlg) {
		this.mContext = context;
		this.sSelectedFiles = selectedFiles;
		this.mProgDlg = mProgDlg;
		mTotalFile = sSelectedFiles.size();
	}

	public CameraDeleteFile(Context context, List<FileNode> selectedFiles,
			ProgressDialog mProgDlg, int mTotalFile) {
		this.mContext = context;
		this.sSelectedFiles = selectedFiles;
		this.mProgDlg = mProgDlg;
		this.mTotalFile = mTotalFile;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(URL... urls) {

		// The list must not be empty here, because get(0) on an empty list throws. The urls
		// argument is ignored.
		fileNode = sSelectedFiles.get(0);
		URL url = CameraCommand.commandSetdeletesinglefileUrl(fileNode.mName);
		if (url != null) {
			return CameraCommand.sendRequest(url);
		} else {
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mProgDlg != null) {
			
			Log.d(TAG, "delete file onProgressUpdate");
			mProgDlg.setMessage(fileNode.mName);
			// This runs after the head was removed, so with a total of 4 and 3 files left the bar
			// shows 1. The message still shows the removed file's name.
			mProgDlg.setProgress(mTotalFile-sSelectedFiles.size());
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		
		Activity activity = (Activity) mContext;
		// The head is removed even when the request failed. On failure no new task starts, so the
		// chain stops with the other files still in the list, and the progress dialog closes.
		FileNode file = sSelectedFiles.remove(0);

		Log.d(TAG, "delete file response:" + result);
		// A null result, from no URL or no reply, counts as failure, and so does a reply equal to
		// that exact text.
		if (result != null && !result.equals("709\n?")) {
			file.mSelected = false;
			publishProgress();
			// delete the remaining files one request at a time
			if (sSelectedFiles.size() > 0) {
				new CameraDeleteFile(mContext, sSelectedFiles, mProgDlg,
						mTotalFile).execute();
			} else {
				if (mProgDlg != null) {
					Log.d(TAG, "---------mProgDlg  dismiss---" + result);
					mProgDlg.dismiss();
					mProgDlg = null;
				}
			}
		} else {
			if (mProgDlg != null) {
				mProgDlg.dismiss();
				mProgDlg = null;
			}
			if (activity != null) {
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.message_command_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
		super.onPostExecute(result);
	}

}
