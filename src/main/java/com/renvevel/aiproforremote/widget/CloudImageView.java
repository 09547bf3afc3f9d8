/*
 * PhotoView that shows one cached or downloaded picture, identified by a file name and a resource
 * id. loadImage shows the full file from the cache directory when it is present, otherwise a
 * cached thumbnail or a loading drawable, and returns true only in the first case. Transfer
 * results arrive as messages on FileDownCompletelyHandler. Only messages whose resource id matches
 * this view replace the picture, with the downloaded file or a failure drawable. Only the
 * four-argument constructor creates that handler and sets the name and id.
 */
package com.renvevel.aiproforremote.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.GlobalConstant;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import uk.co.senab.photoview.PhotoView;

/**
 * 本地存储图片隐射成一个空间
 * 
 */

public class CloudImageView extends PhotoView {

	static final String TAG = "Aipro-RemoteImageView";

	boolean isLoading;
	String fileName;
	String resourceID;
	ProgressBar PB;

	public FileDownCompletelyHandler mReflushHandler;

	void Logd(String message) {
		Application.Logd(TAG, message);
	}

	public CloudImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAdjustViewBounds(true);
	}

	public CloudImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdjustViewBounds(true);
	}

	public CloudImageView(Context context, String fileName, String resourceID,
			ProgressBar pb) {
		super(context);
		initMember();
		Logd("150402 -- CloudImageView -- fileName = " + fileName
				+ " resourceID = " + resourceID);
		this.fileName = fileName;
		this.resourceID = resourceID;
		isLoading = false;

	}

	void initMember() {
		// Created with the no-argument Handler, so it delivers messages on the looper of the
		// thread that builds the view.
		mReflushHandler = new FileDownCompletelyHandler();
	}

	class FileDownCompletelyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// 1: 图片下载完成，2: 图片下载失败
			if (msg.what == GlobalConstant.PICTRUE_FILE_TANSFER_COMPLETELY) {
				String str = msg.getData().getString("keyname_resource_id");
				String strFile = msg.getData().getString("keyname_filepath");
				Logd("150402 -- FileDownCompletelyHandler -- resourceID = "
						+ resourceID + " str = " + str + "strFile = " + strFile);

				// The id check makes this view ignore completions meant for any other resource id.
				if (resourceID.equals(str)) {
					isLoading = true;

					try {
						setImageBitmap(UtilAssist.getLoacalBitmap(strFile));
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					invalidate();

				}
			} else if (msg.what == GlobalConstant.PICTRUE_FILE_TANSFER_FAILUE) {
				String str = msg.getData().getString("keyname_resource_id");
				Logd("150402 -- PICTRUE_FILE_TANSFER_FAILUE - str = " + str);
				// As on success, only this view's own resource id counts.
				if (resourceID.equals(str)) {
					setImageResource(R.drawable.remote_player_failue);
				}
			}
			super.handleMessage(msg);
		}
	}

	public boolean loadImage() {
		// The full file path is the cache directory string plus fileName with no separator added,
		// so any separator has to come from the directory string.
		if (FileUtils.getInstance().isFilePathExist(
				FileSystemManager.getInstance().getFileCacheDirectory()
						+ fileName)) {
			Logd("load localimage");
			setImageBitmap(UtilAssist.getLoacalBitmap(FileSystemManager
					.getInstance().getFileCacheDirectory() + fileName));
			return true;
		} else {
			Logd("isexist:"
					+ FileSystemManager.getInstance().getFileCacheDirectory()
					+ "thumb_" + fileName);
			if (ThumbnailCache.getInstance().getThumbFromCache(fileName) != null) {
				Logd("load smallimage");
				setImageBitmap(ThumbnailCache.getInstance().getThumbFromCache(
						fileName));
				getLayoutParams();
			} else {
				setImageResource(R.drawable.remote_player_loading);
			}
			return false;
		}
	}

	public FileDownCompletelyHandler getmReflushHandler() {
		return mReflushHandler;
	}

}
