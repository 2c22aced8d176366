package com.ralvavan.tasks;

import com.ralvavan.events.EventArgs2;
import com.ralvavan.events.GenericEvent2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs task chains one after the other on a background thread. A posted chain stays in the list
 * of tasks until it completes, is cancelled or fails.
 */
public class TasksManager {

	private final LinkedList<Task<?, ?, ?>> _pending = new LinkedList<Task<?, ?, ?>>();
	private Task<?, ?, ?> _running;
	private Thread _worker;

	private final WeakListeners<GenericEvent2<ChangeType, Task<?, ?, ?>>> _changeListeners = new WeakListeners<GenericEvent2<ChangeType, Task<?, ?, ?>>>();

	/**
	 * @return the heads of the running and waiting chains, the running one first
	 */
	public synchronized Collection<Task<?, ?, ?>> getTasks() {
		List<Task<?, ?, ?>> tasks = new ArrayList<Task<?, ?, ?>>();
		if (_running != null)
			tasks.add(_running);
		tasks.addAll(_pending);
		return tasks;
	}

	/**
	 * Queues the chain of the task; it runs after the chains posted before. The ADDED listeners
	 * are called at once, on this thread, before the chain can start.
	 */
	public void postSerial(Task<?, ?, ?> task) {
		Task<?, ?, ?> head = task.head();
		synchronized (this) {
			if (head == _running || _pending.contains(head))
				return;
			_pending.add(head);
		}
		for (GenericEvent2<ChangeType, Task<?, ?, ?>> l : _changeListeners.get())
			l.performed(this, new EventArgs2<ChangeType, Task<?, ?, ?>>(ChangeType.ADDED, head));
		startWorker();
	}

	/**
	 * Moves a waiting chain to the front of the queue, so that it runs next.
	 */
	public synchronized void putFirst(Task<?, ?, ?> task) {
		Task<?, ?, ?> head = task.head();
		if (_pending.remove(head))
			_pending.addFirst(head);
	}

	public void addWeakChangeEventListener(GenericEvent2<ChangeType, Task<?, ?, ?>> listener) {
		_changeListeners.add(listener);
	}

	private synchronized void startWorker() {
		if (_worker != null)
			return;
		_worker = new Thread(new Runnable() {
			@Override
			public void run() {
				Task<?, ?, ?> head;
				while ((head = next()) != null) {
					final Task<?, ?, ?> ended = head;
					head.runChain(new Runnable() {
						@Override
						public void run() {
							removed(ended);
						}
					});
				}
			}
		}, "TasksManager");
		_worker.start();
	}

	private synchronized Task<?, ?, ?> next() {
		_running = _pending.poll();
		if (_running == null)
			_worker = null;
		return _running;
	}

	private void removed(final Task<?, ?, ?> head) {
		synchronized (this) {
			if (_running == head)
				_running = null;
		}
		for (final GenericEvent2<ChangeType, Task<?, ?, ?>> l : _changeListeners.get()) {
			Task.post(new Runnable() {
				@Override
				public void run() {
					l.performed(TasksManager.this, new EventArgs2<ChangeType, Task<?, ?, ?>>(ChangeType.REMOVED, head));
				}
			});
		}
	}
}
