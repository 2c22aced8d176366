package com.ralvavan.utils.os;

import android.os.Handler;
import android.os.Looper;

import com.ralvavan.utils.SafeHandler;

/**
 * This class has the same behavior as an {@link AsyncTask}. Each task
 * can be executed on any {@link IExecutor}, rather than only the default one.
 * The ui execution (in postExecute method) is ensured to be executed on the ui thread.
 * The task can be cancelled any time, whether it is running or not.
 * 
 * @param <T>
 *            The task input parameters
 * @param <R>
 *            The task output result
 */
public abstract class Task<T, R> implements Runnable {

    public enum TaskStatus {
        PENDING, RUNNING, FINISHED
    }

    protected T _data;
    protected TaskStatus _status;
    protected IExecutor _executor;
    protected Handler _handler;
    protected boolean _isCanceled;
    /**
     * Shared by every task that is never given another executor, so these tasks run one after
     * another on it.
     */
    protected static IExecutor _defaultExecutor = new SingleThreadExecutor();

    public T getData() {
        return _data;
    }

    public Task(T data) {
        _data = data;
        _executor = _defaultExecutor;
        _handler = SafeHandler.getInstance().createHandler();
        _isCanceled = false;
        setStatus(TaskStatus.PENDING);
    }

    /**
     * If the task is not running, onCancelled runs now on the calling thread. If it is running,
     * the flag is checked again once doInBackground returns. The flag is never reset, so any later
     * run also skips the work.
     */
    public synchronized void cancel() {
        _isCanceled = true;
        if (getStatus() != TaskStatus.RUNNING) {
            onCancelled();
            setStatus(TaskStatus.PENDING);
        }
    }

    public synchronized boolean isCancelled() {
        return _isCanceled;
    }

    public synchronized TaskStatus getStatus() {
        return _status;
    }

    private synchronized void setStatus(TaskStatus status) {
        _status = status;
    }

    public void onCancelled() {
    }

    public abstract R doInBackground();

    public abstract void postExecute(final R result);

    @Override
    public void run() {
        setStatus(TaskStatus.RUNNING);
        // A task cancelled before it starts skips doInBackground, and its result is null.
        final R result = isCancelled() ? null : doInBackground();

        // From a worker thread the result goes through the handler. On the main thread it is
        // delivered at once.
        if (!(Looper.myLooper() == Looper.getMainLooper())) {
            // Cancellation is checked again here, because cancel may be called while
            // doInBackground runs.
            _handler.post(new Runnable() {

                @Override
                public void run() {
                    // If the task has been cancelled while inBackground as
                    // execution, we don't do the onPostExecute
                    if (!isCancelled()) {
                        setStatus(TaskStatus.FINISHED);
                        postExecute(result);
                    } else {
                        setStatus(TaskStatus.PENDING);
                        onCancelled();
                    }
                }
            });
        } else {
            if (!isCancelled()) {
                setStatus(TaskStatus.FINISHED);
                postExecute(result);
            } else {
                setStatus(TaskStatus.PENDING);
                onCancelled();
            }
        }

    }

    public void execute() {
        _executor.post(this);
    }

    public void executeOnExecutor(IExecutor executor) {
        if (_executor != executor)
            _executor = executor;
        _executor.post(this);
    }

    public void executeOnExecutor(IExecutor executor, int delayInMs) {
        if (_executor != executor)
            _executor = executor;
        // The delay runs on the handler. The task is posted to whatever _executor holds when the
        // delay ends.
        _handler.postDelayed(_executeRunnable, delayInMs);
    }

    private final Runnable _executeRunnable = new Runnable() {
        @Override
        public void run() {
            _executor.post(Task.this);
        }
    };

    public void cancelAll() {
        cancel();
        // Clears the whole queue of the executor, which also drops other tasks waiting on it.
        _executor.clear();
    }
}
