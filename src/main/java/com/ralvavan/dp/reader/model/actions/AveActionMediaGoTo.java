package com.ralvavan.dp.reader.model.actions;

/**
 * Move a media element to a position (ms), playing or paused.
 */
public class AveActionMediaGoTo extends AveActionDescription
{
	private static final long serialVersionUID = 1L;

	public void setTargetPosition(int targetPosition)
	{
	}

	public void setPlaying(boolean playing)
	{
	}

	public void setAllowedFullScreen(boolean allowedFullScreen)
	{
	}
}
