/*
 * Holds one shared executor for background work: 10 core threads, a queue of 15 waiting tasks,
 * then up to 15 threads, with further tasks silently dropped by the discard policy.
 */
package com.iflytek.blc.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局线程池
 */
public class ThreadPoolManager {

	/**
	 * Capacity 15; threads beyond the 10 core ones start only once this queue is full.
	 */
	private static final BlockingQueue workQueue = new LinkedBlockingQueue(15);

	private static final ThreadFactory threadFactory = new ThreadFactory() {

		private final AtomicInteger integer = new AtomicInteger();

		public Thread newThread(Runnable r) {
			// Names threads "statistic #0", "statistic #1" and so on, from a counter shared by the
			// whole pool.
			return new Thread(r, "statistic #" + integer.getAndIncrement());
		}
	};

	public final static ExecutorService EXECUTOR = new ThreadPoolExecutor(10, 15, 10L, TimeUnit.SECONDS, workQueue,
			threadFactory, new ThreadPoolExecutor.DiscardPolicy());
}
