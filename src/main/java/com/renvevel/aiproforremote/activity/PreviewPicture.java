/*
 * Shows one camera photo, fetching it over HTTP from the camera into the cache folder when the
 * image view cannot show it on its own. initMember reads the name and the camera folder.
 * initWidget builds the CloudImageView keyed by the name. downloadPicture reports the outcome
 * through sendResult, which posts a message to the view's refresh handler. The view must therefore
 * exist before any download result arrives.
 */
package com.renvevel.aiproforremote.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.app.GlobalConstant;
import com.renvevel.aiproforremote.app.MessageName;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.widget.CloudImageView;
import com.renvevel.aiproforremote.widget.TopFunctionBar;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import tw.com.pelnovan.IPCamViewer.DownloadTask;
import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * One camera photo (extras file_name = short name, file_path = camera folder such as "/SD/Photo/")
 * in a CloudImageView. The thumbnail, if cached, shows until the full photo has been fetched into
 * the cache folder; a photo already there is shown at once.
 */
public class PreviewPicture extends BaseActivity implements TopFunctionBarInterface {

	private TopFunctionBar topFunctionBar;
	private FrameLayout imageFrame;
	private CloudImageView imageView;
	private String fileName;
	private String filePath;

	@Override
	public Object getClassInstance() {
		return this;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.act_preview_picture;
	}

	@Override
	protected void initMember() {
		fileName = getIntent().getStringExtra(MessageName.FILE_NAME);
		filePath = getIntent().getStringExtra(MessageName.FILE_PATH);
	}

	@Override
	protected void findWidget() {
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_previewpicture_topfunctionbar);
		imageFrame = (FrameLayout) findViewById(R.id.fl_preview_picture);
	}

	@Override
	protected void initWidget() {
		topFunctionBar.setResponse(this);
		topFunctionBar.SetTitle(fileName);
		// The file name is also the resource id the download result is matched with.
		imageView = new CloudImageView(this, fileName, fileName, null);
		imageFrame.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// A download starts only when loadImage returns false.
		if (!imageView.loadImage()) {
			downloadPicture();
		}
	}

	/**
	 * Fetches the photo into the cache folder without a dialog and tells the image view (1 = done
	 * with the local path, 2 = failed).
	 */
	private void downloadPicture() {
		final String cacheDir = FileSystemManager.getInstance().getFileCacheDirectory();
		// The cache folder is made before the download so the file has a place to land; if the
		// folder already exists, mkdirs leaves it as it is.
		new File(cacheDir).mkdirs();
		List<FileNode> nodes = new ArrayList<FileNode>();
		try {
			// The camera path is folder plus name: "/SD/Photo/" and "a.jpg" give
			// "/SD/Photo/a.jpg". FileNode can throw ModelException for this path, which the catch
			// below handles.
			nodes.add(new FileNode(filePath + fileName));
			DownloadTask task = new DownloadTask(this, nodes, 0, null, false, false);
			task.setOnDataFinishedListener(new OnDataFinishedListener() {
				@Override
				public void onDataSuccessfully(Object data) {
					// The view receives the local path as the cache folder string followed
					// directly by the short name.
					sendResult(GlobalConstant.PICTRUE_FILE_TANSFER_COMPLETELY, cacheDir + fileName);
				}

				@Override
				public void onDataFailed() {
					sendResult(GlobalConstant.PICTRUE_FILE_TANSFER_FAILUE, null);
				}
			});
			// The request goes to the host in Application.DVR_IP, using the same folder-plus-name
			// path as the node.
			task.execute(new URL("http://" + Application.DVR_IP + filePath + fileName));
		} catch (FileBrowserModel.ModelException e) {
			// On either exception no task runs and no result is sent, so the view keeps whatever
			// it already shows.
			Logd("not a camera path: " + filePath + fileName);
		} catch (MalformedURLException e) {
			Logd("bad url for " + fileName);
		}
	}

	private void sendResult(int what, String localPath) {
		// Results reach the view only as messages to its own handler, so the view handles them on
		// that handler's thread.
		Handler handler = imageView.getmReflushHandler();
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		// The resource id is the name the view was built with, which lets the view match this
		// result. On failure the path is null.
		data.putString("keyname_resource_id", fileName);
		data.putString("keyname_filepath", localPath);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void onClickBack() {
		finish();
	}

	@Override
	public void onClickTextBtn() {
	}

	@Override
	public void onClickMore(boolean bState) {
	}

	@Override
	public void onClickFunctionBtn() {
	}
}
