/*
 * Shares one ThreadPoolExecutor among all pool-mode OBAsyncRequest instances. It has two core
 * threads and a queue of two. Extra threads, up to Integer.MAX_VALUE, start when both are full and
 * exit after one idle second.
 */
package com.valtarix.android.foundation.connection;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum OBAsyncRequestThreadPoolManager {
	INSTANCE;

	private final int CORE_POOL_SIZE = 2;// 核心线程池数量
	private final int MAX_POOL_SIZE = Integer.MAX_VALUE;// 线程池最大线程数
	private final int KEEP_ALIVE_TIME = 1;// 非核心线程闲置时超时时长，秒
	private final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	private final int MAX_WORK_QUEUE_SIZE = 2;// 阻塞队列长度
	/**
	 * Once both core threads are busy, two runnables wait here, and any further ones start new
	 * threads.
	 */
	private BlockingQueue<Runnable> mAsyncRequestRunnableQueue = new LinkedBlockingQueue<Runnable>(MAX_WORK_QUEUE_SIZE);
	private ThreadPoolExecutor mAsyncRequestThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
			KEEP_ALIVE_TIME_UNIT, mAsyncRequestRunnableQueue);

	public void startThread(Runnable runnable) {
		if (runnable != null) {
			mAsyncRequestThreadPool.execute(runnable);
		}
	}

	public boolean isRuning(Runnable runnable) {
		// Only queued runnables are found; one a thread is already running is not.
		return mAsyncRequestRunnableQueue.contains(runnable);
	}

	public void removeRunable(Runnable runnable) {
		if (runnable != null) {
			// ThreadPoolExecutor.remove only takes a runnable out of the queue; one that is
			// running carries on.
			mAsyncRequestThreadPool.remove(runnable);
		}
	}

}
