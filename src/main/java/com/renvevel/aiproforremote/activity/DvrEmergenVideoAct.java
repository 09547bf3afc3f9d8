/*
 * Shows the device's event-folder videos in a pull-to-refresh list and lets the user select and
 * delete them. On start it registers five broadcast receivers, disables the back button and sends
 * a playback-enter request; success posts LOAD_START to MyHandler, which calls getData to fetch
 * the "Event" file list. The fetched nodes replace the contents of the shared `list`, the same
 * instance the adapter displays, and LOAD_SUCCESS then hides the progress bar and re-enables back.
 * The receivers react to finished, failed and in-progress downloads, to record files and to
 * thumbnails by updating the visible rows or the adapter's progress dialog. onDestroy sends
 * playback-exit, calls AmbaDeviceCommand.startRecord and unregisters everything.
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

import com.renvevel.aiproforremote.adapter.DvrEmergencyVideoAdapter;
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

/**
 * Acts as the top bar's callback target and as the click listener for the bottom bar buttons; the
 * adapter owns the row data and the selection state that this class changes.
 */
public class DvrEmergenVideoAct extends BaseActivity implements TopFunctionBarInterface, View.OnClickListener{
	public PullToRefreshListView myPullRefreshListView;
	public DvrEmergencyVideoAdapter adapter = null;
	/**
	 * True only while a pull-to-refresh is pending. A successful load, a failed load, the
	 * 10-second timeout message and the event broadcast each end the refresh and clear it.
	 */
	private boolean flag = false;
	private MyHandler myHandler;
	private TextView videoAmount;
	private int showCollect = 0;
	/**
	 * Passed both to the adapter and to IsSureDel as the type of this list.
	 */
	private final int EMERGENCY_INDEX = 2;
	/**
	 * Handed to the adapter when it is built and set back to true whenever the download dialogs
	 * close.
	 */
	public boolean allowCollect = true;
	public Button deleteBtn;
	public Button selectAllBtn;
	public LockDialog lDialog;
	private ProgressBar video_loading_progress;
	public RelativeLayout relativeLayout;
	private int mVisibleItemCount;
	private int mFirstVisibleItem;
	private volatile boolean loadingVideoThumb = false;
	private boolean isFirstEnter = true;
	/**
	 * The adapter receives this same list object, so refilling it in getData changes the rows
	 * shown. Both receivers search it by index to find the on-screen row for a file.
	 */
	public List<FileNode> list;
	
	private TopFunctionBar topFunctionBar;
	@Override
	public void onClickBack()
	{
		finish();
	}
	/**
	 * The top bar's text button toggles choose mode, the same as the tv_choose view.
	 */
	@Override
	public void onClickTextBtn() 
	{
		chooseItem();
	}
	@Override
	public void onClickMore(boolean bState)
	{
		
	}
	@Override
	public void onClickFunctionBtn()
	{
		
	}
	
	@Override
	public void onClick(View v) 
	{
		// The bottom select-all button and the top bar's choose-all button both lead to selectAll.
		switch (v.getId()) 
		{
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
			selectAll();
			break;
		}
	}
	
	public void deleteMul() 
	{
		// Deletion only goes ahead in choose mode with at least one row checked; in every other
		// case a toast asks the user to pick files.
		if (adapter.showCheckBox && adapter.SelectItem.size() >= 1) 
		{
			IsSureDel(adapter.SelectItem,AmbaJsonCommand.EVENT_DIRECTORY,EMERGENCY_INDEX);
		} else 
		{
			Application.showToast(Application.getAppString(R.string.tip_chose_file));
		}
	}
	
	/**
	 * Opens a confirm dialog. On confirm it removes the rows from the list at once, clears the
	 * selection and hands the files to CameraDeleteFile, which reports progress through a
	 * horizontal dialog. Cancel only closes the dialog.
	 */
	public void IsSureDel(final ArrayList<FileNode> fileNames,final String dvrDir,final int type) 
	{
		CustomDialog.Builder bulider = new CustomDialog.Builder(this);
		bulider.setTitle(Application.getAppString(R.string.del))
				.setMessage(Application.getAppString(R.string.tip_sure_del))
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(
						Application.getAppString(R.string.confirm),
						new android.content.DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								// deleteMul passes adapter.SelectItem itself, and that list is
								// cleared a few lines below. Without this copy the delete task
								// would get an empty list.
								List<FileNode> tmp = new ArrayList<FileNode>();
								tmp.addAll(fileNames);
								ProgressDialog mProgDlg = new ProgressDialog(DvrEmergenVideoAct.this);
								mProgDlg.setCancelable(false);
								// The progress maximum is the number of files, so with 3 files
								// selected the bar runs from 0 to 3.
								mProgDlg.setMax(tmp.size());
								mProgDlg.setProgress(0);
								mProgDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								mProgDlg.setTitle(R.string.delete_head);
								mProgDlg.setMessage(Application.getAppString(R.string.tip_wait));
								mProgDlg.show();
								// The rows disappear before the device confirms the deletion.
								// removeAll matches entries with FileNode.equals.
								adapter.dataList.removeAll(fileNames);
								adapter.SelectItem.clear();
								adapter.notifyDataSetChanged();
								new CameraDeleteFile(DvrEmergenVideoAct.this, tmp, mProgDlg).execute();
							}
						})
				.setNegativeButton(
						Application.getAppString(R.string.cancel2),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();

	}
	
	/**
	 * Entry point that takes a View argument and runs the same checks as deleteMul.
	 */
	public void clickDel(View w) {
		deleteMul();
	}
	
	/**
	 * Toggles choose mode. Opening it shows the bottom bar and the choose-all button and sets the
	 * top button to cancel; closing it hides them and drops the selection. The checkbox flag flips
	 * on every call, even when the bar is INVISIBLE and neither branch runs.
	 */
	public void chooseItem() {
		if (relativeLayout.getVisibility() == View.GONE) {
			relativeLayout.setVisibility(View.VISIBLE);
			topFunctionBar.setBtnTextString(Application.getAppString(R.string.cancel2));
			topFunctionBar.getChooseAll().setVisibility(View.VISIBLE);
		} else if (relativeLayout.getVisibility() == View.VISIBLE) {
			relativeLayout.setVisibility(View.GONE);
			topFunctionBar.setBtnTextString(Application.getAppString(R.string.chose));
			topFunctionBar.getChooseAll().setVisibility(View.GONE);
			adapter.SelectItem.clear();
		}
		if (adapter == null) {
		}
		adapter.showCheckBox = !adapter.showCheckBox;
		// Invalidating the data set makes the list rebuild every row, so the new checkbox
		// visibility reaches the views already on screen.
		adapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Alternates between selecting every row and clearing the selection. The contains check keeps
	 * rows that were already selected from being added twice; locked (RO) rows are left out.
	 */
	public void selectAll() {
		adapter.selectAllBoolean = !adapter.selectAllBoolean;
		int count;
		if (adapter.selectAllBoolean) 
		{
			count = adapter.getCount();
			for (int i = 0; i < count; i++) 
			{
				FileNode map = adapter.getItem(i);
				if (!adapter.SelectItem.contains(map) && !map.mAttr.contains("RO")) {
					adapter.SelectItem.add(map);
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			adapter.SelectItem.clear();
			adapter.notifyDataSetChanged();
		}
	}		
		
	@Override
	public Object getClassInstance() 
	{
		return this;
	}

	@Override
	protected int getContentViewId() 
	{
		return R.layout.video_title_list;
	}

	@Override
	protected void findWidget() 
	{
		relativeLayout = (RelativeLayout) findViewById(R.id.preview_functionBar);
		topFunctionBar = (TopFunctionBar)findViewById(R.id.act_res_topfunctionbar);
		
		topFunctionBar.getChooseAll().setOnClickListener(this);
		video_loading_progress = (ProgressBar) findViewById(R.id.video_loading);
		myPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_video_list);
		// The list has to exist before initWidget hands it to the adapter.
		list = new ArrayList<FileNode>();
		videoAmount = (TextView) findViewById(R.id.video_amount);
		selectAllBtn = (Button) findViewById(R.id.select_all_btn);
		selectAllBtn.setOnClickListener(this);
		deleteBtn = (Button) findViewById(R.id.iv_checkboxDel);
		deleteBtn.setOnClickListener(this);
	}
	
	@Override
	protected void initWidget() 
	{
		topFunctionBar.setResponse(this);
		topFunctionBar.SetTitle(Application.getAppString(R.string.event));
		lDialog = new LockDialog(this);
		// Taken from the launching intent; it is 0 when the extra is absent.
		showCollect = getIntent().getIntExtra("showCollect", 0);
		adapter = new DvrEmergencyVideoAdapter(this,list,EMERGENCY_INDEX,showCollect,allowCollect,lDialog);
		myHandler = new MyHandler();
		// Registered with the shared handler manager and removed again in onDestroy.
		ManagerHandler.getManagerHandler().addHanlder(myHandler);
		
		myPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Marks the refresh as pending and stamps the current date and time as the
				// last-updated label.
				flag = true;
				String label = DateUtils.formatDateTime(DvrEmergenVideoAct.this,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_YEAR| DateUtils.FORMAT_SHOW_DATE);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Message 1 acts as a 10-second timeout. If no list arrives within 10000 ms, it
				// shows a failure toast and ends the refresh; a successful load removes it first.
				myHandler.sendEmptyMessageDelayed(1, 10000);
				myHandler.sendEmptyMessage(MessageName.LOAD_START);
			}
		});
		myPullRefreshListView.setAdapter(adapter);
		adapter.setTextView(videoAmount);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.scale_animation);
		LayoutAnimationController controller = new LayoutAnimationController(
				animation);
		// A delay of 0.5 starts each row's scale animation half an animation length after the row
		// before it, in list order.
		controller.setDelay(0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		myPullRefreshListView.setLayoutAnimation(controller);
		DeviceAllInfo.getInstance().pathTransform("event.txt");
		BaseApplication.Logd("PreviewVideoTitle", "onCreateView");
	}
	
	@Override
	protected void initOther() 
	{   
		mRegisterReceiver();
		// Back stays disabled until LOAD_SUCCESS arrives or the playback-enter request fails.
		findViewById(R.id.topfunctionbar_imagebtn_back).setEnabled(false);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		URL url = CameraCommand.setPlaybackEnter();
		if (url != null) 
		{
			// Only a successful playback-enter starts the list load. On failure, back is
			// re-enabled and the list stays empty.
			AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,String responseString) 
				{
					  myHandler.sendEmptyMessage(MessageName.LOAD_START);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) 
				{
					findViewById(R.id.topfunctionbar_imagebtn_back).setEnabled(true);
				}
			});
		}
	}
	
	/**
	 * Fetches the "Event" list asynchronously. On success the shared list is cleared, refilled and
	 * sorted by FileNode's natural order, the timeout is cancelled, and the refresh is ended
	 * whether or not one was pending.
	 */
	private void getData() throws MalformedURLException {
		final DownloadFileListTask task = new DownloadFileListTask("Event", 0,
				this);
		task.setOnDataFinishedListener(new OnDataFinishedListener() {
			@Override
			public void onDataSuccessfully(Object data) {
				list.clear();
				list.addAll((List<FileNode>) data);
				Collections.sort(list);
				Logd("-----------listdata:" + list.toString());
				adapter.notifyDataSetChanged();
				myHandler.removeMessages(1);
				myHandler.sendEmptyMessage(MessageName.LOAD_SUCCESS);
				myPullRefreshListView.onRefreshComplete();
				flag = false;
			}

			@Override
			public void onDataFailed() 
			{
				// Any failure sends the 1112 message that hides the progress bar and re-enables
				// back; a pull-to-refresh is also ended.
				myHandler.sendEmptyMessage(MessageName.LOAD_SUCCESS);
				if (flag) 
				{
					myPullRefreshListView.onRefreshComplete();
					flag = false;
				}
			}
		});
		// The request goes to Config.cgi at the device IP held in Application.DVR_IP.
		task.execute(new FileBrowser(new URL("http://" + Application.DVR_IP
				+ "/cgi-bin/Config.cgi"), 16));
	}
	
	/*----------------------------------------dialog相关-------------------------------------------*/
	
	public void dialogDismiss()
	{
		// Closes the lock dialog and the adapter's progress hint. The hint is then set to null, so
		// later progress or size broadcasts are skipped by the null checks in dialogUpdate and
		// dialogSetMax.
		lDialog.dismiss();
		allowCollect = true;
		if(adapter != null && adapter.dialogHint != null)
		{
			adapter.dialogHint.dismiss();
			adapter.dialogHint = null;
		}
	}
	
	/**
	 * Gets its value from the file_downloading broadcast, which is -1 when the int extra is
	 * missing.
	 */
	public void dialogUpdate(int value)
	{
		if(adapter != null && adapter.dialogHint != null)
		{
			adapter.dialogHint.setProgress(value);
		}
	}
	
	/**
	 * Gets its value from the file_download_size broadcast, also -1 when the extra is missing.
	 */
	private void dialogSetMax(int value)
	{
		if(adapter != null && adapter.dialogHint != null)
		{
			adapter.dialogHint.setMax(value);
		}
	}
	
	/**
	 * It is created in initWidget, so it handles messages on the thread that ran initWidget. What
	 * 1 means: the refresh timed out.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(
						Application.getInstance(),
						Application.getAppString(R.string.tip_refresh_failure),
						Toast.LENGTH_SHORT).show();
				myPullRefreshListView.onRefreshComplete();
				flag = false;
				break;
			case MessageName.LOAD_START:
				// Playback-enter is sent again on every load, including each pull-to-refresh.
				URL url = CameraCommand.setPlaybackEnter();
				if (url != null) {
					new CameraCommand.SendRequest(false).execute(url);
				}
				if (video_loading_progress != null)
					video_loading_progress.setVisibility(View.VISIBLE);
				try {
					// getData only throws when the device IP forms an invalid URL. The progress
					// bar then stays visible, because no LOAD_SUCCESS is sent.
					getData();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				break;
			case MessageName.LOAD_SUCCESS:
				if (video_loading_progress != null)
					video_loading_progress.setVisibility(View.GONE);
				findViewById(R.id.topfunctionbar_imagebtn_back).setEnabled(true);
				break;
			}
		}
	}
	
	/**
	 * 解析下载回来的文件txt，显示已下载文件的标签
	 */
	public void parseRecordFile(String filePath)
	{
		// Reads the file and splits it on "\n", then strips "\r". For example, "A.MP4\r\nB.MP4\n"
		// yields "A.MP4" and "B.MP4", because split drops the trailing empty piece. Only a path
		// containing "event" replaces FileList's emergency list. Afterwards it sends the broadcast
		// that broadcastReceiver handles.
		String recordContext = UtilAssist.ReadTxtFile(filePath);
		BaseApplication.Logd("------------解析txt文件 ", filePath);
		if(recordContext != null)
		{
			String [] fileContentArray = recordContext.split("\n");
			if(filePath.contains("event"))
			{
				FileList.getInstance().clearEmergList();
				for (String fileName : fileContentArray) {
					if(!fileName.equals(""))
					{
						Map<String, Object> map = new HashMap<String, Object>();
						fileName = fileName.replace("\r", "");
						map.put("fileName", fileName);
						FileList.getInstance().addEmergListItem(map);
					}
				}
				UtilAssist.Util_SendBroadCast("com.renvevel.aiproforremot.fragment.event");
			}
		}
 	}
	/**
	 * Handles four outcomes: a finished download or collect, which marks the row and scans media;
	 * a transfer failure, which only closes the dialogs; and a record file, which is parsed.
	 */
	class BroadcastReceiverForFileToPreview extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals("localmedia_addnewmedia_collect")||intent.getAction().equals("localmedia_addnewmedia"))
			{
				BaseApplication.Logd("devlog","下载完！dismiss");
				String filename = intent.getStringExtra("key_string");
				// Keeps the part after the last '/' in upper case, so "/sd/event/file01.mov"
				// becomes "FILE01.MOV".
				filename = filename.substring(filename.lastIndexOf('/') + 1).toUpperCase();
				adapter.addLocalList(filename);
				if(adapter != null)
				{
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("fileName", filename);
					adapter.addLocalList(filename);
					int index = -1;
					// Matches by substring against the upper-cased name. When nothing matches,
					// no row is marked.
					for(int i = 0;i<list.size();i++)
					{
						if(list.get(i).mName.contains(filename))
						{
							index = i;
							break;
						}
					}
					// Adapter row i sits at ListView position i + 1, behind the pull-to-refresh
					// header. If no row matched, -1 becomes 0 and the check below skips marking.
					// Example: row 3 becomes position 4; with first visible position 2, child 2 is
					// used.
					index = index + 1;
					View view = myPullRefreshListView.getRefreshableView().getChildAt(index - myPullRefreshListView.getRefreshableView().getFirstVisiblePosition());
					// A null view means the row is scrolled off screen, so no button is changed.
					if(index > 0 && view != null)
					{
						if(intent.getAction().equals("localmedia_addnewmedia"))
						{
							ImageButton downloadBtn = (ImageButton)view.findViewById(R.id.preview_download_btn);
							downloadBtn.setBackgroundResource(R.drawable.download_sel);		
						}
						else if(intent.getAction().equals("localmedia_addnewmedia_collect"))
						{
							ImageButton collectBtn = (ImageButton)view.findViewById(R.id.preview_collect_btn);
							collectBtn.setBackgroundResource(R.drawable.collect_sel);
						}
					}
				}
				// Both success actions close the dialogs and then ask the media scanner to index
				// the emergency download directory.
				dialogDismiss();
				scanFileAsync2(FileSystemManager.getInstance().getEmerFileDownDirectory());
			}else if(intent.getAction().equals("File_Transfer_Fail"))
			{
				BaseApplication.Logd("devlog","下载失败！dismiss");
				dialogDismiss();
			}else if(intent.getAction().equals("get_recordfile_success"))
			{
				BaseApplication.Logd("150208 -- recordFile -- ", intent.getStringExtra("key_string"));
				parseRecordFile(intent.getStringExtra("key_string"));
			}
		}
	}
	BroadcastReceiverForFileToPreview receiver = new BroadcastReceiverForFileToPreview();
	
	class BroadcastReceiverForFileToPreviewDownloadProgress extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals("file_downloading"))
			{
				dialogUpdate(intent.getIntExtra("key_int", -1));
			}
		}
	}
	BroadcastReceiverForFileToPreviewDownloadProgress receiverDownloading = new BroadcastReceiverForFileToPreviewDownloadProgress();
	
	class BroadcastReceiverForFileToPreviewDownloadSize extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals("file_download_size"))
			{
				dialogSetMax(intent.getIntExtra("key_int",-1));
			}
		}
	}
	BroadcastReceiverForFileToPreviewDownloadSize receiverDoanloadSize = new BroadcastReceiverForFileToPreviewDownloadSize();
	
	/**
	 * 注册Receiver
	 */
	public void mRegisterReceiver()
	{
		// Registers five receivers, and onDestroy unregisters all five. receiver listens to the
		// factory's filter 7 plus the failure and record-file actions.
		IntentFilter intentFilter = IntentFilterFactory.getIntentFilter(7);
		intentFilter.addAction("File_Transfer_Fail");
		intentFilter.addAction("get_recordfile_success");
		registerReceiver(receiver,intentFilter);
		
		IntentFilter intentFilterDownloading = new IntentFilter();
		intentFilterDownloading.addAction("file_downloading");
		registerReceiver(receiverDownloading, intentFilterDownloading);
		
		IntentFilter intentFilterDownloadSize = new IntentFilter();
		intentFilterDownloadSize.addAction("file_download_size");
		registerReceiver(receiverDoanloadSize, intentFilterDownloadSize);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renvevel.aiproforremot.fragment.event");
		registerReceiver(broadcastReceiver,filter);
		
		IntentFilter filterThumb = new IntentFilter();
		filterThumb.addAction("com.renvevel.aiproforremote.image.success");
		registerReceiver(broadcastReceiverThumb, filterThumb);
	}
	
	/**
	 * 使用系统媒体扫描服务扫描指定路径，使其出现在相册中
	 * @param path
	 */
	public void scanFileAsync2(String path) 
	{         
	    Log.d("MediaScan onScanCompleted", "扫描相册...");
	    MediaScannerConnection.scanFile(this, new String[]{path},null,new MediaScannerConnection.OnScanCompletedListener() {             
	        public void onScanCompleted(String path, Uri uri) {
	            Log.d("MediaScan onScanCompleted", "扫描相册文件成功！");         
	        }        
	    });    
	}

	/**
	 * Finds the row whose name equals the thumbnail's file name and applies the cached bitmap to
	 * it, with the same +1 header offset used for the download buttons. If the file is unknown,
	 * the row is off screen, or the cache has no bitmap, it either stops or shows the
	 * broken-picture image.
	 */
	private BroadcastReceiver broadcastReceiverThumb = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				BaseApplication.Logd("devlog", "----------PreviewPicture---broadcastReceiverThumb --------intent.getaction="
						+ intent.getAction() + "intentExtra" + intent.getStringExtra("key_string"));
				String fileName = intent.getStringExtra("key_string");
				int index = -1;
				for(int i = 0;i<list.size();i++)
				{
					if(list.get(i).mName.equals(fileName))
					{
						index = i;
						break;
					}
				}
				if (index < 0)
				{
					return;
				}
				
				Logd("-----------PreviewPicture---broadcastReceiverThumb :" + fileName+",index:"+index);
				View view = myPullRefreshListView.getRefreshableView().
						getChildAt(index + 1 - myPullRefreshListView.getRefreshableView().getFirstVisiblePosition());
				if (view == null) 
				{
					return;
				}
				DvrEmergencyVideoAdapter.Item viewholder = (DvrEmergencyVideoAdapter.Item) view.getTag();
				Bitmap thumb = ThumbnailCache.getInstance().getThumbFromCache(fileName);
				if (thumb == null) 
				{
					viewholder.thumbBtn.setImageResource(R.drawable.pic_broken);
				} else 
				{
					viewholder.thumbBtn.setImageBitmap(thumb);
				}
			} catch (Exception e) {

			} 
		}
	};
	
	/**
	 * Receives the broadcast sent at the end of parseRecordFile. A pending refresh is ended and
	 * its timeout cancelled, and the rows are redrawn so that download tags can change.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(final Context context, final Intent intent) 
		{
			BaseApplication.Logd("devlog","----------PreviewVideo---BroadcastReceiver event--------intent.getaction="+intent.getAction());
			if (flag) 
			{
				myHandler.removeMessages(1);
				myPullRefreshListView.onRefreshComplete();
				flag = false;
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public void onResume() {
		BaseApplication.Logd("PreviewVideoTitle", "onResume");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Leaves playback mode on the device and calls startRecord before the receivers and the
		// handler are torn down.
		URL url = CameraCommand.setPlaybackExit();
		if (url != null) {
			new CameraCommand.SendRequest(false).execute(url);
		}
		AmbaDeviceCommand.startRecord();
		FileList.getInstance().getEmergList().clear();
		Application.getInstance().deleteLastActivity();
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(receiver);
		unregisterReceiver(receiverDownloading);
		unregisterReceiver(receiverDoanloadSize);
		unregisterReceiver(broadcastReceiverThumb);
		ManagerHandler.getManagerHandler().removeHandler(myHandler);
		// Dropping all queued messages stops a pending 10-second timeout from firing after the
		// activity is gone.
		myHandler.removeCallbacksAndMessages(null);
		BaseApplication.Logd("Preview", "onDestroy");
		super.onDestroy();
	}
	
}
