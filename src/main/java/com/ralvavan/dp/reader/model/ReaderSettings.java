/*
 * Holds one document's reading settings: page caption summary, page display, maximum zoom (default
 * 2), and the guided navigation, detector and skip-preview flags. Setting the page display or the
 * maximum zoom goes through a lazily created PropertyChangeSupport so that listeners hear of the
 * change. Two getters read launch options from the ReaderExtraOptions singleton instead of this
 * object.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.ReaderExtraOptions;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * The document's reading settings. Changes to the page display and to the maximum zoom are reported
 * to the property change listeners (the reader saves them).
 */
public class ReaderSettings implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_PAGE_DISPLAY = "pageDisplay";
	public static final String PROPERTY_ZOOM_MAX = "zoomMax";

	private Constants.PageCaptionSummary _pageCaptionSummary = Constants.PageCaptionSummary.PageName;
	private Constants.PageDisplay _pageDisplay = Constants.PageDisplay.PageDisplayDefault;
	private float _zoomMax = 2f;
	private boolean _guidedNavigation;
	private boolean _rmDetector;
	private boolean _skipPreviews;
	private transient WebServerControllerListener _webServerControllerListener;
	/**
	 * Transient, so it is null after deserialization; getChangeSupport creates it again, and
	 * listeners added before serialization are not carried over.
	 */
	private transient PropertyChangeSupport _changeSupport;

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		getChangeSupport().addPropertyChangeListener(listener);
	}

	private PropertyChangeSupport getChangeSupport()
	{
		if (_changeSupport == null)
			_changeSupport = new PropertyChangeSupport(this);
		return _changeSupport;
	}

	public Constants.PageCaptionSummary getPageCaptionSummary()
	{
		return _pageCaptionSummary;
	}

	public Constants.PageDisplay getPageDisplay()
	{
		return _pageDisplay;
	}

	public void setPageDisplay(Constants.PageDisplay pageDisplay)
	{
		Constants.PageDisplay old = _pageDisplay;
		_pageDisplay = pageDisplay;
		// PropertyChangeSupport sends no event when old and new values are equal and non-null, so
		// setting the current display again notifies nobody.
		getChangeSupport().firePropertyChange(PROPERTY_PAGE_DISPLAY, old, pageDisplay);
	}

	public float getZoomMax()
	{
		return _zoomMax;
	}

	public void setZoomMax(float zoomMax)
	{
		float old = _zoomMax;
		_zoomMax = zoomMax;
		// The floats are boxed; e.g. setting 2f while the maximum is already 2f fires nothing.
		getChangeSupport().firePropertyChange(PROPERTY_ZOOM_MAX, old, zoomMax);
	}

	public boolean isGuidedNavigationActivated()
	{
		return _guidedNavigation;
	}

	public boolean isRMDetectorActivated()
	{
		return _rmDetector;
	}

	public boolean isSkipPreviews()
	{
		return _skipPreviews;
	}

	/**
	 * A launch option of the reader.
	 */
	public boolean isSubLayoutScrollBarsAlwaysVisible()
	{
		// Read from the shared options at each call, not from this object, so every settings
		// instance answers the same.
		return ReaderExtraOptions.getInstance().isSublayoutScrollBarsAlwaysVisible();
	}

	/**
	 * A launch option of the reader.
	 */
	public QuizzConnectionData getQuizzConnectionData()
	{
		return ReaderExtraOptions.getInstance().getQuizzConnectionData();
	}

	public WebServerControllerListener getWebServerControllerListener()
	{
		return _webServerControllerListener;
	}

	public void setWebServerControllerListener(WebServerControllerListener listener)
	{
		_webServerControllerListener = listener;
	}
}
