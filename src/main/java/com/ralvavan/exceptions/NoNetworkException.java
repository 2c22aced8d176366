/*
 * An IOException whose message comes from a string resource resolved through the passed context.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.utils.R;

import java.io.IOException;

public class NoNetworkException extends IOException 
{
	
	public NoNetworkException(Context context)
	{
		super(context.getString(R.string.error_no_connection));
	}
	
}
