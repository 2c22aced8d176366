/*
 * An IOException carrying a localized message, looked up as a string resource in the supplied
 * context.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.utils.R;

import java.io.IOException;

public class NoActiveNetworkException extends IOException 
{

	public NoActiveNetworkException(Context context) 
	{
		super(context.getString(R.string.error_no_active_connection));
	}
}
