package com.ralvavan.dp.reader.engine;

/**
 * Dispatched when the user asks to leave the reader.
 */
public interface OnReaderQuitRequest {

    void onQuitCurrentReaderRequest();
}
