package com.ralvavan.dp.reader.services.search;

import android.app.Service;
import android.content.Context;
import android.util.Log;

/**
 * Uncaught exception handler of the indexing workers: logs the failure and stops the service
 * instead of crashing the application.
 */
class NoCrashBoxException implements Thread.UncaughtExceptionHandler {

    private final Context _context;

    NoCrashBoxException(Context context) {
        _context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("NoCrashBoxException", "Indexing failed in " + thread.getName(), ex);
        if (_context instanceof Service) {
            ((Service) _context).stopSelf();
        }
    }
}
