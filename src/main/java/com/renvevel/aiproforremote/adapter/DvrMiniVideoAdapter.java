/*
 * Binds a list of camera-recorder file nodes to rows that show the short file name, a lock mark
 * for read-only entries, a download state, a favourite state and, for the video list, a thumbnail
 * fetched over HTTP from the recorder's address. Each row's buttons open confirm dialogs that
 * start a DownloadTask, toggle a Collect record in the greenDAO database, or collapse the row and
 * send a CameraDeleteFile request before dropping the node from dataList. The set mySet of names
 * already in the local download folders drives the download icon, and collectList, reloaded on
 * each bind, drives the favourite icon. Handler messages advance a counter checked against
 * beforeThread to move and close a progress dialog. notifyDataSetChanged refreshes an external
 * count label, so setTextView must be called first.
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

public class DvrMiniVideoAdapter extends ArrayAdapter<FileNode> {

	private LayoutInflater listContainer;
	private Context mcontext;
	public ProgressDialog dialogHint2;

	/**
	 * Nodes ticked in selection mode; getView compares each against the bound node with equals to
	 * restore the tick, and the checkbox listener adds or removes entries so a node appears at
	 * most once.
	 */
	public ArrayList<FileNode> SelectItem;
	AbsListView Listview;
	private int index;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private TextView textView;
	/**
	 * Counters for thumbnail loads: afterThread is incremented by each handler message, and the
	 * progress dialog closes once it equals beforeThread, after which both go back to zero.
	 */
	volatile int beforeThread = 0;
	volatile int afterThread = 0;
	boolean allowCollect;
	LockDialog lDialog;
	private int showCollect;
	Handler handler;
	public ProgressDialog dialogHint;
	public CustomDialog.Builder gBuilder;
	public List<FileNode> dataList;
	public PreviewVideoTitle fragment;
	public PreviewEmergencyTitle fragEmergencyTitle;
	/**
	 * When true each row shows its checkbox and row taps no longer open the player.
	 */
	public boolean showCheckBox = false;
	public boolean selectAllBoolean = false;
	private NetImage netImage = new NetImage();
	private boolean isFirstEnter = true;
	DiskLruCache mDiskLruCache = null;

	private volatile boolean loadingVideoThumb = false;

	/**
	 * Values for index; in this adapter only VIDEO_INDEX changes behaviour, enabling thumbnails
	 * and playback.
	 */
	private final int PICTURE_INDEX = 0;
	private final int VIDEO_INDEX = 1;
	private final int EMERGENCY_INDEX = 2;

	/**
	 * View holder set as the row's tag, so the handler can reach a row's thumbnail view from the
	 * child view alone.
	 */
	public class Item {
		public ImageView thumbBtn;
		private TextView textView;
		private ImageButton previewBtn;
		private ImageButton downloadBtn;
		private ImageView delBtn;
		private ImageView collectBtn;
		private ImageView iv_lock;
		private CheckBox cb_select;
	}

	/**
	 * Short names of files found in the local download folders; a row whose name matches exactly,
	 * in lower case or in upper case gets the downloaded icon.
	 */
	Set<String> mySet = new HashSet<String>();

	/**
	 * Lets a caller record a finished download so the next bind marks the row without rescanning
	 * the folders.
	 */
	public void addLocalList(String fileName) {
		mySet.add(fileName);
	}

	/**
	 * Creates both download folders if needed, then rebuilds mySet from the names in each. Nothing
	 * happens when external storage is absent, so the old contents then stay; a null listing, as
	 * for an unreadable folder, adds nothing.
	 */
	public void searchLocalFile() {
		FileUtils myFileUtils = FileUtils.getInstance();

		if (myFileUtils.externalIsExist()) {
			File dir = new File(GlobalConstant.getFileDownPath());
			if (!dir.exists())
				dir.mkdirs();

			File dir_emer = new File(GlobalConstant.getFileDownEmerPath());

			if (!dir_emer.exists())
				dir_emer.mkdirs();

			File[] myFile = dir.listFiles();
			File[] myFile_emer = dir_emer.listFiles();
			mySet.clear();
			if (null != myFile) {
				for (int i = 0; i < myFile.length; i++) {
					mySet.add(myFile[i].getName());
				}
			}

			if (null != myFile_emer) {
				for (int i = 0; i < myFile_emer.length; i++) {
					mySet.add(myFile_emer[i].getName());
				}
			}
		}
	}

	/**
	 * Leaves dataList, the database objects and the handler unset, so getCount and getView need
	 * the six-argument constructor.
	 */
	public DvrMiniVideoAdapter(Context context) {
		super(context, 0);
		listContainer = LayoutInflater.from(context);
		mcontext = context;

	}

	/**
	 * Opens the greenDAO database named "db", loads local names, opens a bitmap disk cache and
	 * builds the thumbnail progress dialog and handler; index picks the list kind and showCollect,
	 * allowCollect and lDialog are kept as given.
	 */
	public DvrMiniVideoAdapter(Context context, List<FileNode> list,
			int index, int showCollect, boolean allowCollect, LockDialog lDialog) {
		// ArrayAdapter keeps this same list object, so removing a node from dataList also removes
		// it from what getItem reads.
		super(context, 0, list);
		this.showCollect = showCollect;
		listContainer = LayoutInflater.from(context);
		mcontext = context;
		this.index = index;
		dataList = list;

		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
				"db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		collectDao = daoSession.getCollectDao();
		SelectItem = new ArrayList<FileNode>();
		this.allowCollect = allowCollect;
		this.lDialog = lDialog;
		searchLocalFile();
		try {
			File cacheDir = getDiskCacheDir(context, "bitmap");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// The last argument caps the cache at 10 × 1024 × 1024 = 10,485,760 bytes; a failure
			// to open only logs and leaves mDiskLruCache null.
			mDiskLruCache = DiskLruCache.open(cacheDir, getAppVersion(context),
					1, 10 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
		dialogHint2 = new ProgressDialog(context);
		dialogHint2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialogHint2.setTitle("加载视频中...");
		dialogHint2.setCancelable(true);
		dialogHint2.setCanceledOnTouchOutside(false);
		dialogHint2.setIcon(R.drawable.ic_launcher);
		// Cancelling the load dialog closes the hosting screen as well, which requires the context
		// to be an Activity.
		dialogHint2.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d("yzy", "---------onCancel-----");
				dialog.dismiss();
				((Activity) mcontext).finish();
			}
		});

		// Runs on the thread that created the adapter. Each message advances afterThread even when
		// its row is off screen, then msg.arg1 plus one, minus the first visible position, picks
		// the child view; for arg1 5 and first visible 3 that is child 3. A null bitmap shows the
		// broken-picture image.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				View view = null;

				afterThread++;
				try {
					dialogHint2.setProgress(afterThread);
					// Reaching the expected count closes the dialog and resets both counters and
					// the loading flag for the next batch.
					if (beforeThread == afterThread) {

						dialogHint2.dismiss();
						beforeThread = 0;
						afterThread = 0;
						loadingVideoThumb = false;
					}
					if (msg.what == 1) {
						view = Listview.getChildAt(msg.arg1 + 1
								- Listview.getFirstVisiblePosition());

					} else if (msg.what == 2) {
						view = Listview.getChildAt(msg.arg1 + 1
								- Listview.getFirstVisiblePosition());

					}
					// getChildAt gives null for a row scrolled out of view; the bitmap is then
					// dropped.
					if (view == null) {
						return;
					}
					Item viewholder = (Item) view.getTag();

					if (msg.obj == null) {
						viewholder.thumbBtn
								.setImageResource(R.drawable.pic_broken);
					} else
						viewholder.thumbBtn.setImageBitmap((Bitmap) msg.obj);

				} catch (Exception e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}

		};

	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	/**
	 * The count comes from the same list handed to the super constructor, so it matches what
	 * getItem indexes.
	 */
	@Override
	public int getCount() {
		return dataList.size();
	}

	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private CollectDao collectDao;
	private List<Collect> collectList;

	/**
	 * Collapses the view over 300 ms without touching any data; with an origin height of 120 and
	 * interpolated time 0.25 the height becomes 120 − 30 = 90, and at time 1 the view is hidden.
	 */
	public void mulDeleteAnimation(final View view) {

		if (view != null) {
			// 为了更好的动画效果，会将item的高度先测量下来，然后动画逐渐将该高度设为0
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
				protected void applyTransformation(float interpolatedTime,
						Transformation t) {
					if (interpolatedTime == 1) {
						view.setVisibility(View.GONE);
					} else {
						view.getLayoutParams().height = originHeight
								- (int) (originHeight * interpolatedTime);
						view.requestLayout();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FileNode map = getItem(position);
		// Reloaded on every bind so a favourite added or removed a moment ago shows on the next
		// redraw.
		collectList = collectDao.loadAll();

		// A fresh row and holder are built for every position, so state set below (lock, checked,
		// icons) never carries over from another row and need not be reset.
		convertView = listContainer.inflate(R.layout.preview_title_list_item,
				null);
		final Item item = new Item();
		item.textView = (TextView) convertView.findViewById(R.id.preview_title);
		item.previewBtn = (ImageButton) convertView
				.findViewById(R.id.preview_preview_btn);
		item.downloadBtn = (ImageButton) convertView
				.findViewById(R.id.preview_download_btn);
		item.thumbBtn = (ImageView) convertView.findViewById(R.id.preview_thumb);
		item.delBtn = (ImageView) convertView
				.findViewById(R.id.preview_del_btn);
		item.iv_lock = (ImageView) convertView.findViewById(R.id.iv_lock);
		item.collectBtn = (ImageView) convertView
				.findViewById(R.id.preview_collect_btn);
		item.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);

		convertView.setTag(item);
		item.thumbBtn.setTag(position);
		if (showCheckBox) {
			item.cb_select.setVisibility(View.VISIBLE);
		} else {
			item.cb_select.setVisibility(View.GONE);
		}
		item.collectBtn.setBackgroundResource(R.drawable.collect);
		BaseApplication.Logd("yzy", "---------getView:" + position);
		// Shows only the part after the last slash; "/SD/Video/A001.MOV" becomes "A001.MOV", and a
		// name without a slash is shown whole since lastIndexOf gives −1.
		item.textView.setText(map.mName.substring(map.mName.lastIndexOf("/") + 1));
		item.downloadBtn.setOnClickListener(new DownloadListener(map.mName));
		item.collectBtn.setOnClickListener(new CollectListener(map.mName));
		item.delBtn.setOnClickListener(new DeleteListener(map.mName, position, convertView));
		Log.d("LHP Attr ", map.mAttr);
		// Nodes whose attribute string contains "RO" get the lock mark and cannot be deleted or
		// ticked.
		if (map.mAttr.contains("RO")) {
			item.iv_lock.setVisibility(View.VISIBLE);
			item.delBtn.setEnabled(false);
			item.cb_select.setEnabled(false);
		}

		final String fileName = map.mName;
		final String fileName_short = map.mName.substring(map.mName.lastIndexOf("/")+1);
		final String filePathINDVR = map.mName.substring(map.mName.indexOf("/SD")+3,
				map.mName.lastIndexOf("/")+1);
		// The listener is attached before the saved state is restored below; the contains checks
		// make those programmatic setChecked calls harmless, and unticking any row clears
		// selectAllBoolean.
		item.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (SelectItem.contains(getItem(position)) && !isChecked) {
					SelectItem.remove(getItem(position));
					selectAllBoolean = false;
				} else if (!SelectItem.contains(getItem(position)) && isChecked) {
					SelectItem.add(getItem(position));
				}
			}

		});
		item.previewBtn.setVisibility(View.GONE);
		item.downloadBtn.setBackgroundResource(R.drawable.download);
		// Matches the exact name or its all-lower or all-upper form; a mixed-case difference such
		// as "Abc.mov" against "aBC.MOV" is not matched.
		if (mySet.contains(fileName_short) || mySet.contains(fileName_short.toLowerCase(Locale.US)) || mySet.contains(fileName_short.toUpperCase(Locale.US))) {
			item.downloadBtn.setBackgroundResource(R.drawable.download_sel);
		}
		item.cb_select.setChecked(false);
		for (FileNode sel_filename : SelectItem) {
			BaseApplication.Logd("yzy", "---------SelectItem.lenght:" + SelectItem.size() + ",sel_filename"
					+ sel_filename);
			if (sel_filename.equals(getItem(position))) {
				item.cb_select.setChecked(true);
				break;
			}
		}
		// A row is marked favourite when any stored Collect name equals its short name; the loop
		// does not stop at the first match.
		for (Collect collect : collectList) {
			if (collect.getName().equals(fileName_short)) {
				BaseApplication.Logd("yzy", "positon:" + position + " ,fileName:"
						+ map.mName);
				item.collectBtn.setBackgroundResource(R.drawable.collect_sel);
			}
		}

		BaseApplication.Logd("yzy", "------------getView:" + position);
		item.textView.setVisibility(View.VISIBLE);
		// Only the video list shows thumbnails; it starts with the generic video icon and, when
		// ThumbnailCache has nothing for the full node name, starts a new thread per bind that
		// asks NetImage for the recorder's thumb URL, passing the full name and the row's
		// ImageView.
		if (index == VIDEO_INDEX) {
			item.thumbBtn.setVisibility(View.VISIBLE);
			item.thumbBtn.setImageResource(R.drawable.icon_video);
			if (ThumbnailCache.getInstance().getThumbFromCache(map.mName) == null) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						String url = "http://" + Application.DVR_IP + "/thumb" + filePathINDVR
								+ fileName_short;
						netImage.getImageSyn(
								url,
								mcontext,
								map.mName,
								item.thumbBtn, false);
					}
				}).start();
			}else if (ThumbnailCache.getInstance().getThumbFromCache(map.mName) != null) {
				BaseApplication.Logd("yzy2", "-----------getView has Thumb--------" + fileName + ", bitmap:" + ThumbnailCache.getInstance().getThumbFromCache(map.mName));
				item.thumbBtn.setImageBitmap(ThumbnailCache.getInstance()
						.getThumbFromCache(map.mName));
			}
		}
		// Row taps open playback; see PreViewListener.
		convertView.setOnClickListener(new PreViewListener(fileName));

		return convertView;

	}

	/**
	 * The message shows a fixed display folder plus the short name, or the real download folder
	 * path when both StorageUtils flags are set; confirming hands fileName, the tapped view and
	 * dialogHint to CustomDialogDownloadListener.
	 */
	public void createCustomDialog(String fileName, View view) {
		CustomDialog.Builder bulider = new CustomDialog.Builder(mcontext);
		String mMessage = "\\Internal storage\\DCIM\\Camera\\Prestigio road cam\\"
				+ fileName.substring(fileName.lastIndexOf("/") + 1);
		if (StorageUtils.DEBUGSTORAGEFUNC) {
			if (StorageUtils.isUseSDCard) {
				mMessage = GlobalConstant.getFileDownPath()
						+ fileName.substring(fileName.lastIndexOf("/") + 1);
			}
		}

		bulider.setTitle(R.string.download)
				.setMessage(mMessage)
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(R.string.confirm,
						new CustomDialogDownloadListener(fileName, view,
								dialogHint))
				.setNegativeButton(R.string.cancel2,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();

	}

	/**
	 * Captures the full node name at bind time for the download dialog.
	 */
	class DownloadListener implements View.OnClickListener {
		private String fileName;

		DownloadListener(String name) {
			this.fileName = name;
		}

		@Override
		public void onClick(View v) {
			createCustomDialog(fileName, v);
		}
	}

	class CustomDialogDownloadListener implements DialogInterface.OnClickListener {
		CustomDialog.Builder gBuilder;
		private String fileName;
		View view;
		ProgressDialog gDialogHint;

		CustomDialogDownloadListener(String name, View view,
				ProgressDialog dialoghint) {
			this.fileName = name;
			this.view = view;
			this.gDialogHint = dialoghint;

		}

		/**
		 * Rechecks the main download folder at confirm time rather than reading mySet, using the
		 * same three case forms; the emergency folder is not scanned here. A download starts only
		 * when the file is absent and TransferFileManager reports no transfer in progress,
		 * otherwise a toast gives the reason. Without external storage a notice is shown and a
		 * Timer closes it after 2000 ms.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			FileUtils myFileUtils = FileUtils.getInstance();
			if (myFileUtils.externalIsExist()) {
				File dir = new File(GlobalConstant.getFileDownPath());
				if (!dir.exists())
					dir.mkdirs();
				Set<String> mySet = new HashSet<String>();
				File[] myFile = dir.listFiles();
				for (int i = 0; myFile != null && i < myFile.length; i++) {
					mySet.add(myFile[i].getName());
				}
				String filename = fileName.substring(fileName.lastIndexOf("/")+1);
				if (!(mySet.contains(filename)
						|| mySet.contains(filename.toLowerCase(Locale.US))
								|| mySet.contains(filename.toUpperCase(Locale.US)))) {
					boolean flag = TransferFileManager.getInstance()
							.getTransferState();
					if (!flag) {
						List<FileNode> tmpList = new ArrayList<FileNode>();
						try {
							// A ModelException only logs, leaving tmpList empty while the task
							// still runs with the URL.
							tmpList.add(new FileNode(fileName));
						} catch (FileBrowserModel.ModelException e) {
							e.printStackTrace();
						}
						// The URL is the recorder's address followed by the full node path, such
						// as "/SD/Video/A001.MOV".
						String urlString = "http://" + Application.DVR_IP
								+ fileName;
						try {
							DownloadTask task = new DownloadTask(mcontext,
									tmpList, 1, view, false, true);
							task.setOnDataFinishedListener(new OnDataFinishedListener() {

								@Override
								public void onDataSuccessfully(Object data) {

								}

								@Override
								public void onDataFailed() {

								}
							});
							task.execute(new URL[] { new URL(urlString) });
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					} else {
						Application
								.getInstance()
								.showToast(
										"当前有任务正在进行下载，请等当前任务结束,再按下载键进行下载");
					}
				} else {
					Application.getInstance().showToast(R.string.tip_has_downloaded);
				}
			} else {
				CustomDialog.Builder builer = new CustomDialog.Builder(mcontext);
				builer.setTitle("下载提示");
				builer.setIcon(R.drawable.ic_launcher);

				builer.setMessage("没有SD卡无法进行下载");

				final Dialog dialogHint = builer.create();

				dialogHint.show();

				// The Timer thread dismisses the notice and then cancels itself so it does not
				// stay alive.
				final Timer time = new Timer();
				time.schedule(new TimerTask() {
					public void run() {

						dialogHint.dismiss();
						time.cancel();

					}
				}, 2000);
			}
		}
	}

	/**
	 * Does nothing in selection mode or outside the video list. Otherwise it passes the player the
	 * tapped file's URL, the URLs of every node in dataList in list order, the full node name and
	 * a non-live flag.
	 */
	class PreViewListener implements View.OnClickListener {
		private String fileName;

		PreViewListener(String name) {
			this.fileName = name;
		}

		@Override
		public void onClick(View v) {
			if (!showCheckBox) {
				if (index == VIDEO_INDEX) {
					Intent int_CallRtmpPlayer = new Intent(mcontext,
							CloudLivePayerAct.class);

					String url = "http://" + Application.DVR_IP + fileName;
					int_CallRtmpPlayer.putExtra(
							"intent-extra_playurl", url);
					ArrayList<String> Urls = new ArrayList<String>();
					for (FileNode map : dataList) {
						Urls.add("http://" + Application.DVR_IP + map.mName);
					}
					int_CallRtmpPlayer.putStringArrayListExtra(
							"intent-extra_playurl_all", Urls);
					int_CallRtmpPlayer.putExtra(
							"intent-extra_playfilename",
							fileName);
					int_CallRtmpPlayer.putExtra(
							"intent-extra_islive", false);
					mcontext.startActivity(int_CallRtmpPlayer);

				}
			}
		}
	}

	/**
	 * Toggles a favourite keyed by the short file name rather than the full recorder path.
	 */
	class CollectListener implements View.OnClickListener {
		private String fileName;

		CollectListener(String name) {
			this.fileName = name;
		}

		@Override
		public void onClick(View v) {

			final ImageView img = (ImageView) v;
			Collect collect;
			// Names containing ".jpg" are stored with type 1, all others with type 0.
			int type = 0;
			if (fileName.contains(".jpg")) {
				type = 1;
			}

			collect = new Collect(null, fileName.substring(fileName.lastIndexOf("/") + 1),
					type);
			QueryBuilder<Collect> queryCollect = collectDao.queryBuilder().where(
					CollectDao.Properties.Name.eq(fileName.substring(fileName.lastIndexOf("/") + 1)));
			// A query with no rows means the file is not yet a favourite.
			if (queryCollect.list().size() == 0) {
				// The record is inserted before any download prompt; cancelling that dialog or a
				// failed download takes it out again.
				collectDao.insert(collect);
				FileUtils myFileUtils = FileUtils.getInstance();

				if (myFileUtils.externalIsExist()) {
					File dir = new File(GlobalConstant.getFileDownPath());
					if (!dir.exists())
						dir.mkdirs();
					Set<String> mySet = new HashSet<String>();
					File[] myFile = dir.listFiles();
					for (int i = 0; myFile != null && i < myFile.length; i++) {
						mySet.add(myFile[i].getName());
					}
					// local files are stored under their short name, not the DVR path
					String shortName = fileName.substring(fileName.lastIndexOf("/") + 1);
					// When the file is already local the favourite is kept at once and the icon
					// switched; otherwise the user confirms a download.
					if (mySet.contains(shortName)
							|| mySet.contains(shortName.toLowerCase(Locale.US))
							|| mySet.contains(shortName.toUpperCase(Locale.US))) {
						Application.getInstance().showToast(
								R.string.succeed_collect);
						img.setBackgroundResource(R.drawable.collect_sel);
					} else {
						allowCollect = false;
						new CustomDialog.Builder(mcontext)
								.setTitle(R.string.colletion)
								.setMessage(fileName)
								.setIcon(R.drawable.ic_launcher)
								.setPositiveButton(R.string.confirm,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												List<FileNode> tmpList = new ArrayList<FileNode>();
												try {
													tmpList.add(new FileNode(
															fileName));
												} catch (FileBrowserModel.ModelException e) {
													e.printStackTrace();
												}
												String urlString = "http://"
														+ Application.DVR_IP
														+ fileName;

												try {
													// Passes the favourite icon as the view and a
													// different mode value from the plain download
													// button; success only shows a toast.
													DownloadTask task = new DownloadTask(
															mcontext, tmpList,
															2, img,
															false, true);
													task.setOnDataFinishedListener(new OnDataFinishedListener() {

														@Override
														public void onDataSuccessfully(
																Object data) {
															Application
																	.showToast(R.string.succeed_collect);
														}

														@Override
														public void onDataFailed() {
															collectDao.delete(collect);
														}
													});
													task.execute(new URL[] { new URL(
															urlString) });
												} catch (MalformedURLException e) {
													e.printStackTrace();
												}
												dialog.dismiss();
											}
										})
								.setNegativeButton(R.string.cancel2,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												collectDao.delete(collect);
												dialog.dismiss();
											}
										}).create().show();
					}
				} else {
					allowCollect = false;
					// Without external storage the same confirm-and-download dialog is offered as
					// when the file is missing locally.
					new CustomDialog.Builder(mcontext)
							.setTitle(R.string.colletion)
							.setMessage(fileName)
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											List<FileNode> tmpList = new ArrayList<FileNode>();
											try {
												tmpList.add(new FileNode(
														fileName));
											} catch (FileBrowserModel.ModelException e) {
												e.printStackTrace();
											}
											String urlString = "http://"
													+ Application.DVR_IP
													+ fileName;

											try {
												DownloadTask task = new DownloadTask(
														mcontext, tmpList, 2,
														img, false, true);
												task.setOnDataFinishedListener(new OnDataFinishedListener() {

													@Override
													public void onDataSuccessfully(
															Object data) {
														Application
																.showToast(R.string.succeed_collect);
													}

													@Override
													public void onDataFailed() {
														collectDao.delete(collect);
													}
												});
												task.execute(new URL[] { new URL(
														urlString) });
											} catch (MalformedURLException e) {
												e.printStackTrace();
											}
											dialog.dismiss();
										}
									})
							.setNegativeButton(R.string.cancel2,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											collectDao.delete(collect);
											dialog.dismiss();
										}
									}).create().show();
				}
			} else {
				// Already a favourite: the first matching record is removed and the plain icon
				// restored.
				collectDao.delete(queryCollect.list().get(0));
				img.setBackgroundResource(R.drawable.collect);
				Application.showToast(R.string.cancel_collect);
			}

		}
	}

	/**
	 * Runs on delete confirmation: collapses the row, and only when the animation ends sends the
	 * delete request to the camera and drops the node.
	 */
	class DeleteDialogListener implements
			DialogInterface.OnClickListener {
		private View v;
		private String fileName;
		int postion;

		public DeleteDialogListener(View v, String fileName, int position) {
			this.v = v;
			this.fileName = fileName;
			this.postion = position;
		}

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
					List<FileNode> tmp = new ArrayList<FileNode>();
					// The node is read before it is removed from dataList; after removal
					// getItem(postion) would give the next node.
					tmp.add(getItem(postion));
					new CameraDeleteFile(mcontext, tmp, null).execute();
					dataList.remove(getItem(postion));
					// Goes through the overridden notifyDataSetChanged, which also refreshes the
					// file count label.
					notifyDataSetChanged();
				}
			};

			collapse(v, al);
		}

		/**
		 * Same height collapse as mulDeleteAnimation, but with a listener so the caller acts once
		 * the row is hidden.
		 */
		public void collapse(final View view, Animation.AnimationListener al) {
			final int originHeight = view.getMeasuredHeight();

			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation t) {
					if (interpolatedTime == 1) {
						view.setVisibility(View.GONE);
					} else {
						view.getLayoutParams().height = originHeight
								- (int) (originHeight * interpolatedTime);
						view.requestLayout();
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
	 * Carries the row view so the dialog can animate it; the position is the one bound in getView.
	 */
	class DeleteListener implements View.OnClickListener {
		private String fileName;
		int postion;
		private View view;

		DeleteListener(String name, int pos, View v) {
			this.fileName = name;
			this.postion = pos;
			this.view = v;
		}

		@Override
		public void onClick(View v) {
			new CustomDialog.Builder(mcontext).setTitle(R.string.del).setMessage(fileName).setIcon(R.drawable.ic_launcher)
					.setPositiveButton(R.string.confirm, new DeleteDialogListener(view, fileName, postion))
					.setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}
	}

	/**
	 * Uses the app's external cache folder when storage is mounted or not removable, otherwise the
	 * parent of the internal cache folder, then appends uniqueName.
	 */
	public File getDiskCacheDir(Context context, String uniqueName) {
		String cachePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			cachePath = context.getExternalCacheDir().getPath();
		} else {
			cachePath = context.getCacheDir().getParent();
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Supplies the version number given to the disk cache; 1 is returned if the package lookup
	 * fails.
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
	 * Masking with 0xFF turns a signed byte into 0 to 255 and single digits get a leading zero, so
	 * each byte yields two characters: −1 gives "ff" and 10 gives "0a".
	 */
	private String byteToHexString(byte[] bytes) {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sBuilder.append('0');
			}
			sBuilder.append(hex);

		}
		return sBuilder.toString();
	}

	/**
	 * An MD5 digest is 16 bytes, so the key is 32 hex characters; if MD5 is unavailable the
	 * decimal hashCode is used instead.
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
	 * The count label is set from getCount after every change, so setTextView must have run first.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		textView.setText(Application.getAppString(R.string.tip_file_count) +getCount());
	}
}
