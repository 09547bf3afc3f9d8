/*
 * Downloads one camera file over HTTP into a local directory chosen at construction. onPreExecute
 * takes the head off the caller's list, acquires Wi-Fi and partial wake locks, and can show a
 * progress dialog. doInBackground streams the URL given to execute into a file in chunks of up to
 * 1 MiB, updating progress and checking the cancel flag after each chunk. The outcome goes to the
 * listener from the background thread. onPostExecute or onCancelled dismisses the dialog and
 * releases both locks.
 */
package tw.com.pelnovan.IPCamViewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.GlobalConstant;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileNode;

public class DownloadTask extends AsyncTask<URL, Integer, Boolean> {
	Context mContext;
	List<FileNode> mfileList;
	String mFileName;
	String urlString;
	WifiManager.WifiLock mWifiLock;
	PowerManager.WakeLock mWakeLock;
	private ProgressDialog mProgressDialog;
	/**
	 * Written on the UI thread by the dialog's Cancel button and read by the download loop on the
	 * background thread.
	 */
	volatile boolean mCancelled;
	String mIp;
	DownloadTask sDownloadTask;
	/**
	 * After a successful download, 1 and 2 pick the broadcasts to send. Any other value sends
	 * none.
	 */
	int mType;
	View mview;
	String DownLoadPath;
	boolean mIsShowDialog;
	OnDataFinishedListener onDataFinishedListener;
	
	public void setOnDataFinishedListener(OnDataFinishedListener onDataFinishedListener) {
		this.onDataFinishedListener = onDataFinishedListener;
	}
	
	/**
	 * isShowDialog false overrides the directory: with isEmer true and isShowDialog false, the
	 * file still goes to the cache directory. With the dialog shown, isEmer picks between the
	 * emergency directory and the general download path.
	 */
	public DownloadTask(Context context, List<FileNode> fileList, int type,
			View view,boolean isEmer,boolean isShowDialog) {
		
		mContext = context;
		mfileList = fileList;
		mType = type;
		mview = view;
		mIsShowDialog=isShowDialog;
		if(isEmer)
		{
			DownLoadPath=FileSystemManager.getInstance().getEmerFileDownDirectory();
		}
		else
		{
			DownLoadPath=GlobalConstant.getFileDownPath();
		}
		if(!isShowDialog)
		{
			DownLoadPath=FileSystemManager.getInstance().getFileCacheDirectory();
		}
	}
	
	@Override
	protected void onPreExecute() {
		
		// The list must not be empty. The removed node is only deselected here, because the file
		// fetched is the URL passed to execute.
		FileNode fileNode = mfileList.remove(0);
		fileNode.mSelected = false;
		Log.i("DownloadTask", "onPreExecute");
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
				"DownloadTask");
		// Both locks are held for the whole download and released in onPostExecute or onCancelled.
		mWifiLock.acquire();
		PowerManager pManager = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"DownloadTask");
		mWakeLock.acquire();
		mCancelled = false;
		if(mIsShowDialog){
		showProgress(mContext);
		}
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(URL... params) {
		
		Log.i("DownloadTask", "doInBackground " + params[0]);
		try {
			mIp = params[0].getHost();
			HttpURLConnection connection = (HttpURLConnection) params[0].openConnection();
			connection.setRequestMethod("GET");
			// Connect timeout is 3 seconds and read timeout 5 minutes. A stall longer than that
			// throws IOException, which the catch below reports as failure.
			connection.setConnectTimeout(3 * 1000);
			connection.setReadTimeout(5 * 60 * 1000);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();

			// The local name is the text after the last separator of the URL's path and query, so
			// "/DCIM/A.MOV" gives "A.MOV".
			mFileName = params[0].getFile().substring(
					params[0].getFile().lastIndexOf(File.separator) + 1);
			File appDir = new File(DownLoadPath);
			File file = new File(appDir, mFileName);
			Log.i("Path", appDir.getPath() + File.separator + mFileName);
			// A local file with the same name is replaced.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream output = new FileOutputStream(file);
			float progressOld = 0;
			float progressNew = 0;
			byte data[] = new byte[1024 * 1024];
			int count = 0;
			boolean completed = false;
			try {
				while ((count = input.read(data)) > 0) {
					
					output.write(data, 0, count);
					if (mProgressDialog != null) {
						Log.d("yzy","------progress1:" + (int) file.length() + ","+ connection.getContentLength());
						// Fraction of the body written so far, taken from the file length over
						// Content-Length. It is computed only while a dialog exists.
						progressNew = (float) file.length()/ connection.getContentLength();
						Log.d("yzy","------progress2:"+progressNew+","+progressOld+","+(progressNew - progressOld));
						// update the dialog only on steps of at least one percent
						if (progressNew - progressOld >= 0.01) {
							// Sends total bytes and bytes written. For example, with 50,000,000
							// total and 600,000 written, the fraction is 0.012, which is at least
							// 0.01 over the last published 0, so it is published.
							publishProgress(connection.getContentLength(),(int) file.length());
							progressOld = progressNew;
						}
					}
					// Cancel is seen only between chunks. The break leaves completed true, so the
					// finally block takes its cancelled branch.
					if (mCancelled) {
						connection.disconnect();
						break;
					}
				}
				// This is reached only if the loop ends without throwing, so completed false means
				// a read or write threw.
				completed = true;
			} finally {
				Log.i("DownloadTask", "doInBackground close START");
				input.close();
				output.close();
				Log.i("DownloadTask", "doInBackground disconnect START");
				connection.disconnect();
				Log.i("DownloadTask", "doInBackground disconnect FINISHED");
				// Runs on the background thread after the streams close. mType 1 sends two
				// new-media broadcasts, and mType 2 sends the collect broadcast. A read or write
				// error, cancelled or not, drops the partial file and is reported once, by the
				// catch below.
				if (!completed) {
					file.delete();
				} else if (mCancelled) {
					onDataFinishedListener.onDataFailed();
				} else {
					onDataFinishedListener.onDataSuccessfully(mType);
					if (mType == 1) {
						UtilAssist.Util_SendBroadCast(
								"localmedia_addnewmedia", mFileName);
						UtilAssist.Util_SendBroadCast(
								"localmedia_addnewmedia_NoUpload", mFileName);
					} else if (mType == 2) {
						UtilAssist.Util_SendBroadCast("localmedia_addnewmedia_collect", mFileName);
					}
				}
			}
			// After a cancel, the partial file is removed here and the task returns false.
			if (mCancelled && file.exists()) {
				file.delete();
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			onDataFinishedListener.onDataFailed();
			return false;
		}

		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
		if (mProgressDialog != null) {
			String unit = "Bytes";
			int max = values[0];
			int progress = values[1];
			mProgressDialog.setMessage(mFileName);
			Log.d("yzy","-----------max:"+max+",progress:"+progress);
			// The values are scaled down for the dialog. A 52,428,800-byte file becomes 51,200 KB,
			// which is over 10,240, so it becomes 50 MB. Anything up to 10,485,760 bytes stays in
			// KB, and anything up to 1,024 stays in bytes.
			if (max > 1024) {
				max /= 1024;
				progress /= 1024;
				unit = "KB";
			}
			if (max > 1024*10) {
				max /= 1024;
				progress /= 1024;
				unit = "MB";
			}

			mProgressDialog.setMax(max);
			mProgressDialog.setProgress(progress);
			mProgressDialog.setProgressNumberFormat("%1d/%2d " + unit);
		}
		super.onProgressUpdate(values);
	}

	/**
	 * Runs on the UI thread from the Cancel button. Besides setting the flag, it deselects and
	 * clears every node still waiting in the caller's list.
	 */
	private void cancelDownload() {
		
		mCancelled = true;
		for (FileNode fileNode : mfileList) {
			fileNode.mSelected = false;
		}
		mfileList.clear();
	}

	@Override
	protected void onCancelled() {
		
		Log.i("DownloadTask", "onCancelled");
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		sDownloadTask = null;
		mWakeLock.release();
		mWifiLock.release();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		
		Log.i("DownloadTask", "onPostExecute " + mFileName
				+ " " + (mCancelled ? "CANCELLED" : (result ? "SUCCESS" : "FAIL")));
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		
		sDownloadTask = null;
		mWakeLock.release();
		mWifiLock.release();
		super.onPostExecute(result);
	}
	
	
	/**
	 * Replaces any dialog already showing. The dialog cannot be dismissed by back or outside
	 * touch, so only its Cancel button stops the download early.
	 */
	void showProgress(final Context context) {
    	((Activity) mContext).runOnUiThread(new Runnable() {
    		public void run() {
    	    	if(mProgressDialog != null && mProgressDialog.isShowing()) {
    	    		mProgressDialog.dismiss();
    	    	}
    	    	mProgressDialog = new ProgressDialog(mContext);
    	    	mProgressDialog.setTitle(Application.getAppString(R.string.download));
    	    	mProgressDialog.setMessage(Application.getAppString(R.string.tip_wait));
    	    	mProgressDialog.setCancelable(false);
    	    	mProgressDialog.setMax(100);
    	    	mProgressDialog.setProgress(0);
    	    	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	    	mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, Application.getAppString(R.string.cancel2), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					cancelDownload();
    					dialog.dismiss();
    				}
    	    	});
    	    	mProgressDialog.show();
    		}
    	});
    }
    
    void hideProgress() {
    	if(mProgressDialog != null) {
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    	}
    }
}
