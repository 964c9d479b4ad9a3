/*
 * Runs one HTTP request per instance on a worker thread and reports the result through a Handler
 * created on the thread that set the request up. In thread mode, startHttpThread must run first;
 * doRequest then posts a connection message to a private HandlerThread. When JarConfig selects
 * pool mode, doRequest instead hands a shared Runnable to OBAsyncRequestThreadPoolManager. The
 * worker looks in OBCache first and may deliver a parsed cached copy, then calls OBHttpRequest.
 * Its callbacks record codes in mRequestData and post a complete or failed message. Subclasses
 * supply inThreadParseResponseData, which runs on the worker for both cached and online text.
 */
package com.valtarix.android.foundation.connection;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.valtarix.android.foundation.JarConfig;
import com.valtarix.android.foundation.JarNotify;
import com.valtarix.android.foundation.connection.solution.urlconnection.LocalFileParam;
import com.valtarix.android.foundation.utility.OBCache;
import com.valtarix.android.foundation.utility.QLog;

import java.util.Hashtable;
import java.util.concurrent.Semaphore;

public abstract class OBAsyncRequest implements OBHttpRequest.OBHttpRequestCallback {
	private final int KMessageRequestConnection = 10001;
	private final int KMessageRequestError = 10002;
	private final int KMessageRequestComplete = 10003;
	private final int KMessageRequestFailed = 10004;
	private final int KMessageCancelRequest = 10005;
	private final int KMessageRequestCacheComplete = 10006;
	private final int KMessageStopThread = 10007;
	/**
	 * Message codes handled by _handleConnectionMessage (worker side) and _handleRequestMessage
	 * (result side); a progress message carries a Long in msg.obj.
	 */
	public static final int KMessageUpdateProgress = 10008;

	/**
	 * dataSource values passed to inThreadParseResponseData.
	 */
	public final static int CACHE_DATA = 0;
	public final static int ONLINE_DATA = 1;

	/**
	 * Result codes kept in connectionCode and requestCode; onRequestFailed puts
	 * ERequestErrorHttpCode into requestCode and any other failure code into connectionCode.
	 */
	public final static int ERequestErrorNone = 0;
	public final static int ERequestBadContent = -12;
	public final static int ERequestErrorHttpCode = -13;
	public final static int ERequestException = -11;
	public final static int ERequestCustomError = -10000;

	/**
	 * Single permit, taken by the worker before it posts a cached result and returned by the
	 * result handler once that callback ends, so online parsing and the completed flag wait for
	 * the cache callback.
	 */
	private Semaphore mSemaphore = new Semaphore(1);

	/**
	 * Holds both the request inputs (url, headers, post body, cache settings) and the outputs
	 * filled in while it runs; the same object is handed to every callback and reused by
	 * retryRequest.
	 */
	public static class AsyncRequestStruct {
		public int reqHashCode = 0;
		public Object reqTag = null;
		public Object reqTag1 = null;
		public Object reqTag2 = null;
		public String url = null;
		public int httpCharset = 0;
		public Hashtable<String, String> header = null;
		public Hashtable<String, String> postNamePair = null;
		public byte[] postData = null;
		public Hashtable<String, LocalFileParam> postFiles = null;
		public boolean needCacheData = false;
		public String cacheKey = null;
		/**
		 * Long.MAX_VALUE means cached text never expires; any smaller value turns on the age
		 * check.
		 */
		public long cacheExpireMilliseconds = Long.MAX_VALUE;
		/**
		 * When false and cached text was found and not stale, the worker stops after the cache
		 * step, and no network request or further callback follows.
		 */
		public boolean doRequestWhenHasCache = true;
		public int connectionCode = ERequestErrorNone;
		public int requestCode = ERequestErrorNone;
		/**
		 * Set to true only while a cached result is being delivered.
		 */
		public boolean oriCache = false;
		public boolean requestCallbackCompleted = false;
		public Object reqResultObj = null;
		public long reqResultTime = 0;
		public int userDefErrorCode = 0;
		public String userDefErrorMsg = null;
		public Hashtable<String, String> responsedHeaders = null;
		public Exception e = null;
		public String urlBindStr = null;
	}

	/**
	 * An interruption during acquire is swallowed, so the caller continues without the permit.
	 */
	final void semaphoreRequire() {
		try {
			mSemaphore.acquire(1);
		} catch (Exception e) {
		}
	}

	final void semaphoreRelease() {
		mSemaphore.release();
	}

	public static interface OBAsyncRequestCallback {
		public void onRequestComplete(final AsyncRequestStruct reqObj);

		public void onReqeustFailed(final AsyncRequestStruct reqObj);
	}

	public static interface OBAsyncRequestWithProgressCallback extends OBAsyncRequestCallback {
		public void onRequestProgress(final AsyncRequestStruct reqObj, long progress);
	}

	public AsyncRequestStruct mRequestData = null;
	OBAsyncRequestCallback mRequestCallback = null;

	/**
	 * The assert only runs when assertions are enabled; setRequestDelegate and retryRequest can
	 * replace the callback later.
	 */
	public OBAsyncRequest(final OBAsyncRequestCallback delegate) {
		assert (delegate != null);
		mRequestCallback = delegate;
	}

	public void setRequestDelegate(final OBAsyncRequestCallback delegate) {
		mRequestCallback = delegate;
	}

	private HandlerThread mConnectionThread = null;
	private Handler mConnectionThreadHandler = null;
	Handler mRequestHandler = null;
	OBHttpRequest mRequest = null;

	/**
	 * Thread mode only: builds the connection thread once, and must be called before doRequest;
	 * the result handler is created here on the caller's Looper.
	 */
	public void startHttpThread(String name) {
		if (JarConfig._threadPool_mode_asyncRequest == false) {
			if (mConnectionThread == null) {
				mConnectionThread = new HandlerThread(name, 5);
				mConnectionThread.start();
				Looper looper = mConnectionThread.getLooper();
				// Polls getLooper up to ten times, one millisecond apart, until the new thread has
				// prepared its Looper.
				int maxWaitTime = 10;
				while (looper == null && maxWaitTime > 0) {
					try {
						Thread.currentThread().sleep(1);
						maxWaitTime--;
						looper = mConnectionThread.getLooper();
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}

				// Any exception while handling a connection message becomes KMessageRequestError
				// on the result thread, which reports failure with requestCode ERequestException.
				mConnectionThreadHandler = new Handler(looper) {
					@Override
					public void handleMessage(Message msg) {
						try {
							_handleConnectionMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							Message msgComplete = mRequestHandler.obtainMessage();
							msgComplete.what = KMessageRequestError;
							msgComplete.obj = "handleMessageException";
							mRequestHandler.sendMessage(msgComplete);
						}
					}
				};

				// No Looper argument, so this handler belongs to the thread calling
				// startHttpThread, and all callbacks run there.
				mRequestHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						_handleRequestMessage(msg);
					}
				};
			}
		}
	}

	/**
	 * In pool mode this only removes the Runnable if it is still queued; in thread mode the stop
	 * message passes through the connection thread to the result thread, which quits the looper.
	 */
	public void stop_working_thread() {
		if (JarConfig._threadPool_mode_asyncRequest == true) {
			OBAsyncRequestThreadPoolManager.INSTANCE.removeRunable(mRunnable);
		} else {
			if (mConnectionThreadHandler != null) {
				Message msg = mConnectionThreadHandler.obtainMessage();
				msg.what = KMessageStopThread;
				mConnectionThreadHandler.sendMessage(msg);
			}
		}
	}

	public boolean doRequest(final AsyncRequestStruct reqObj) {
		if (reqObj != null && reqObj.url != null && reqObj.url.length() > 7) {
			if (JarConfig._threadPool_mode_asyncRequest == false && mConnectionThreadHandler == null) {
				return false;
			}

			if (OBSniffer.shared().is_service_running()) {
				OBSniffer.shared().punch("doRequest call in main thread: " + reqObj.url);
			}

			// The struct is kept by reference, so the worker, the OBHttpRequest callbacks and
			// retryRequest all work on the caller's object.
			mRequestData = reqObj;
			mRequestData.requestCallbackCompleted = false;
			if (JarConfig._threadPool_mode_asyncRequest == true) {
				// Pool mode creates the result handler lazily here, on the thread calling
				// doRequest.
				_setmRequestHandler();
				_setmRunable();
				OBAsyncRequestThreadPoolManager.INSTANCE.startThread(mRunnable);
			} else {
				Message msg = mConnectionThreadHandler.obtainMessage();
				msg.what = KMessageRequestConnection;
				// arg1 carries the charset flag; only 1 changes OBHttpRequest's charset, and only
				// when the request object is first built.
				msg.arg1 = reqObj.httpCharset;
				mConnectionThreadHandler.sendMessage(msg);
			}
			return true;
		}
		return false;
	}

	private void _setmRequestHandler() {
		if (mRequestHandler == null) {
			mRequestHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					_handleRequestMessage(msg);
				}
			};
		}
	}

	/**
	 * Runs on the connection thread: cache lookup, then an optional network request; also handles
	 * cancel and stop.
	 */
	final void _handleConnectionMessage(Message msg) {
		if (msg == null) {
			return;
		}

		if (msg.what == KMessageRequestConnection) {
			String cacheValue = null;

			if (mRequestData.needCacheData) {// 是否支持缓存
				// The key is cacheKey or the URL, cut before "_net=", so "a?x=1_net=42" and
				// "a?x=1_net=7" both use key "a?x=1".
				String key = (mRequestData.cacheKey == null) ? mRequestData.url : mRequestData.cacheKey;
				int randomSuffixIdx = key.indexOf("_net=");// 去掉随机数后缀
				if (randomSuffixIdx >= 0) {
					key = key.substring(0, randomSuffixIdx);
				}
				cacheValue = OBCache.getString(key);
				if (cacheValue != null) {
					// 拿到缓存时间
					long cacheTime = OBCache.getKeyStringTick(key);
					mRequestData.reqResultTime = cacheTime;

					// 缓存过期时间是否激活
					if (mRequestData.cacheExpireMilliseconds < Long.MAX_VALUE) {
						// 缓存时间 激活
						long now = System.currentTimeMillis();
						// Stale when expiry is zero or negative, when the stored time is now or
						// later, or when its age reaches the limit: with 60000 ms, text stored
						// 60000 ms ago is dropped and text stored 59999 ms ago is used.
						if (mRequestData.cacheExpireMilliseconds <= 0 || (now - cacheTime <= 0)
								|| now - cacheTime >= mRequestData.cacheExpireMilliseconds) {
							// 认为本次缓存错误, cacheValue置null, 重新做请求
							cacheValue = null;
						} else {// 找到缓存, 解析数据并发回主线程(CACHE_DATA)

							Object cacheObj = inThreadParseResponseData(CACHE_DATA, cacheValue);
							// A null parse result posts nothing, but cacheValue stays set, so the
							// check below can still end the request with no callback.
							if (cacheObj != null) {
								// This permit is released by the result handler after the cache
								// callback.
								semaphoreRequire();
								Message msgCacheComplete = mRequestHandler.obtainMessage();
								msgCacheComplete.what = KMessageRequestCacheComplete;
								msgCacheComplete.obj = cacheObj;
								mRequestHandler.sendMessage(msgCacheComplete);
							}

						}
					} else {// 找到缓存, 解析数据并发回主线程.(CACHE_DATA)

						Object cacheObj = inThreadParseResponseData(CACHE_DATA, cacheValue);
						if (cacheObj != null) {
							semaphoreRequire();
							Message msgCacheComplete = mRequestHandler.obtainMessage();
							msgCacheComplete.what = KMessageRequestCacheComplete;
							msgCacheComplete.obj = cacheObj;
							mRequestHandler.sendMessage(msgCacheComplete);
						}

					}
				}
			}

			// Ends without a network request; setting the flag under the semaphore makes it wait
			// for a pending cache callback.
			if (cacheValue != null && mRequestData.doRequestWhenHasCache == false) {
				semaphoreRequire();
				mRequestData.requestCallbackCompleted = true;// 设置状态
				semaphoreRelease();
				return;
			}

			// The OBHttpRequest is reused across requests until a cancel clears it; gzip is turned
			// on each time a new one is made.
			if (mRequest == null) {
				mRequest = new OBHttpRequest(this);
				mRequest.openGzip(true);
				if (msg.arg1 == 1) {
					mRequest.setCharset(1);
				}
			}
			// Raw postData wins over name pairs; file uploads are also handed mRequestHandler;
			// with no body, the two-argument requestData is used.
			if (mRequestData.postData != null) {
				mRequest.requestData(mRequestData.url, mRequestData.header, mRequestData.postData);
			} else if (mRequestData.postNamePair != null) {
				if (mRequestData.postFiles != null) {
					mRequest.requestData(mRequestData.url, mRequestData.header, mRequestData.postNamePair,
							mRequestData.postFiles, mRequestHandler);
				} else {
					mRequest.requestData(mRequestData.url, mRequestData.header, mRequestData.postNamePair);
				}
			} else {
				mRequest.requestData(mRequestData.url, mRequestData.header);
			}
		} else if (msg.what == KMessageCancelRequest) {
			// Cancels the in-flight request on this thread and drops it, so the next request
			// builds a new one.
			if (mRequest != null) {
				mRequest.cancelRequest();
				mRequest = null;
			}
		} else if (msg.what == KMessageStopThread) {
			// Forwarded to the result thread, which tears down this thread.
			Message msgStopThread = mRequestHandler.obtainMessage();
			msgStopThread.what = KMessageStopThread;
			mRequestHandler.sendMessage(msgStopThread);
		}

	}

	/**
	 * Runs on the result thread and turns worker messages into callbacks.
	 */
	final void _handleRequestMessage(Message msg) {
		if (msg == null) {
			return;
		}

		if (msg.what == KMessageRequestComplete) {
			if (OBSniffer.shared().is_service_running()) {
				OBSniffer.shared().punch("Request return back to main thread(complete): " + mRequestData.url);
			}
			// The complete and failed callbacks fire once: the callback is cleared afterwards, so
			// later messages find it null and retryRequest may install a new one.
			if (mRequestCallback != null) {
				mRequestData.oriCache = false;
				mRequestCallback.onRequestComplete(mRequestData);
				mRequestCallback = null;
			}

		} else if (msg.what == KMessageRequestFailed) {
			if (OBSniffer.shared().is_service_running()) {
				OBSniffer.shared().punch("Request return back to main thread(failed): " + mRequestData.url);
			}
			if (mRequestCallback != null) {
				mRequestData.oriCache = false;
				mRequestCallback.onReqeustFailed(mRequestData);
				mRequestCallback = null;

				// A server error is reported only when an exception and response headers were both
				// recorded, e.g. a parse that threw and left no result in onRequestComplete.
				if (mRequestData.url != null && mRequestData.e != null && mRequestData.responsedHeaders != null) {
					if (JarNotify.bossReportListener() != null) {
						JarNotify.bossReportListener().onReportServerErrorEvent(mRequestData.url + "{" + mRequestData.urlBindStr + "}",
								mRequestData.responsedHeaders, mRequestData.e);
					}
				}
			}
		} else if (msg.what == KMessageRequestCacheComplete) {
			try {
				// The cache callback keeps mRequestCallback, so the network result can still
				// follow; the finally block returns the worker's permit even if the callback
				// throws.
				if (mRequestCallback != null) {
					mRequestData.oriCache = true;
					mRequestData.reqResultObj = msg.obj;
					mRequestCallback.onRequestComplete(mRequestData);
				}
			} catch (Exception e) {
			} finally {
				semaphoreRelease();
			}
		} else if (msg.what == KMessageRequestError) {
			if (OBSniffer.shared().is_service_running()) {
				OBSniffer.shared().punch("Request return back to main thread(KMessageRequestError): " + mRequestData.url);
			}
			// Unlike the complete and failed branches, this one leaves the callback set.
			if (mRequestCallback != null) {
				mRequestData.oriCache = false;
				mRequestData.requestCode = ERequestException;
				mRequestCallback.onReqeustFailed(mRequestData);
			}
		} else if (msg.what == KMessageStopThread) {
			// Queued connection messages are dropped before the looper quits; afterwards
			// isThreadRunning reports false, and doRequest returns false until startHttpThread
			// runs again.
			if (mConnectionThreadHandler != null) {
				mConnectionThreadHandler.removeCallbacksAndMessages(null);
				mConnectionThreadHandler = null;
			}
			if (mConnectionThread != null) {
				// the connection thread stops; this (result, usually main) thread runs on
				mConnectionThread.interrupt();
				Looper looper = mConnectionThread.getLooper();
				if (looper != null) {
					looper.quit();
				}
				mConnectionThread = null;
			}
		} else if (msg.what == KMessageUpdateProgress) {
			// Progress reaches only callbacks that implement the progress interface; msg.obj must
			// be a Long.
			if (mRequestCallback != null && mRequestCallback instanceof OBAsyncRequestWithProgressCallback) {
				((OBAsyncRequestWithProgressCallback) mRequestCallback).onRequestProgress(mRequestData, (Long) msg.obj);
			}
		}

	}

	// ------------- 使用线程池的部分代码 start-----------------------

	private Runnable mRunnable = null;

	/**
	 * Pool-mode twin of the connection branch, built once and reused; it reads mRequestData when
	 * it runs, so each run uses the struct last passed to doRequest.
	 */
	private void _setmRunable() {
		if (mRunnable == null) {
			mRunnable = new Runnable() {
				@Override
				public void run() {

					String inRunnableLog = Thread.currentThread().getName() + " Start. URL = " + mRequestData.url;

					String cacheValue = null;
					try {
						if (mRequestData.needCacheData) {
							String key = (mRequestData.cacheKey == null) ? mRequestData.url : mRequestData.cacheKey;
							// Here the cache key is cut at "_net=".
							int randomSuffixIdx = key.indexOf("_net=");// 去掉随机数后缀
							if (randomSuffixIdx >= 0) {
								key = key.substring(0, randomSuffixIdx);
							}
							cacheValue = OBCache.getString(key);
							if (cacheValue != null) {
								// 拿到缓存时间
								long cacheTime = OBCache.getKeyStringTick(key);
								mRequestData.reqResultTime = cacheTime;

								if (mRequestData.cacheExpireMilliseconds < Long.MAX_VALUE) {
									long now = System.currentTimeMillis();
									if (mRequestData.cacheExpireMilliseconds <= 0 || (now - cacheTime <= 0)
											|| now - cacheTime >= mRequestData.cacheExpireMilliseconds) {
										cacheValue = null;
									} else {
										Object cacheObj = inThreadParseResponseData(CACHE_DATA, cacheValue);
										if (cacheObj != null) {
											semaphoreRequire();
											Message msgCacheComplete = mRequestHandler.obtainMessage();
											msgCacheComplete.what = KMessageRequestCacheComplete;
											msgCacheComplete.obj = cacheObj;
											mRequestHandler.sendMessage(msgCacheComplete);
										}
									}
								} else {

									Object cacheObj = inThreadParseResponseData(CACHE_DATA, cacheValue);
									if (cacheObj != null) {
										semaphoreRequire();
										Message msgCacheComplete = mRequestHandler.obtainMessage();
										msgCacheComplete.what = KMessageRequestCacheComplete;
										msgCacheComplete.obj = cacheObj;
										mRequestHandler.sendMessage(msgCacheComplete);
									}
								}
							}
						}

						if (cacheValue != null && mRequestData.doRequestWhenHasCache == false) {
							semaphoreRequire();
							mRequestData.requestCallbackCompleted = true;// 设置状态
							semaphoreRelease();
							return;
						}

						if (mRequest == null) {
							mRequest = new OBHttpRequest(OBAsyncRequest.this);
							mRequest.openGzip(true);
							// The charset flag comes straight from the struct, not from a message
							// argument.
							if (mRequestData.httpCharset == 1) {
								mRequest.setCharset(1);
							}
						}
						if (mRequestData.postData != null) {
							mRequest.requestData(mRequestData.url, mRequestData.header, mRequestData.postData);
						} else if (mRequestData.postNamePair != null) {
							if (mRequestData.postFiles != null) {
								mRequest.requestData(mRequestData.url, mRequestData.header, mRequestData.postNamePair, mRequestData.postFiles,
										mRequestHandler);
							} else {
								mRequest.requestData(mRequestData.url, mRequestData.header, mRequestData.postNamePair);
							}
						} else {
							mRequest.requestData(mRequestData.url, mRequestData.header);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception in the run becomes KMessageRequestError, so the caller
						// gets onReqeustFailed with ERequestException.
						Message msgComplete = mRequestHandler.obtainMessage();
						msgComplete.what = KMessageRequestError;
						msgComplete.obj = "handleMessageException";
						mRequestHandler.sendMessage(msgComplete);
					}
					QLog.de("cui", Thread.currentThread().getName() + " End.");
				}
			};
		}
	}

	/**
	 * In pool mode this is true only while the Runnable waits in the queue, not while a pool
	 * thread is running it.
	 */
	public boolean isThreadRunning() {
		if (JarConfig._threadPool_mode_asyncRequest == true) {
			return OBAsyncRequestThreadPoolManager.INSTANCE.isRuning(mRunnable);
		} else {
			return (mConnectionThread != null);
		}
	}

	// ------------- 使用线程池的部分代码 end -----------------------

	// 重试机制
	// 返回true表示正常触发了重试动作 false表示有任务在执行或者已经在进行重试了
	public boolean retryRequest(OBAsyncRequestCallback delegate) {
		// Allowed only once the earlier callback has been cleared (by completion, failure or
		// cancel) and a struct exists; the same request inputs run again.
		if (JarConfig._threadPool_mode_asyncRequest == false && mConnectionThreadHandler == null) {
			return false;
		}
		if (mRequestCallback == null && mRequestData != null && delegate != null) {

			// Resets all result fields so the retry starts like a fresh doRequest.
			mRequestData.connectionCode = ERequestErrorNone;
			mRequestData.requestCode = ERequestErrorNone;
			mRequestData.oriCache = false;
			mRequestData.requestCallbackCompleted = false;
			mRequestData.reqResultObj = null;
			mRequestData.reqResultTime = 0;

			mRequestData.userDefErrorCode = 0;
			mRequestData.userDefErrorMsg = null;

			mRequestData.responsedHeaders = null;
			mRequestData.e = null;
			mRequestData.urlBindStr = null;

			mRequestCallback = delegate;

			if (JarConfig._threadPool_mode_asyncRequest == true) {
				// startThread ignores null, so this relies on mRunnable from an earlier pool-mode
				// doRequest.
				OBAsyncRequestThreadPoolManager.INSTANCE.startThread(mRunnable);
			} else {
				// arg1 stays 0 here; the charset only matters if mRequest has to be rebuilt.
				Message msg = mConnectionThreadHandler.obtainMessage();
				msg.what = KMessageRequestConnection;
				mConnectionThreadHandler.sendMessage(msg);
			}
			return true;
		}
		return false;
	}

	public void cancelRequest() {
		// Clearing the callback first means no later result is delivered.
		mRequestCallback = null;
		if (mConnectionThreadHandler != null) {
			Message msg = mConnectionThreadHandler.obtainMessage();
			msg.what = KMessageCancelRequest;
			mConnectionThreadHandler.sendMessage(msg);
			// The connection thread will cancel the request it holds; the request is also flagged
			// and dropped here at once.
			if (mRequest != null) {
				mRequest.setCancelFlag();
				mRequest = null;
			}
		}
	}

	public void cancelRequestDirectly() {// 停止网络请求，之后不回调
		// Cancels on a new short-lived thread, so the caller does not wait on cancelRequest.
		Thread requestCancelThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mRequestCallback = null;
					if (mRequest != null) {
						mRequest.cancelRequest();
						mRequest.setCancelFlag();
						mRequest = null;
					}
				} catch (Exception e) {
				}
			}
		});
		requestCancelThread.start();
	}

	public void reportException(Exception e) {
		if (mRequestData != null) {
			// Kept so that the failure path can report it together with the response headers.
			mRequestData.e = e;
		}
	}

	public void reportUrlBindData(String urlBindStr) {
		if (mRequestData != null) {
			// Appended to the URL in braces in the server-error report.
			mRequestData.urlBindStr = urlBindStr;
		}
	}

	// 请求完成的回调.能收到正确信息，可以认为是网络完成了，返回的数据可能是正常的数据，也可能是error数据。
	// 返回0 表示服务器请求正常，返回1表示请求的数据解析结果为空
	@Override
	public int onRequestComplete(String requestUrl, String requestData) {
		// Called on the worker. It parses the body and caches the raw text on success, then posts
		// complete or failed. Returns 1 when parsing gave null, 0 otherwise.
		int ret = 0;
		// A response for another URL skips parsing and caching but still posts a result based on
		// the current codes.
		if (mRequestData.url.equals(requestUrl)) {

			// Waits for any pending cache callback before parsing.
			semaphoreRequire();

			try {
				mRequestData.reqResultObj = inThreadParseResponseData(ONLINE_DATA, requestData);
			} catch (Exception e) {
				// A parse exception is stored for the server-error report.
				mRequestData.e = e;
			} finally {
				semaphoreRelease();
			}

			if (mRequestData.reqResultObj == null) {
				mRequestData.requestCode = ERequestBadContent;
				ret = 1;
				if (mRequest != null) {
					mRequestData.responsedHeaders = mRequest.getResponseHeaders();
				}
			} else {
				if (mRequestData.needCacheData) {
					String key = (mRequestData.cacheKey == null) ? mRequestData.url : mRequestData.cacheKey;
					int randomSuffixIdx = key.indexOf("_net=");// 去掉随机数后缀
					if (randomSuffixIdx >= 0) {
						key = key.substring(0, randomSuffixIdx);
					}
					// Stores the raw text, not the parsed object, under the same trimmed key the
					// lookup uses.
					OBCache.putString(key, requestData);
				}
				
			}
			mRequestData.reqResultTime = System.currentTimeMillis();
		}

		semaphoreRequire();
		mRequestData.requestCallbackCompleted = true;// 设置完成状态
		semaphoreRelease();

		Message msgComplete = mRequestHandler.obtainMessage();
		// Success needs both codes still at ERequestErrorNone, so bad content goes to the failed
		// callback.
		if (mRequestData.connectionCode == ERequestErrorNone && mRequestData.requestCode == ERequestErrorNone) {
			msgComplete.what = KMessageRequestComplete;
		} else {
			msgComplete.what = KMessageRequestFailed;
		}
		mRequestHandler.sendMessage(msgComplete);
		return ret;
	}

	@Override
	public void onRequestFailed(String requestUrl, int httpErrorCode) {
		if (OBSniffer.shared().is_service_running()) {
			OBSniffer.shared().punch("Request return back to main thread(failed): " + requestUrl);
		}
		// The code is recorded only for the current URL; the failure is posted in every case.
		if (mRequestData.url.equals(requestUrl)) {
			if (httpErrorCode == ERequestErrorHttpCode) {
				mRequestData.requestCode = httpErrorCode;
			} else {
				mRequestData.connectionCode = httpErrorCode;
			}
		}

		semaphoreRequire();
		mRequestData.requestCallbackCompleted = true;// 设置状态
		semaphoreRelease();

		Message msgFailed = mRequestHandler.obtainMessage();
		msgFailed.what = KMessageRequestFailed;
		mRequestHandler.sendMessage(msgFailed);
	}

	// 子线程解析数据, 需要时对缓存数据做协议解析{dataSource:0协议解析缓存数据, 1协议解析网络数据}
	public abstract Object inThreadParseResponseData(final int dataSource, String responseData);
}
