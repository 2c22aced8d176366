package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.ralvavan.dp.reader.ReaderExtraOptions;
import com.ralvavan.dp.reader.model.annotations.AnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.SideToolbarDescription;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A document read from its folder (see parser.AVEDocumentController): articles laid out per
 * orientation, anchors, scenes, table of contents, menu and browse bars, reading settings.
 */
public class AVEDocument
{
	public enum NavigationModeType
	{
		NONE, SWIPE
	}

	// read from the document file
	private String _title;
	private Constants.AVEDocumentType _type = Constants.AVEDocumentType.AVEDocumentTypeMag;
	private boolean _rightToLeft;
	private boolean _swipe = true;
	private NavigationModeType _articleNavigation = NavigationModeType.SWIPE;
	private int _pagingMode;
	private boolean _fadeTransition;
	private boolean _search = true;
	private ReaderSettings _readerSettings = new ReaderSettings();
	private MenuBarDescription _menuBar = new MenuBarDescription();
	private SideToolbarDescription _sideToolbar;
	private TocContent _toc = new TocContent();
	private SectionList _sectionList;
	private List<Article> _articles = new ArrayList<Article>();
	private List<Anchor> _anchors = new ArrayList<Anchor>();
	private List<FileSource> _gallery = new ArrayList<FileSource>();

	// set when the document is attached to its folder
	private String _documentPath;
	private Context _context;
	private LayoutDescription _currentLayout;
	private AnnotationsManager _annotationsManager;
	private final Map<String, Anchor> _anchorsByName = new HashMap<String, Anchor>();

	/**
	 * Attaches the document read from the folder: numbers the articles and their pages and hands
	 * them the folder and the settings.
	 */
	public void attach(Context context, String documentPath)
	{
		_context = context.getApplicationContext();
		_documentPath = documentPath;
		for (int a = 0; a < _articles.size(); a++)
		{
			Article article = _articles.get(a);
			article.attach(this);
			for (Layout layout : article.getLayouts())
			{
				List<Page> pages = layout.getPages();
				for (int p = 0; p < pages.size(); p++)
					pages.get(p).attach(documentPath, _readerSettings, a, p, 0);
			}
		}
		for (Anchor anchor : _anchors)
			_anchorsByName.put(anchor.getName(), anchor);
		if (_sideToolbar != null)
		{
			for (LayoutElementDescription le : _sideToolbar._layoutElements)
				le.setReaderSettings(_readerSettings);
		}
	}

	public String getDocumentPath()
	{
		return _documentPath;
	}

	public String getDocTitle()
	{
		return _title;
	}

	public Constants.AVEDocumentType getDocumentType()
	{
		return _type;
	}

	public List<Article> getArticles()
	{
		return _articles;
	}

	public Article getArticle(int index)
	{
		return index >= 0 && index < _articles.size() ? _articles.get(index) : null;
	}

	public Page getPage(Context context, int articleIndex, int pageIndex)
	{
		Article article = getArticle(articleIndex);
		return article != null ? article.getPage(context, pageIndex) : null;
	}

	/**
	 * @return the layout for the device's orientation now: the one made for it, else one made for
	 *         both, else the first.
	 */
	public LayoutDescription getBestLayout(Context context)
	{
		int orientation = context.getResources().getConfiguration().orientation;
		LayoutDescription best = null;
		if (!_articles.isEmpty())
		{
			for (Layout layout : _articles.get(0).getLayouts())
			{
				LayoutDescription description = layout.getLayoutDescription();
				if (description.getOrientation() == orientation)
				{
					best = description;
					break;
				}
				if (best == null || (description.getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_BOTH
						&& best.getOrientation() != LayoutDescription.LAYOUT_ORIENTATION_BOTH))
					best = description;
			}
		}
		if (best == null)
			best = new LayoutDescription();
		_currentLayout = best;
		return best;
	}

	/**
	 * @return the layout last chosen by getBestLayout (the first one before).
	 */
	LayoutDescription getCurrentLayout()
	{
		if (_currentLayout == null)
			return _context != null ? getBestLayout(_context) : null;
		return _currentLayout;
	}

	public ReaderSettings getReaderSettings()
	{
		return _readerSettings;
	}

	public MenuBarDescription getMenuBar()
	{
		return _menuBar;
	}

	public SideToolbarDescription getSideToolbarDescription()
	{
		return _sideToolbar;
	}

	public TocContent getTocContent()
	{
		return _toc;
	}

	public SectionList getSectionList()
	{
		return _sectionList;
	}

	/**
	 * @return the issue id: the second "_"-separated part of the folder's name, else the name.
	 */
	public String getIssueId()
	{
		String name = new File(_documentPath).getName();
		String[] parts = name.split("_");
		return parts.length > 1 ? parts[1] : name;
	}

	/**
	 * @return the annotations of this issue for the reader's user (made at the first call).
	 */
	public AnnotationsManager getAnnotationsManager()
	{
		if (_annotationsManager == null)
		{
			_annotationsManager = new AnnotationsManager(_context, ReaderExtraOptions.getInstance().getAnnotationsData(), getIssueId(), "",
					new AnnotationsEntities(new AnnotationDataBridge(_context)), _rightToLeft);
		}
		return _annotationsManager;
	}

	public Anchor getAnchor(String name)
	{
		return _anchorsByName.get(name);
	}

	public Map<String, Anchor> getAnchors()
	{
		return _anchorsByName;
	}

	private List<Spread> getSpreads()
	{
		List<Spread> spreads = new ArrayList<Spread>();
		for (Article article : _articles)
		{
			Layout layout = article.getLayout(getCurrentLayout());
			if (layout != null)
			{
				for (Page page : layout.getPages())
				{
					if (page instanceof Spread)
						spreads.add((Spread) page);
				}
			}
		}
		return spreads;
	}

	/**
	 * @return the spread of each scene, by scene id.
	 */
	public Map<String, Spread> getScenes()
	{
		Map<String, Spread> scenes = new HashMap<String, Spread>();
		for (Spread spread : getSpreads())
		{
			for (Scene scene : spread.getScenes())
				scenes.put(scene.getId(), spread);
		}
		return scenes;
	}

	/**
	 * @return the zone of each scene relative to its spread (0..1), by scene id.
	 */
	public Map<String, Constants.Rect> getSceneRect()
	{
		Map<String, Constants.Rect> rects = new HashMap<String, Constants.Rect>();
		for (Spread spread : getSpreads())
		{
			for (Scene scene : spread.getScenes())
				rects.put(scene.getId(), scene.getRect());
		}
		return rects;
	}

	/**
	 * @return the id of the scene holding the layout element, or null.
	 */
	public String getSceneIdOfLayoutElement(String layoutElementId)
	{
		for (Spread spread : getSpreads())
		{
			for (Scene scene : spread.getScenes())
			{
				if (scene.getLayoutElementIds().contains(layoutElementId))
					return scene.getId();
			}
		}
		return null;
	}

	/**
	 * @return the article (x) and page (y) index of each layout element, by element id.
	 */
	public Map<String, Point> getLayoutElementByPage()
	{
		Map<String, Point> result = new HashMap<String, Point>();
		for (int a = 0; a < _articles.size(); a++)
		{
			Layout layout = _articles.get(a).getLayout(getCurrentLayout());
			if (layout == null)
				continue;
			List<Page> pages = layout.getPages();
			for (int p = 0; p < pages.size(); p++)
			{
				for (LayoutElementDescription le : pages.get(p).getLayoutElements())
				{
					if (le.getID() != null)
						result.put(le.getID(), new Point(a, p));
				}
			}
		}
		return result;
	}

	public boolean isRightToLeftMode()
	{
		return _rightToLeft;
	}

	public boolean isSwipeEnabled()
	{
		return _swipe;
	}

	public NavigationModeType getArticleNavigation()
	{
		return _articleNavigation;
	}

	/**
	 * @return 1 for fit to screen (linear), 0 otherwise.
	 */
	public int getPagingMode()
	{
		return _pagingMode;
	}

	public boolean hasFadeTransitionEnable()
	{
		return _fadeTransition;
	}

	/**
	 * @return true when every page of the current layout has its preview file.
	 */
	public boolean hasAllPreviews(Context context)
	{
		LayoutDescription layoutDescription = getBestLayout(context);
		for (Article article : _articles)
		{
			Layout layout = article.getLayout(layoutDescription);
			if (layout == null)
				continue;
			for (Page page : layout.getPages())
			{
				String preview = page.getPreviewFilePath();
				if (TextUtils.isEmpty(preview))
					return false;
				for (String path : preview.split(";"))
				{
					if (!new File(path).exists())
						return false;
				}
			}
		}
		return true;
	}

	public boolean canSearch()
	{
		return _search;
	}

	public boolean hasSearchIndexDB()
	{
		return getSearchDBPath() != null;
	}

	public boolean hasZaveSearchIndexDB()
	{
		return getSearchDBPath() != null;
	}

	/**
	 * @return the search database shipped in the folder (search.db, else .search.db), or null.
	 */
	public String getSearchDBPath()
	{
		File visible = new File(_documentPath, "search.db");
		if (visible.exists())
			return visible.getPath();
		File hidden = new File(_documentPath, ".search.db");
		return hidden.exists() ? hidden.getPath() : null;
	}

	/**
	 * @return the images of the document's gallery.
	 */
	public List<FileSource> getGallery()
	{
		return _gallery;
	}
}
