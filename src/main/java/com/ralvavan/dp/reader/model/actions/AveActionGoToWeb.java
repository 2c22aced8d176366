package com.ralvavan.dp.reader.model.actions;

/**
 * Open a web address, in the reader or (extern mode) in the browser.
 */
public class AveActionGoToWeb extends AveActionDescription
{
	private static final long serialVersionUID = 1L;

	private String _url;
	private boolean _externMode;

	public String getUrl()
	{
		return _url;
	}

	public boolean isExternMode()
	{
		return _externMode;
	}
}
