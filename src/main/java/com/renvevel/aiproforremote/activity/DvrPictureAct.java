/*
 * Activity that lists the photos stored on a connected camera, supports pull-to-refresh,
 * multi-select, deletion on the device, and marks rows when a file has been downloaded or
 * collected locally. On start, initOther sends a playback-enter request over async HTTP; its
 * success posts LOAD_START to MyHandler, which shows the spinner and calls getData. getData runs a
 * DownloadFileListTask against the camera's Config.cgi, sorts the returned FileNodes into the
 * shared list, mirrors their bare names into FileList's image list, and posts LOAD_SUCCESS to hide
 * the spinner and re-enable the back button. Broadcast receivers registered in mRegisterReceiver
 * update download progress dialogs, row icons and thumbnails, and re-read record files. onDestroy
 * sends playback-exit, clears FileList's image list, and unregisters every receiver and the
 * handler registered during setup.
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

import com.renvevel.aiproforremote.adapter.DvrPictureAdapter;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.ambajson.AmbaJsonCommand;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseActivity;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.app.GlobalConstant;
import com.renvevel.aiproforremote.app.MessageName;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.appinterface.TopFunctionBarInterface;
import com.renvevel.aiproforremote.data.DeviceAllInfo;
import com.renvevel.aiproforremote.factory.IntentFilterFactory;
import com.renvevel.aiproforremote.function.AiproInternet;
import com.renvevel.aiproforremote.function.FileList;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.function.UtilAssist;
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
 * Screen controller for the camera's photo album; it is also the callback target of the top bar
 * and of its own buttons.
 */
public class DvrPictureAct extends BaseActivity implements TopFunctionBarInterface,View.OnClickListener
{

		public PullToRefreshListView myPullRefreshListView;
		/**
		 * Built in initWidget from list, so it is null until then; several methods null-check it,
		 * others assume it exists.
		 */
		public DvrPictureAdapter adapter =null;
		/**
		 * Filled only by getData's success callback; receivers search it by file name to find a
		 * row's position.
		 */
		public List<FileNode> list;
		private MyHandler myHandler;
		private TopFunctionBar topFunctionBar;
		public RelativeLayout relativeLayout;
		public Button selectAllBtn;
		public Button deleteBtn;
		private TextView videoAmount;
		/**
		 * True while a pull-to-refresh is running; cleared by a successful load, a failed load,
		 * the 10 s timeout message, or the picture broadcast receiver.
		 */
		private boolean flag = false;
		private ProgressBar video_loading_progress;
		/**
		 * Read from the launching intent's "showCollect" extra, defaulting to 0, and handed to the
		 * adapter.
		 */
		private int showCollect=0;

		public LockDialog lDialog;
		
		private final int PICTURE_INDEX=0;
		
		/**
		 * Reset to true in dialogDismiss; the adapter receives only its value at construction.
		 */
		public boolean allowCollect=true;
		
		private volatile boolean loadingVideoThumb=false;
		
	    /**
	     * When true, the next chooseItem call resets the list's margins and clears this flag.
	     */
	    public boolean hasChangeMargin = false;

	    private boolean isFirstEnter = true;
	
		@Override
		public Object getClassInstance() {
			return this;
		}
		
		@Override
		protected int getContentViewId() {
			return R.layout.video_title_list;
		}

		/**
		 * Runs on the thread that created it (initWidget's), so its cases can touch views
		 * directly. Message 1 is the refresh timeout, LOAD_START starts a fetch, and LOAD_SUCCESS
		 * ends one whether the fetch worked or not.
		 */
		class MyHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 1:
					// Reached only when the delayed message from onRefresh was not removed by a
					// successful load within 10 seconds.
					Toast.makeText(Application.getInstance(), Application.getAppString(R.string.tip_refresh_failure), Toast.LENGTH_SHORT).show();
					myPullRefreshListView.onRefreshComplete();
					flag = false;
					break;
				case MessageName.LOAD_START:
					 // The playback-enter request is sent again, fire-and-forget, before each list
					 // fetch.
					 URL url = CameraCommand.setPlaybackEnter();
					 
	
					 if(url != null){
						 new CameraCommand.SendRequest(false).execute(url);
					 }
					 
					
					if(video_loading_progress!=null)
						video_loading_progress.setVisibility(View.VISIBLE);
					// If the camera URL cannot be built, the error is only printed and the spinner
					// stays visible.
					try {
						getData();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					break;
					
				case MessageName.LOAD_SUCCESS:
					if(video_loading_progress!=null)
						video_loading_progress.setVisibility(View.GONE);
					findViewById(R.id.topfunctionbar_imagebtn_back).setEnabled(true);
					break;
				}
			}
		}
		
		@Override
		protected void findWidget() {
			// Creates list here because initWidget passes it to the adapter constructor, so this
			// must have run first.
			relativeLayout = (RelativeLayout)this.findViewById(R.id.preview_functionBar);
			topFunctionBar = (TopFunctionBar)findViewById(R.id.act_res_topfunctionbar);
			topFunctionBar.getChooseAll().setOnClickListener(this);
			
			video_loading_progress = (ProgressBar)findViewById(R.id.video_loading);
			myPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_video_list);
			list = new ArrayList<FileNode>();
			videoAmount = (TextView)findViewById(R.id.video_amount);
			selectAllBtn = (Button)findViewById(R.id.select_all_btn);
			selectAllBtn.setOnClickListener(this);
			deleteBtn = (Button)findViewById(R.id.iv_checkboxDel);
			deleteBtn.setOnClickListener(this);
		}
		
		@Override
		protected void initWidget() {
			topFunctionBar.setResponse(this);
			topFunctionBar.SetTitle( Application.getAppString(R.string.album_photo));
			lDialog =new LockDialog(this);
			showCollect=getIntent().getIntExtra("showCollect", 0);
			adapter = new DvrPictureAdapter(this, list,PICTURE_INDEX,showCollect,allowCollect,lDialog);
			myHandler= new MyHandler();
			// Registering the handler lets other components post messages to this screen;
			// onDestroy removes it again.
			ManagerHandler.getManagerHandler().addHanlder(myHandler);
			myPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Marks the refresh as active so the success, failure and broadcast paths know
					// to call onRefreshComplete.
					flag = true;
					String label = DateUtils.formatDateTime(
							DvrPictureAct.this, System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_YEAR
									| DateUtils.FORMAT_SHOW_DATE);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// Timeout: if no success removes message 1 within 10000 ms, the handler shows
					// a failure toast and ends the refresh.
					myHandler.sendEmptyMessageDelayed(1, 10000);
					myHandler.sendEmptyMessage(MessageName.LOAD_START);
				}
			});
			myPullRefreshListView.setAdapter(adapter);
			adapter.setTextView(videoAmount);
			Animation animation=AnimationUtils.loadAnimation(this, R.anim.scale_animation);
			LayoutAnimationController controller = new LayoutAnimationController(animation); 
			// The delay is a fraction of the animation's duration, so each row starts half an
			// animation later than the previous one.
			controller.setDelay(0.5f);
			controller.setOrder(LayoutAnimationController.ORDER_NORMAL); 
			myPullRefreshListView.setLayoutAnimation(controller); 
			DeviceAllInfo.getInstance().pathTransform("photo.txt");
			BaseApplication.Logd("PreviewVideoTitle", "onCreateView");
			
		}
		
		@Override
		protected void initOther() {
			mRegisterReceiver();
			// Back stays disabled until a fetch finishes (LOAD_SUCCESS) or the playback-enter
			// request fails.
			findViewById(R.id.topfunctionbar_imagebtn_back).setEnabled(false);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            URL url;
            if((url = CameraCommand.setPlaybackEnter())!=null){
            	// The first list fetch is started only after the camera acknowledges entering
            	// playback.
            	AiproInternet.AsyncHttpGet(url.toString(), new TextHttpResponseHandler() {

        			@Override
        			public void onSuccess(int statusCode, Header[] headers, String responseString) {
        				// Routed through the handler so the spinner and fetch run on the handler's
        				// thread instead of the HTTP callback.
        				myHandler.sendEmptyMessage(MessageName.LOAD_START);

        			}

        			@Override
        			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        				findViewById(R.id.topfunctionbar_imagebtn_back).setEnabled(true);
        			}
        		});
            }
		}
		
		
		/**
		 * Handles three kinds of events: a file finished downloading or collecting, a transfer
		 * failed, and a record file being ready to parse.
		 */
		class BroadcastReceiverForFileToPreview extends BroadcastReceiver
		{
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("localmedia_addnewmedia_collect")
						||intent.getAction().equals("localmedia_addnewmedia")) {
					BaseApplication.Logd("yzy", "下载完！dismiss");
					String filename=intent.getStringExtra("key_string");
					
					// Reduces the path to an upper-cased bare name, e.g. "/dir/img_0001.jpg"
					// becomes "IMG_0001.JPG", which is then matched against list names with
					// contains.
					filename=filename.substring(filename.lastIndexOf('/')+1).toUpperCase();
					adapter.addLocalList(filename);
					if(DvrPictureAct.this.adapter != null){
						
						HashMap<String,Object> map =new HashMap<String,Object>();
						map.put("fileName", filename);
						
						adapter.addLocalList(filename);
						int idx = -1;
						for(int i=0; i<list.size(); i++){
							if(list.get(i).mName.contains(filename)){
								idx = i;
								break;
							}
						}
						// List positions are one higher than list indices (the same +1 appears in
						// broadcastReceiverThumb); a name not found gives -1, becomes 0 here, and
						// is rejected by idx > 0.
						idx++;
						// getChildAt only covers rows currently on screen, so subtracting the
						// first visible position gives the child slot and off-screen rows yield
						// null.
						View v = myPullRefreshListView.getRefreshableView().getChildAt(idx-  myPullRefreshListView.getRefreshableView().getFirstVisiblePosition());
						if(idx > 0 && v!=null){
							if(intent.getAction().equals("localmedia_addnewmedia")){
								((ImageButton)v.findViewById(R.id.preview_download_btn)).setBackgroundResource(R.drawable.download_sel);
							}else if(intent.getAction().equals("localmedia_addnewmedia_collect")){
								((ImageButton)v.findViewById(R.id.preview_collect_btn)).setBackgroundResource(R.drawable.collect_sel);
							}
						}
					}
					dialogDismiss();
					// Asks the media scanner to index the download folder so the new file shows up
					// in other apps.
					scanFileAsync2(GlobalConstant.getFileDownPath());
				}else if(intent.getAction().equals("File_Transfer_Fail")){
					BaseApplication.Logd("yzy", "下载失败！dismiss");
					dialogDismiss();
				}else if(intent.getAction().equals("get_recordfile_success")){
					BaseApplication.Logd("150208 -- recordFile -- ",intent.getStringExtra("key_string"));
					// The extra holds the path of a downloaded text file listing file names;
					// parseRecordFile turns it into FileList entries.
					parseRecordFile(intent.getStringExtra("key_string"));
				}
				
				
			}
		}
		
		class BroadcastReceiverForFileToPreviewDownloadSize extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("file_download_size")){
					// -1 is passed on when the intent carries no size extra.
					DvrPictureAct.this.dialogSetMax(intent.getIntExtra("key_int", -1));
				}
			}
		}
		
		class BroadcastReceiverForFileToPreviewDownloadProgress extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("file_downloading")){
					DvrPictureAct.this.dialogUpdate(intent.getIntExtra("key_int", -1));
				}
			}
		}
		
		BroadcastReceiverForFileToPreview receiver = new BroadcastReceiverForFileToPreview();
		BroadcastReceiverForFileToPreviewDownloadProgress receiverDownloading = new BroadcastReceiverForFileToPreviewDownloadProgress();
		BroadcastReceiverForFileToPreviewDownloadSize receiverDoanloadSize = new BroadcastReceiverForFileToPreviewDownloadSize();
		
		public void mRegisterReceiver() {
			// The factory filter is extended with the failure and record-file actions so one
			// receiver handles all of them.
			IntentFilter myIntentFilter = IntentFilterFactory
					.getIntentFilter(7);
			myIntentFilter.addAction("File_Transfer_Fail");
			myIntentFilter.addAction("get_recordfile_success");
			registerReceiver(receiver, myIntentFilter);
			IntentFilter intentFilter=new IntentFilter();
			intentFilter.addAction("file_downloading");
			registerReceiver(receiverDownloading, intentFilter);
			IntentFilter intentFilterDownloadSize=new IntentFilter();
			intentFilterDownloadSize.addAction("file_download_size");
			registerReceiver(receiverDoanloadSize, intentFilterDownloadSize);
			
			IntentFilter filter = new IntentFilter();
			// Same action string that parseRecordFile broadcasts, so parsing a photo record file
			// ends in a list refresh here.
			filter.addAction("com.renvevel.aiproforremot.fragment.picture");
			registerReceiver(broadcastReceiver, filter);
			
			IntentFilter filterThumb = new IntentFilter();
			filterThumb.addAction("com.renvevel.aiproforremote.image.success");
			registerReceiver(broadcastReceiverThumb, filterThumb);
		}
		
		@Override
		public void onResume() {
			BaseApplication.Logd("PreviewVideoTitle", "onResume");
			// Re-scans local files on every return to this screen so download and collect markers
			// reflect changes made elsewhere.
			adapter.searchLocalFile();
			adapter.notifyDataSetChanged();
			super.onResume();
		}
		
		@Override
		public void onDestroy() {
			// Tells the camera to leave playback mode, balancing the enter requests sent while
			// loading.
			URL url = CameraCommand.setPlaybackExit();
	        if(url!= null){
	        	new CameraCommand.SendRequest(false).execute(url);
	        }
			FileList.getInstance().getImageList().clear();
			Application.getInstance().deleteLastActivity();
			unregisterReceiver(broadcastReceiver);
			// Five receivers are unregistered here, matching the five registered in
			// mRegisterReceiver.
			unregisterReceiver(receiver);
			unregisterReceiver(receiverDownloading);
			unregisterReceiver(receiverDoanloadSize);
			unregisterReceiver(broadcastReceiverThumb);
			ManagerHandler.getManagerHandler().removeHandler(myHandler);
			// Drops any pending timeout or load message so nothing touches the views after
			// destruction.
			myHandler.removeCallbacksAndMessages(null);
			BaseApplication.Logd("Preview", "onDestroy");
			super.onDestroy();
		}
		
		/**
		 * Starts an asynchronous fetch of the "Photo" listing from the camera at
		 * Application.DVR_IP; results arrive in the listener on completion.
		 */
		private void getData() throws MalformedURLException {
			DownloadFileListTask task = new DownloadFileListTask("Photo", 0, this);
			task.setOnDataFinishedListener(new OnDataFinishedListener() {
				@Override
				public void onDataSuccessfully(Object data) {
					list.clear();
					list.addAll((List<FileNode>)data);
					// Orders rows by FileNode's natural ordering before the adapter redraws.
					Collections.sort(list);
					// Rebuilds FileList's image list from scratch so it holds exactly the fetched
					// names, without their path prefix.
					FileList.getInstance().clearImageList();
					for (FileNode file : list) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("fileName", file.mName.substring(file.mName.lastIndexOf("/") + 1));
						FileList.getInstance().addImageListItem(map);
					}
					Logd("-----------listdata:"+list.toString());
					adapter.notifyDataSetChanged();
					// A successful load cancels the refresh timeout before it can show a failure
					// toast.
					myHandler.removeMessages(1);
					myHandler.sendEmptyMessage(MessageName.LOAD_SUCCESS);
					myPullRefreshListView.onRefreshComplete();
					flag = false;
				}
				
				@Override
				public void onDataFailed() {
					// Any failure hides the spinner and re-enables back; one during a
					// pull-to-refresh also clears the refresh state.
					myHandler.sendEmptyMessage(MessageName.LOAD_SUCCESS);
					if(flag){
						myPullRefreshListView.onRefreshComplete();
						flag = false;
					}
				}
			});
			task.execute(new FileBrowser(new URL("http://" + Application.DVR_IP + "/cgi-bin/Config.cgi"), 16));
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
	
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// Both the top bar's choose-all button and the bottom bar's select-all button route to
			// the same toggle.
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
		public void clickDel(View v){
			deleteMul();
		}
		
		/**
		 * Closes the lock dialog and the adapter's progress hint; nulling the hint makes later
		 * progress broadcasts no-ops in dialogUpdate and dialogSetMax.
		 */
		public void dialogDismiss(){
			lDialog.dismiss();
			allowCollect=true;
			if((adapter!=null)&&(adapter.dialogHint!=null)){
				adapter.dialogHint.dismiss();
				adapter.dialogHint=null;
			}
		}
		
		public void dialogUpdate(int value){
			if(adapter!=null&&adapter.dialogHint!=null){
				adapter.dialogHint.setProgress(value);
			}
		}
		private void dialogSetMax(int value){
			if(adapter!=null&&adapter.dialogHint!=null){
				adapter.dialogHint.setMax(value);
			}
		}
		
		/**
		 * Reads a text file of names, one per line, and rebuilds FileList's image list from it,
		 * but only when the path contains "photo". Trailing carriage returns are stripped, empty
		 * lines skipped, and lines whose index is below 10 are also queued for thumbnails; skipped
		 * lines still count toward those ten, e.g. "A.JPG\nB.JPG" adds two items, both queued.
		 */
		public void parseRecordFile(String path){
	    	String recordContext = UtilAssist.ReadTxtFile(path);
	    	BaseApplication.Logd("------------解析txt文件 ",path);
	    	if(recordContext!=null)
	    	{
	    		String []fileContentArray = recordContext.split("\n");
	    		if(path.contains("photo")){
	    			FileList.getInstance().clearImageList();
	    			for(int i=0; i<fileContentArray.length;i++)
	        		{
	        			String fileName=fileContentArray[i];
	        			if(fileName.equals("")){
	        				continue;
	        			}
	        			Map<String, Object> map=new HashMap<String, Object>();
	        			fileName=fileName.replace("\r", "");
	        			map.put("fileName",fileName);
	        			FileList.getInstance().addImageListItem(map);
	        			if(i<10){
	        				FileList.getInstance().addImageThumb(map);
	        			}
	        		}
	    			UtilAssist.Util_SendBroadCast("com.renvevel.aiproforremot.fragment.picture");
	    		}
	    	}
	    }
		
		/**
		 * Deletion needs checkbox mode to be on and at least one selected row; otherwise a toast
		 * asks the user to choose files.
		 */
		public void deleteMul()
		{
			if(adapter.showCheckBox && adapter.SelectItem.size() >= 1)
			{
		    	IsSureDel(adapter.SelectItem,AmbaJsonCommand.DEAFAULT_DIRECTORY,0);
			}else{
				Application.showToast(Application.getAppString(R.string.tip_chose_file));
			}
		}
		
		/**
		 * Shows a confirm dialog; on confirm, rows are removed from the adapter at once and the
		 * camera-side deletion runs asynchronously with a progress dialog.
		 */
		public void IsSureDel(final ArrayList<FileNode> fileNames,final String dvrDir,final int type){
			CustomDialog.Builder bulider = new CustomDialog.Builder(DvrPictureAct.this); 
			bulider.setTitle(Application.getAppString(R.string.del));
			bulider.setMessage(Application.getAppString(R.string.tip_sure_del));
			bulider.setIcon(R.drawable.ic_launcher);
			bulider.setPositiveButton(Application.getAppString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// fileNames is the adapter's own selection list, which is cleared a few lines
					// below, so the deletion task needs this copy.
					List<FileNode> tmp =new ArrayList<FileNode>();
					tmp.addAll(fileNames);
					ProgressDialog mProgDlg = new ProgressDialog(DvrPictureAct.this);
	                mProgDlg.setCancelable(false);
	                // Progress runs from 0 to the number of files to delete.
	                mProgDlg.setMax(tmp.size());
	                mProgDlg.setProgress(0);
	                mProgDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	                mProgDlg.setTitle(R.string.delete_head);
					mProgDlg.setMessage(Application.getAppString(R.string.tip_wait));
					mProgDlg.show();
					adapter.dataList.removeAll(fileNames);
					adapter.SelectItem.clear();
					adapter.notifyDataSetChanged();
					new CameraDeleteFile(DvrPictureAct.this,tmp, mProgDlg).execute();// 执行多文件删除操作
				}
			});
			bulider.setNegativeButton(Application.getAppString(R.string.cancel2),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
				}
			});
			bulider.create().show();
		}
		
		/**
		 * Toggles selection mode: the bottom bar, top button text and choose-all button switch
		 * together, and leaving the mode clears the selection.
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

	        if(hasChangeMargin){
	            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
	                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	            // Margins are in pixels: 10 above and 10 below the list.
	            lp.setMargins(0, 10, 0, 10);
	            myPullRefreshListView.setLayoutParams(lp);
	            hasChangeMargin = false;
	        }

			
				if (adapter == null) {
				}
				adapter.showCheckBox = adapter.showCheckBox ? false: true;
				// Invalidation forces every row to rebind so checkboxes appear or vanish.
				adapter.notifyDataSetInvalidated();
				
			}
			/**
			 * Toggles between selecting every row and selecting none. The contains check keeps
			 * items that were already picked from being added twice; locked (RO) items are left
			 * out.
			 */
			public void selectAll() {
				adapter.selectAllBoolean = !adapter.selectAllBoolean;
				if(adapter.selectAllBoolean){
					int count = adapter.getCount();
					for (int i = 0; i < count; i++) {
						FileNode map =  adapter.getItem(i);
						if (!adapter.SelectItem.contains(map) && !map.mAttr.contains("RO"))
							adapter.SelectItem.add(map);
					}
					adapter.notifyDataSetChanged();
					
				}else{
					 // Clearing also drops rows picked one by one, not just those added by the
					 // select-all pass.
					 adapter.SelectItem.clear();
					 adapter.notifyDataSetChanged();
				}
			}
			
			private int mFirstVisibleItem;
			private int mVisibleItemCount;
			/**
			 * Updates one row's thumbnail when a thumbnail download broadcast arrives; the row is
			 * found by an exact name match against list, then mapped to an on-screen child with
			 * the same +1 offset used above. Off-screen or unknown files are ignored, and a cache
			 * miss shows the broken-picture image.
			 */
			private BroadcastReceiver broadcastReceiverThumb = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try{
					BaseApplication.Logd("yzy", "----------PreviewPicture---broadcastReceiverThumb --------intent.getaction="+intent.getAction()+"intentExtra"+intent.getStringExtra("key_string"));
					String fileName = intent.getStringExtra("key_string");
					int index = -1; 
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).mName.equals(fileName)) {
							index = i;
							break;
						}
					}
					if (index < 0)
						return;
					
					Logd("-----------PreviewPicture---broadcastReceiverThumb :" + fileName + ",index:" + index);
					View view = myPullRefreshListView.getRefreshableView().getChildAt(index+1-myPullRefreshListView.getRefreshableView().getFirstVisiblePosition());
					if (view == null)
						return;
					
					// Rows keep their view holder in the view tag, which gives direct access to
					// the thumbnail button.
					DvrPictureAdapter.Item viewholder = (DvrPictureAdapter.Item) view.getTag();
					Bitmap bitmap = ThumbnailCache.getInstance().getThumbFromCache(fileName);
					if (bitmap == null) {
						viewholder.thumbBtn.setImageResource(R.drawable.pic_broken);
						return;
					}
					viewholder.thumbBtn.setImageBitmap(bitmap);
				}catch (Exception e){
						
				}
				}
			};
			/**
			 * Fired after parseRecordFile rebuilds FileList; it ends any active refresh, cancels
			 * its timeout, and redraws with fresh local file state.
			 */
			private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					BaseApplication.Logd("yzy", "----------PreviewVideo---BroadcastReceiver event--------intent.getaction="+intent.getAction());
					
					if(flag){
					 	  myHandler.removeMessages(1);
						  myPullRefreshListView.onRefreshComplete();
						  flag = false;
					    }
					adapter.searchLocalFile();
					adapter.notifyDataSetChanged();
				}
			};

		   /**
		    * A null MIME type array lets the scanner infer types from file extensions; the
		    * completion callback only logs.
		    */
		   public void scanFileAsync2(String filePath) {
			    Log.d("LHP onScanCompleted", "扫描相册..." + filePath);
			    MediaScannerConnection.scanFile(this, new String[] { filePath }, null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.d("LHP onScanCompleted", "扫描相册文件成功！");
					}
				});
			}
		   
		
		
	}
