package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Gives handlers bound to the main thread, and runs code there while the calling thread waits.
 */
public class SafeHandler {

    private static SafeHandler _instance;

    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized SafeHandler getInstance() {
        if (_instance == null)
            _instance = new SafeHandler();
        return _instance;
    }

    /**
     * A new handler on the main looper, whatever thread asks for it.
     */
    public Handler createHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Runs the runnable on the main thread and returns once it has run. On the main thread it runs
     * at once, since waiting there would never end.
     */
    public void postAndWait(final Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        final Object lock = new Object();
        final boolean[] done = {false};
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    synchronized (lock) {
                        done[0] = true;
                        lock.notifyAll();
                    }
                }
            }
        });
        synchronized (lock) {
            while (!done[0]) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
