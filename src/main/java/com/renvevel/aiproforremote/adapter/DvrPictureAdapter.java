/*
 * Backs a list of files stored on a networked camera, one row per FileNode, and runs each row's
 * actions against the camera and local storage. getView builds every row from scratch. It marks
 * rows whose bare name is already in the local download folders (held in mySet, filled by
 * searchLocalFile) and rows saved in the greenDAO Collect table, and it loads thumbnails from
 * ThumbnailCache or over HTTP on a background thread. Clicks open a picture preview, a download
 * confirmation, a favourite toggle that may download, or a delete confirmation that collapses the
 * row before asking the camera to delete the file. Selection mode collects checked nodes in
 * SelectItem, and notifyDataSetChanged refreshes the count label given through setTextView.
 */
package com.renvevel.aiproforremote.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevel.aiproforremote.activity.PreviewPicture;
import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.app.GlobalConstant;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.data.DeviceAllInfo;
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
 * Only the six-argument constructor sets dataList, SelectItem and collectDao, which getCount,
 * getView and the listeners all use; with the one-argument constructor they stay null.
 */
public class DvrPictureAdapter extends ArrayAdapter<FileNode> {
    public PreviewVideoTitle fragment;
    public ProgressDialog dialogHint;
    public ProgressDialog dialogHint2;
	public CustomDialog.Builder gBuilder;
    public PreviewEmergencyTitle fragEmergencyTitle;

	Handler handler;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private TextView textView;
	volatile int beforeThread = 0;
	volatile int afterThread = 0;
	private Context context;
	private LayoutInflater listContainer;
	/**
	 * Nodes checked in selection mode. getView re-checks a row whose mName matches a node here,
	 * and the checkbox listener adds or removes by FileNode equality, so a node is never added
	 * twice.
	 */
	public ArrayList<FileNode> SelectItem; 
	/**
	 * When true, rows show their checkboxes and PreViewListener ignores clicks.
	 */
	public boolean showCheckBox = false;
	/**
	 * Cleared whenever a checked row is unchecked; nothing in this class sets it true.
	 */
	public boolean selectAllBoolean = false;
	/**
	 * The same list object handed to ArrayAdapter, so removing from it also changes what getItem
	 * returns.
	 */
	public List<FileNode> dataList;
    private NetImage netImage=new NetImage();
    private boolean isFirstEnter=true;
    DiskLruCache mDiskLruCache = null;

    private final int PICTURE_INDEX = 0;
    private final int VIDEO_INDEX = 1;
    private final int EMERGENCY_INDEX = 2;
    /**
     * Compared only with PICTURE_INDEX, in PreViewListener: other tabs get no preview action.
     */
    private int index;
    private CollectDao collectDao;
    private List<Collect> collectList;
    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private int showCollect;
    boolean allowCollect;
    LockDialog  lDialog;

    /**
     * Bare names of files already present in the local download and emergency folders. getView
     * matches each row's short name against it in three casings to pick the download icon.
     */
    Set<String> mySet = new HashSet<String>();
    private volatile boolean loadingVideoThumb=false;

	/**
	 * Adds one name without rescanning the folders, so a finished download can be marked at once.
	 */
	public void addLocalList(String fileName){
		mySet.add(fileName);
	}

	/**
	 * Rebuilds mySet from the download folder and the emergency folder. When external storage is
	 * unavailable nothing happens and mySet keeps its old contents.
	 */
	public void searchLocalFile(){
		FileUtils myFileUtils=FileUtils.getInstance();                  		
		//判断外部有效空间是否可用
        if(myFileUtils.externalIsExist()){                  				            	 
        	File dir = new File(GlobalConstant.getFileDownPath());
        	if(!dir.exists()) {
        		dir.mkdirs();
        	}

            // Both folders are created first so listFiles has a directory to read; where creation
            // fails the listing comes back null and is skipped below.
            File dir_emer = new File(myFileUtils.getSDPATH()+"DCIM/Camera/Prestigio road cam/"+"emer"+"/");  //特殊处理搜索路径，数组空的情况，无权限写
            if(!dir_emer.exists()) {
                dir_emer.mkdirs();
            }

        	File[] myFile=dir.listFiles();	
            File[] myFile_emer=dir_emer.listFiles();

            // The set is cleared only after both listings succeed in being taken, so names from
            // either folder share one set and a file of the same name in both appears once.
            mySet.clear();
            if(null!=myFile){
	        	for(int i=0;i<myFile.length;i++)
	        	{
	        		mySet.add(myFile[i].getName());
	        	}            
            }
            if(null!=myFile_emer){
                for(int i=0;i<myFile_emer.length;i++)
                {
                    mySet.add(myFile_emer[i].getName());
                }
            }

        }  
		
	}  

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Sets only the inflater and context; dataList stays null, so getCount would throw until a
     * list is supplied.
     */
    public DvrPictureAdapter(Context context) {
        super(context, 0);
        listContainer = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Wires the list, tab index and collect settings, opens the writable database named "db" and
     * its Collect DAO, scans local files and opens the disk cache, in that order.
     */
    public DvrPictureAdapter(Context context, List<FileNode> list, int mindex, int mshowCollect, boolean allowCollect, LockDialog lDialog) {
        super(context, 0, list);
        this.showCollect = mshowCollect;
        listContainer = LayoutInflater.from(context);
        this.context = context;
        index = mindex;
     	dataList = list;

        //get daoMaster
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        //get daoSession
        daoSession = daoMaster.newSession();
        //get collectDao
        collectDao = daoSession.getCollectDao();

        SelectItem = new ArrayList<FileNode>();
        this.allowCollect=allowCollect;
        this.lDialog=lDialog;
        // Run before the first getView so download markers are correct on the first draw.
        searchLocalFile();
        try {
            File cacheDir = getDiskCacheDir(context, "bitmap");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // One value per entry, with the cache capped at 10 * 1024 * 1024 = 10,485,760 bytes.
            // On IOException mDiskLruCache stays null.
            mDiskLruCache = DiskLruCache.open(cacheDir, getAppVersion(context), 1, 10 * 1024 * 1024);
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
	public int getCount() {
		// Counts dataList rather than ArrayAdapter's own list; the six-argument constructor makes
		// them the same object.
		return dataList.size();
	}

    /**
     * Shrinks a row to zero height over 300 ms and then hides it, without touching dataList; the
     * listener attached here does nothing on any event.
     */
    public void mulDeleteAnimation(final View view){
        if(view != null)
        {
            final int originHeight = view.getMeasuredHeight();
            final Animation.AnimationListener al = new Animation.AnimationListener() {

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
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if(interpolatedTime == 1){
                        view.setVisibility(View.GONE);
                    }else{
                        // Height shrinks linearly: for an original height of 120 px at
                        // interpolatedTime 0.25 the row is set to 120 - 30 = 90 px.
                        view.getLayoutParams().height = originHeight - (int) (originHeight * interpolatedTime);
                        view.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            if(al!=null){
                animation.setAnimationListener(al);
            }
            animation.setDuration(300);
            view.startAnimation(animation);
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FileNode map = getItem(position);
        // Every Collect row is reloaded for each row drawn, so favourite markers follow changes
        // made by CollectListener without extra bookkeeping.
        collectList = collectDao.loadAll();
        // convertView is ignored and a fresh row is inflated each call, so a row collapsed to GONE
        // or left with old listeners is never shown again.
        convertView = listContainer.inflate(R.layout.preview_title_list_item, null);

        final Item item = new Item();

        item.textView = (TextView) convertView.findViewById(R.id.preview_title);
        item.previewBtn = (ImageButton) convertView.findViewById(R.id.preview_preview_btn);
        item.downloadBtn = (ImageButton) convertView.findViewById(R.id.preview_download_btn);
        item.thumbBtn = (ImageView) convertView.findViewById(R.id.preview_thumb);
        item.delBtn = (ImageView) convertView.findViewById(R.id.preview_del_btn);
        item.collectBtn = (ImageView) convertView.findViewById(R.id.preview_collect_btn);
        item.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);


        convertView.setTag(item);
        // The thumbnail view carries its row position as a tag.
        item.thumbBtn.setTag(position);

        if (showCheckBox) {
            item.cb_select.setVisibility(View.VISIBLE);
        } else {
            item.cb_select.setVisibility(View.GONE);
        }

        item.collectBtn.setBackgroundResource(R.drawable.collect);

        final String fileName = map.mName;
        // For mName "/SD/Photo/A.JPG" the short name is "A.JPG".
        final String fileName_short = map.mName.substring(map.mName.lastIndexOf("/") + 1);
        // Takes the text between "/SD" and the last slash: for "/SD/Photo/A.JPG" that is indices 3
        // to 10, giving "/Photo/". Without "/SD", indexOf returns -1 and the start becomes 2.
        final String filePathINDVR = map.mName.substring(map.mName.indexOf("/SD") + 3, map.mName.lastIndexOf("/") + 1);
        BaseApplication.Logd("yzy", "---------getView:" + position);
        item.textView.setText(map.mName.substring(map.mName.lastIndexOf("/") + 1));
        item.previewBtn.setOnClickListener(new PreViewListener(map.mName));
        item.downloadBtn.setOnClickListener(new DownloadListener(map.mName));
        item.collectBtn.setOnClickListener(new CollectListener(map.mName));
        item.iv_lock=(ImageView) convertView.findViewById(R.id.iv_lock);
        item.delBtn.setOnClickListener(new DeleteListener( map.mName, position, convertView));
        // locked files can't be deleted or selected
        if(map.mAttr.contains("RO")){
            item.iv_lock.setVisibility(View.VISIBLE);
            item.delBtn.setEnabled(false);
            item.cb_select.setEnabled(false);
        }
        // Registered before the setChecked calls below. Those calls fire it only when the state
        // actually changes, and the contains checks keep SelectItem free of duplicates.
        item.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (SelectItem.contains(getItem(position)) && !arg1) {
                    SelectItem.remove(getItem(position));
                    selectAllBoolean = false;
                } else if (!SelectItem.contains(getItem(position)) && arg1) {
                    SelectItem.add(getItem(position));
                }
            }
        });

        item.previewBtn.setVisibility(View.GONE);

        item.downloadBtn.setBackgroundResource(R.drawable.download);
        // Every row starts unchecked; the loop below checks it again only when its node is in
        // SelectItem.
        item.cb_select.setChecked(false);

        item.thumbBtn.setImageResource(R.drawable.default_icon);

        // Three casings are tried: "img_01.jpg" matches a local "IMG_01.JPG" through the
        // upper-case form, but "Img.jpg" would not match a local "img.JPG".
        if (mySet.contains(fileName_short) || mySet.contains(fileName_short.toLowerCase(Locale.US)) || mySet.contains(fileName_short.toUpperCase(Locale.US))) {
            item.downloadBtn.setBackgroundResource(R.drawable.download_sel);
        }
        for (FileNode sel_filename : SelectItem) {
            BaseApplication.Logd("yzy", "---------SelectItem.lenght:" + SelectItem.size() + ",sel_filename" + sel_filename.mName);
            if (sel_filename.mName.equals(fileName)) {
                item.cb_select.setChecked(true);
                break;
            }
        }
        // No break, so several Collect rows with the same short name all set the same selected
        // icon.
        for (Collect collect : collectList) {
            if (collect.getName().equals(fileName_short)) {
                BaseApplication.Logd("yzy", "positon:" + position + " ,fileName:" + map.mName);
                item.collectBtn.setBackgroundResource(R.drawable.collect_sel);
            }
        }

        BaseApplication.Logd("yzy", "------------getView:" + position);


        //设置列表中缩略图
        if (ThumbnailCache.getInstance().getThumbFromCache(map.mName)==null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = "http://" + Application.DVR_IP + "/thumb" + filePathINDVR + fileName_short;
                    netImage.getImageSyn(url, context, map.mName, item.thumbBtn, false);
                }
            }).start();
        }
        else if (ThumbnailCache.getInstance().getThumbFromCache(map.mName) != null){
            BaseApplication.Logd("yzy2","-----------getView has Thumb--------" + fileName + ", bitmap:" + ThumbnailCache.getInstance().getThumbFromCache(map.mName));
            item.thumbBtn.setImageBitmap(ThumbnailCache.getInstance().getThumbFromCache(map.mName));
        }

		// A row click, like the preview button, passes the full camera path.
		convertView.setOnClickListener(new PreViewListener(map.mName));
		return convertView;

	}

    
    /**
     * Shows a download confirmation whose message is the local target path plus the bare name;
     * confirming hands the full camera path to CustomDialogDownloadListener.
     */
    public void createCustomDialog(final String fileName) {
        CustomDialog.Builder bulider = new CustomDialog.Builder(context);
        String mMessage = "\\Internal storage\\DCIM\\Camera\\Prestigio road cam\\" + fileName.substring(fileName.lastIndexOf("/") + 1);
        // Only when both storage flags are set does the message show the real download folder
        // instead of the fixed internal-storage text.
        if (StorageUtils.DEBUGSTORAGEFUNC && StorageUtils.isUseSDCard) {
            mMessage = GlobalConstant.getFileDownPath() + fileName.substring(fileName.lastIndexOf("/") + 1);
        }
		bulider.setTitle(R.string.download)
                .setMessage(mMessage)
               .setIcon(R.drawable.ic_launcher)
               .setPositiveButton(R.string.confirm,new CustomDialogDownloadListener(fileName,gBuilder,dialogHint))
               
               .setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }

        }).create().show();
    }
    
    /**
     * Downloads one camera file after confirmation, unless the file is already local, another
     * transfer is running, or external storage is missing.
     */
    class CustomDialogDownloadListener implements DialogInterface.OnClickListener{
    	private String fileName;
    	ProgressDialog gDialogHint;
    	CustomDialog.Builder gBuilder;
    	CustomDialogDownloadListener(String name,CustomDialog.Builder Builder, ProgressDialog dialoghint){
    		this.fileName = name;
    		this.gBuilder = Builder;
    		this.gDialogHint = dialoghint;
    	}
    	public void onClick(DialogInterface dialog, int which) {
        	
        	//请求下载
        	
        	FileUtils myFileUtils=FileUtils.getInstance();
        	
			//判断外部有效空间是否可用 若可用 写文件  
	        if(myFileUtils.externalIsExist())
	        {                
	        	File dir = new File(GlobalConstant.getFileDownPath());
	        	if(!dir.exists()) {
	        		dir.mkdirs();
	        	}
	        	// A fresh local set that shadows the field and lists only the download folder, not
	        	// the emergency folder.
	        	Set<String> mySet = new HashSet<String>();
	        	File[]  myFile=dir.listFiles();
	        	if(null!=myFile){
	        		for(int i=0;i<myFile.length;i++)
	        		{
	        			mySet.add(myFile[i].getName());
	        		}
	        	}
	        	
	        	// The camera folder is stripped, whichever it is, so the bare name matches a
	        	// local one.
	        	String shortName = fileName.substring(fileName.lastIndexOf("/") + 1);
	        	if( !mySet.contains(shortName) && !mySet.contains(shortName.toLowerCase(Locale.US)) && !mySet.contains(shortName.toUpperCase(Locale.US)))
	        	{
	        		
	        		// A true transfer state means a download is already running, and the user gets
	        		// a toast instead of a second task.
	        		boolean flag  = TransferFileManager.getInstance().getTransferState();
	        		if( !flag)
	        		{
	        			List<FileNode> tmpList = new ArrayList<FileNode>();

						// If building the FileNode throws, the stack trace is printed and the task
						// below still runs with an empty list.
						try {
							tmpList.add(new FileNode(fileName));
						} catch (FileBrowserModel.ModelException e1) {
							e1.printStackTrace();
						}
	        			
	        			// Unlike the thumbnail URL, this one uses the full camera path, "/SD"
	        			// included.
	        			String urlString = "http://"+Application.DVR_IP+ fileName; 						
	        			try {
	        				final DownloadTask task = new DownloadTask(context,tmpList,1,null, false, true);
		    				task.setOnDataFinishedListener(new OnDataFinishedListener(){

								public void onDataSuccessfully(Object data) {
								}

								public void onDataFailed() {
									
								}});
		    				task.execute(new URL(urlString));
	                        
	
	        			} catch (MalformedURLException e) {
	        				e.printStackTrace();
	        			}
	        			
	        		}else
	        		{
	        			Application.showToast("当前有任务正在进行下载，请等当前任务结束,再按下载键进行下载");
	        		}
	        		
	        	}
	        	else
	        	{
	        		//文件已经下载
	        		Application.showToast(R.string.tip_has_downloaded);
	        	}
	        	
	        	
	        }
	        else
	        {
	        	CustomDialog.Builder builer = new CustomDialog.Builder(context);
	        	builer.setTitle("下载提示");
	        	builer.setIcon(R.drawable.ic_launcher);
	        	builer.setMessage("没有SD卡无法进行下载");
	        	final Dialog dialogHint = builer.create();
	        	dialogHint.show();
	        	// One-shot timer: the hint dialog is dismissed after 2000 ms and the timer is
	        	// cancelled so its thread ends.
	        	final Timer time = new Timer();
	            TimerTask tt = new TimerTask() {
					
				@Override
				public void run() {
						dialogHint.dismiss();
						time.cancel();
					}
				};
				 //设置时间为2秒钟之后结束任务     		 
	            time.schedule(tt, 2000); 
	        }
			
		}
    
    }
    
    /**
     * Uses the external cache directory when storage is mounted or not removable, otherwise the
     * parent of the internal cache directory; uniqueName is appended as a subfolder, such as
     * ".../bitmap".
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
     * Returns the installed versionCode, or 1 when the package lookup fails.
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
    
    class DownloadListener implements View.OnClickListener{
    	private String fileName;
    	
		DownloadListener(String name){
    		this.fileName = name;
    	}
    	public void onClick(View v) {
        	
        	//请求下载        	
			createCustomDialog(fileName);
        	
		}
    }
    
    /**
     * Two hex digits per byte: 0x0A becomes "a" and is padded to "0a"; byte -1 is masked to 255
     * and becomes "ff".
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
     * Turns a key into a 32-character lower-case MD5 hex string. If MD5 is unavailable it falls
     * back to the decimal String.hashCode, which may be negative.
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
	 * Opens PreviewPicture for a camera file, but only on the picture tab and only outside
	 * selection mode.
	 */
	class PreViewListener implements View.OnClickListener{
		
		private String fileName;
		
		PreViewListener(String name){
    		this.fileName = name;
    	}
		
    	public void onClick(View v) {
        	//预览
    		if(!showCheckBox){
                if (index == PICTURE_INDEX) {
                    // When no thumbnail is cached, the file is queued in DeviceAllInfo before the
                    // preview opens.
                    if (ThumbnailCache.getInstance().getThumbFromCache(fileName) == null) {
                        DeviceAllInfo.getInstance().addThumb(fileName);
                    }
                    Intent intent = new Intent(context, PreviewPicture.class);
                    // The path is split at its last slash: "/SD/Photo/A.JPG" gives file_name
                    // "A.JPG" and file_path "/SD/Photo/".
                    intent.putExtra("file_name", fileName.substring(fileName.lastIndexOf("/") + 1));
                    intent.putExtra("file_path", fileName.substring(0, fileName.lastIndexOf("/") + 1));
                    context.startActivity(intent);
                }
			}
		}

	}
	/**
	 * Toggles a file as a favourite by its bare name. Adding may also download the file so that it
	 * is stored locally.
	 */
	class CollectListener implements View.OnClickListener{

		private String fileName;
		CollectListener(String name){
    		this.fileName = name;
    	}

		public void onClick(View v) {
			final ImageView img = (ImageView) v;
			
			Application app = Application.getInstance();
			int type = 0;
				// The check is case-sensitive, so "A.JPG" keeps type 0 while "a.jpg" gets type 1.
				if (fileName.contains(".jpg")) {
					type = 1;
				}
			final Collect collect = new Collect(null,fileName.substring(fileName.lastIndexOf("/")+1), type);
			// Favourites are looked up by bare name, so the same name in two camera folders counts
			// as one favourite.
			QueryBuilder<Collect> queryCollect = collectDao.queryBuilder().where(CollectDao.Properties.Name.eq(fileName.substring(fileName.lastIndexOf("/")+1)));
			if(queryCollect.list().size() == 0){
				// The row is inserted before the dialog opens. Cancelling the dialog or a failed
				// download takes it out again.
				collectDao.insert(collect);

				FileUtils myFileUtils=FileUtils.getInstance();

				//判断外部有效空间是否可用
		        if(myFileUtils.externalIsExist()){
		        	File dir = new File(GlobalConstant.getFileDownPath());
		        	if(!dir.exists()) {
		        		dir.mkdirs();
		        	}
		        	Set<String> mySet = new HashSet<String>();
		        	File[]  myFile=dir.listFiles();
		        	if(null!=myFile){
		        		for(int i=0;i<myFile.length;i++){
		        			mySet.add(myFile[i].getName());
		        		}
		        	}
		        	String shortName = fileName.substring(fileName.lastIndexOf("/")+1);
		        	// A file already in the download folder needs no download: the row stays
		        	// inserted and the icon is marked at once.
		        	if(mySet.contains(shortName) || mySet.contains(shortName.toLowerCase(Locale.US)) || mySet.contains(shortName.toUpperCase(Locale.US))){
						app.showToast(R.string.succeed_collect);
						img.setBackgroundResource(R.drawable.collect_sel);
						return;
		        	}
		        }
				// When external storage is unavailable the local check is skipped and the download
				// dialog always opens.
				allowCollect=false;
		        //判断，下载对话框
				CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setTitle(R.string.colletion)
						.setMessage(fileName)
						.setIcon(R.drawable.ic_launcher)		

		        		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
							public void onClick(final DialogInterface dialog, final int which) {
				                
								List<FileNode> tmpList = new ArrayList<FileNode>();

								try {
									tmpList.add(new FileNode(fileName));
								} catch (FileBrowserModel.ModelException e1) {
									e1.printStackTrace();
								}
				    			
				    			String urlString = "http://"+Application.DVR_IP+ fileName; 						
				    		
				    			try {
				    				// The row's favourite icon is passed to the task along with
				    				// the node list.
				    				final DownloadTask task = new DownloadTask(context,tmpList,2, img, false, true);
						    				
									task.setOnDataFinishedListener(new OnDataFinishedListener(){

										public void onDataSuccessfully(Object data) {
											Application.showToast(R.string.succeed_collect);
											
										}

										public void onDataFailed() {
											// On failure the row inserted before the dialog is
											// removed; the same Collect object is used, so the
											// insert and delete refer to the same entity.
											collectDao.delete(collect);
										}}
									);
									task.execute(new URL(urlString));
				    			} catch (MalformedURLException e) {
				    				e.printStackTrace();
				    			}

		        				dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.cancel2,new DialogInterface.OnClickListener(){
							public void onClick(final DialogInterface dialog, final int which) {
								// Cancelling removes the row inserted before the dialog opened.
								collectDao.delete(collect);
								dialog.dismiss();
							}})
								.create().show();		
			}else{
				//取消收藏
				collectDao.delete(queryCollect.list().get(0));
				// The first stored row with this bare name has just been deleted, so the icon is
				// reset to unselected.
				img.setBackgroundResource(R.drawable.collect);
				app.showToast(R.string.cancel_collect);
			}

		}
	}
	
	/**
	 * setTextView must have been called first; textView is null otherwise. The label is set from
	 * getCount after the base refresh.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
        textView.setText(Application.getAppString(R.string.tip_file_count) + getCount());
	}

    /**
     * On confirmation collapses the row, then deletes the file on the camera and drops it from the
     * list. The position is the one captured when the row was drawn.
     */
    class DeleteDialogListener implements DialogInterface.OnClickListener {

        private View v;
        private String fileName;
        int postion;
        public DeleteDialogListener(View v, String fileName, int position) {
            this.v = v;
            this.fileName = fileName;
            this.postion = position;
        }

        public void onClick(DialogInterface dialog, int which) {
            final Animation.AnimationListener al = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(android.view.animation.Animation animation) {

                }

                @Override
                public void onAnimationRepeat(android.view.animation.Animation animation) {

                }

                @Override
                public void onAnimationEnd(android.view.animation.Animation animation) {
                    // Work runs only after the 300 ms collapse ends, so the row disappears before
                    // the list is rebuilt.
                    List<FileNode> tmp = new ArrayList<FileNode>();
                    tmp.add(getItem(postion));

                    new CameraDeleteFile(context,tmp, null).execute();

                    // dataList is ArrayAdapter's list too, so this removal also changes getItem
                    // and getCount for the redraw that follows.
                    dataList.remove(getItem(postion));

                    notifyDataSetChanged();
                }
            };
            collapse(v,al);
        }
        /**
         * Same linear shrink as mulDeleteAnimation, with the given listener attached so the
         * removal runs at the end.
         */
        public void collapse(final View view, final Animation.AnimationListener al) {
            final int originHeight = view.getMeasuredHeight();
            Animation animation = new Animation() {


                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {

                    if(interpolatedTime == 1){
                        view.setVisibility(View.GONE);
                    }else{
                        view.getLayoutParams().height = originHeight - (int) (originHeight * interpolatedTime);
                        view.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            if(al!=null){
                animation.setAnimationListener(al);
            }
            animation.setDuration(300);
            view.startAnimation(animation);
        }
    }
    /**
     * Opens a delete confirmation; the row view and position go to DeleteDialogListener. Rows
     * marked "RO" have this button disabled in getView.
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
    	 
        public void onClick(View v) {
            //请求删除
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setTitle(R.string.del).setMessage(fileName).setIcon(R.drawable.ic_launcher)
                    .setPositiveButton(R.string.confirm,new DeleteDialogListener(view,fileName, this.postion))
                    .setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }
    /**
     * Holds one row's views and is set as the row's tag; thumbBtn alone is public.
     */
    public class Item {
        public ImageView thumbBtn;
        private TextView textView;
        private ImageView collectBtn, delBtn;
        private ImageView iv_lock;
        private ImageButton previewBtn;
        private ImageButton downloadBtn;
        private CheckBox cb_select;
    }

}
