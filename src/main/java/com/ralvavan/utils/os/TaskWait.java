package com.ralvavan.utils.os;

/**
 * A task whose caller waits for its result: {@link #executeOnExecutorWait(IExecutor)} posts it and
 * returns what doInBackground gave, without going through the main thread (so the main thread may
 * wait too). It must not be called from the executor's own thread, which would wait for itself.
 */
public abstract class TaskWait<T, R> extends Task<T, R> {

	private R _result;
	private boolean _done;

	public TaskWait(T data) {
		super(data);
	}

	@Override
	public void run() {
		R result = null;
		try {
			if (!isCancelled())
				result = doInBackground();
		} finally {
			synchronized (this) {
				_result = result;
				_done = true;
				notifyAll();
			}
		}
	}

	@Override
	public void postExecute(R result) {
	}

	/**
	 * @return the result of doInBackground, or null when the task was cancelled or the wait
	 *         interrupted
	 */
	public synchronized R executeOnExecutorWait(IExecutor executor) {
		_done = false;
		executeOnExecutor(executor);
		while (!_done) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return _result;
	}
}
