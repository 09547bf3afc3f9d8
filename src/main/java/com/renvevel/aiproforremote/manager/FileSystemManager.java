/*
 * Lazily created singleton that prepares storage and hands out directory paths. Construction runs
 * init, which records whether external storage exists, creates the default directory only in that
 * case and always creates the default file. The getters build paths under FileUtils' SD path or
 * take them from GlobalConstant; the cache, download-cache and map-snapshot getters return the
 * same folder.
 */
package com.renvevel.aiproforremote.manager;

import com.renvevel.aiproforremote.app.GlobalConstant;
import com.renvevel.aiproforremote.function.FileUtils;

public class FileSystemManager {
	
	FileUtils 	mFileUtils;
	boolean 	mHaveExternalStorage;
	static final String TAG = "Aipro-FileSystemManager";
	
	/**
	 * Class initialization of this holder runs once, on the first getInstance call.
	 */
	static class FileSystemManagerProduce{
		static FileSystemManager instance = new FileSystemManager();
	}
	
	public static FileSystemManager getInstance(){
		return FileSystemManagerProduce.instance;
	}
	
	private FileSystemManager(){
		init();
	}
	
	public void init(){
		mFileUtils = FileUtils.getInstance();
		mHaveExternalStorage = mFileUtils.externalIsExist();
		
		// The storage check is a snapshot taken here; IsHaveExternalStorage returns it until init
		// runs again.
		if( mHaveExternalStorage==true )
		{
			mFileUtils.createDefaultDir();
		}
		mFileUtils.createDefaultFile();
	}
	
	public boolean IsHaveExternalStorage(){
		return mHaveExternalStorage;
	}
	
	public String getFileDownDirectory(){
		return GlobalConstant.getFileDownPath();
	}
	
	public String getEmerFileDownDirectory(){
		return GlobalConstant.getFileDownEmerPath();
	}
	
	public String getFileUpdateDirectory(){
		return mFileUtils.getSDPATH()+"DCIM/Camera/Prestigio road cam/update/";
	}
	public String getFileUpdateDirectory591(){
		// Same base as getFileUpdateDirectory, but the update2 folder.
		return mFileUtils.getSDPATH()+"DCIM/Camera/Prestigio road cam/update2/";
	}
	
	public String getFileDownCacheDirectory(){
		return mFileUtils.getSDPATH()+"DCIM/Camera/Prestigio road cam/cache/";
	}
	
	public String getFileCacheDirectory()
	{
		return mFileUtils.getSDPATH()+"DCIM/Camera/Prestigio road cam/cache/";
	}
	
	public String getMapSnapshotDirectory(){
		return mFileUtils.getSDPATH()+"DCIM/Camera/Prestigio road cam/cache/"; 
	}
}
