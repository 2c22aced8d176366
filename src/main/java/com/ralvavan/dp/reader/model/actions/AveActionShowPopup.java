package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Show a popup holding layout elements. Popup type 0 allows one popup at a time.
 */
public class AveActionShowPopup extends AveActionDescription
{
	private static final long serialVersionUID = 1L;

	private int _popupType;
	private List<LayoutElementDescription> _layoutElements = new ArrayList<LayoutElementDescription>();

	public int getPopupType()
	{
		return _popupType;
	}

	public List<LayoutElementDescription> getLayoutElements()
	{
		return _layoutElements;
	}
}
