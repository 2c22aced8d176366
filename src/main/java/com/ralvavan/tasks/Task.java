package com.ralvavan.tasks;

import android.os.Handler;
import android.os.Looper;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A step of work run on a background thread. Tasks are linked into a chain (see linkedTo): a
 * {@link TasksManager} runs the chain from its head, one task after the other, each task getting
 * the result of the one before as its parameter. The chain stops at the first cancel or exception.
 * <p>
 * The chain shares one {@link GlobalProgress}: each task has a progress weight, added to the global
 * progress when it finishes. Listeners are held weakly and called on the main thread. Progress,
 * cancel, exception and all-tasks-complete events of a task reach the listeners of that task and of
 * every task before it, so listeners on the head hear the whole chain; complete listeners hear
 * only their own task.
 *
 * @param <P>
 *            parameter of process, the result of the previous task
 * @param <G>
 *            progress type published by the task
 * @param <R>
 *            result of process
 */
public abstract class Task<P, G, R> {

	private static final AtomicLong _nextId = new AtomicLong(1);

	private final long _id = _nextId.getAndIncrement();
	private Object _tag;
	private double _progressWeight = 1;
	private GlobalProgress _globalProgress = new GlobalProgress();

	private volatile Task<?, ?, ?> _previous;
	private volatile Task<?, ?, ?> _linkedTask;
	// true when this task moves together with its previous task (see setPlayBackHead)
	private volatile boolean _bound;
	private volatile Task<?, ?, ?> _playBackHead;

	private boolean _cancelled = false;
	private Thread _thread;

	protected boolean _isIndeterminateProgress = false;

	private final WeakListeners<GenericEvent<GlobalProgress>> _globalProgressListeners = new WeakListeners<GenericEvent<GlobalProgress>>();
	private final WeakListeners<SimpleEvent> _cancelListeners = new WeakListeners<SimpleEvent>();
	private final WeakListeners<GenericEvent<Exception>> _exceptionListeners = new WeakListeners<GenericEvent<Exception>>();
	private final WeakListeners<SimpleEvent> _allTasksCompleteListeners = new WeakListeners<SimpleEvent>();
	private final WeakListeners<GenericEvent<R>> _completeListeners = new WeakListeners<GenericEvent<R>>();

	/**
	 * The work of the task, run on the background thread.
	 *
	 * @param param
	 *            the result of the previous task of the chain, null for the head
	 */
	protected abstract R process(P param) throws Exception;

	public long getId() {
		return _id;
	}

	public Object getTag() {
		return _tag;
	}

	public void setTag(Object tag) {
		_tag = tag;
	}

	public double getProgressWeight() {
		return _progressWeight;
	}

	public void setProgressWeight(double progressWeight) {
		_progressWeight = progressWeight;
	}

	public GlobalProgress getGlobalProgress() {
		return _globalProgress;
	}

	/**
	 * @return the first task of the chain
	 */
	public Task<?, ?, ?> head() {
		Task<?, ?, ?> t = this;
		while (t._previous != null)
			t = t._previous;
		return t;
	}

	/**
	 * @return the task run after this one, or null
	 */
	public Task<?, ?, ?> getLinkedTask() {
		return _linkedTask;
	}

	/**
	 * @return the place of the task in its chain, 1 for the head
	 */
	public int getPosition() {
		int position = 1;
		for (Task<?, ?, ?> t = _previous; t != null; t = t._previous)
			position++;
		return position;
	}

	/**
	 * Same as linkedTo(next, false).
	 */
	public void linkedTo(Task<R, ?, ?> next) {
		linkedTo(next, false);
	}

	/**
	 * Runs next (and the tasks already linked after it) right after this task, before the tasks
	 * that followed this one. next gets the result of this task and joins the chain's global
	 * progress.
	 *
	 * @param bound
	 *            true when next belongs to this task: when setPlayBackHead moves this task, next
	 *            moves with it
	 */
	public void linkedTo(Task<R, ?, ?> next, boolean bound) {
		Task<?, ?, ?> tail = next;
		int count = 1;
		next._globalProgress = _globalProgress;
		while (tail._linkedTask != null) {
			tail = tail._linkedTask;
			tail._globalProgress = _globalProgress;
			count++;
		}
		_globalProgress.addTasks(count);

		Task<?, ?, ?> following = _linkedTask;
		next._previous = this;
		next._bound = bound;
		_linkedTask = next;
		if (following != null) {
			tail._linkedTask = following;
			following._previous = tail;
		}
	}

	/**
	 * Makes the given task, linked somewhere after this one, run next once this task is done,
	 * together with the tasks bound to it. The tasks it skips run after it.
	 */
	public void setPlayBackHead(Task<?, ?, ?> task) {
		_playBackHead = task;
	}

	private void applyPlayBackHead() {
		Task<?, ?, ?> start = _playBackHead;
		_playBackHead = null;
		if (start == null || start == _linkedTask)
			return;
		Task<?, ?, ?> t = _linkedTask;
		while (t != null && t != start)
			t = t._linkedTask;
		if (t == null)
			return;

		Task<?, ?, ?> end = start;
		while (end._linkedTask != null && end._linkedTask._bound)
			end = end._linkedTask;

		// take start..end out of the chain
		Task<?, ?, ?> before = start._previous;
		Task<?, ?, ?> after = end._linkedTask;
		before._linkedTask = after;
		if (after != null)
			after._previous = before;

		// and put it back right after this task
		end._linkedTask = _linkedTask;
		_linkedTask._previous = end;
		_linkedTask = start;
		start._previous = this;
	}

	public synchronized boolean isCancelled() {
		return _cancelled;
	}

	/**
	 * Cancels this task and the tasks linked after it. A task not started yet will not run; a
	 * running task ends when process returns.
	 *
	 * @param interrupt
	 *            true to interrupt the thread of a running task
	 */
	public synchronized void cancel(boolean interrupt) {
		_cancelled = true;
		if (interrupt && _thread != null)
			_thread.interrupt();
		Task<?, ?, ?> next = _linkedTask;
		if (next != null)
			next.cancel(interrupt);
	}

	/**
	 * Called by process to report its progress; the listeners get it with the chain's global
	 * progress.
	 */
	protected void publishProgress(G progress) {
		_globalProgress.setProgress(progress);
		final GlobalProgress snapshot = _globalProgress.copy();
		for (Task<?, ?, ?> t = this; t != null; t = t._previous) {
			for (final GenericEvent<GlobalProgress> l : t._globalProgressListeners.get()) {
				post(new Runnable() {
					@Override
					public void run() {
						l.performed(Task.this, new EventArgs<GlobalProgress>(snapshot));
					}
				});
			}
		}
	}

	/**
	 * Runs the chain from this task; called on the manager's background thread.
	 *
	 * @param onEnd
	 *            run when the chain ends, before its last events are sent
	 */
	void runChain(Runnable onEnd) {
		Object param = null;
		Task<?, ?, ?> t = this;
		while (t != null) {
			if (t.isCancelled()) {
				onEnd.run();
				t.fireCancel();
				return;
			}
			Object result;
			try {
				result = t.execute(param);
			}
			catch (Exception e) {
				onEnd.run();
				if (t.isCancelled())
					t.fireCancel();
				else
					t.fireException(e);
				return;
			}
			finally {
				// clear an interrupt meant for this task
				Thread.interrupted();
			}
			if (t.isCancelled()) {
				onEnd.run();
				t.fireCancel();
				return;
			}
			t._globalProgress.addGlobalProgress(t.getProgressWeight());
			t.fireComplete(result);
			t.applyPlayBackHead();
			if (t._linkedTask == null) {
				onEnd.run();
				t.fireAllTasksComplete();
			}
			param = result;
			t = t._linkedTask;
		}
	}

	@SuppressWarnings("unchecked")
	private R execute(Object param) throws Exception {
		synchronized (this) {
			_thread = Thread.currentThread();
		}
		try {
			return process((P) param);
		}
		finally {
			synchronized (this) {
				_thread = null;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void fireComplete(Object value) {
		final R result = (R) value;
		for (final GenericEvent<R> l : _completeListeners.get()) {
			post(new Runnable() {
				@Override
				public void run() {
					l.performed(Task.this, new EventArgs<R>(result));
				}
			});
		}
	}

	private void fireException(final Exception e) {
		for (Task<?, ?, ?> t = this; t != null; t = t._previous) {
			for (final GenericEvent<Exception> l : t._exceptionListeners.get()) {
				post(new Runnable() {
					@Override
					public void run() {
						l.performed(Task.this, new EventArgs<Exception>(e));
					}
				});
			}
		}
	}

	private void fireCancel() {
		for (Task<?, ?, ?> t = this; t != null; t = t._previous)
			fireSimple(t._cancelListeners);
	}

	private void fireAllTasksComplete() {
		for (Task<?, ?, ?> t = this; t != null; t = t._previous)
			fireSimple(t._allTasksCompleteListeners);
	}

	private void fireSimple(WeakListeners<SimpleEvent> listeners) {
		for (final SimpleEvent l : listeners.get()) {
			post(new Runnable() {
				@Override
				public void run() {
					l.performed(Task.this);
				}
			});
		}
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void addWeakGlobalProgressListener(GenericEvent<GlobalProgress> listener) {
		_globalProgressListeners.add(listener);
	}

	public void removeWeakGlobalProgressListener(GenericEvent<GlobalProgress> listener) {
		_globalProgressListeners.remove(listener);
	}

	public void addWeakCancelListener(SimpleEvent listener) {
		_cancelListeners.add(listener);
	}

	public void removeWeakCancelListener(SimpleEvent listener) {
		_cancelListeners.remove(listener);
	}

	public void addWeakExceptionListener(GenericEvent<Exception> listener) {
		_exceptionListeners.add(listener);
	}

	public void removeWeakExceptionListener(GenericEvent<Exception> listener) {
		_exceptionListeners.remove(listener);
	}

	public void addWeakAllTasksCompleteListener(SimpleEvent listener) {
		_allTasksCompleteListeners.add(listener);
	}

	public void removeWeakAllTasksCompleteListener(SimpleEvent listener) {
		_allTasksCompleteListeners.remove(listener);
	}

	/**
	 * The listener gets the result of this task when it is done.
	 */
	public void addWeakCompleteListener(GenericEvent<R> listener) {
		_completeListeners.add(listener);
	}
}
