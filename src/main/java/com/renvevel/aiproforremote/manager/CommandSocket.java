/*
 * Keeps one Netty client channel to the camera's command port, shared through a singleton. On
 * connect, the handler sends the session request. On close, it clears the token, the session flag
 * and both the command and transfer queues, so CommandControl, TransferFileManager and
 * DeviceLinkState follow the state of the link. Incoming bytes are buffered until whole JSON
 * objects can be cut out, and handleJson routes each object by msg_id. Replies call
 * CommandControl.commandComplete so the next queued command goes out. Full file fetches and pushes
 * that the camera accepted instead hold the queue until their completion notification arrives.
 */
package com.renvevel.aiproforremote.manager;

import com.renvevel.aiproforremote.ambajson.AmbaJsonCommand;
import com.renvevel.aiproforremote.ambajson.JsonProduction;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.app.GlobalConstant;
import com.renvevel.aiproforremote.data.DeviceLinkState;
import com.renvevel.aiproforremote.function.SharedPreferencesDealRemote;
import com.renvevel.aiproforremote.function.UtilAssist;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.json.JSONObject;

/**
 * Client for the camera's JSON command channel on port 7878: opens the session, answers the
 * camera's keep-alive, sends the queued commands of CommandControl and acts on the replies and
 * notifications (file sizes, file pushes over FileSocket, update completion).
 */
public class CommandSocket {
	private static final String TAG = "Aipro-CommandSocket";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static CommandSocket instance;
	private int port = 7878;// 命令端口
	/**
	 * Null until connect's thread has started connecting; write and disConnect check it before
	 * use, and each connect replaces it.
	 */
	public ChannelFuture future = null;// 命令 socket 通信对象

	/** 收到的未成完整Json的数据 */
	private ByteArrayOutputStream received = new ByteArrayOutputStream();

	/**
	 * One bootstrap serves every connection, with cached thread pools, so the handler callbacks
	 * below run on Netty's threads rather than the caller's.
	 */
	ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(),
			Executors.newCachedThreadPool()));

	public static synchronized CommandSocket getInstance() {
		if (instance == null) {
			instance = new CommandSocket();
		}
		return instance;
	}

	/**
	 * Each new channel gets its own handler, but all handlers share this object's received buffer.
	 */
	public CommandSocket() {
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() {
				ChannelPipeline pipeline = Channels.pipeline();
				pipeline.addLast("handler", new CommandClientHandler());
				return pipeline;
			}
		});
	}

	/**
	 * 初始化：未建立会话
	 */
	public void init() {
		// Invalidates the token, clears the session flag and empties the command queue, so nothing
		// from an earlier session is sent on the next one.
		JsonProduction.setJsonToken(JsonProduction.INVALID_TOKENNUMBER);
		DeviceLinkState.getInstance().setSessionState(false);
		CommandControl.getInstance().reset();
	}

	/**
	 * 连接设备，连上后建立会话
	 */
	public void connect() {
		// Connects on a new thread so the caller is not held up. The listener only reports
		// failure, because success is handled by channelConnected, which sends the session
		// request.
		new Thread() {
			public void run() {
				BaseApplication.Logd(TAG, "------------7878 connect!!!");
				// future is assigned on this thread, so a write issued right after connect may
				// still find it null and return false.
				future = bootstrap.connect(new InetSocketAddress(Application.DVR_IP, port));
				future.addListener(new ChannelFutureListener() {
					@Override
					public void operationComplete(ChannelFuture f) {
						if (!f.isSuccess()) {
							UtilAssist.Util_SendBroadCast("aiproforremote_link_device_failue");
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 断开连接
	 */
	public void disConnect() {
		// Closing the channel fires channelClosed, which clears the session and both queues.
		if (future != null && future.getChannel() != null && future.getChannel().isOpen()) {
			future.getChannel().close();
		}
	}

	/**
	 * 发送Json串
	 *
	 * @return false 未连接
	 */
	public boolean write(String json) {
		// On false, CommandControl.sendNext resets its queue.
		if (future == null || !future.getChannel().isConnected()) {
			BaseApplication.Logd(TAG, "not connected, not sent: " + json);
			return false;
		}
		BaseApplication.Logd(TAG, "send: " + json);
		// The write is asynchronous, so true means the bytes were handed to the channel, not that
		// they were delivered.
		future.getChannel().write(ChannelBuffers.copiedBuffer(json, UTF8));
		return true;
	}

	class CommandClientHandler extends SimpleChannelHandler {

		@Override
		public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
			BaseApplication.Logd(TAG, "---------channel 1 Connected--------");
			// Drops partial data left over from an earlier connection, so the first reply is
			// parsed from its start.
			received.reset();
			// The session request goes straight to the channel rather than through CommandControl,
			// because no token exists yet for queued commands.
			e.getChannel().write(ChannelBuffers.copiedBuffer(JsonProduction.getSessionJsonContent(), UTF8));
			super.channelConnected(ctx, e);
		}

		@Override
		public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
			BaseApplication.Logd(TAG, "---------channel 1 channelClosed--------");
			JsonProduction.setJsonToken(JsonProduction.INVALID_TOKENNUMBER);
			CommandControl.getInstance().reset();
			TransferFileManager.getInstance().reset();
			DeviceLinkState.getInstance().setSessionState(false);
			super.channelClosed(ctx, e);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			BaseApplication.Logd(TAG, "client1 Unexpected exception from downstream." + e.getCause());
			// Closing fires channelClosed, which does the cleanup.
			e.getChannel().close();
		}

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
			ChannelBuffer buffer = (ChannelBuffer) e.getMessage();
			// New bytes are appended to any unfinished data from earlier packets, because one JSON
			// object can span several packets and one packet can hold several objects.
			buffer.readBytes(received, buffer.readableBytes());
			// 设备的Json串首尾相连，按括号配对切分
			byte[] data = received.toByteArray();
			int depth = 0;
			int start = 0;
			// Brackets inside quoted strings must not count. A backslash skips the next byte so an
			// escaped quote does not end the string. For example, in {"a":"}"}{"b": the quoted }
			// is ignored, so {"a":"}"} is handled and {"b": is kept with depth 1.
			boolean inString = false;
			for (int i = 0; i < data.length; i++) {
				byte b = data[i];
				if (inString) {
					if (b == '\\') {
						i++;
					} else if (b == '"') {
						inString = false;
					}
				} else if (b == '"') {
					inString = true;
				} else if (b == GlobalConstant.LEFTBRACKET) {
					if (depth == 0) {
						start = i;
					}
					depth++;
				} else if (b == GlobalConstant.RIGHTBRACKET && depth > 0) {
					depth--;
					if (depth == 0) {
						handleJson(new String(data, start, i + 1 - start, UTF8));
						start = i + 1;
					}
				}
			}
			received.reset();
			// Only an unfinished object is kept, from its opening bracket, so the next call
			// rescans it from the start and rebuilds its depth and string state. Bytes after the
			// last complete object that lie outside any object are dropped.
			if (depth > 0) {
				received.write(data, start, data.length - start);
			}
		}
	}

	/**
	 * 处理设备发来的一条Json
	 */
	void handleJson(String json) {
		BaseApplication.Logd(TAG, "receive: " + json);
		try {
			JSONObject obj = new JSONObject(json);
			// If msg_id is missing, getInt throws and the catch below logs and drops the message.
			int msgId = obj.getInt("msg_id");
			// A missing rval counts as success.
			int rval = obj.optInt("rval", 0);
			switch (msgId) {
			case AmbaJsonCommand.MSGID_START_SESSION:
				if (rval == 0) {
					// The session reply's param becomes the token that later commands carry.
					JsonProduction.setJsonToken(obj.getInt("param"));
					DeviceLinkState.getInstance().setSessionState(true);
					UtilAssist.Util_SendBroadCast("link_device_success");
				} else {
					UtilAssist.Util_SendBroadCast("aiproforremote_link_device_failue");
				}
				break;
			case AmbaJsonCommand.MSGID_QUERY_SESSION_HOLDER:
				// 设备询问会话是否还在，回复保持会话
				write(JsonProduction.getReplySessionHolder());
				break;
			case AmbaJsonCommand.MSGID_NOTIFICATION:
				handleNotification(obj);
				break;
			case AmbaJsonCommand.MSGID_GET_THUMB:
			case AmbaJsonCommand.MSGID_GET_FILE:
				if (rval == 0) {
					TransferFileManager.getInstance().setTransferSize(obj.getInt("size"));
					// A thumbnail frees the command queue as soon as its size arrives. A full file
					// keeps the queue busy until the get-file-complete notification reaches
					// handleNotification.
					if (msgId == AmbaJsonCommand.MSGID_GET_THUMB) {
						CommandControl.getInstance().commandComplete(msgId);
					}
				} else {
					// A refusal moves the transfer queue on and frees the command queue.
					TransferFileManager.getInstance().transferFail();
					CommandControl.getInstance().commandComplete(msgId);
				}
				break;
			case AmbaJsonCommand.MSGID_PUT_FILE:
				if (rval == 0) {
					// The reply does not echo the path, so it is read from the command still being
					// waited on, which is this PUT_FILE. The queue stays busy until a put-file
					// notification arrives.
					pushFile(new JSONObject(CommandControl.getInstance().getWaitCommand()).getString("param"));
				} else {
					Application.showToast("推送文件失败");
					CommandControl.getInstance().commandComplete(msgId);
				}
				break;
			case AmbaJsonCommand.MSGID_SET_SETTING:
				String type = obj.optString("type");
				// Only Wi-Fi name and password changes are broadcast, but every setting reply
				// frees the queue.
				if (type.equals(AmbaJsonCommand.TYPE_WIFI_SSID) || type.equals(AmbaJsonCommand.TYPE_WIFI_KEY)) {
					UtilAssist.Util_SendBroadCast(rval == 0 ? "changewifiinfo_success" : "changewifiinfo_failue");
				}
				CommandControl.getInstance().commandComplete(msgId);
				break;
			default:
				// Any other msg_id is treated as the answer to the waiting command;
				// commandComplete ignores it when the id does not match.
				CommandControl.getInstance().commandComplete(msgId);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设备主动通知
	 */
	void handleNotification(JSONObject obj) {
		// Completion types free the queue by passing the msg_id of the command they finish, so
		// they take effect only while that command is the one waiting. Types not listed here are
		// ignored.
		String type = obj.optString("type");
		if (type.equals(AmbaJsonCommand.NOTIFY_GET_FILE_COMPLETE)) {
			CommandControl.getInstance().commandComplete(AmbaJsonCommand.MSGID_GET_FILE);
		} else if (type.equals(AmbaJsonCommand.NOTIFY_PUT_FILE_COMPLETE)) {
			CommandControl.getInstance().commandComplete(AmbaJsonCommand.MSGID_PUT_FILE);
		} else if (type.equals(AmbaJsonCommand.NOTIFY_PUT_FILE_FAIL)) {
			Application.showToast("推送文件失败");
			CommandControl.getInstance().commandComplete(AmbaJsonCommand.MSGID_PUT_FILE);
		} else if (type.equals(AmbaJsonCommand.NOTIFY_UPDATE_DEVICE)) {
			UtilAssist.Util_SendBroadCast("update_device");
		}
	}

	/**
	 * 设备同意接收后，把本地文件写到数据通道。putFile只带设备路径，本地路径按推送时的规则找回：
	 * firmware1.bin 为升级包(397旧固件在update下的产品目录，591A在update2)，其它为下载目录下的同名文件(日志)。
	 * 只有升级包的推送计入进度
	 */
	void pushFile(String devicePath) {
		// Takes the part after the last slash, so a/b/firmware1.bin gives firmware1.bin; a path
		// without a slash is used whole.
		final String name = devicePath.substring(devicePath.lastIndexOf("/") + 1);
		final FileSocket fileSocket = FileSocket.getInstance();
		final String localPath;
		if (name.equals("firmware1.bin")) {
			// The old-397 flag is checked before the firmware version string.
			if (fileSocket.updateOld397) {
				localPath = FileSystemManager.getInstance().getFileUpdateDirectory()
						+ SharedPreferencesDealRemote.getInstance().getKeyValue("newest_ver_form_old", "");
			} else if (Application.FwVer.contains("591A")) {
				localPath = FileSystemManager.getInstance().getFileUpdateDirectory591()
						+ SharedPreferencesDealRemote.getInstance().getKeyValue("newest_ver", "");
			} else {
				localPath = FileSystemManager.getInstance().getFileUpdateDirectory()
						+ SharedPreferencesDealRemote.getInstance().getKeyValue("newest_ver", "");
			}
		} else {
			localPath = FileSystemManager.getInstance().getFileDownDirectory() + name;
		}
		BaseApplication.Logd(TAG, "push " + localPath + " -> " + devicePath);
		// 读文件不占用网络线程
		new Thread() {
			public void run() {
				// Runs on its own thread, so reading the file does not hold up the Netty thread
				// that delivered the reply.
				if (name.equals("firmware1.bin")) {
					fileSocket.writeFile(localPath);
					// The flag is cleared after the write, so the next push goes back to the
					// version check.
					fileSocket.updateOld397 = false;
				} else {
					fileSocket.writeAndroidFile(localPath);
				}
			}
		}.start();
	}
}
