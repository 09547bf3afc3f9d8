/*
 * Loads the camera's file list for one directory in pages. The outer task fetches from offset 0.
 * ContiunedDownloadTask then fetches again from the offset the previous call returned, held in the
 * shared mfrom, and adds the nodes to fileList until the browser reports completion. The result
 * goes to the listener as success or, if the first page fails, as failure.
 */
package tw.com.pelnovan.IPCamViewer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;

import java.util.ArrayList;
import java.util.List;

import tw.com.pelnovan.IPCamViewer.FileBrowser.FileBrowser;
import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileNode;

public class DownloadFileListTask extends AsyncTask<FileBrowser, Integer, FileBrowser> {

	
	/**
	 * Shared with the inner task as the offset for the next page. The value given to the
	 * constructor is replaced with 0 in onPreExecute.
	 */
	int mfrom;
	String mDirectory;
	Context mcontext;	
	List<FileNode> fileList;
	/**
	 * Must be set before execute, because both outcomes call it without a null check.
	 */
	OnDataFinishedListener onDataFinishedListener;
	public void setOnDataFinishedListener(OnDataFinishedListener onDataFinishedListener) {
		this.onDataFinishedListener = onDataFinishedListener;
	}
	
	public DownloadFileListTask(String directory, int from,Context context) {
		
		mDirectory=directory;
		mfrom = from;
		mcontext=context;
		fileList=new ArrayList<FileNode>();
	}

	@Override
	protected void onPreExecute() {
		
		mfrom = 0;
		super.onPreExecute();
	}

	@Override
	protected FileBrowser doInBackground(FileBrowser... browsers) {
		
		Log.i("Browser", "From" + mfrom);
		mfrom = (browsers[0]).retrieveFileList(mDirectory, FileNode.Format.all, 0);
		return browsers[0];
	}

	@Override
	protected void onPostExecute(FileBrowser result) {
		
		Activity activity = (Activity) mcontext;
		// mfrom is -1 when the camera did not answer the first page.
		if (activity != null && mfrom >= 0)
		{
			fileList.addAll(result.getFileList());
			// keep fetching pages until the browser reports completion
			if (!result.isCompleted() && fileList.size()!=0) 
			{
				new ContiunedDownloadTask().execute(result);
			}else {
				// This is also reached when nothing has been gathered, so an empty first page
				// reports success with an empty list.
				onDataFinishedListener.onDataSuccessfully(fileList);
			}
		}else {
			onDataFinishedListener.onDataFailed();
		}
	}
	
	private class ContiunedDownloadTask extends AsyncTask<FileBrowser, Integer, FileBrowser> {

		@Override
		protected FileBrowser doInBackground(FileBrowser... browsers) {
			
			// Each page starts at the offset the previous call returned.
			mfrom = (browsers[0]).retrieveFileList(mDirectory, FileNode.Format.all, mfrom);
			return (browsers[0]);
		}

		@Override
		protected void onPostExecute(FileBrowser result) {
		
			Activity activity = (Activity) mcontext;
			if (activity == null)
				return;
			if (activity != null) {
				for (FileNode fileNode : result.getFileList()) {
					// Later pages skip nodes already in the list, using FileNode equality.
					// First-page nodes are added without this check.
					if (!fileList.contains(fileNode)) {
						fileList.add(fileNode);
					}
				}
				if (!result.isCompleted() && fileList.size()!=0) {
					new ContiunedDownloadTask().execute(result);
				}else {
					onDataFinishedListener.onDataSuccessfully(fileList);
				}
			}
		}
	}

}
