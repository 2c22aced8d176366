package com.ralvavan.dp.reader.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A section of the document, laid out once per orientation.
 */
public class Article implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _title;
	private List<Layout> _layouts = new ArrayList<Layout>();
	private transient AVEDocument _document;

	void attach(AVEDocument document)
	{
		_document = document;
	}

	public String getTitle()
	{
		return _title;
	}

	public List<Layout> getLayouts()
	{
		return _layouts;
	}

	/**
	 * @return the layout with the description's code, else the first one.
	 */
	public Layout getLayout(LayoutDescription description)
	{
		if (description != null)
		{
			for (Layout layout : _layouts)
			{
				if (layout.getLayoutDescription().getCode().equals(description.getCode()))
					return layout;
			}
		}
		return _layouts.isEmpty() ? null : _layouts.get(0);
	}

	/**
	 * @return the screen (page or spread) of the layout that suits the device now.
	 */
	public Page getPage(Context context, int indexInArticle)
	{
		List<Page> pages = getLayout(_document.getBestLayout(context)).getPages();
		return indexInArticle >= 0 && indexInArticle < pages.size() ? pages.get(indexInArticle) : null;
	}

	/**
	 * @return the number of printed pages (a spread counts its pages) in the current layout.
	 */
	public int getNbrTotalPages()
	{
		int count = 0;
		for (Page page : getLayout(_document.getCurrentLayout()).getPages())
			count += page instanceof Spread ? Math.max(1, ((Spread) page).getPages().size()) : 1;
		return count;
	}

	/**
	 * @return the number of screens (pages or spreads) in the current layout.
	 */
	public int getNbrTotalScreen()
	{
		return getLayout(_document.getCurrentLayout()).getPages().size();
	}
}
