package com.ralvavan.tasks;

/**
 * Progress shared by all the tasks of a chain. The chain counts size() weight units; each finished
 * task adds its progress weight to getGlobalProgress(), and getProgress() holds the last progress
 * published by the running task.
 */
public class GlobalProgress {

	private int _size = 1;
	// Once set by setSize, linking more tasks no longer grows the size.
	private boolean _sizeSet = false;
	private double _globalProgress = 0;
	private Object _progress;

	public synchronized Object getProgress() {
		return _progress;
	}

	synchronized void setProgress(Object progress) {
		_progress = progress;
	}

	/**
	 * @return the weight units of the whole chain; by default the number of its tasks
	 */
	public synchronized int size() {
		return _size;
	}

	public synchronized void setSize(int size) {
		_size = size;
		_sizeSet = true;
	}

	/**
	 * @return the weights of the finished tasks, plus what was added by hand
	 */
	public synchronized double getGlobalProgress() {
		return _globalProgress;
	}

	public synchronized void addGlobalProgress(double progress) {
		_globalProgress += progress;
	}

	synchronized void addTasks(int count) {
		if (!_sizeSet)
			_size += count;
	}

	/**
	 * @return a copy that later progress does not change, handed to the listeners
	 */
	synchronized GlobalProgress copy() {
		GlobalProgress c = new GlobalProgress();
		c._size = _size;
		c._sizeSet = _sizeSet;
		c._globalProgress = _globalProgress;
		c._progress = _progress;
		return c;
	}
}
