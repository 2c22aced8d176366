package com.ralvavan.dp.reader.engine;

/**
 * Dispatched before a layout element goes fullscreen.
 */
public interface OnLEFullscreenListener {

    void onLEStartFullscreen();
}
