package com.ralvavan.utils.os;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class is an implementation of {@link IExecutor}. It uses 2 threads to
 * execute the given ask. The maximum number of thread is 4.
 * 
 */
public class MultipleThreadExecutor implements IExecutor {

	public static String NAME = "multithread_pool_executor";

	private String _name;
	ThreadPoolExecutor _executor;
    BlockingQueue<Runnable> _blockingTileQueue = new LinkedBlockingQueue<>();

	public MultipleThreadExecutor(String name) {
        _name = name;
        // Two core threads with an unbounded queue: once both are busy, new tasks wait in the
        // queue rather than starting extra threads. The keep-alive is 5 * 1000 = 5000 ms.
        _executor = new ThreadPoolExecutor(2, 4, 5 * 1000, TimeUnit.MILLISECONDS, _blockingTileQueue);
	}

	public MultipleThreadExecutor() {
		this(NAME);
	}

	@Override
	public void post(Task<?, ?> t) {
		_executor.execute(t);
	}

	@Override
	public void clear() {
		// Drops only the tasks still waiting in the queue. Tasks already running carry on.
		_blockingTileQueue.clear();
	}

	@Override
	public void terminate() {
		// Queued tasks still run, but new posts are rejected after this.
		_executor.shutdown();
	}

	@Override
	public String getExecutorName() {
		return _name;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		terminate();
	}
}
