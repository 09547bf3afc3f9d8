/*
 * Backs a list of files stored on a networked recorder, with one row per FileNode and buttons to
 * download, delete and preview each file, plus an optional multi-select mode. getView builds each
 * row and marks it as downloaded when its short name is in mySet, which searchLocalFile fills from
 * two local download folders. It restores the row's checkbox from SelectItem and fetches a
 * thumbnail from the recorder's /thumb path on a background thread unless ThumbnailCache already
 * holds it. Download and delete go through confirmation dialogs: the download listener starts a
 * DownloadTask, and the delete listener runs a collapse animation, then a CameraDeleteFile, then
 * removes the node from dataList. The overridden notifyDataSetChanged rewrites the file-count
 * label, so setTextView must be called before any data change.
 */
package com.renvevel.aiproforremote.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.CloudLivePayerAct;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.app.GlobalConstant;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.fragment.PreviewEmergencyTitle;
import com.renvevel.aiproforremote.fragment.PreviewVideoTitle;
import com.renvevel.aiproforremote.function.DiskLruCache;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.NetImage;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.manager.TransferFileManager;
import com.renvevel.aiproforremote.util.StorageUtils;
import com.renvevel.aiproforremote.widget.CustomDialog;
import com.renvevel.aiproforremote.widget.LockDialog;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import tw.com.pelnovan.IPCamViewer.CameraDeleteFile;
import tw.com.pelnovan.IPCamViewer.DownloadTask;
import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileBrowserModel;
import tw.com.pelnovan.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * The ArrayAdapter gets resource id 0 because getView inflates its own layout. getItem reads the
 * list handed to super, while getCount reads dataList, so both must stay the same list object.
 */
public class DvrEmergencyVideoAdapter extends ArrayAdapter<FileNode> {
	/**
	 * Read by handler to turn an adapter position into a visible child row.
	 */
	private AbsListView mListview;
	private int mVisibleItemCount;
	private int mFirstVisibleItem;
	/**
	 * The same object as the adapter's backing list, so removing a node here also changes what
	 * getItem returns.
	 */
	public List<FileNode> dataList;

	private LayoutInflater listContainer;
	private Context mcontext;
	private int showCollect;
	// 自定义控件集合
	private TextView textView;
	private int index;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private CollectDao collectDao;
	private List<Collect> collectList;
	public PreviewVideoTitle fragment;
	private SQLiteDatabase db;
	public PreviewEmergencyTitle fragEmergencyTitle;
	public CustomDialog.Builder gBuilder;
	/**
	 * When true, rows show their checkbox, and PreViewListener stops opening the player on row
	 * clicks.
	 */
	public boolean showCheckBox = false;
	public boolean selectAllBoolean = false;
	/**
	 * Nodes whose checkbox is ticked. getView re-ticks any row whose full name matches an entry,
	 * so the selection survives rows being rebuilt.
	 */
	public ArrayList<FileNode> SelectItem;
	boolean allowCollect;
	LockDialog lDialog;
	/**
	 * Replaced on every download click and handed to the confirm listener by createCustomDialog.
	 */
	public ProgressDialog dialogHint;
	public ProgressDialog dialogHint2;
	/**
	 * Shared by all thumbnail threads that getView starts.
	 */
	private NetImage netImage = new NetImage();

	private boolean isFirstEnter = true;

	public DvrEmergencyVideoAdapter(Context context) {
		super(context, 0);// 重要且工作
		// 创建视图容器并设置上下文
		listContainer = LayoutInflater.from(context);
		mcontext = context;
	}

	/**
	 * Opens a writable greenDAO database named "db" and gets the Collect DAO from it. Then it
	 * scans the local download folders and opens a disk cache of 10 * 1024 * 1024 = 10,485,760
	 * bytes, versioned by the app versionCode.
	 */
	public DvrEmergencyVideoAdapter(Context context, List<FileNode> list,
			int Index, int showCollect, boolean allowCollect, LockDialog lDialog) {
		super(context, 0, list);// 重要且工作
		this.showCollect = showCollect;
		// 创建视图容器并设置上下文
		listContainer = LayoutInflater.from(context);
		mcontext = context;
		index = Index;
		dataList = list;
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		collectDao = daoSession.getCollectDao();
		SelectItem = new ArrayList<FileNode>();
		this.allowCollect = allowCollect;
		this.lDialog = lDialog;
		// Must run before the first getView, or no row is marked as downloaded until something
		// calls it again.
		searchLocalFile();
		// An IOException here is only logged, and mDiskLruCache stays null.
		try {
            File cacheDir = getDiskCacheDir(context, "bitmap");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
			mDiskLruCache = DiskLruCache.open(cacheDir, getAppVersion(context), 1, 10 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
		dialogHint2 = new ProgressDialog(context);
		dialogHint2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialogHint2.setTitle("加载视频中...");
		dialogHint2.setCancelable(true);
		dialogHint2.setCanceledOnTouchOutside(false);
		dialogHint2.setIcon(R.drawable.ic_launcher);
		// Cancelling the loading dialog also finishes the host, and the cast requires the context
		// passed in to be an Activity.
		dialogHint2.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d("yzy","---------onCancel-----");
				dialog.dismiss();
				((Activity) mcontext).finish();
				return;
			}
		});
		// Each message counts one finished thumbnail: afterThread grows and drives the progress
		// bar, and when it equals beforeThread both reset to 0, the dialog closes and
		// loadingVideoThumb clears. A message with what 1 or 2 carries the row position in arg1
		// and the bitmap in obj.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				View view = null;
				afterThread++;
				dialogHint2.setProgress(afterThread);

				if (beforeThread == afterThread) {
					dialogHint2.dismiss();
					beforeThread = 0;
					afterThread = 0;
					loadingVideoThumb = false;
				}
				try {
					if(msg.what == 1){
						// Converts a position to a child index. For example, position 5 with first
						// visible position 3 gives child 5 + 1 - 3 = 3.
						view = mListview.getChildAt(msg.arg1 + 1 - mListview.getFirstVisiblePosition());
					} else if(msg.what == 2){
						view = mListview.getChildAt(msg.arg1 + 1 - mListview.getFirstVisiblePosition());
					}

					// A row that has scrolled off has no child view, so its image is dropped.
					if (view == null) {
						return;
					}
					Item viewholder = (Item) view.getTag();
					// A null bitmap shows the broken-picture icon instead.
					if (msg.obj == null) {
						viewholder.thumbBtn
								.setImageResource(R.drawable.pic_broken);
					} else {
						viewholder.thumbBtn.setImageBitmap((Bitmap) msg.obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}
		};
	}

	Handler handler;
	/**
	 * Short names of local files, filled by searchLocalFile and addLocalList. getView compares
	 * each row against it.
	 */
	Set<String> mySet = new HashSet<String>();

	public void addLocalList(String fileName) {
		mySet.add(fileName);
		return;
	}

	/**
	 * Rebuilds mySet from both the general and the emergency download folders, creating them if
	 * missing. When external storage is absent, mySet is left as it was rather than cleared.
	 */
	public void searchLocalFile() {

		FileUtils myFileUtils = FileUtils.getInstance();
		if (myFileUtils.externalIsExist()) {
			File dir = new File(GlobalConstant.getFileDownPath());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File dir_emer = new File(GlobalConstant.getFileDownEmerPath());
			if (!dir_emer.exists()) {
				dir_emer.mkdirs();
			}

			File[] myFile = dir.listFiles();
			File[] myFile_emer = dir_emer.listFiles();
			// Clearing before refilling means files deleted locally since the last scan stop being
			// marked as downloaded.
			mySet.clear();
			// listFiles returns null if the path is not a directory or cannot be read, hence the
			// checks.
			if (myFile != null){
				for (int i = 0; i < myFile.length; i++) {
					mySet.add(myFile[i].getName());
				}
			}
			if(myFile_emer != null){
				for (int i = 0; i < myFile_emer.length; i++) {
					mySet.add(myFile_emer[i].getName());
				}
			}
		}
	}
	
	public void setTextView(TextView view) {
		textView = view;
	}

	/**
	 * Compared only inside handler, which resets both to 0 once they are equal.
	 */
	volatile int beforeThread = 0;
	volatile int afterThread = 0;

	public int getCount() {
		return dataList.size();
	}

	private final int PICTURE_INDEX = 0;
	private final int VIDEO_INDEX = 1;
	private final int EMERGENCY_INDEX = 2;

	/**
	 * Shrinks the view from its measured height to nothing over 300 ms, then hides it. For
	 * example, a 120 px row at interpolatedTime 0.25 is set to 120 - 30 = 90 px.
	 */
	public void mulDeleteAnimation(final View view) {
		if (view != null) {
			final int originHeight = view.getMeasuredHeight();

			Animation.AnimationListener al = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
				

				}
			};

			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(
						float interpolatedTime, Transformation t) {
					// 高度渐变
					if (interpolatedTime != 1) {
						 
						view.getLayoutParams().height = originHeight
								- (int) (originHeight * interpolatedTime);
						view.requestLayout();
					} else {
						view.setVisibility(View.GONE);
					}

				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			if (al != null) {
				animation.setAnimationListener(al);
			}
			animation.setDuration(300);
			view.startAnimation(animation);
		}

	}

	/**
	 * Ignores convertView and inflates a new row on every call. It also reloads every Collect
	 * record on each call.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		Item item;
		View itemView;	
		final FileNode map = getItem(position);
		collectList = collectDao.loadAll();
		itemView = listContainer.inflate(R.layout.preview_title_list_item, null);	
		item = new Item();
		// 获取控件对象
		item.textView = (TextView) itemView.findViewById(R.id.preview_title);
		item.previewBtn = (ImageButton) itemView
				.findViewById(R.id.preview_preview_btn);
		item.downloadBtn = (ImageButton) itemView
				.findViewById(R.id.preview_download_btn);
		item.thumbBtn = (ImageView) itemView.findViewById(R.id.preview_thumb);
		item.delBtn = (ImageView) itemView.findViewById(R.id.preview_del_btn);
		item.iv_lock = (ImageView) itemView.findViewById(R.id.iv_lock);
		item.collectBtn = (ImageView) itemView
				.findViewById(R.id.preview_collect_btn);
		item.cb_select = (CheckBox)itemView.findViewById(R.id.cb_select);
		itemView.setTag(item);
		// Tags the thumbnail with its row position.
		item.thumbBtn.setTag(position);
		if(showCheckBox){
			item.cb_select.setVisibility(View.VISIBLE);

		}
		else{
			item.cb_select.setVisibility(View.GONE);
		}
		
		item.collectBtn.setBackgroundResource(R.drawable.collect);
		BaseApplication.Logd("yzy","---------getView:"+position);

		// The collect button stays hidden even though a listener is attached below.
		item.collectBtn.setVisibility(View.INVISIBLE); // hide collect button

		// Shows only the part after the last '/'. For example, "/SD/Event/A.MP4" shows "A.MP4".
		item.textView.setText(map.mName.substring(map.mName.lastIndexOf("/")+1));

		item.previewBtn.setOnClickListener(new PreViewListener(map.mName));
		item.downloadBtn.setOnClickListener(new DownloadListener(map.mName));
		item.collectBtn.setOnClickListener(new CollectListener(map.mName));
		item.delBtn.setOnClickListener(new DeleteListener(map.mName, position,
				itemView));

		// An attribute string containing "RO" shows the lock icon and disables both delete and
		// selection for that row.
		if (map.mAttr.contains("RO")) {
			item.iv_lock.setVisibility(View.VISIBLE);
			item.delBtn.setEnabled(false);
			item.cb_select.setEnabled(false);
		}
		final String fileName = map.mName;
		final String fileName_short = map.mName.substring(map.mName.lastIndexOf("/")+1);
		// Takes the folder between "/SD" and the file name, including the trailing slash. For
		// "/SD/Event/A.MP4" that is substring(3, 10), which gives "/Event/".
		final String filePathINDVR = map.mName.substring(map.mName.indexOf("/SD")+3, map.mName.lastIndexOf("/")+1);

		// This listener is attached before the checked state is restored below, so
		// setChecked(true) also passes through it. The contains checks stop the same node being
		// added twice, and unticking any row clears selectAllBoolean.
		item.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(SelectItem.contains(getItem(position))&&!arg1)
				{
					SelectItem.remove(getItem(position));
					selectAllBoolean = false;
				}
				else if(!SelectItem.contains(getItem(position))&&arg1){
					SelectItem.add(getItem(position));
				}
			}	
		});

		{
		item.previewBtn.setVisibility(View.GONE);
		item.downloadBtn
				.setBackgroundResource(R.drawable.download);
		item.cb_select.setChecked(false);				
		// Also tries US-locale upper- and lower-case forms, so a local "a.mp4" marks a remote
		// "A.MP4" as downloaded. A fixed locale avoids locale-specific case rules.
		if (mySet.contains(fileName_short)
				|| mySet.contains(fileName_short
						.toLowerCase(Locale.US))
				|| mySet.contains(fileName_short
						.toUpperCase(Locale.US))) {
			item.downloadBtn
					.setBackgroundResource(R.drawable.download_sel);
		}
		
		// Selection is matched by the full remote name, not by object identity.
		for (FileNode sel_filename : SelectItem) {
			BaseApplication.Logd("yzy","---------SelectItem.lenght:"+SelectItem.size()+",sel_filename"+sel_filename.mName);
			if(sel_filename.mName.equals(fileName))
			{
				item.cb_select.setChecked( true );
				break;
			}
		}
		
		for (Collect collect : collectList) {
			if (collect.getName().equals(fileName_short)) {
				BaseApplication.Logd("yzy","positon:"+position +" ,fileName:"+map.mName);
				item.collectBtn
						.setBackgroundResource(R.drawable.collect_sel);
			}
		}

		BaseApplication.Logd("yzy","------------getView:"+position);
				item.textView.setVisibility(View.VISIBLE);
				item.thumbBtn.setVisibility(View.VISIBLE);
				// Shows a placeholder until a thumbnail is set.
				item.thumbBtn.setImageResource(R.drawable.icon_lock);
				// The cache is keyed by the full remote name. On a miss, each row build starts its
				// own fetch thread, so scrolling back over an uncached row starts another fetch.
				if(ThumbnailCache.getInstance().getThumbFromCache(map.mName) == null)
				{
						    new Thread(new Runnable() {
								public void run() {
                             String url = "http://"+Application.DVR_IP+"/thumb"+filePathINDVR + fileName_short;
							netImage.getImageSyn(url, mcontext, map.mName, item.thumbBtn, false);
								}
							}).start();
				}
				else if(ThumbnailCache.getInstance().getThumbFromCache(map.mName) != null)
				{
					BaseApplication.Logd("yzy2","-----------getView has Thumb--------"+fileName+", bitmap:"+ThumbnailCache.getInstance().getThumbFromCache(map.mName));
					item.thumbBtn.setImageBitmap(ThumbnailCache.getInstance().getThumbFromCache(map.mName));
				}
		}
		// Clicking anywhere on the row behaves like the preview button.
		itemView.setOnClickListener(new PreViewListener(fileName));
		return itemView;
	}

	/**
	 * On confirm, rescans the emergency download folder and stops with a toast if the file is
	 * already there. Otherwise it starts a single-file DownloadTask, but only while
	 * TransferFileManager reports no running transfer. Without external storage it shows a notice
	 * that closes itself after 2 seconds.
	 */
	class CustomDialogDownloadListener implements DialogInterface.OnClickListener{
		private String fileName;
		CustomDialog.Builder gBuilder;
		ProgressDialog gDialogHint;
		CustomDialogDownloadListener(String name, CustomDialog.Builder Builder, ProgressDialog dialoghint) {
			this.fileName = name;
			this.gBuilder = Builder;
			gDialogHint = dialoghint;
		}
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			FileUtils myFileUtils = FileUtils.getInstance();
			if(myFileUtils.externalIsExist())
			{
				File dir = new File(GlobalConstant.getFileDownEmerPath());
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Set<String> mySet = new HashSet<String>();
				File[] myFile = dir.listFiles();
				if (myFile != null) {
					for (int i = 0; i < myFile.length; i++) {
						mySet.add(myFile[i].getName());
					}
				}
				// Strips the "/SD/Event/" prefix so the name can be compared with local file
				// names. The pattern contains no regex metacharacters, so replaceAll acts as a
				// plain replace.
				String shortName = fileName.replaceAll("/SD/Event/", "");
						
				if(mySet.contains(shortName)||mySet.contains(shortName.toLowerCase(Locale.US))||mySet.contains(shortName.toUpperCase(Locale.US)))
				{
					Application.getInstance().showToast(R.string.tip_has_downloaded);
					return;
				}
				
				boolean flag = TransferFileManager.getInstance().getTransferState();	
								
				if(!flag){// no task running, so the download can start
					List<FileNode> tmpList=new ArrayList<FileNode>();
					try
					{
						tmpList.add(new FileNode(fileName));
					} catch (FileBrowserModel.ModelException e) {
						e.printStackTrace();
					}

					String urlString = "http://"+ Application.DVR_IP + fileName;
					try {											
						DownloadTask task = new DownloadTask(mcontext,tmpList,1,null,true,true);
						task.setOnDataFinishedListener(new OnDataFinishedListener() {
							@Override
							public void onDataSuccessfully(Object data) {
							
							}

							@Override
							public void onDataFailed() {
							
							}
						});
						// If the URL is malformed, the exception is only logged, and no task
						// starts and no message is shown.
						task.execute(new URL(urlString));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}	
				}else{
					Application.getInstance().showToast("当前有任务正在进行下载，请等当前任务结束,再按下载键进行下载");									
			    }
			}
			else{
				Dialog dialogHint;
	            CustomDialog.Builder builer = new CustomDialog.Builder(mcontext);
	            builer.setTitle("下载提示");
	            builer.setIcon(R.drawable.ic_launcher);
	            builer.setMessage("没有SD卡无法进行下载");
	            dialogHint = builer.create();
	            dialogHint.show();
	            // The timer cancels itself inside its task, so its thread ends after the single
	            // run.
	            final Timer time = new Timer();
				time.schedule(new TimerTask() {

					@Override
					public void run() {
						dialogHint.dismiss();
						time.cancel();
					}

				}, 2000);
			}
		}
	}
	
	/**
	 * The message shows where the file will be saved: a fixed display path, or the real emergency
	 * download path only when both StorageUtils flags are on. The confirm listener captures the
	 * gBuilder and dialogHint fields as they are at this moment.
	 */
	public void createCustomDialog(String fileName) {
		CustomDialog.Builder bulider = new CustomDialog.Builder(mcontext);
		String mMessage = "\\Internal storage\\DCIM\\Camera\\Prestigio road cam\\emer\\"+fileName.substring(fileName.lastIndexOf("/")+1);
		if(StorageUtils.DEBUGSTORAGEFUNC && StorageUtils.isUseSDCard){
			mMessage = GlobalConstant.getFileDownEmerPath()+fileName.substring(fileName.lastIndexOf("/")+1);
		}

		bulider.setTitle(R.string.download).setMessage(mMessage).setIcon(R.drawable.ic_launcher)
		.setPositiveButton(R.string.confirm, new CustomDialogDownloadListener(fileName, gBuilder, dialogHint))
				.setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	// 单元格对象定义
	public class Item {
		private CheckBox cb_select;
		public ImageView thumbBtn;
		private ImageButton previewBtn;
		private ImageButton downloadBtn;
		private ImageView delBtn;
		private TextView textView;
		private ImageView collectBtn;
		private ImageView iv_lock;
	}
  
	/**
	 * Toggles a Collect record keyed by short name, with type 1 for names containing ".jpg" and 0
	 * otherwise. With no record, it inserts one and reports success at once if the file is already
	 * downloaded; otherwise it asks for confirmation and downloads. With a record, it deletes the
	 * first match and resets the icon.
	 */
	class CollectListener implements android.view.View.OnClickListener {
		private String fileName;

		CollectListener(String name) {
			this.fileName = name;
		}

		@Override
		public void onClick(View arg0) {
			final ImageView img = (ImageView) arg0;

			// save the download infomation to database
			int type = 0;
			// The check is case-sensitive, so "A.JPG" gets type 0.
			if (fileName.contains(".jpg")) {
				type = 1;
			}
			
			// A null id lets greenDAO assign the key on insert.
			final Collect collect = new Collect(null, fileName
					.substring(fileName.lastIndexOf("/")+1), type);
			QueryBuilder<Collect> queryCollect = collectDao
					.queryBuilder().where(CollectDao.Properties.Name.eq(fileName.substring(fileName.lastIndexOf("/")+1)));

			if (queryCollect.list().size() == 0) {
				// The record is inserted before the confirmation dialog; cancelling it or a
				// failed download takes it out again.
				collectDao.insert(collect);
				FileUtils myFileUtils = FileUtils.getInstance();
				if (myFileUtils.externalIsExist())
				{
					File dir=new File(GlobalConstant.getFileDownPath());
					if(!dir.exists()){
						dir.mkdirs();
					}
					Set<String> mySet=new HashSet<String>();
					File[] myFile = dir.listFiles();
					if (myFile != null) {
						for(int i=0;i<myFile.length;i++){
							mySet.add(myFile[i].getName());
						}
					}
					String shortName = fileName.substring(fileName.lastIndexOf("/")+1);
					// A file already in the download folder counts as collected without a
					// download, and the inserted record is kept.
					if(mySet.contains(shortName)||mySet.contains(shortName.toLowerCase(Locale.US))||mySet.contains(shortName.toUpperCase(Locale.US)))
					{
						Application.getInstance().showToast(R.string.succeed_collect);
						img.setBackgroundResource(R.drawable.collect_sel);
						return;
					}
				}
				
				
				allowCollect=false;
				new CustomDialog.Builder(mcontext)
				.setTitle(R.string.colletion)
				.setMessage(fileName)
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(R.string.confirm,
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Builds a one-element node list for the task. If FileNode rejects
								// the name, the exception is only logged and the task gets an
								// empty list.
								List<FileNode> tmpList=new ArrayList<FileNode>();
								try
								{
									tmpList.add(new FileNode(fileName));
								} catch (FileBrowserModel.ModelException e) {
									e.printStackTrace();
								}
								String urlString = "http://"+Application.DVR_IP + fileName;
								try {									
									DownloadTask task=new DownloadTask(mcontext,tmpList,2,img,true,true);
									task.setOnDataFinishedListener(new OnDataFinishedListener() {
										@Override
										public void onDataSuccessfully (Object data) {
											Application.getInstance().showToast(R.string.succeed_collect);
										}

										@Override
										public void onDataFailed () {
											// A failed download removes the record inserted before
											// the dialog, so the database does not claim an
											// uncollected file.
											collectDao.delete(collect);
										}

										});
									task.execute(new URL(urlString));
								} catch (MalformedURLException e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel2,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								collectDao.delete(collect);
								dialog.dismiss();
							}
						}).create().show();

			} else {
				// Removes only the first matching record and restores the plain icon.
				collectDao.delete(queryCollect.list().get(0));
				img.setBackgroundResource(R.drawable.collect);
				Application.getInstance().showToast(R.string.cancel_collect);
			}
		}
	}

	// 点击下载按钮时候事件
	class DownloadListener implements View.OnClickListener {
		private String fileName;

		DownloadListener(String name) {
			fileName = name;
		}

		@Override
		public void onClick(View v) {
			// Must be assigned before createCustomDialog, because that method passes this field to
			// the confirm listener.
			dialogHint = new ProgressDialog(mcontext);
			dialogHint.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialogHint.setCancelable(false);
			dialogHint.setCanceledOnTouchOutside(false);
			dialogHint.setIcon(R.drawable.ic_launcher);
			dialogHint.setTitle("下载");
			dialogHint.setMessage(fileName);
			createCustomDialog(fileName);
		}
	}

	// 删除按钮点击时候事件
	class DeleteDialogListener implements DialogInterface.OnClickListener {
		private View v;
		private String fileName;
		int postion;

		public DeleteDialogListener(View v, String fileName, int position) {
			super();
			this.v = v;
			this.fileName = fileName;
			postion = position;
		}

		/**
		 * Deletion happens only when the collapse ends: the remote delete task starts, the node is
		 * removed from dataList, and the count label refreshes.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {

			Animation.AnimationListener al = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					List<FileNode> tmp=new ArrayList<FileNode>();
					tmp.add(getItem(postion));
					new CameraDeleteFile(mcontext,tmp,null).execute(new URL[] {});
					// Removing from dataList also removes the node from the adapter's own list,
					// since both are the same object.
					dataList.remove(getItem(postion));
					notifyDataSetChanged();
				}
			};
			collapse(v, al);
		}
		/**
		 * Interpolates the height from the value measured at start. For example, 200 px at
		 * interpolatedTime 0.5 becomes 200 - 100 = 100 px; at 1 the view is hidden.
		 */
		public void collapse(final View view, Animation.AnimationListener al) {
			int originHeight = view.getMeasuredHeight();
			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(
						float interpolatedTime, Transformation t) {
					if (interpolatedTime == 1) {
						view.setVisibility(View.GONE);
					} else {
						view.getLayoutParams().height = (originHeight)
								- (int) ((originHeight)
										* interpolatedTime);
						view.requestLayout();
					}
				}
				@Override
				public boolean willChangeBounds() {
					return true;
				}	
			};
			if(al!=null) {
				animation.setAnimationListener(al);
			}
			animation.setDuration(300);
			view.startAnimation(animation);    
		}
	}

	// 删除按钮监听器
	class DeleteListener implements View.OnClickListener {

		private String fileName;
		int postion;
		private View view;

		/**
		 * The row view and position are captured when getView builds the row, then handed to the
		 * delete dialog.
		 */
		DeleteListener(String name, int pos, View v) {
			fileName = name;
			postion = pos;
			view = v;
		}

		@Override
		public void onClick(View arg0) {

			new CustomDialog.Builder(mcontext)
					.setTitle(R.string.del)
					.setMessage(fileName)
					.setIcon(R.drawable.ic_launcher)
					.setPositiveButton(R.string.confirm, new DeleteDialogListener(view, fileName, postion))
					.setNegativeButton(R.string.cancel2, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();

		}
	}

	// 点击预览按钮时候事件
	class PreViewListener implements View.OnClickListener {
		private String fileName;

		PreViewListener(String name) {
				this.fileName = name;
		}

		/**
		 * Works only outside selection mode. It opens the player with the clicked file's URL, a
		 * URL for every node in dataList in list order, a title string and a false live flag.
		 */
		@Override
		public void onClick(View arg0) {
			if (!showCheckBox) {
					Intent int_CallRtmpPlayer = new Intent(mcontext, CloudLivePayerAct.class);
					final String url = "http://"+Application.DVR_IP+fileName;
					int_CallRtmpPlayer.putExtra("intent-extra_playurl", url);

					ArrayList<String> Urls = new ArrayList<String>();
					for (FileNode map : dataList) {
						Urls.add("http://"+Application.DVR_IP+map.mName);
					}
					int_CallRtmpPlayer.putStringArrayListExtra("intent-extra_playurl_all", Urls);

					int_CallRtmpPlayer.putExtra("intent-extra_playfilename", Application.getAppString(R.string.aipro_title_view));
					int_CallRtmpPlayer.putExtra("intent-extra_islive", false);
					mcontext.startActivity(int_CallRtmpPlayer);
				}
		}

	}
	 
	 //DiskLruCache start

     DiskLruCache mDiskLruCache = null;
	 private volatile boolean loadingVideoThumb = false;

 	 /**
 	  * Returns the installed versionCode, or 1 if the package lookup fails.
 	  */
 	 public int getAppVersion(Context context) {
 	    try {
 	           PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
 	           return info.versionCode;
 	    } catch (PackageManager.NameNotFoundException e) {
 	            e.printStackTrace();
 	    }
 	    return 1;
     }

 	 /**
 	  * Uses the external cache when storage is mounted or not removable. Otherwise it uses the
 	  * parent of the internal cache directory, so "bitmap" sits next to cache rather than inside
 	  * it.
 	  */
 	 public File getDiskCacheDir(Context context, String uniqueName) {
	     String cachePath;
	     if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
	                || !Environment.isExternalStorageRemovable()) {
	            cachePath = context.getExternalCacheDir().getPath();
	     } else {
	            cachePath = context.getCacheDir().getParent();
	     }
	     return new File(cachePath + File.separator + uniqueName);
     }

	/**
	 * Writes two lowercase hex digits per byte. The mask keeps negative bytes positive, so 0x0A
	 * gives "0a" and -1 gives "ff".
	 */
	private String byteToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * Returns the MD5 of the key as 32 hex characters, or the decimal String.hashCode if MD5 is
	 * unavailable. getBytes uses the platform default charset.
	 */
	public String hashKeyForDisk(String key) {
		String cacheKey;
		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = byteToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	/**
	 * Also writes the label text plus the current count into textView, which throws if setTextView
	 * was never called.
	 */
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
		textView.setText(Application.getAppString(R.string.tip_file_count)+(getCount()));
	}

	//DiskLruCache end
}
