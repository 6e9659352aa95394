package com.fenmevio.qh.http;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理
 * 
 */
public class ThreadManager {
	private static ThreadPoolProxy mLongPool = null;
	private static final Object mLongLock = new Object();

	/**
	 * The pool for long tasks (network, XMPP, timers): five threads, further tasks wait in line.
	 */
	public static ThreadPoolProxy getLongPool() {
		synchronized (mLongLock) {
			if (mLongPool == null) {
				mLongPool = new ThreadPoolProxy(5, 5, 5000L);
			}
			return mLongPool;
		}
	}

	public static class ThreadPoolProxy {
		private ThreadPoolExecutor mPool;
		private int mCorePoolSize;
		private int mMaximumPoolSize;
		private long mKeepAliveTime;

		private ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
			mCorePoolSize = corePoolSize;
			mMaximumPoolSize = maximumPoolSize;
			mKeepAliveTime = keepAliveTime;
		}

		/**
		 * Runs the task on a pool thread; a null task is ignored.
		 */
		public synchronized void execute(Runnable run) {
			if (run == null) {
				return;
			}
			if (mPool == null || mPool.isShutdown()) {
				mPool = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize, mKeepAliveTime,
						TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
			}
			mPool.execute(run);
		}

		/**
		 * Takes the task out of the line if it has not started yet; a running task goes on.
		 */
		public synchronized void cancel(Runnable run) {
			if (mPool != null && !mPool.isShutdown() && run != null) {
				mPool.getQueue().remove(run);
			}
		}
	}
}
