/*
 * Netty 3 client for a second socket to the device at Application.DVR_IP, port 8787, that carries
 * file data both ways. Incoming chunks go through FileClientHandler.Business, which checks
 * TransferFileManager's current transfer object: an empty down path means the bytes are a
 * thumbnail gathered in memory, otherwise they are appended to the download file. When the byte
 * count reaches the object's size, CreateThumbCache runs, resetStatus clears the shared counters,
 * and TransferFileManager is told whether the transfer failed. Outgoing, writeFile streams a local
 * file over the same channel and writeComplete broadcasts progress. Connect must have set
 * futureFile before any write can send.
 */
package com.renvevel.aiproforremote.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.function.ThumbnailCache;
import com.renvevel.aiproforremote.function.UtilAssist;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public class FileSocket {
	private static FileSocket instance;
	private FileOutputStream fos;
	/**
	 * Static so getInstance can refresh it from Application.DVR_IP on every call; Connect reads it
	 * when its thread runs.
	 */
	private static String ip = "";// 服务IP
	private int port = 8787;// 服务端口
	Channel channel = null;
	public static Object lock = new Object();
	/**
	 * Set by Connect on its own thread; both write methods treat null as not connected, and
	 * disConnect closes its channel.
	 */
	public ChannelFuture futureFile = null;// 远程访问 socket 通信对象

	/**
	 * Compared for exact equality with the transfer object's size to detect the end; 0 also tells
	 * Business to open a fresh output stream.
	 */
	int readSize;// 累计读取到的文件大小
	/** A chunk of the current download could not be written, so it ends as a failure. */
	boolean writeFailed;
	/**
	 * Counts download chunks for names without txt; chunks 1, 11, 21 and so on send a progress
	 * broadcast.
	 */
	int sendBroadcastNum;
	byte[] outByte = new byte[1024 * 1000];

	/**
	 * Holds a thumbnail's bytes across chunks until CreateThumbCache takes and empties it.
	 */
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	Bitmap bitmap;

	int fileSize;

	int type = 0;// 0为初始状态，1为缩略图，2为下载文件

	/** 是否正在推送文件 */
	public boolean startPush;

	/** 是否正在升级397的固件 */
	public boolean updateOld397;

	/**
	 * 获取单例.
	 */
	public static FileSocket getInstance() {
		// The IP is copied on every call, even when the instance exists, so a changed DVR_IP takes
		// effect at the next Connect.
		ip = Application.DVR_IP;
		if (instance == null) {
			instance = new FileSocket();
		}
		return instance;
	}

	/**
	 * 构造函数
	 * 
	 */
	public FileSocket() {
		// The bootstrap field initializer runs before this body, so it is ready here; each channel
		// gets its own handler, but all handlers share this instance's fields.
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() {
				ChannelPipeline pipeline = Channels.pipeline();
				pipeline.addLast("handler", new FileClientHandler());
				return pipeline;
			}
		});
	}

	/**
	 * Socket Client事件类.
	 * 
	 */
	class FileClientHandler extends SimpleChannelHandler {

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
			Business(e);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			BaseApplication.Logd(getClass().getCanonicalName(), "client2 Unexpected exception from downstream."
					+ e.getCause());
			// Any channel error closes the connection; nothing here reopens it.
			e.getChannel().close();
		}

		@Override
		public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
			BaseApplication.Logd(getClass().getCanonicalName(), "---------channel 2 Connected--------");
			super.channelConnected(ctx, e);
		}

		public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
			BaseApplication.Logd(getClass().getCanonicalName(), "---------channel 2 channelClosed--------" + e.toString());
			super.channelClosed(ctx, e);
		}

		@Override
		public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) throws Exception {
			BaseApplication.Logd(getClass().getCanonicalName(), "---------channel 2 writeComplete-------" + e.toString());
			try {
				// writeFile sets startPush before sending; writeAndroidFile leaves it as it is.
				if (startPush == true) {
					// Each event reports the bytes of that one write, not a running total,
					// narrowed to int.
					int value = (int) e.getWrittenAmount();
					UtilAssist.Util_SendBroadCast("push_loading", value);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			super.writeComplete(ctx, e);
		}

		/**
		 * 业务处理
		 * 
		 * @param e
		 */
		private void Business(MessageEvent e) {
			BaseApplication.Logd("dbg", "------------messageReceived-----type:" + type);
			try {
				// With no current object the chunk is dropped and the counters cleared, so the
				// next transfer starts from zero.
				if (TransferFileManager.getInstance().currentTransferObject == null) {
					resetStatus();
					BaseApplication.Logd("dbg", "------------messageReceived-----currentTransferObject null---");
					return;
				} else {
					// The mode is chosen only while the transfer list is non-empty; otherwise type
					// keeps its earlier value, and at 0 the chunk is counted by neither branch.
					if (TransferFileManager.getInstance().mTransferObjectList.size() > 0) {
						BaseApplication.Logd("dbg", "-----------getdownPath:"
								+ TransferFileManager.getInstance().currentTransferObject.getDownPath());
						if (TransferFileManager.getInstance().currentTransferObject.getDownPath().equals("")) {
							type = 1;
						} else {// 下载
							type = 2;
							// Only the first chunk opens the target file, closing any stream left
							// from generateEmptyFile or an earlier transfer; FileOutputStream
							// truncates an existing file.
							if (readSize == 0) {
								if (fos != null) {
									fos.close();
								}
								fos = new FileOutputStream(new File(TransferFileManager.getInstance().currentTransferObject
										.getDownPath()));// 要下载的文件路径
							}
						}
					}
					if (type == 1) {
						ChannelBuffer buffer = (ChannelBuffer) e.getMessage();
						int length = buffer.readableBytes();
						buffer.readBytes(baos, length);// 读取的内容写到baos中，同时在buffer中清除所读的
						buffer.clear();
						readSize = readSize + length;
					} else if (type == 2) {// 下载
						ChannelBuffer buffer = (ChannelBuffer) e.getMessage();
						// Names containing txt get no progress broadcasts but are still written.
						if (!TransferFileManager.getInstance().currentTransferObject.getName().contains("txt")) {
							sendBroadcastNum++;// 累计接收次数
							Log.d("dbg", "sendBroadcastNum:" + sendBroadcastNum);
							// Sent once per file, on its first chunk, and only for names
							// containing .jpg in any letter case.
							if (readSize == 0 && TransferFileManager.getInstance().currentTransferObject.getName().toLowerCase().
									contains(".jpg")) {
								UtilAssist.Util_SendBroadCast("start_download",
										TransferFileManager.getInstance().currentTransferObject.getName());
							}
							// Example: chunks 1, 11 and 21 broadcast; the value is readSize before
							// this chunk is added, so the first report is 0.
							if (sendBroadcastNum % 10 == 1) {
								UtilAssist.Util_SendBroadCast("file_downloading", readSize);
							}
						}
						int length = buffer.readableBytes();
						try {
							buffer.readBytes(fos, length);// 读取的内容写到fos中
							fos.flush();
							buffer.clear();
							readSize = readSize + length;
						} catch (Exception ex) {
							// Only a no-space error clears the queues. After another write error
							// the chunk still counts, so the transfer reaches its end and is
							// reported failed there.
							if (ex.toString().contains("ENOSPC")) {
								Application.showToast("手机空间不足！");
								CommandControl.getInstance().commandList.clear();
								TransferFileManager.getInstance().mTransferObjectList.clear();
								resetStatus();
							} else {
								writeFailed = true;
								readSize = readSize + length;
							}
						}
					}
					BaseApplication.Logd("dbg", "------------readSize:" + readSize + "currentTransferObject.size:"
							+ TransferFileManager.getInstance().currentTransferObject.getSize());

					// Both modes compare with the same size field; e.g. size 5000 with chunks of
					// 2048, 2048 and 904 ends on the third chunk.
					if (readSize == TransferFileManager.getInstance().currentTransferObject.getSize()) {// 下载成功
						CreateThumbCache();// 生成缩略图
						// lock is public and static, so this end step is serialized with any other
						// code holding it.
						synchronized (lock) {
							// Guards a zero size, which equals readSize before any byte is
							// counted.
							if (readSize > 0) {
								// Read before resetStatus, which clears it.
								boolean failed = writeFailed;
								resetStatus();
								if (failed) {
									TransferFileManager.getInstance().transferFail();
								} else {
									TransferFileManager.getInstance().transferCompletely();
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				// Errors here are only printed, so the channel stays open and exceptionCaught is
				// not called for them.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Reads the whole file into one array sized from the channel; a missing file throws
	 * FileNotFoundException up front, and read errors are printed and rethrown.
	 */
	public byte[] toByteArray2(String filename) throws IOException {

		File f = new File(filename);
		if (!f.exists()) {
			throw new FileNotFoundException(filename);
		}

		FileChannel channel = null;
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(f);
			channel = fs.getChannel();
			ByteBuffer byteBuffer = ByteBuffer.allocate((int) channel.size());
			// read returns 0 once the buffer is full and -1 at end of file; either ends the loop.
			while ((channel.read(byteBuffer)) > 0) {
				// do nothing
			}
			return byteBuffer.array();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (channel != null) {
					channel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fs != null) {
					fs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as writeFile but leaves startPush unchanged; without a connection it replaces the
	 * singleton with a new, unconnected instance and sends nothing.
	 */
	public void writeAndroidFile(String fileName) {
		Log.d("dbg", "-----------writeFile-------" + fileName);
		if (futureFile == null || futureFile.getChannel() == null) {
			instance = new FileSocket();
		} else {
			try {
				File file = new File(fileName);
				int len = 0;
				byte[] buffer = new byte[1024 * 1024];
				FileInputStream is;
				// A missing file is only logged; the FileInputStream below then throws and is
				// caught, so nothing is sent.
				if (!file.exists()) {
					try {
						throw new FileNotFoundException(fileName);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				try {
					is = new FileInputStream(file);
					try {
						while ((len = is.read(buffer)) != -1) {

							// A new buffer per chunk is needed because Channel.write is
							// asynchronous and the read array is refilled on the next pass; only
							// len bytes are copied, so a short last chunk goes out at its real
							// size.
							ChannelBuffer chanenlbuffer = ChannelBuffers.buffer(buffer.length);
							chanenlbuffer.writeBytes(buffer, 0, len);
							Log.d("dbg", "-------tui song  zhong -----" + len);
							// The write futures are not awaited, so the method can return while
							// data is still queued.
							futureFile.getChannel().write(chanenlbuffer);
						}
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void writeFile(String fileName) {
		Log.d("dbg", "-----------writeFile-------" + fileName);
		// Set before the connection check, so progress broadcasts are on even when nothing gets
		// sent.
		startPush = true;
		// Without a connection a fresh unconnected singleton replaces instance and the file is not
		// sent.
		if (futureFile == null || futureFile.getChannel() == null) {
			instance = new FileSocket();
		} else {
			try {
				File file = new File(fileName);
				int len = 0;
				byte[] buffer = new byte[1024 * 1024];
				FileInputStream is;
				if (!file.exists()) {
					try {
						throw new FileNotFoundException(fileName);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				try {
					is = new FileInputStream(file);
					try {
						while ((len = is.read(buffer)) != -1) {

							ChannelBuffer chanenlbuffer = ChannelBuffers.buffer(buffer.length);
							chanenlbuffer.writeBytes(buffer, 0, len);
							Log.d("dbg", "-------tui song  zhong -----" + len);
							futureFile.getChannel().write(chanenlbuffer);
						}
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Memory-maps the whole file. The hex text keeps leading zeros, always 32 characters. Returns
	 * null if hashing fails.
	 */
	public String getMd5ByFile(File file) throws FileNotFoundException {
		String value = null;
		FileInputStream in = new FileInputStream(file);
		try {
			MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			BigInteger bi = new BigInteger(1, md5.digest());
			value = String.format("%032x", bi);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	/**
	 * Copies the file into memory through a 1 KiB buffer; if opening or reading fails, the error
	 * is printed and the bytes gathered so far, possibly none, are returned.
	 */
	public byte[] fileToBinary(String strPath) {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		File file = new File(strPath);
		int len = 0;
		byte[] buffer = new byte[1024];
		FileInputStream is;
		if (!file.exists()) {
			try {
				throw new FileNotFoundException(strPath);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		try {
			is = new FileInputStream(file);
			try {
				while ((len = is.read(buffer)) != -1) {
					bout.write(buffer, 0, len);
				}
				bout.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bout.toByteArray();
	}

	/**
	 * byte[] 转指定进制的字符串
	 */
	public static String binary(byte[] bytes, int radix) {
		// Signum 1 reads the bytes as unsigned and leading zeros drop: {0x00, 0x0f} in radix 16
		// gives "f", and {0xff} gives "ff", not a negative value.
		return new BigInteger(1, bytes).toString(radix);
	}

	/**
	 * 断开连接
	 */
	public void disConnect() {
		if (futureFile != null && futureFile.getChannel() != null) {
			// Acts only on an open, connected channel; futureFile itself is not cleared.
			if (futureFile.getChannel().isOpen() && futureFile.getChannel().isConnected()) {
				BaseApplication.Logd(getClass().getCanonicalName(), "future2 channel is already open");
				futureFile.getChannel().unbind();
				futureFile.getChannel().close();
			}
		}
	}

	/**
	 * 创建socket.bootstrap
	 */
	ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(),
			Executors.newCachedThreadPool()));

	/**
	 * 连接
	 */
	public void Connect() {
		// Netty's connect returns a future at once, so futureFile is set shortly after the thread
		// starts, possibly while the connection is still pending.
		new Thread() {
			public void run() {
				BaseApplication.Logd("dbg", "------------8787 connect!!!");
				// 创建jboss连接，成功futureFile.getChannel()返回channel
				futureFile = bootstrap.connect(new InetSocketAddress(ip, port));
			}

		}.start();
	}

	/**
	 * 创建文件输出流
	 * 
	 * @param Path
	 *            文件路径
	 * @throws FileNotFoundException
	 */
	public void generateEmptyFile(String Path) throws FileNotFoundException {
		// Business closes this stream on the first download chunk and opens a new one.
		fos = new FileOutputStream(new File(Path));
	}

	/**
	 * 生成缩略图
	 */
	public void CreateThumbCache() {
		if (type == 1) {
			final String fileName = TransferFileManager.getInstance().currentTransferObject.getName().toString();
			// The bytes are taken and baos emptied here, on the I/O thread, so the next
			// thumbnail's chunks start from zero bytes and none of them is lost.
			final byte[] thumb = baos.toByteArray();
			try {
				baos.reset();
				baos.flush();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Decoding runs off the I/O thread; bytes that don't decode are neither cached nor
			// announced.
			new Thread() {
				public void run() {
					bitmap = null;
					bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);

					if (bitmap != null) {// 文件正确才更新图片
						ThumbnailCache.getInstance().addThumbToCache(fileName, bitmap);
						UtilAssist.Util_SendBroadCast("com.renvevel.aiproforremote.image.success", fileName);
					}
				}
			}.start();
		} else if (type == 2) {
			// Only down paths containing .IDR take this branch; .IDR2 paths use the
			// conver_emervideo key, others conver_minivideo, and the broadcast payload keeps the
			// leading slash, e.g. "/a/b.IDR" gives "/b.IDR".
			if (TransferFileManager.getInstance().currentTransferObject.getDownPath().contains(".IDR")) {
				final String videoPath = TransferFileManager.getInstance().currentTransferObject.getDownPath();
				new Thread() {
					public void run() {
						try {
							Log.d("dbg", "---type==2,create thumb:" + videoPath);
							FileUtils.getInstance();
							Bitmap yourbitmap = null;
							if (videoPath.contains(".IDR2")) {
								if (yourbitmap != null) {
									ThumbnailCache.getInstance().addThumbToCache("conver_emervideo", yourbitmap);
									UtilAssist.Util_SendBroadCast("com.renvevel.aiproforremote.image.success",
											videoPath.substring(videoPath.lastIndexOf("/"), videoPath.length()));
								}
							} else {
								if (yourbitmap != null) {
									ThumbnailCache.getInstance().addThumbToCache("conver_minivideo", yourbitmap);
									UtilAssist.Util_SendBroadCast("com.renvevel.aiproforremote.image.success",
											videoPath.substring(videoPath.lastIndexOf("/"), videoPath.length()));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}

	/**
	 * 下载完成判断
	 */
	public void IsComplete() {
		BaseApplication.Logd("dbg", "--------FileSocket-----IsComplete---------");
	}

	/**
	 * 恢复初始状态
	 */
	public void resetStatus() {
		// Called on completion, on a no-space error and when no transfer object is current;
		// closing fos here lets the next transfer open its own file.
		BaseApplication.Logd("dbg", "-------------resetStatus---------");
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fos = null;
		}
		readSize = 0;
		writeFailed = false;
		sendBroadcastNum = 0;
		type = 0;// 初始状态
	}
}
