package com.ralvavan.dp.reader;

import com.ralvavan.dp.reader.model.ReadingMotion;

/**
 * Dispatched when guided reading moves to a new reading motion.
 */
public interface OnStartGuidedReadingListener {

    void OnStartGuidedReading(ReadingMotion readingMotion);
}
