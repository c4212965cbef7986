/*
 * Lazily created singleton around a cached thread pool, which starts a thread from
 * TaskThreadFactory when no idle one is free and reuses idle threads; callers hand it Runnables
 * through execute.
 */
package com.galvorix.ptt;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class TaskExecutor {

	private static final ThreadFactory threadFactory;
	private static TaskExecutor instance;
	private ExecutorService executor;

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	private TaskExecutor() {
		executor = Executors.newCachedThreadPool(threadFactory);
	}

	public final void execute(Runnable runnable) {
		executor.execute(runnable);
	}

	static {
		threadFactory = new TaskThreadFactory();
	}

	static {
		instance = null;
	}
}
