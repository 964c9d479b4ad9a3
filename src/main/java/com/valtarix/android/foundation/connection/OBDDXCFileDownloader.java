/*
 * Downloads one file over HTTP in ranged blocks and can resume an interrupted download. Progress
 * lives on disk: the length of the ".tmp" file is the next offset, and the ".conf" file holds the
 * total size as an 8-byte long. downloadFile starts a worker HandlerThread and posts the first
 * block to it. Each BlockDataRequest writes its bytes into the temp file and posts progress,
 * completion or error messages to mDownloaderHandler, which runs on the thread that called
 * downloadFile. That handler works out the next block from the file lengths until the offset
 * reaches the total, then renames the temp file to the target. The worker thread and the result
 * thread share cancelDownloadFlag, guarded by cancelObject.
 */
package com.valtarix.android.foundation.connection;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.valtarix.android.foundation.connection.solution.IHttpSolution;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Iterator;

public class OBDDXCFileDownloader {
	private HandlerThread mDownloadExcuteThread = null;
	/**
	 * Runs on the worker thread; only MSG_DOWNLOAD_ONE_BLOCK starts a request.
	 */
	Handler mExcuteThreadHandler = null;
	private Handler mDownloaderHandler = null;
	/**
	 * Replaced by a redirect's Location, which every later block then uses.
	 */
	String mDownloadUrl = null;
	String mTargetPathNameTemp = null; // 临时文件名称
	String mTargetFileConfig = null; // 配置文件名称
	String mTargetPathName = null; // 保存的目标文件名

	/**
	 * Absolute byte offset in the temp file after the last write, reported as progress.
	 */
	private int mProgressPosition = 0;

	DDXCDownloaderDelegate mDelegate = null;
	/**
	 * Set by stopRunningThread and read by the data loop under cancelObject, so a stop halts
	 * writing at the next chunk.
	 */
	private boolean cancelDownloadFlag = false;
	private Object cancelObject = new Object();

	/**
	 * 262144 bytes per ranged request once the total length is known.
	 */
	private static final int BLOCK_SIZE = 1024 * 256;
	/**
	 * Size of the first request, made while the total length is still unknown, to learn it from
	 * the response headers.
	 */
	private static final int FIRST_BOLCK_SIZE = 8;

	private static final int MSG_DOWNLOAD_EXCEPTION = 0;
	private static final int MSG_DOWNLOAD_ONE_BLOCK = 1;
	private static final int MSG_DOWNLOAD_ONE_BLOCK_COMPLETED = 2;
	private static final int MSG_DOWNLOAD_PROGRESS = 3;
	private static final int MSG_STOP_DOWNLOAD = 4;

	/**
	 * These ERROR_ codes travel in arg1 and reach the delegate as download_error.
	 */
	private static final int ERROR_SERVER = 1000;
	private static final int ERROR_FILE_RW = 1001;
	private static final int ERROR_FILE_CHANGED = 1002;

	/**
	 * One instance serves one block; callbacks arrive as status code, then headers, then data,
	 * then completion.
	 */
	protected class BlockDataRequest implements IHttpSolution {
		int startPosition = 0;
		int blockSize = 0;
		int responseCode = 0;
		boolean statusCodeValid = false;
		boolean isRedirection = false;

		private OBHttpSolutionWrapper mConnection = new OBHttpSolutionWrapper(
				this);

		public boolean requestBlockData(String url, int startPosition,
				int blockSize, String fileName) {
			if (mConnection.isRequestRunning()) {
				return false;
			}

			this.startPosition = startPosition;
			this.blockSize = blockSize;
			Hashtable<String, String> param = new Hashtable<String, String>();

			// HTTP range ends are inclusive, so s=0 with blockSize 8 sends "bytes=0-8" (up to 9
			// bytes); the next block starts at the temp file's length, whatever arrived.
			param.put("Range", "bytes=" + startPosition + "-"
					+ (startPosition + blockSize));
			mConnection.requestData(url, param);
			return true;
		}

		@Override
		public void onRecvHttpStatusCode(int statusCode) {
			// 206, 200, 301 and 302 are accepted; any other code leaves statusCodeValid false, so
			// the later callbacks of this request do nothing.
			if (statusCode == 206) { // partial content 部分数据
				responseCode = statusCode;
				statusCodeValid = true;
			} else if (statusCode == 200) {
				responseCode = statusCode;
				statusCodeValid = true;
			} else if (statusCode == 301 || statusCode == 302) { // 重定向的地址
				responseCode = statusCode;
				statusCodeValid = true;
			} else { // 请求错误，跳至错误接口
				Message msg = mDownloaderHandler.obtainMessage();
				msg.what = MSG_DOWNLOAD_EXCEPTION;
				msg.arg1 = ERROR_SERVER;
				mDownloaderHandler.sendMessage(msg);
			}
		}

		@Override
		public void onRecvHttpHeader(Hashtable<String, String> headerHashTable) {
			if (!statusCodeValid) {
				return;
			}
			try {
				Iterator<String> iterator = headerHashTable.keySet().iterator();
				int downloadFileMaxLength = 0; // 从服务器传来的真实数据Max_Length
				String key = null;

				while (iterator.hasNext()) {
					key = iterator.next(); // 获取Header
					if (responseCode == 206) {
						// For "bytes 0-65535/2345678" the text after the last '/' gives a total of
						// 2345678.
						if (key.equalsIgnoreCase("Content-Range")) { // 从服务器传来的范围（切片）
							// Content-Range: bytes 0-65535/2345678
							String valueLength = headerHashTable.get(key)
									.substring(
											headerHashTable.get(key).lastIndexOf(
													"/") + 1);
							downloadFileMaxLength = Integer
									.parseInt(valueLength); // 从服务器传来的真实数据Max_Length
						}
					} else if (responseCode == 200) {
						// A 200 means the whole file is being sent, so Content-Length is the
						// total.
						if (key.equalsIgnoreCase("Content-Length")) {
							String valueLength = headerHashTable.get(key);
							downloadFileMaxLength = Integer
									.parseInt(valueLength);
						}
					} else if (responseCode == 301 || responseCode == 302) {
						if (key.equalsIgnoreCase("Location")) {
							mDownloadUrl = headerHashTable.get(key);
							try {
								// Only an exception from Uri.encode matters here; mDownloadUrl
								// keeps the Location value as received.
								Uri.encode(mDownloadUrl);
							} catch (Exception e) {
								Message msg = mDownloaderHandler
										.obtainMessage();
								msg.what = MSG_DOWNLOAD_EXCEPTION;
								msg.arg1 = ERROR_FILE_RW;
								mDownloaderHandler.sendMessage(msg);
								return;
							}
							// 按重定向后的地址重新请求当前块
							int s = getStartPostion();
							int m = getDownloadFileMaxLength();
							int blockSize = getBlockSize(s, m);

							Message msg = mExcuteThreadHandler.obtainMessage();
							msg.what = MSG_DOWNLOAD_ONE_BLOCK;
							msg.arg1 = s;
							msg.arg2 = blockSize;
							mExcuteThreadHandler.sendMessage(msg);
							// Makes this request's data and completion callbacks return early, so
							// only the new request writes and reports.
							isRedirection = true;
							return;
						}
					}
				}
				// Only the very first probe of a fresh download records the server's total in the
				// config file.
				if (startPosition == 0
						&& getDownloadFileMaxLength() == 0) { // 第一次下载
					File file = new File(mTargetFileConfig);
					RandomAccessFile fileConfig = new RandomAccessFile(file,
							"rw");
					fileConfig.seek(0);
					fileConfig.writeLong(downloadFileMaxLength); // 第一次下载，向配置文件中写入从服务器传来的真实数据Max_Length
					fileConfig.close();
				}
				// A total that differs from the recorded one means the remote file changed; all
				// three files are deleted and the download fails. A response without the expected
				// header also lands here, with a total of 0.
				if (downloadFileMaxLength != getDownloadFileMaxLength()) { // 配置文件日志中的Max_Length与服务器传来的不符，删除并提交错误
					deleteAllErrorFiles();
					Message msg = mDownloaderHandler.obtainMessage();
					msg.what = MSG_DOWNLOAD_EXCEPTION;
					msg.arg1 = ERROR_FILE_CHANGED;
					mDownloaderHandler.sendMessage(msg);
					statusCodeValid = false;
				}
			} catch (IOException e) {
				Message msg = mDownloaderHandler.obtainMessage();
				msg.what = MSG_DOWNLOAD_EXCEPTION;
				msg.arg1 = ERROR_FILE_RW;
				mDownloaderHandler.sendMessage(msg);
				statusCodeValid = false;
			}
		}

		@Override
		public void onRecvHttpData(InputStream dataStream) {
			if (isRedirection || (!statusCodeValid)) {
				return;
			}

			byte[] data = new byte[8 * 1024];
			int len = -1;
			try {
				// A 200 carries the file from byte 0, so any partial temp data is discarded and
				// writing restarts at the beginning.
				if (responseCode == 200) {
					File existedFile = new File(mTargetPathNameTemp);
					if (existedFile.exists()) {
						existedFile.delete(); // 删除已经存在的临时文件
					}
					startPosition = 0;
				}
				File file = new File(mTargetPathNameTemp);
				RandomAccessFile threadfile = new RandomAccessFile(file, "rw");
				// Writes land at this block's offset, so the temp file's length stays equal to the
				// bytes received.
				threadfile.seek(startPosition);
				mProgressPosition = startPosition;
				while ((len = dataStream.read(data)) != -1) {
					// Checked before each 8 KB chunk; after a cancel, the loop exits and the file
					// is closed.
					synchronized (cancelObject) {
						if (cancelDownloadFlag) {
							break;
						}
					}
					threadfile.write(data, 0, len);
					mProgressPosition += len;

					// One progress message for each chunk written: arg1 is the offset reached,
					// arg2 the recorded total.
					Message msg = mDownloaderHandler.obtainMessage();
					msg.what = MSG_DOWNLOAD_PROGRESS;
					msg.arg1 = mProgressPosition; // currentPosition为当前进度
					msg.arg2 = getDownloadFileMaxLength(); // getDownloadFileMaxLength()为该文件总进度
					mDownloaderHandler.sendMessage(msg);
				}
				threadfile.close();
			} catch (IOException e) {
				Message msg = mDownloaderHandler.obtainMessage();
				msg.what = MSG_DOWNLOAD_EXCEPTION;
				msg.arg1 = ERROR_FILE_RW;
				mDownloaderHandler.sendMessage(msg);
			}
		}

		@Override
		public void onRecvComplete() {
			if (isRedirection || (!statusCodeValid)) {
				return;
			}

			// Only signals the end; the result handler reads the file lengths to choose the next
			// block.
			Message msg = mDownloaderHandler.obtainMessage();
			msg.what = MSG_DOWNLOAD_ONE_BLOCK_COMPLETED;
			mDownloaderHandler.sendMessage(msg);
		}

		@Override
		public void onConnectFailed(int error_type) {
			Message msg = mDownloaderHandler.obtainMessage();
			msg.what = MSG_DOWNLOAD_EXCEPTION;
			// The connection error goes in obj and arg1 stays 0; the result handler reads both.
			msg.obj = error_type;
			mDownloaderHandler.sendMessage(msg);
		}
	};

	/**
	 * Returns false while a worker thread exists, so a second downloadFile call is refused until
	 * the first stops.
	 */
	private boolean prepareRunningThread() {
		if (mDownloadExcuteThread != null) {
			return false;
		}
		// 调整优先级
		mDownloadExcuteThread = new HandlerThread("DDXC Excute Thread", 5);
		mDownloadExcuteThread.start();

		// Cleared here because stopRunningThread leaves it set after a previous download.
		cancelDownloadFlag = false;

		// Download work thread
		mExcuteThreadHandler = new Handler(mDownloadExcuteThread.getLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_DOWNLOAD_ONE_BLOCK:
					int startPosition = msg.arg1;
					int blockSize = msg.arg2;
					// 每次下载块，重新new一个，包括重建数据
					BlockDataRequest blockDataRequest = new BlockDataRequest();
					blockDataRequest.requestBlockData(mDownloadUrl,
							startPosition, blockSize, mTargetPathNameTemp);
					break;
				default:
					break;
				}
			}
		};

		// work result call back thread
		mDownloaderHandler = new Handler() {
			public void handleMessage(Message msg) {
				// 每个下载块的完成
				if (msg.what == MSG_DOWNLOAD_ONE_BLOCK_COMPLETED) {
					int s = getStartPostion();
					int m = getDownloadFileMaxLength();
					// E.g. total 600000 with 524288 bytes on disk gives a last block of 75712.
					int blockSize = getBlockSize(s, m); // 建立新的一块

					// The download is done once the temp file length equals the recorded total:
					// the temp file becomes the target, the config file is dropped, and the
					// delegate is told once.
					if (s == m) { // 下载完成
						File tempFile = new File(mTargetPathNameTemp);
						if (tempFile.exists()) {
							tempFile.renameTo(new File(mTargetPathName));
						}

						File configFile = new File(mTargetFileConfig);
						if (configFile.exists()) {
							configFile.delete();
						}

						stopRunningThread();
						if (mDelegate != null) {
							mDelegate.onDDXCCompleted(mDownloadUrl,
									mTargetPathName);
							// Cleared so later messages for this download cannot reach the
							// delegate again.
							mDelegate = null;
						}
					} else { // 下载未完成，下载下一块
						// Otherwise the next block goes to the worker thread, starting at the temp
						// file's length.
						Message nmsg = mExcuteThreadHandler.obtainMessage();
						nmsg.what = MSG_DOWNLOAD_ONE_BLOCK;
						nmsg.arg1 = s;
						nmsg.arg2 = blockSize;
						mExcuteThreadHandler.sendMessage(nmsg);
					}
				} else if (msg.what == MSG_DOWNLOAD_PROGRESS) { // call back for
																// progress
					int dataCurrent = msg.arg1;
					int dataTotal = msg.arg2;

					if (mDelegate != null) {
						mDelegate.onDDXCProgress(dataCurrent, dataTotal);
					}
				} else if (msg.what == MSG_DOWNLOAD_EXCEPTION) { // other
																	// exceptions
					// 从错误获取ConnectError
					int currentErr = 0;
					// A connection failure supplies obj, a download failure supplies arg1; the
					// missing one is reported as 0.
					if (msg.obj != null) {
						currentErr = (Integer) msg.obj;
					}
					// 从msg 获取DownloadError
					int currentDownloadErr = msg.arg1;
					stopRunningThread();

					if (mDelegate != null) {
						mDelegate.onDDXCFailed(mDownloadUrl, mTargetPathName,
								currentErr, currentDownloadErr);
						mDelegate = null;

					}
				}
			}
		};

		return true;
	}

	/**
	 * Quits the worker looper, clears the thread reference so a new download can start, and raises
	 * the cancel flag for a data loop still running.
	 */
	final void stopRunningThread() {
		if (mExcuteThreadHandler != null) {
			Message msg = mExcuteThreadHandler.obtainMessage();
			msg.what = MSG_STOP_DOWNLOAD;
			mExcuteThreadHandler.sendMessage(msg);
		}

		if (mDownloadExcuteThread != null) {
			Looper excuteLooper = mDownloadExcuteThread.getLooper();
			excuteLooper.quit(); // 杀死线程
			mDownloadExcuteThread = null;

		}

		synchronized (cancelObject) {
			cancelDownloadFlag = true;
		}
	}

	/**
	 * Returns false if a download is already running, the URL has fewer than 8 characters, or the
	 * path has no '/' after its first character.
	 */
	public boolean downloadFile(String urlPathName, String pathName,
			DDXCDownloaderDelegate downloadDelegate) {
		if (!prepareRunningThread()) {
			return false;
		}

		if (urlPathName == null || urlPathName.length() < 8) {
			return false;
		}

		mDelegate = downloadDelegate;
		mDownloadUrl = urlPathName;
		mTargetPathName = pathName;
		// The temp and config files sit beside the target, named by adding ".tmp" and ".conf".
		mTargetPathNameTemp = pathName + ".tmp";
		mTargetFileConfig = pathName + ".conf";

		int lastIndex = pathName.lastIndexOf("/");
		if (lastIndex > 0) {
			// Only the immediate parent directory is created; mkdir does not create missing
			// ancestors.
			String fileDir = pathName.substring(0, lastIndex); // 去除文件名
			// 创建文件夹
			File dir = new File(fileDir);
			if (!dir.exists())
				dir.mkdir();
		} else {
			return false;
		}

		// 如果Max_Length不存在，则删除所有资源文件，重新下载
		if (getStartPostion() > getDownloadFileMaxLength()
				&& getDownloadFileMaxLength() == 0)
			deleteAllErrorFiles();

		// E.g. a fresh start gives s=0, m=0 and an 8-byte first block; a resumed one continues
		// from the bytes already on disk.
		int s = getStartPostion();
		int m = getDownloadFileMaxLength();
		int blockSize = getBlockSize(s, m);
		Message msg = mExcuteThreadHandler.obtainMessage();
		if (msg != null) {
			msg.what = MSG_DOWNLOAD_ONE_BLOCK;
			msg.arg1 = s;
			msg.arg2 = blockSize;
			mExcuteThreadHandler.sendMessage(msg);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Opening with "rw" creates a missing temp file, so a fresh download reads 0; an I/O error is
	 * posted as ERROR_FILE_RW and 0 is returned.
	 */
	final int getStartPostion() {
		int startPosition = 0;

		RandomAccessFile threafile;
		try {
			File file = new File(mTargetPathNameTemp);
			threafile = new RandomAccessFile(file, "rw");
			startPosition = (int) threafile.length();
			threafile.close();
		} catch (IOException e) {
			Message msg = mDownloaderHandler.obtainMessage();
			msg.what = MSG_DOWNLOAD_EXCEPTION;
			msg.arg1 = ERROR_FILE_RW;
			mDownloaderHandler.sendMessage(msg);
		}
		return startPosition;
	}

	/**
	 * An empty or just-created config file yields 0, meaning the total is not known yet; otherwise
	 * its first 8 bytes are read as a long.
	 */
	final int getDownloadFileMaxLength() {
		int maxLength = 0; // 从配置文件中获得的max_length
		RandomAccessFile threafile = null;
		try {
			File file = new File(mTargetFileConfig);
			threafile = new RandomAccessFile(file, "rw");

			if (threafile.length() != 0) { // 如果存在配置文件的话，从配置文件中读取Max_len
				threafile.seek(0);
				maxLength = (int) threafile.readLong();
				threafile.close();
			}
		} catch (IOException e) {
			Message msg = mDownloaderHandler.obtainMessage();
			msg.what = MSG_DOWNLOAD_EXCEPTION;
			msg.arg1 = ERROR_FILE_RW;
			mDownloaderHandler.sendMessage(msg);
		} finally {
			if (threafile != null) {
				try {
					threafile.close();
				} catch (Exception e) {
				}
			}
		}
		return maxLength;
	}

	/**
	 * E.g. (0, 0) gives 8; (1000, 1000) gives 0; (0, 1000) gives 1000, since less than a full
	 * block is left; (0, 1000000) gives 262144.
	 */
	final int getBlockSize(int startPosition, int maxLength) {
		int blockSize = BLOCK_SIZE;
		// 第一次下载
		if (startPosition == 0 && maxLength == 0) {
			blockSize = FIRST_BOLCK_SIZE;
		}
		// 下载完成
		else if (startPosition != 0 && maxLength != 0
				&& startPosition == maxLength) {
			blockSize = 0;
		}
		// 正在下载
		else if (maxLength - startPosition < BLOCK_SIZE) {
			blockSize = maxLength - startPosition;
		}
		return blockSize;
	}

	/**
	 * Callbacks run on the thread that called downloadFile; onDDXCFailed gets the connection error
	 * and an ERROR_ code, either of which may be 0.
	 */
	public interface DDXCDownloaderDelegate {
		public abstract void onDDXCCompleted(String requestUrl,
				String targetFileName);

		public abstract void onDDXCProgress(int currentSize, int totalSize);

		public abstract void onDDXCFailed(String url, String fileName,
				int connection_error, int download_error);
	}

	public void cancelDownload() {
		// The delegate is cleared first so no callback follows; the temp and config files stay, so
		// a later downloadFile resumes.
		mDelegate = null;
		stopRunningThread();
	}

	/**
	 * Also deletes a finished target file at the same path.
	 */
	public void deleteAllErrorFiles() {
		File configFile = new File(mTargetFileConfig);
		if (configFile.exists())
			configFile.delete();

		File tempFile = new File(mTargetPathNameTemp);
		if (tempFile.exists())
			tempFile.delete();

		File existedFile = new File(mTargetPathName);
		if (existedFile.exists())
			existedFile.delete();
	}
}
