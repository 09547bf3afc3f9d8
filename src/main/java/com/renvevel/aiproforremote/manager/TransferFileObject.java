package com.renvevel.aiproforremote.manager;

/**
 * One file fetched from the camera over the data channel: a thumbnail when downPath is empty,
 * otherwise a download into downPath.
 */
public class TransferFileObject {
	/** 摄像机上的文件路径 */
	private String name;
	/** 本地保存路径，缩略图为"" */
	private String downPath;
	/** 文件大小，设备应答后得到 */
	private int size;

	public TransferFileObject(String name, String downPath) {
		this.name = name;
		this.downPath = downPath;
	}

	public String getName() {
		return name;
	}

	public String getDownPath() {
		return downPath;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
