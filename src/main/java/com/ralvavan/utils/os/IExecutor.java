package com.ralvavan.utils.os;

/**
 * Runs {@link Task}s off the main thread.
 */
public interface IExecutor {

	/**
	 * Queues the task; it runs when a worker is free.
	 */
	void post(Task<?, ?> t);

	/**
	 * Drops the tasks still waiting; running ones carry on.
	 */
	void clear();

	/**
	 * Stops accepting tasks once the queued ones have run.
	 */
	void terminate();

	String getExecutorName();
}
