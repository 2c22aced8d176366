/*
 * An IOException whose message is a string resource loaded through the context passed to its
 * constructor.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.utils.R;

import java.io.IOException;

public class UnzipIOException extends IOException {

	/**
	 * Constructor.
	 * 
	 * @param context current context.
	 */
	public UnzipIOException(Context context) {
		super(context.getString(R.string.unzip_ioerror));
	}
}
