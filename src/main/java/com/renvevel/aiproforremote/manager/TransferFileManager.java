/*
 * Holds the queue of camera files to fetch and the one currently being fetched, turning each into
 * a thumbnail or get-file command for CommandControl. CommandSocket supplies the announced size,
 * refusals and disconnect resets, and transferCompletely marks the end of a file. Each finish or
 * failure removes the current object and calls startNext, which does nothing while an object is
 * current, so at most one fetch is outstanding.
 */
package com.renvevel.aiproforremote.manager;

import com.renvevel.aiproforremote.ambajson.AmbaJsonCommand;
import com.renvevel.aiproforremote.ambajson.JsonProduction;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.function.UtilAssist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Queue of files fetched from the camera over the data channel (port 8787), one at a time. The
 * current object stays first in the list until FileSocket has all its bytes.
 */
public class TransferFileManager {
	private static final String TAG = "Aipro-TransferFileManager";
	private static TransferFileManager instance;

	public List<TransferFileObject> mTransferObjectList = Collections
			.synchronizedList(new ArrayList<TransferFileObject>());
	/** 正在传输的文件 */
	public TransferFileObject currentTransferObject;

	public static synchronized TransferFileManager getInstance() {
		if (instance == null) {
			instance = new TransferFileManager();
		}
		return instance;
	}

	/**
	 * @return true 有文件正在传输
	 */
	public boolean getTransferState() {
		return currentTransferObject != null;
	}

	public void addTransferObject(TransferFileObject transferObject) {
		mTransferObjectList.add(transferObject);
		// If a fetch is already running, startNext returns at once and the new object waits in the
		// list.
		startNext();
	}

	/**
	 * 设备应答了文件大小
	 */
	public void setTransferSize(int size) {
		// The field is read once into a local, because a reset on another thread could clear it
		// between the check and the use.
		TransferFileObject current = currentTransferObject;
		if (current != null) {
			current.setSize(size);
		}
	}

	/**
	 * FileSocket收完当前文件
	 */
	public void transferCompletely() {
		TransferFileObject done;
		synchronized (this) {
			done = currentTransferObject;
			mTransferObjectList.remove(done);
			currentTransferObject = null;
		}
		BaseApplication.Logd(TAG, "transferCompletely " + done.getName());
		// Only downloads (non-empty downPath) whose name contains txt are announced, together with
		// their local path; thumbnails and other downloads finish without a broadcast.
		if (!done.getDownPath().equals("") && done.getName().contains("txt")) {
			UtilAssist.Util_SendBroadCast("get_recordfile_success", done.getDownPath());
		}
		startNext();
	}

	/**
	 * 设备拒绝了当前文件
	 */
	public void transferFail() {
		TransferFileObject failed;
		synchronized (this) {
			failed = currentTransferObject;
			if (failed == null) {
				return;
			}
			mTransferObjectList.remove(failed);
			currentTransferObject = null;
		}
		BaseApplication.Logd(TAG, "transferFail " + failed.getName());
		FileSocket.getInstance().resetStatus();
		UtilAssist.Util_SendBroadCast("File_Transfer_Fail", failed.getName());
		startNext();
	}

	/**
	 * 连接断开时清空
	 */
	public synchronized void reset() {
		mTransferObjectList.clear();
		currentTransferObject = null;
	}

	private void startNext() {
		String command;
		synchronized (this) {
			if (currentTransferObject != null || mTransferObjectList.isEmpty()) {
				return;
			}
			// The object stays in the list while it is current and is removed only on completion
			// or failure.
			currentTransferObject = mTransferObjectList.get(0);
			if (currentTransferObject.getDownPath().equals("")) {
				command = JsonProduction.getJsonContent(AmbaJsonCommand.MSGID_GET_THUMB,
						currentTransferObject.getName(), AmbaJsonCommand.TYPE_THUMB, false);
			} else {
				command = JsonProduction.getJsonContentGetFile(currentTransferObject.getName());
			}
		}
		// A null command (no session) fails this object, and transferFail calls startNext again.
		// Each round removes one object, so without a session the whole queue is failed one object
		// at a time.
		if (command == null) {
			transferFail();
			return;
		}
		// The command is queued outside this object's lock, so the lock is not held while
		// CommandControl writes to the socket.
		CommandControl.getInstance().addCommand(command);
	}
}
