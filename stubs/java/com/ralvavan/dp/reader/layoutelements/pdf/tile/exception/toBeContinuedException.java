/*
 * Stand-in for an exception class of the native PDF SDK binding (the SDK cannot be had).
 * See EMBJavaSupport, the stand-in renderer that declares it.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class toBeContinuedException extends Exception {

	private static final long serialVersionUID = 1L;
}
