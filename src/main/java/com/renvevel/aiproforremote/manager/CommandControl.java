package com.renvevel.aiproforremote.manager;

import com.renvevel.aiproforremote.app.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Queue of JSON commands for the camera. The camera takes one command at a time, so the next one
 * is sent only after the previous one is answered (file transfers: after their completion
 * notification).
 */
public class CommandControl {
	private static final String TAG = "Aipro-CommandControl";
	private static CommandControl instance;

	/** 待发送的命令 */
	public List<String> commandList = Collections.synchronizedList(new ArrayList<String>());

	/** 已发送、等待应答的命令的msg_id，0为空闲 */
	private int waitMsgId = 0;
	/** 已发送、等待应答的命令 */
	private String waitCommand;

	public static synchronized CommandControl getInstance() {
		if (instance == null) {
			instance = new CommandControl();
		}
		return instance;
	}

	/**
	 * 加入命令队列。未建立会话时JsonProduction返回null，命令不发送
	 */
	public void addCommand(String command) {
		if (command == null) {
			BaseApplication.Logd(TAG, "no session, command dropped");
			return;
		}
		commandList.add(command);
		sendNext();
	}

	/**
	 * 设备应答了msgId的命令，发送下一条
	 */
	public void commandComplete(int msgId) {
		synchronized (this) {
			if (msgId != waitMsgId) {
				return;
			}
			waitMsgId = 0;
		}
		sendNext();
	}

	/**
	 * @return 已发送、等待应答的命令，设备的应答不一定带回它的参数
	 */
	public synchronized String getWaitCommand() {
		return waitCommand;
	}

	/**
	 * 连接断开时清空
	 */
	public synchronized void reset() {
		commandList.clear();
		waitMsgId = 0;
	}

	private synchronized void sendNext() {
		if (waitMsgId != 0 || commandList.isEmpty()) {
			return;
		}
		String command = commandList.remove(0);
		waitCommand = command;
		try {
			waitMsgId = new JSONObject(command).getInt("msg_id");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (!CommandSocket.getInstance().write(command)) {
			reset();
		}
	}
}
