/*
 * Exposes the engine's debug flag as the reader's debug-bar switch.
 */
package com.ralvavan.dp.reader;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;

public class ReaderConstants
{
	public final static boolean DEBUG_BAR = ReaderEngineConstants.DEBUG_MODE;
}
