package com.ralvavan.dp.reader.readingmotion;

/**
 * Told when a tap on a page falls (or not) on a reading motion.
 */
public interface OnReadingMotionDetectorListener {

    void onReadingMotionDetected(Object sender, ReadingMotionDetectEvent rmDetectEvent);

    void onReadingMotionNotDetected(Object sender);
}
