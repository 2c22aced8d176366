package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.SideToolbarBar;
import com.ralvavan.dp.reader.model.AVEDocument;

/**
 * SideToolBar displays the tools described by the document's SideToolbarDescription
 *
 *
 */
public class SideToolbarBarOld extends SideToolbarBar.SideToolbarView
{

	/**
	 * Construct a new SideToolBarBar instance
	 * 
	 * @param context
	 * @param doc
	 * @param readerView
	 */
	public SideToolbarBarOld(Context context, AVEDocument doc, ReaderView readerView) {
		// The tools come from the document's side toolbar description. Their actions go through
		// the reader view's action controller.
		super(context, doc.getSideToolbarDescription(), readerView.getAveActionController());
	}
}
