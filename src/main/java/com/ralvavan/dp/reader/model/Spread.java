/*
 * Completes a spread once the document is read: its own elements are attached through Page.attach,
 * then each child page with its position in the spread as its index. A missing size, name, page
 * numbers, thumbnail or preview is derived from the child pages.
 */
package com.ralvavan.dp.reader.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages shown side by side. Name, page numbers, previews, thumbnails and size not given for the
 * spread are made from its pages (";"-separated lists, one entry a page).
 */
public class Spread extends Page
{
	private static final long serialVersionUID = 1L;

	protected List<Page> _pages = new ArrayList<Page>();
	protected List<Scene> _scenes = new ArrayList<Scene>();
	protected List<ReadingMotion> _readingMotions = new ArrayList<ReadingMotion>();

	@Override
	public void attach(String documentPath, ReaderSettings settings, int articleIndex, int indexInArticle, int indexInSpread)
	{
		super.attach(documentPath, settings, articleIndex, indexInArticle, indexInSpread);
		float width = 0, height = 0;
		for (int i = 0; i < _pages.size(); i++)
		{
			Page page = _pages.get(i);
			page.attach(documentPath, settings, articleIndex, indexInArticle, i);
			width += page.getSize().width;
			height = Math.max(height, page.getSize().height);
		}
		// Replaced only when a side is zero or less; e.g. pages 600x800 and 600x820 give 1200x820,
		// with widths added and the tallest height kept.
		if (_size.width <= 0 || _size.height <= 0)
			_size = new Constants.Size(width, height);
		if (_name == null)
			_name = join("name");
		if (_pageIndex == null)
			_pageIndex = join("pageIndex");
		if (_thumbnail == null)
			_thumbnail = join("thumbnail");
		if (_preview == null)
			_preview = join("preview");
	}

	private String join(String what)
	{
		List<String> values = new ArrayList<String>();
		for (Page page : _pages)
		{
			// Any other key reads the thumbnail; raw relative paths are joined here, and
			// toAbsolutePaths later resolves each entry.
			String value = "name".equals(what) ? page._name : "pageIndex".equals(what) ? page._pageIndex
					: "preview".equals(what) ? page._preview : page._thumbnail;
			// One page without the value leaves the spread's value null, as does a spread with no
			// pages.
			if (value == null)
				return null;
			values.add(value);
		}
		return values.isEmpty() ? null : TextUtils.join(";", values);
	}

	public List<Page> getPages()
	{
		return _pages;
	}

	public List<Scene> getScenes()
	{
		return _scenes;
	}

	public List<ReadingMotion> getReadingMotions()
	{
		return _readingMotions;
	}
}
