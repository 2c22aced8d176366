package com.ralvavan.dp.reader.model;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One screen of an article: a page, or (subclass {@link Spread}) pages shown side by side. Names,
 * page numbers and thumbnails of a spread are ";"-separated lists, one entry a page.
 */
public class Page implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _id;
	protected String _name;
	protected String _pageIndex;
	protected Constants.Size _size = new Constants.Size();
	protected String _preview;
	protected String _thumbnail;
	protected List<LayoutElementDescription> _backgroundElements = new ArrayList<LayoutElementDescription>();
	protected List<LayoutElementDescription> _layoutElements = new ArrayList<LayoutElementDescription>();

	protected String _documentPath;
	protected ReaderSettings _readerSettings;
	protected int _articleIndex;
	protected int _indexInArticle;
	protected int _indexInSpread;

	/**
	 * Attaches the page to its place in the document (called once the document is read).
	 */
	public void attach(String documentPath, ReaderSettings settings, int articleIndex, int indexInArticle, int indexInSpread)
	{
		_documentPath = documentPath;
		_readerSettings = settings;
		_articleIndex = articleIndex;
		_indexInArticle = indexInArticle;
		_indexInSpread = indexInSpread;
		for (LayoutElementDescription le : _backgroundElements)
			attachElement(le);
		for (LayoutElementDescription le : _layoutElements)
			attachElement(le);
	}

	/**
	 * Hands the settings to an element, to the pages of a sub-layout and to the elements of the
	 * popups its actions show.
	 */
	private void attachElement(LayoutElementDescription le)
	{
		le.setReaderSettings(_readerSettings);
		if (le instanceof LESubLayoutDescription)
		{
			List<LESubLayoutPageDescription> pages = ((LESubLayoutDescription) le).getPages();
			for (int i = 0; i < pages.size(); i++)
				pages.get(i).attach(_documentPath, _readerSettings, _articleIndex, _indexInArticle, i);
		}
		for (AveActionDescription action : le.getActions())
		{
			if (action instanceof AveActionShowPopup)
			{
				for (LayoutElementDescription popupElement : ((AveActionShowPopup) action).getLayoutElements())
					attachElement(popupElement);
			}
		}
	}

	/**
	 * @return the page id, unique in the document.
	 */
	public String getIndex()
	{
		return _id;
	}

	public String getName()
	{
		return _name;
	}

	/**
	 * @return the 0-based page number(s) in the printed issue.
	 */
	public String getPageIndex()
	{
		return _pageIndex;
	}

	public int getArticleIndex()
	{
		return _articleIndex;
	}

	public int getIndexInArticle()
	{
		return _indexInArticle;
	}

	public Constants.Size getSize()
	{
		return _size;
	}

	public PagePositionLocation getLocation()
	{
		return new PagePositionLocation(_articleIndex, _indexInArticle, _indexInSpread);
	}

	public ReaderSettings getReaderSettings()
	{
		return _readerSettings;
	}

	public String getPreviewFilePath()
	{
		return toAbsolutePaths(_preview);
	}

	public String getThumbnailFilePath()
	{
		return toAbsolutePaths(_thumbnail);
	}

	public List<LayoutElementDescription> getLayoutElements()
	{
		return _layoutElements;
	}

	public List<LayoutElementDescription> getBackgroundElements()
	{
		return _backgroundElements;
	}

	/**
	 * Each ";"-separated relative path, resolved against the document folder.
	 */
	protected String toAbsolutePaths(String relativePaths)
	{
		if (TextUtils.isEmpty(relativePaths))
			return relativePaths;
		StringBuilder sb = new StringBuilder();
		for (String path : relativePaths.split(";"))
		{
			if (sb.length() > 0)
				sb.append(';');
			sb.append(_documentPath).append(File.separator).append(path);
		}
		return sb.toString();
	}
}
