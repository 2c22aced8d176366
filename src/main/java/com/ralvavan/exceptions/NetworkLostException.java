/*
 * An IOException whose message is read from a string resource through the given context.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.utils.R;

import java.io.IOException;

public class NetworkLostException extends IOException 
{
	public NetworkLostException(Context context) 
	{
		super(context.getString(R.string.error_connection_lost));
	}
}
