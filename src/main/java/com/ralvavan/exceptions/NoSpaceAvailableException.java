/*
 * An IOException with a string-resource message; a null context throws NullPointerException while
 * that message is read.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.utils.R;

import java.io.IOException;

public class NoSpaceAvailableException extends IOException 
{
	
	public NoSpaceAvailableException(Context context)
	{
		super(context.getString(R.string.error_not_enough_space_sdard));
	}
	
}
