package com.lanlavia.lib.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shared background threads. */
public class ThreadManager {

	private static ExecutorService longPool;

	/** The pool for long-running work (disk, database, network). */
	public static synchronized ExecutorService getLongPool() {
		if (longPool == null) {
			longPool = Executors.newFixedThreadPool(5);
		}
		return longPool;
	}
}
