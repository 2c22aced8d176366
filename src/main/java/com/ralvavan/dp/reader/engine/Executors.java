/*
 * Holds one lazily created multiple-thread executor for the whole process; both methods lock the
 * class, so creation and release never interleave.
 */
package com.ralvavan.dp.reader.engine;

import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.MultipleThreadExecutor;

/**
 * Executors shared by the reader, released with it.
 */
public class Executors {

    private static IExecutor _multipleExecutor;

    public static synchronized IExecutor getMultipleExecutor() {
        if (_multipleExecutor == null) {
            _multipleExecutor = new MultipleThreadExecutor();
        }
        return _multipleExecutor;
    }

    public static synchronized void release() {
        if (_multipleExecutor != null) {
            _multipleExecutor.terminate();
            // Clearing the field after terminate makes the next getMultipleExecutor call build a
            // fresh executor instead of returning the terminated one.
            _multipleExecutor = null;
        }
    }
}
