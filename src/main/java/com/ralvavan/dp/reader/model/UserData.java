package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * Data the host hands to the reader with its launch options (kept, not read by the reader).
 */
public class UserData implements Serializable
{
	private static final long serialVersionUID = 1L;
}
