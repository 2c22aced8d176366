package com.ralvavan.utils.os;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is an implementation of {@link IExecutor}. It runs the tasks one after another on a
 * single thread, which is named after {@link #getExecutorName()}, so code can tell whether it
 * runs on it.
 */
public class SingleThreadExecutor implements IExecutor {

	public static String NAME = "singlethread_executor";

	private static final AtomicInteger sCount = new AtomicInteger();

	private final String _name;
	ThreadPoolExecutor _executor;
	BlockingQueue<Runnable> _queue = new LinkedBlockingQueue<>();

	public SingleThreadExecutor() {
		// Each executor gets its own name, so its thread can't be taken for another one's.
		_name = NAME + "_" + sCount.incrementAndGet();
		_executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, _queue, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, _name);
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	@Override
	public void post(Task<?, ?> t) {
		_executor.execute(t);
	}

	@Override
	public void clear() {
		_queue.clear();
	}

	@Override
	public void terminate() {
		_executor.shutdown();
	}

	@Override
	public String getExecutorName() {
		return _name;
	}
}
