package com.ralvavan.dp.reader.engine;

/**
 * Engine wide flags.
 */
public class ReaderEngineConstants {

    /** Verbose logs and debug menu entries. */
    public static final boolean DEBUG_MODE = false;

    /** Set by ReaderView on devices known to be slow. */
    public static boolean LOW_PERF = false;
}
