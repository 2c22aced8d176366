/*
 * Singleton for reader-level properties, read from the "AFReader" entry of the Persistor
 * singleton. The first getInstance call with a view creates it. The no-argument getInstance
 * returns null until then and again after releaseInstance.
 */
package com.ralvavan.dp.reader.persistance;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;

/**
 * Reader level state of the opened document, kept in the document's {@link Persistor}.
 */
public class ReaderPersistance {

    private static final String ENTRY = "AFReader";

    private static ReaderPersistance _instance;

    private final Persistor _persistor;

    private ReaderPersistance(ReaderView readerView) {
        _persistor = Persistor.getInstance(readerView.getContext());
    }

    public static synchronized ReaderPersistance getInstance(ReaderView readerView, AVEDocument document) {
        if (_instance == null) {
            _instance = new ReaderPersistance(readerView);
        }
        return _instance;
    }

    public static synchronized ReaderPersistance getInstance() {
        return _instance;
    }

    public static synchronized void releaseInstance() {
        // Only the reference is dropped. Writing the entries to disk is left to
        // Persistor.releaseInstance.
        _instance = null;
    }

    public boolean isQuickActionButtonActivated() {
        // Defaults to true when nothing is stored. Any stored string other than "true", in any
        // case, reads as false.
        return _persistor.getEntry(ENTRY, "quickActionButtonActivated", Boolean.TRUE);
    }
}
