/*
 * Holds process-wide options for the layout viewer in a lazily created singleton, filled from the
 * launching Bundle by readExtras and then read through getters. Before readExtras runs, the
 * getters return the field initializers; afterward each option holds the Bundle value or the
 * default given in its get call.
 */
package com.ralvavan.dp.reader;

import android.os.Bundle;

import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.UserData;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzTestConnectionData;

/**
 * Extra options for the layout viewer (launched with extras)
 */
public class ReaderExtraOptions
{
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static ReaderExtraOptions _instance = null;

	private QuizzConnectionData _quizzConnectionData;
	private AnnotationsSettings _annotationsSettings;
	private UserData _userData;
	private IssueData _issueData;

	// GENERIQUE Options

	private boolean _logEnable = false;
	private String _logFileName = null;
	private boolean _sublayoutScrollBarsEnable = false;
	private boolean _sublayoutScrollBarsAlwaysVisible = false;
	private boolean _richTextScrollBarAlwaysVisible = false;
	private boolean _allowsPinchToZoom = true;
	private boolean _displayLoadingErrors = true;
	private boolean _isReflowEnable = true;
	private String _guiXmlPath = null;
	private int _helpDrawable = -1;
	private int _loadingLayout = -1;
	private boolean _displayGlassPan = true;
	private boolean _fitInBestLayout = true;
	private boolean _enablePdfAnnotation = true;

	public static ReaderExtraOptions getInstance()
	{
		if (_instance == null)
		{
			_instance = new ReaderExtraOptions();
		}
		return _instance;
	}

	/**
	 * Every key is read on each call, so a missing key resets its option to the default here
	 * rather than keeping an earlier value; reflow and PDF annotation default to false here even
	 * though their fields start true.
	 */
	public void readExtras(Bundle extra)
	{
		_logEnable = extra.getBoolean("ExtraOptionLogEnable", false);
		_logFileName = extra.getString("ExtraOptionLogFile");
		_sublayoutScrollBarsEnable = extra.getBoolean("ExtraOptionSubLayoutScrollBarEnable", false);
		_sublayoutScrollBarsAlwaysVisible = extra.getBoolean("ExtraOptionSubLayoutScrollBarAlwaysVisible", false);
		_richTextScrollBarAlwaysVisible = extra.getBoolean("ExtraOptionRichTextScrollBarAlwaysVisible", false);
		_allowsPinchToZoom = extra.getBoolean("ExtraOptionUserScalable", true);
		_displayLoadingErrors = extra.getBoolean("ExtraOptionDisplayloadingErrors", true);
		// Goes through the setter, so reflow ends up enabled only when this key is present and
		// true.
		setReflowEnable(extra.getBoolean("ExtraOptionReflowOuestFrance", false));
		_guiXmlPath = extra.getString("ExtraOptionGui");
		// Both fall back to -1 when their keys are absent, the same value the fields start with.
		_helpDrawable = extra.getInt("ExtraOptionHelp", -1);
		_loadingLayout = extra.getInt("ExtraOptionLoading", -1);
		_displayGlassPan = extra.getBoolean("ExtraOptionDisplayGlassPan", true);
		_fitInBestLayout = extra.getBoolean("ExtraOptionFitInBestLayout", true);
		// Serializable extras are cast directly; absent keys leave the fields null, and a value of
		// another type throws ClassCastException.
		_quizzConnectionData = (QuizzConnectionData) extra.getSerializable("ExtraQuizzConnectionModel");
		_annotationsSettings = (AnnotationsSettings) extra.getSerializable("ExtraAnnotationConnectionModel");
		_userData = (UserData) extra.getSerializable("ExtraUserData");
		_issueData = (IssueData) extra.getSerializable("ExtraIssueData");
		_enablePdfAnnotation = extra.getBoolean("PdfAnnotationEnable", false);

		// Only the quiz connection gets a fallback: a QuizzTestConnectionData replaces a missing
		// value, so getQuizzConnectionData is non-null after readExtras.
		if(_quizzConnectionData==null){
			_quizzConnectionData = new QuizzTestConnectionData();
		}
	}

	public boolean isSublayoutScrollBarsEnable()
	{
		return _sublayoutScrollBarsEnable;
	}

	public boolean isSublayoutScrollBarsAlwaysVisible()
	{
		return _sublayoutScrollBarsAlwaysVisible;
	}

	public boolean isAllowedPinchToZoom()
	{
		return _allowsPinchToZoom;
	}

	public boolean displayLoadingErrors()
	{
		return _displayLoadingErrors;
	}

	public boolean isReflowEnable()
	{
		return _isReflowEnable;
	}

	/**
	 * Lets reflow be switched on or off after the extras have been read.
	 */
	public void setReflowEnable(boolean isReflowEnable)
	{
		_isReflowEnable = isReflowEnable;
	}

	public String getGuiXmlPath()
	{
		return _guiXmlPath;
	}

	public int getHelpDrawable()
	{
		return _helpDrawable;
	}

	public boolean displayGlassPan()
	{
		return _displayGlassPan;
	}

	public int getLoadingLayout()
	{
		return _loadingLayout;
	}

	public boolean isFitInBestLayout()
	{
		return _fitInBestLayout;
	}

	public QuizzConnectionData getQuizzConnectionData()
	{
		return _quizzConnectionData;
	}

	public IssueData getIssueData()
	{
		return _issueData;
	}

	public void setIssueData(IssueData issueData)
	{
		this._issueData = issueData;
	}

	public UserData getUserData()
	{
		return _userData;
	}

	/**
	 * Returns the settings read from the ExtraAnnotationConnectionModel key, or null if it was
	 * absent.
	 */
	public AnnotationsSettings getAnnotationsData()
	{
		return _annotationsSettings;
	}

	public boolean isEnablePdfAnnotation()
	{
		return _enablePdfAnnotation;
	}

}
