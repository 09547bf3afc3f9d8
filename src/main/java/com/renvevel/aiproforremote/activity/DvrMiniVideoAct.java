/*
 * Shows the camera's recorded video files in a pull-to-refresh list, lets the user select and
 * delete them, and updates single rows on download, collect and thumbnail broadcasts. Setup runs
 * findWidget, initWidget, then initOther, which registers receivers and asks the camera to enter
 * playback. Its success posts LOAD_START to MyHandler, which resends that request and runs
 * getData. getData fills and sorts the list given to the adapter, then posts LOAD_SUCCESS to hide
 * the spinner and re-enable back. onDestroy exits playback, restarts recording and unregisters
 * everything.
 */
package com.renvevel.aiproforremote.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevel.aiproforremote.adapter.DvrMiniVideoAdapter;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.ambajson.AmbaJsonCommand;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.app.MessageName;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.data.DeviceAllInfo;
import com.renvevel.aiproforremote.factory.IntentFilterFactory;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.AmbaDeviceCommand;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.ManagerHandler;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.renvevel.aiproforremote.widget.LockDialog;
import com.renvevel.aiproforremote.widget.TopFunctionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import tw.com.pelnovan.IPCamViewer.CameraCommand;
import tw.com.pelnovan.IPCamViewer.CameraDeleteFile;
import tw.com.pelnovan.IPCamViewer.DownloadFileListTask;
import tw.com.pelnovan.IPCamViewer.FileBrowser.FileBrowser;
import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileNode;

public class DvrMiniVideoAct extends BaseActivity implements 
		TopFunctionBarInterface, View.OnClickListener {
	
	private TopFunctionBar topFunctionBar;
	public PullToRefreshListView myPullRefreshListView;
	public DvrMiniVideoAdapter adapter = null;
	/**
	 * List given to the adapter at creation; getData refills it in place, and the row receivers
	 * search it by name to find a row position.
	 */
	public List<FileNode> list;
	private MyHandler myHandler;
	public Button selectAllBtn, deleteBtn;
	private TextView videoAmount;
	private ProgressBar video_loading_progress;
	public RelativeLayout relativeLayout;
	// 下拉刷新
	private boolean flag = false;
	/**
	 * Handed to the adapter and closed in dialogDismiss together with the adapter's progress
	 * dialog.
	 */
	public LockDialog lDialog;
	/**
	 * Taken from the launching intent's showCollect extra, 0 when the extra is absent, and passed
	 * to the adapter.
	 */
	private int showCollect = 0;
	private final int VIDEO_INDEX = 1;
	/**
	 * Passed to the adapter at construction; dialogDismiss sets it back to true once a download
	 * finishes or fails.
	 */
	public boolean allowCollect = true;
	private volatile boolean loadingVideoThumb = false;
	private boolean isFirstEnter = true;
	/**
	 * When true, the next chooseItem call resets the list to full size with 10-pixel top and
	 * bottom margins and clears the flag.
	 */
	public boolean hasChangeMargin = false;
	
	private int mFirstVisibleItem;  
	private int mVisibleItemCount;  

	@Override
	protected int getContentViewId() {
		return R.layout.video_title_list;
	}

	/**
	 * Registers five receivers, and onDestroy unregisters these same five, so a receiver added
	 * here needs a matching unregister there.
	 */
	public void mRegisterReceiver() {
		// The factory's filter is extended with the transfer-failure and record-file actions that
		// BroadcastReceiverForFileToPreview handles.
		IntentFilter intentFilter = IntentFilterFactory.getIntentFilter(7);
		intentFilter.addAction("File_Transfer_Fail");
		intentFilter.addAction("get_recordfile_success");
		registerReceiver(receiver, intentFilter);
		
		IntentFilter intentFilterDownloading = new IntentFilter();
		intentFilterDownloading.addAction("file_downloading");
		registerReceiver(receiverDownloading, intentFilterDownloading);
		
		IntentFilter intentFilterDownloadSize = new IntentFilter();
		intentFilterDownloadSize.addAction("file_download_size");
		registerReceiver(receiverDoanloadSize, intentFilterDownloadSize);
		
		IntentFilter filter = new IntentFilter();
		// Must match exactly the action parseRecordFile broadcasts after it refills the video
		// list.
		filter.addAction("com.renvevel.aiproforremot.fragment.video");
		registerReceiver(broadcastReceiver, filter);
		
		IntentFilter filterThumb = new IntentFilter();
		filterThumb.addAction("com.renvevel.aiproforremote.image.success");
		registerReceiver(broadcastReceiverThumb, filterThumb);
	}


	@Override
	public void onResume() {
		BaseApplication.Logd("PreviewVideoTitle", "onResume");
		super.onResume();
	}

	
	@Override
	protected void findWidget() {
		// Selection bar that chooseItem shows and hides.
		relativeLayout = (RelativeLayout) findViewById(R.id.preview_functionBar);
		topFunctionBar = (TopFunctionBar) findViewById(R.id.act_res_topfunctionbar);
		topFunctionBar.getChooseAll().setOnClickListener(this);
		
		video_loading_progress = (ProgressBar) findViewById(R.id.video_loading);
		myPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_video_list);
		// initWidget passes this list to the adapter, so findWidget has to run before it.
		list = new ArrayList<FileNode>();
		videoAmount = (TextView) findViewById(R.id.video_amount);
		
		selectAllBtn = (Button) findViewById(R.id.select_all_btn);
		selectAllBtn.setOnClickListener(this);
		deleteBtn = (Button) findViewById(R.id.iv_checkboxDel);
		deleteBtn.setOnClickListener(this);
	}

	@Override
	protected void initWidget() {
		topFunctionBar.setResponse(this);
		topFunctionBar.SetTitle(Application.getAppString(R.string.video));
		lDialog = new LockDialog(this);
		showCollect = getIntent().getIntExtra("showCollect", 0);
		adapter = new DvrMiniVideoAdapter(this, list, VIDEO_INDEX, showCollect, allowCollect, lDialog);
		myHandler = new MyHandler();
		// Registered with the shared ManagerHandler; onDestroy removes it again and drops its
		// pending messages.
		ManagerHandler.getManagerHandler().addHanlder(myHandler);
		myPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            // 下拉刷新时
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Marks a user-started refresh so the success, failure and broadcast paths know to
				// end it.
				flag = true;
				String label = DateUtils.formatDateTime(DvrMiniVideoAct.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_YEAR);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Message 1 is a 10-second timeout: it shows the failure toast and ends the
				// refresh unless onDataSuccessfully or the video broadcast removes it first.
				myHandler.sendEmptyMessageDelayed(1, 10000);
				myHandler.sendEmptyMessage(MessageName.LOAD_START);
			}
			
		});
		
		myPullRefreshListView.setAdapter(adapter);
		adapter.setTextView(videoAmount);
		Animation animation = AnimationUtils.loadAnimation(this,R.anim.scale_animation);
		// 定义一个LayoutAnimationController对象
		LayoutAnimationController controller = new LayoutAnimationController(animation);
		// 设置控件显示的顺序
		controller.setDelay(0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		myPullRefreshListView.setLayoutAnimation(controller);  // 布局第一次显示动画
		
		DeviceAllInfo.getInstance().pathTransform("share.txt");
		
		BaseApplication.Logd("PreviewVideoTitle", "onCreateView");
	}

	@Override
	protected void initOther() {
		mRegisterReceiver();
		// Back stays disabled until LOAD_SUCCESS arrives or the playback request's onFailure
		// enables it again.
		findViewById(R.id.topfunctionbar_imagebtn_back).setEnabled(false);// 加载时屏蔽返回键
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// With a null URL nothing is sent, no LOAD_START follows and back stays disabled.
		URL url = CameraCommand.setPlaybackEnter();
		if (url != null) {
			AiproInternet.AsyncHttpGet(url.toString(),new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0,Header[] arg1, String arg2) {
					// The first list load starts only after the camera answers the playback-enter
					// request.
					myHandler.sendEmptyMessage(MessageName.LOAD_START);
				}

				
				@Override
				public void onFailure(int arg0,	Header[] arg1, String arg2,	Throwable arg3) {
					findViewById(R.id.topfunctionbar_imagebtn_back).setEnabled(true);
				}
			});
		}
	}

	/**
	 * Created in initWidget with the looper of that thread. Message 1 is the refresh timeout,
	 * LOAD_START fetches the list, and LOAD_SUCCESS ends loading.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reached only when the timer posted by onRefresh fires before a success path removed
			// it.
			case 1:// 刷新失败
				Toast.makeText(Application.getInstance(),Application.getAppString(R.string.tip_refresh_failure), Toast.LENGTH_SHORT).show();
				myPullRefreshListView.onRefreshComplete();
				flag = false;
				
				break;
			case MessageName.LOAD_START:
				// The playback-enter request is sent again on every load, pull-to-refresh
				// included, before the list is fetched.
				URL url = CameraCommand.setPlaybackEnter();
				if (url != null) {
					new CameraCommand.SendRequest(false).execute(url);
				}
				if (video_loading_progress != null) {
					video_loading_progress.setVisibility(View.VISIBLE);
				}

				try {
					// A malformed camera URL only prints the stack trace; no callback runs, so the
					// spinner stays visible and LOAD_SUCCESS is never posted.
					getData();
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}
				break;
			case MessageName.LOAD_SUCCESS:// 加载结束
				if (video_loading_progress != null) {
				    video_loading_progress.setVisibility(View.GONE);
				}
				findViewById(R.id.topfunctionbar_imagebtn_back).setEnabled(true);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Builds a DownloadFileListTask for "Normal" starting at 0, attaches the result callback, then
	 * runs it against a FileBrowser aimed at Config.cgi on Application.DVR_IP.
	 */
	private void getData() throws MalformedURLException {
		DownloadFileListTask tempTask = new DownloadFileListTask(
				"Normal", 0, DvrMiniVideoAct.this);
		tempTask.setOnDataFinishedListener(new OnDataFinishedListener() {

					@Override
					public void onDataSuccessfully(Object data) {
						// Cleared and refilled rather than reassigned, so the object the receivers
						// search stays the same one.
						list.clear();
						list.addAll((List<FileNode>) data);
						// Sorted by FileNode's natural ordering, so the indexes the receivers
						// compute are positions in this sorted list.
						Collections.sort(list);

						Logd("-----------listdata:" + list.toString());

						// Cancels the pending refresh timeout so a successful refresh shows no
						// failure toast.
						myHandler.removeMessages(1);
						adapter.notifyDataSetChanged();
						myHandler.sendEmptyMessage(MessageName.LOAD_SUCCESS);
						// Called on every success, whether or not a pull-to-refresh was active.
						myPullRefreshListView.onRefreshComplete();
						flag = false;
					}

					@Override
					public void onDataFailed() {
						// Any failure hides the spinner and re-enables back; a pull-to-refresh
						// is also ended.
						myHandler.sendEmptyMessage(MessageName.LOAD_SUCCESS);
						if (flag) {
							myPullRefreshListView.onRefreshComplete();
							flag = false;
						}
					}
				});
		FileBrowser rootFolder = new FileBrowser(new URL(
				"http://" + Application.DVR_IP
						+ "/cgi-bin/Config.cgi"),
				16);
		tempTask.execute(rootFolder);
	}

	/**
	 * Same path as the delete button in onClick.
	 */
	public void clickDel(View w) {
		deleteMul();

	}

	/**
	 * Runs after a download completes or fails. Clearing dialogHint makes later progress and size
	 * broadcasts do nothing until the adapter opens a new dialog.
	 */
	public void dialogDismiss() {
		lDialog.dismiss();
		allowCollect = true;
		if (adapter != null && adapter.dialogHint != null) {
			adapter.dialogHint.dismiss();
			adapter.dialogHint = null;
		}
	}

	/**
	 * key_int arrives as -1 when the extra is missing and is passed on unchanged; with no open
	 * progress dialog nothing happens.
	 */
	public void dialogUpdate(int value) {
		if (adapter != null && adapter.dialogHint != null) {
			adapter.dialogHint.setProgress(value);
		}
	}

	private void dialogSetMax(int value) {
		if (adapter != null && adapter.dialogHint != null) {
			adapter.dialogHint.setMax(value);
		}
	}

	/**
	 * Reads a newline-separated list of file names and rebuilds one FileList list, chosen by the
	 * first of share, event or photo found in the path, checked in that order. It then broadcasts
	 * that list's refresh action. A null read changes nothing. Empty elements are skipped, and
	 * carriage returns are removed from the rest.
	 */
	public void parseRecordFile(String filePath) {
		String recordContext = UtilAssist.ReadTxtFile(filePath);
		BaseApplication.Logd("------------解析txt文件 ", filePath);
		if (recordContext != null) {
			String[] fileContentArray = recordContext.split("\n");
			if (filePath.contains("share")) {
				FileList.getInstance().clearVideoList();
				BaseApplication.Logd("--------fileContentArray.length:",fileContentArray.length + "");
				// Example: lines a, b, c give a video list of c, b, a.
				for (int i = fileContentArray.length - 1; i >= 0; i--) {// 倒序加入视频列表
					String fileName = fileContentArray[i];
					if (!fileName.equals("")) {
						Map<String, Object> map = new HashMap<String, Object>();
						fileName = fileName.replace("\r", "");
						map.put("fileName", fileName);
						FileList.getInstance().addVideoListItem(map);
					}
				}

				UtilAssist.Util_SendBroadCast("com.renvevel.aiproforremot.fragment.video");

			} else if (filePath.contains("event")) {
				FileList.getInstance().clearEmergList();
				for (String fileName : fileContentArray) {
					if (!fileName.equals("")) {
						Map<String, Object> map = new HashMap<String, Object>();
						fileName = fileName.replace("\r", "");
						map.put("fileName", fileName);
						FileList.getInstance().addEmergListItem(map);
					}
				}
				UtilAssist.Util_SendBroadCast("com.renvevel.aiproforremot.fragment.event");
			} else if (filePath.contains("photo")) {
				FileList.getInstance().clearImageList();
				for (int i = 0; i < fileContentArray.length; i++) {
					String fileName = fileContentArray[i];
					if (!fileName.equals("")) {
						Map<String, Object> map = new HashMap<String, Object>();
						fileName = fileName.replace("\r", "");
						map.put("fileName", fileName);
						FileList.getInstance().addImageListItem(map);
						// Only entries at positions 0 to 9 also go to the thumbnail list; i counts
						// empty lines too, so blank lines among the first ten lower that count.
						if (i < 10) {
							FileList.getInstance().addImageThumb(map);
						}
					}
				}

				UtilAssist.Util_SendBroadCast("com.renvevel.aiproforremot.fragment.picture");
			}
		}
	}


	/**
	 * Leaves playback, restarts recording and empties the shared video list before unregistering.
	 * Pending handler messages are dropped so none reach views after destruction.
	 */
	@Override
	public void onDestroy() {
		URL url = CameraCommand.setPlaybackExit();
		if (url != null) {
			new CameraCommand.SendRequest(false).execute(url);
		}
		AmbaDeviceCommand.startRecord();
		FileList.getInstance().getVideoList().clear();
		Application.getInstance().deleteLastActivity();
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(receiver);
		unregisterReceiver(receiverDownloading);
		unregisterReceiver(receiverDoanloadSize);
		unregisterReceiver(broadcastReceiverThumb);
		ManagerHandler.getManagerHandler().removeHandler(myHandler);
		myHandler.removeCallbacksAndMessages(null);
		BaseApplication.Logd("Preview", "onDestroy");
		super.onDestroy();
	}

	@Override
	public Object getClassInstance() {
		return this;
	}

	@Override
	public void onClickBack() {
		finish();
	}

	@Override
	public void onClickTextBtn() {
		chooseItem();
	}

	@Override
	public void onClickMore(boolean bState) {

	}

	@Override
	public void onClickFunctionBtn() {

	}

	/**
	 * Both tv_choose and the top bar's choose-all view end here; the top bar's text button reaches
	 * chooseItem through onClickTextBtn instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_choose:
			chooseItem();
			break;
		case R.id.preview_back_btn:
			finish();
			break;
		case R.id.select_all_btn:
			selectAll();
			break;
		case R.id.iv_checkboxDel:
			deleteMul();
			break;
		case R.id.topfunctionbar_btn_choose_all:
			// 全选
			selectAll();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the progress dialog's maximum from key_int, which is -1 when the extra is missing.
	 */
	class BroadcastReceiverForFileToPreviewDownloadSize extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("file_download_size")) {
				dialogSetMax(intent.getIntExtra("key_int", -1));
			}
		}

	}

	class BroadcastReceiverForFileToPreviewDownloadProgress extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("file_downloading")) {
				dialogUpdate(intent.getIntExtra("key_int", -1));

			}
		}

	}

	// 下载完成、下载失败及记录文件获取的广播
	class BroadcastReceiverForFileToPreview extends BroadcastReceiver {

		/**
		 * Handles three cases: a finished download or collect, a transfer failure, and a fetched
		 * record file whose path goes to parseRecordFile.
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1.getAction().equals("localmedia_addnewmedia_collect") || arg1.getAction().equals("localmedia_addnewmedia")) {// 下载完成时会发的广播
				BaseApplication.Logd("yzy", "下载完！dismiss");
				String filename = arg1.getStringExtra("key_string");// 带有绝对路径的视频名字
				// Example: a/b/file01.mov becomes FILE01.MOV, and a row matches when its mName
				// contains this upper-cased name.
				filename = filename.substring(filename.lastIndexOf('/') + 1).toUpperCase();
				adapter.addLocalList(filename);// 添加下载列表
				if (adapter != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("fileName", filename);
					adapter.addLocalList(filename);
					int index = -1;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).mName.contains(filename)) {
							index = i;
							break;
						}
					}
					// 更新对应条目的按钮状态
					index += 1;
					// getChildAt counts from the first visible position, so a row scrolled off
					// screen yields null and is not touched.
					View v = myPullRefreshListView.getRefreshableView()
							.getChildAt(
									index
											- myPullRefreshListView
													.getRefreshableView()
													.getFirstVisiblePosition());
					if (index > 0 && v != null) {
						if (arg1.getAction().equals("localmedia_addnewmedia")) {
							((ImageButton) v
									.findViewById(R.id.preview_download_btn))
									.setBackgroundResource(R.drawable.download_sel);
						} else if (arg1.getAction().equals("localmedia_addnewmedia_collect")) {
							((ImageButton) v
									.findViewById(R.id.preview_collect_btn))
									.setBackgroundResource(R.drawable.collect_sel);
						}
					}
				}
				dialogDismiss();
				scanFileAsync2(FileSystemManager.getInstance().getFileDownDirectory());// 刷新相册
			} else if (arg1.getAction().equals("File_Transfer_Fail")) {
				BaseApplication.Logd("yzy", "下载失败！dismiss");
				dialogDismiss();
			} else if (arg1.getAction().equals("get_recordfile_success")) {
				BaseApplication.Logd("150208 -- recordFile -- ", arg1.getStringExtra("key_string"));
				parseRecordFile(arg1.getStringExtra("key_string"));
			}
		}
	}

	/**
	 * Deletes only in checkbox mode with at least one item selected; otherwise shows the
	 * choose-file toast.
	 */
	public void deleteMul() {
		if (adapter.showCheckBox == true && adapter.SelectItem.size() >= 1) {
			IsSureDel(adapter.SelectItem, AmbaJsonCommand.SHARE_DIRECTORY, 1);
		} else {
			Application.showToast(Application.getAppString(R.string.tip_chose_file));
		}
	}

	/**
	 * Created at field initialisation, so they already exist when mRegisterReceiver runs.
	 */
	BroadcastReceiverForFileToPreview receiver = new BroadcastReceiverForFileToPreview();
	BroadcastReceiverForFileToPreviewDownloadProgress receiverDownloading = new BroadcastReceiverForFileToPreviewDownloadProgress();
	BroadcastReceiverForFileToPreviewDownloadSize receiverDoanloadSize = new BroadcastReceiverForFileToPreviewDownloadSize();

	/**
	 * Asks for confirmation. On confirm, the selection is removed from the adapter's data at once
	 * and handed to CameraDeleteFile with a non-cancelable horizontal progress dialog whose
	 * maximum is the number of files.
	 */
	public void IsSureDel(final ArrayList<FileNode> fileNames,final String dvrDir, final int type) {
		CustomDialog.Builder bulider = new CustomDialog.Builder(this);
		bulider.setTitle(Application.getAppString(R.string.del))
				.setMessage(Application.getAppString(R.string.tip_sure_del))
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(Application.getAppString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								List<FileNode> tmp = new ArrayList<FileNode>();
								// Copied first because deleteMul passes adapter.SelectItem itself
								// as fileNames, and that list is cleared below.
								tmp.addAll(fileNames);
								ProgressDialog mProgDlg = new ProgressDialog(DvrMiniVideoAct.this);
								mProgDlg.setCancelable(false);
								mProgDlg.setMax(tmp.size());
								mProgDlg.setProgress(0);
								mProgDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								mProgDlg.setTitle(R.string.delete_head);
								mProgDlg.setMessage(Application.getAppString(R.string.tip_wait));
								mProgDlg.show();

								// Rows disappear before the camera reports the deletion.
								adapter.dataList.removeAll(fileNames);
								adapter.SelectItem.clear();
								adapter.notifyDataSetChanged();
								new CameraDeleteFile(DvrMiniVideoAct.this, tmp, mProgDlg).execute();
							}
						})
				.setNegativeButton(Application.getAppString(R.string.cancel2),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * Toggles selection mode. Showing the bar sets the button text to cancel and reveals
	 * choose-all; hiding it restores the choose text, hides choose-all and clears the selection.
	 * showCheckBox is flipped on every call, whichever branch ran, and notifyDataSetInvalidated
	 * makes every row rebind.
	 */
	public void chooseItem() {
		if (relativeLayout.getVisibility() == View.GONE) {
			relativeLayout.setVisibility(View.VISIBLE);
			topFunctionBar.setBtnTextString(Application
					.getAppString(R.string.cancel2));
			topFunctionBar.getChooseAll().setVisibility(View.VISIBLE);
		} else if (relativeLayout.getVisibility() == View.VISIBLE) {
			relativeLayout.setVisibility(View.GONE);
			topFunctionBar.setBtnTextString(Application
					.getAppString(R.string.chose));
			topFunctionBar.getChooseAll().setVisibility(View.GONE);
			adapter.SelectItem.clear();
		}
		if (hasChangeMargin) { 
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 10,0,10);
			myPullRefreshListView.setLayoutParams(lp);
			hasChangeMargin = false;
		}
		if(adapter==null) {
		}
		adapter.showCheckBox = (adapter.showCheckBox == false) ? true : false;
		adapter.notifyDataSetInvalidated();
	}

	public void selectAll() {
		// Each call flips select-all. Turning it on adds every unlocked item not already selected, so
		// there are no duplicates. Turning it off clears all selections, including items picked one by
		// one.
		adapter.selectAllBoolean = (adapter.selectAllBoolean == false) ? true	: false;
		if (adapter.selectAllBoolean == true) {
			int size = adapter.getCount();
			for (int i = 0; i < size; i++) {
				FileNode map = adapter.getItem(i);
				// An item already in SelectItem is not added twice.
				if (!adapter.SelectItem.contains(map) && !map.mAttr.contains("RO"))// 已选项中不存在则添加（锁定的除外）
					adapter.SelectItem.add(map);
			}
			adapter.notifyDataSetChanged();
		} else if (adapter.selectAllBoolean == false) {
			adapter.SelectItem.clear();
			adapter.notifyDataSetChanged();
		}
	}
	 /**
	  * Sets one visible row's thumbnail from ThumbnailCache when a broadcast names a file; a cache
	  * miss shows the broken-picture image. Any exception is caught and ignored, leaving the row
	  * as it was.
	  */
	 private BroadcastReceiver broadcastReceiverThumb = new BroadcastReceiver() {
		 
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				try {
					BaseApplication.Logd("yzy","----------PreviewPicture---broadcastReceiverThumb --------intent.getaction="+ arg1.getAction()+ "intentExtra"+ arg1.getStringExtra("key_string"));
								String fileName = arg1.getStringExtra("key_string");
								int index = -1;
								for (int i = 0; i < list.size(); i++) {
									  if (list.get(i).mName.equals(fileName)) {// 找出当前条目对应的listview的idx
									    index = i;
									    break;
									  }
								  }
								if (index < 0)
									return;
								 Logd("-----------PreviewPicture---broadcastReceiverThumb :" + fileName+ ",index:" + index);
								 // Same header offset as the download receiver. Here the name must
								 // equal mName exactly. A name not in the list changes nothing, and
								 // a row that is off screen is left alone.
								 View v = myPullRefreshListView.getRefreshableView()
									    			    .getChildAt(index + 1
									    			     - myPullRefreshListView.getRefreshableView()
									    			      .getFirstVisiblePosition());
								 if(v==null)
								    	return;
								 // Each row's tag is the adapter's Item view holder.
								 DvrMiniVideoAdapter.Item viewholder = (DvrMiniVideoAdapter.Item) v.getTag();
								 Bitmap bmp = ThumbnailCache.getInstance().getThumbFromCache(fileName);
								 if (bmp != null) {
									 Logd("LHP Bitmap Size: "+ bmp.getWidth() + ":" + bmp.getHeight());
								 }
									  if (bmp == null) {
										  viewholder.thumbBtn.setImageResource(R.drawable.pic_broken);
									  } else {
										  viewholder.thumbBtn.setImageBitmap(bmp);
									  }
							} catch (Exception e) {
							}
			 }
	};
	
	/**
	 * Receives the video action sent by parseRecordFile: ends an active pull-to-refresh, cancels
	 * its timeout and redraws the list.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
			@Override
			public void onReceive(Context context, Intent intent) {
				BaseApplication.Logd("yzy","----------PreviewVideo---BroadcastReceiver event--------intent.getaction="+ intent.getAction());
				if (flag) {
						myHandler.removeMessages(1);
						myPullRefreshListView.onRefreshComplete();
						flag = false;
				}
				adapter.notifyDataSetChanged();
			}
	};
	/**
	 * Asks the media scanner to add the given path without waiting; the completion callback only
	 * logs.
	 */
	public void scanFileAsync2(String filePath) {
		Log.d("LHP onScanCompleted", "扫描相册..." + filePath);
		MediaScannerConnection.scanFile(this, new String[] { filePath }, null,// 将文件加入多媒体数据库
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.d("LHP onScanCompleted", "扫描相册文件成功！");
					}
				});
	}
}
