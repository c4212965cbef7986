/*
 * Hands out one new thread per request, numbering them all from one shared counter.
 */
package com.galvorix.ptt;

import java.util.concurrent.ThreadFactory;

/**
 * Names TaskExecutor's threads "task-N" and makes them daemons, so they don't keep the process alive.
 */
final class TaskThreadFactory implements ThreadFactory {
	private int count = 0;

	@Override
	public synchronized Thread newThread(Runnable runnable) {
		// ++count runs before use, so the first thread is task-1. Because the method is
		// synchronized, two concurrent calls never get the same number.
		Thread thread = new Thread(runnable, "task-" + (++count));
		thread.setDaemon(true);
		return thread;
	}
}
