/*
 * Runs callbacks on named background HandlerThreads and reports their results back through a
 * shared Handler singleton. startWorkerThread, called on the main thread, creates or reuses the
 * thread for a name and posts the work with a new token. The worker runs asyncExecute, counts the
 * task in a per-name counter and posts the result to the singleton. The singleton then calls
 * onExecuteComplete and lowers the counter. isAllAsyncOperationCompleted checks both the queued
 * work and that counter, and stopWorkerThread drops pending work and quits a named thread.
 */
package com.valtarix.android.foundation.utility;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class OBAsyncOpration extends Handler {
	private static final String TAG = OBAsyncOpration.class.getCanonicalName();
	private static final int EVENT_ASYNC_EXECUTE = 100;
	private static final int EVENT_ASYNC_STOP = 101;
	private static volatile long sToken = 0;
	private static HashMap<String, Handler> sHandlerMap = null;
	/**
	 * Built with Handler's no-argument constructor, so completion callbacks run on the looper of
	 * whichever thread first calls shared().
	 */
	private static volatile OBAsyncOpration sInstance = null;
	/**
	 * For each thread name, counts tasks that have started running but whose completion has not
	 * yet been delivered.
	 */
	private static Hashtable<String, AtomicInteger> sPVSignalMap = new Hashtable<String, AtomicInteger>();

	public static synchronized OBAsyncOpration shared() {
		if (sInstance == null) {
			sInstance = new OBAsyncOpration();
		}

		return sInstance;
	}

	public static interface IAsyncCallback {
		public Object asyncExecute(Object in);

		public void onExecuteComplete(long token, long returnCode, Object result);
	}

	public void stopWorkerThread(String sWorkerThreadName) {
		Handler handler = null;
		if (sHandlerMap != null) {
			handler = sHandlerMap.get(sWorkerThreadName);
		}
		if (handler != null) {
			Looper looper = handler.getLooper();
			if (looper != null) {
				Thread thread = looper.getThread();
				if (thread != null && thread.isAlive()) {
					if (handler != null) {
						// Queued tasks that have not started are dropped and never get
						// onExecuteComplete; a task already running still finishes before the stop
						// message is handled.
						handler.removeMessages(EVENT_ASYNC_EXECUTE);
						sHandlerMap.remove(sWorkerThreadName);
						Message message = handler.obtainMessage(EVENT_ASYNC_STOP);
						WorkerArgs args = new WorkerArgs();
						args.handler = this;
						args.workerThreadName = sWorkerThreadName;
						message.obj = args;
						handler.sendMessage(message);
					}
				}
			}
		}
	}

	public long startWorkerThread(String sWorkerThreadName, Object params, IAsyncCallback callback) {

		if (!Looper.getMainLooper().equals(Looper.myLooper())) {
			throw new RuntimeException("For TPFoundation Library, " + OBAsyncOpration.class.getSimpleName()
					+ " instance must be called in main UI Thread! now in" + Thread.currentThread().getName());
		}
		// A null name throws, because the name keys both the handler map and the counter map.
		if (sWorkerThreadName == null) {

			throw new RuntimeException("For TPFoundation Library, workerThreadName MUST NOT be null!");
		}
		if (sHandlerMap == null) {
			sHandlerMap = new HashMap<String, Handler>();
		}

		Handler handler = sHandlerMap.get(sWorkerThreadName);
		synchronized (OBAsyncOpration.class) {
			if (handler == null) {
				HandlerThread thread = new HandlerThread(sWorkerThreadName);
				thread.start();
				// Named threads persist across calls, so a second call with the same name queues
				// onto the same thread, and tasks for one name run one at a time in order.
				handler = new WorkerHandler(thread.getLooper());
				sHandlerMap.put(sWorkerThreadName, handler);
			}
		}
		long originalToken = -1;
		{
			if (handler != null) {
				Looper looper = handler.getLooper();
				if (looper != null) {
					Thread thread = looper.getThread();
					if (thread != null) {
						Message message = handler.obtainMessage(EVENT_ASYNC_EXECUTE);
						WorkerArgs args = new WorkerArgs();
						args.handler = handler;
						args.param = params;
						args.asyncCallback = callback;
						args.token = increaseToken();
						args.workerThreadName = sWorkerThreadName;
						message.obj = args;
						handler.sendMessage(message);

						// The caller can match this token against the one later passed to
						// onExecuteComplete; -1 means no message was posted.
						originalToken = args.token;
					}
				}
			}
		}
		return originalToken;
	}

	@SuppressWarnings({ "unchecked", "unused" })
	public boolean isAllAsyncOperationCompleted() {
		boolean bCompleted = true;
		if (sHandlerMap != null) {
			{
				Iterator iter = sHandlerMap.keySet().iterator();
				while (iter.hasNext()) {
					String sWorkerThreadName = (String) iter.next();
					Handler h = sHandlerMap.get(sWorkerThreadName);
					// Catches queued work that has not started yet; work already picked up by a
					// worker is covered by the counter check below.
					if (h.hasMessages(EVENT_ASYNC_EXECUTE)) {
						bCompleted = false;
						break;
					}
				}
			}

		} else {
			QLog.dd("task", "sLooperMap == null");
		}

		if (bCompleted) {
			Set<String> set = sPVSignalMap.keySet();
			if (set != null && set.size() > 0) {
				for (String key : set) {
					AtomicInteger aiVPCount = sPVSignalMap.get(key);
					if (aiVPCount != null && aiVPCount.get() > 0) {
						bCompleted = false;
						QLog.dd("AsyncOperation", "break @ 2 ");
						break;
					}
				}
			}
		}
		return bCompleted;
	}

	protected class WorkerHandler extends Handler {

		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			WorkerArgs args = (WorkerArgs) msg.obj;
			int iEvent = msg.what;
			switch (iEvent) {
			case EVENT_ASYNC_EXECUTE:
				String sWorkerThreadName = args.workerThreadName;
				AtomicInteger aiPVCount = sPVSignalMap.get(sWorkerThreadName);
				if (aiPVCount == null) {
					aiPVCount = new AtomicInteger();
					sPVSignalMap.put(sWorkerThreadName, aiPVCount);
				}
				// Incremented before running, so isAllAsyncOperationCompleted stays false from the
				// moment a task leaves the queue until its result is delivered.
				aiPVCount.incrementAndGet();
				// returnCode stays -1 when there is no callback or asyncExecute throws, and
				// becomes 0 only when asyncExecute returns normally.
				args.returnCode = -1;
				Object result = null;
				try {
					if (args.asyncCallback != null) {
						result = args.asyncCallback.asyncExecute(args.param);
						args.returnCode = 0;
					}
				} catch (Exception ex) {
				}
				args.result = result;
				Message message = OBAsyncOpration.shared().obtainMessage(EVENT_ASYNC_EXECUTE);
				if (message != null) {
					message.obj = args;
					message.sendToTarget();
				}
				break;
			case EVENT_ASYNC_STOP:
				// The name was removed when the stop was sent, so a later startWorkerThread with
				// that name creates a fresh thread.
				getLooper().quit();
				args.asyncCallback = null;
				break;
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		WorkerArgs args = (WorkerArgs) msg.obj;
		int iEvent = msg.what;
		IAsyncCallback callback = args.asyncCallback;
		long returnCode = args.returnCode;
		long token = args.token;
		switch (iEvent) {
		case EVENT_ASYNC_EXECUTE:
			if (callback != null) {
				callback.onExecuteComplete(token, returnCode, args.result);
				// Clearing the callback drops the reference held by the args object once the
				// result has been delivered.
				args.asyncCallback = null;
			}
			String sWorkerThreadName1 = args.workerThreadName;
			AtomicInteger aiPVCount1 = sPVSignalMap.get(sWorkerThreadName1);
			if (aiPVCount1 != null) {
				aiPVCount1.decrementAndGet();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A single instance carries a task from the caller to the worker and then, with its result and
	 * return code filled in, back to the singleton.
	 */
	private static final class WorkerArgs {
		public IAsyncCallback asyncCallback;
		public Object param;
		public long returnCode;
		public Handler handler;
		public Object result;
		public long token;
		public String workerThreadName;
	}

	private synchronized long increaseToken() {
		// Tokens start at 0 and wrap to 0 after reaching Long.MAX_VALUE - 1, so values can repeat
		// only after that wrap.
		if (sToken >= Long.MAX_VALUE - 1) {
			sToken = 0;
		}
		return sToken++;
	}
}
