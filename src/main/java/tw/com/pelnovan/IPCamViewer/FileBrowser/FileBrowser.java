package tw.com.pelnovan.IPCamViewer.FileBrowser;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * Pages through a camera folder with Config.cgi?action=dir, count entries per request. Blocking:
 * call retrieveFileList off the UI thread.
 */
public class FileBrowser {

	private static final String TAG = "FileBrowser";

	private final URL mUrl;
	private final int mCount;
	private List<FileNode> mFileList = new ArrayList<FileNode>();
	private boolean mIsCompleted;

	public FileBrowser(URL url, int count) {
		mUrl = url;
		mCount = count;
	}

	/**
	 * Fetches the page of directory starting at entry from. Returns where the next page starts, or
	 * -1 when the camera did not answer or its reply could not be read (the browser is then
	 * completed with an empty page).
	 */
	public int retrieveFileList(String directory, FileNode.Format format, int from) {
		mFileList = new ArrayList<FileNode>();
		mIsCompleted = true;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(mUrl.toString() + "?action=dir&property=" + directory + "&format=" + format
					+ "&count=" + mCount + "&from=" + from);
			Log.i(TAG, "retrieveFileList " + url);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			InputStream input = connection.getInputStream();
			FileBrowserModel model;
			try {
				model = new FileBrowserModel(input);
			} finally {
				input.close();
			}
			mFileList = model.getFileList();
			// A short page is the last one.
			mIsCompleted = model.getAmount() < mCount;
			return from + mFileList.size();
		} catch (IOException e) {
			Log.w(TAG, "retrieveFileList failed: " + e);
		} catch (FileBrowserModel.ModelException e) {
			Log.w(TAG, "bad listing: " + e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return -1;
	}

	/**
	 * The page fetched by the last retrieveFileList.
	 */
	public List<FileNode> getFileList() {
		return mFileList;
	}

	public boolean isCompleted() {
		return mIsCompleted;
	}
}
