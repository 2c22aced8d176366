/*
 * Creates the reader's menu-bar buttons for bookmarks and keeps the bookmark toggle's checked
 * state matched to whether the visible page or spread has a bookmark. The constructor registers
 * listeners on the document's annotation manager and on the reader's navigation and animation
 * events; each one recomputes isBookmarked and updates the toggle once it exists. The menu bar
 * calls createView with an action type. The toggle, note and list buttons each act on the current
 * page: the toggle toggles the bookmark, the note button opens NotesActivity with data handed over
 * through ActivityExtraReference, and the list button dispatches a glasspane request.
 */
package com.ralvavan.dp.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;

import java.util.ArrayList;
import java.util.List;

public class BookmarkController implements MenuBar.CreateMenuItemListener
{

	private Activity _uiContext;
	private ReaderView _readerView = null;
	private String _issueId = null;
	private ReaderGlobalListener _globalListener = null;
	private static BookmarkController _instance;
	private List<View> _allButtons = new ArrayList<View>();
	private AnnotationsManager _annotationsManager;
	private ToggleButton _bookmarkButton;

	public BookmarkController(Activity context, ReaderView reader, String issueId)
	{
		this._uiContext = context;
		this._readerView = reader;
		this._issueId = issueId;
		this._globalListener = _readerView.getGlobalListener();
		_annotationsManager = _readerView.getAVEDocument().getAnnotationsManager();
		
		// Annotation loads and bookmark-type updates both re-sync the toggle; updates to other
		// annotation types are ignored.
		_annotationsManager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener()
		{
			
			@Override
			public void onLoaded()
			{
				// These events can arrive before the menu bar has created the toggle, so each
				// listener skips the update until the toggle exists.
				if (_bookmarkButton != null)
				{
					_bookmarkButton.setChecked(isBookmarked());
				}	
			}
			
			@Override
			public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType)
			{
				if (annotation.getType() == AnnotationTypeEnum.BOOKMARK && _bookmarkButton != null)
				{
					_bookmarkButton.setChecked(isBookmarked());
				}																			
			}
		});

		// Moving to another page and finishing a container animation both change what is shown, so
		// the toggle state is read again for the new page.
		_globalListener.addOnGoToPageInArticleListener(new ReaderGlobalListener.OnGoToPageInArticleListener()
		{

			@Override
			public void onGoToPageInArticle(LayoutContainer sender, int articleIndex, int pageIndex)
			{
				if (_bookmarkButton != null)
				{
					_bookmarkButton.setChecked(isBookmarked());
				}
			}
		});

		_readerView.getGlobalListener().addOnLayoutContainerAnimationEnded(new ReaderGlobalListener.OnLayoutContainerAnimationEndedListener()
		{

			@Override
			public void onAnimationEnded(LayoutContainer sender)
			{
				if (_bookmarkButton != null)
				{
					_bookmarkButton.setChecked(isBookmarked());
				}
			}
		});
	}

	/**
	 * In portrait, checks the single current page; in landscape, checks both pages of the spread
	 * (references 0 and 1) and returns true if either one has a bookmark.
	 */
	private boolean isBookmarked()
	{
		boolean res;
		// Portrait
		if (_uiContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			IAnnotation annotation = _annotationsManager.getBookmark(_readerView.getCurrentPageReference());
			if (annotation != null)
			{
				res = true;
			}
			else
			{
				res = false;
			}
		}
		else	// LandScape
		{
			IAnnotation annotation = _annotationsManager.getBookmark(_readerView.getSpreadReference(0));
			if (annotation != null)
			{
				res = true;
			}
			else
			{
				res = false;
			}
			if (!res)
			{
				if (_annotationsManager.getBookmark(_readerView.getSpreadReference(1)) != null)
				{
					res = true;
				}
				else
				{
					res = false;
				}
			}
		}
		return res;
	}

	@Override
	public View createView(int actionType)
	{
		View v = null;
		// Only action types 11, 12 and 13 produce a view; for any other type this returns null.
		if (actionType == 11 || actionType == 12 || actionType == 13)
			v = createBookmarkView(actionType);

		return v;
	}

	private View createBookmarkView(int actionType)
	{
		View v = null;
		if (11 == actionType)
		{
			// Only the toggle is kept in a field, because the listeners need it to update its
			// checked state.
			_bookmarkButton = createBookmarkButton();
			v = _bookmarkButton;
		}
		else if (12 == actionType)
		{
			v = createBookmarkNoteButton();
		}
		else if (13 == actionType)
		{
			v = createShowBookmarksButton();
		}
		_allButtons.add(v);
		return v;
	}

	public ToggleButton createBookmarkButton()
	{
		LayoutInflater inflate = (LayoutInflater)_readerView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ToggleButton bookmarkToggle = (ToggleButton)inflate.inflate(R.layout.afdpreader_bookmark_toggle, null);
		// The initial state comes from the current page, since the listeners only update it on
		// later events.
		bookmarkToggle.setChecked(isBookmarked());
		bookmarkToggle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The click only asks the annotation manager to toggle the bookmark for the
				// current page reference; if the manager reports that change, the listener
				// registered in the constructor re-syncs the checked state.
				_readerView.getAVEDocument().getAnnotationsManager().toggleBookmark(_readerView.getCurrentPageReference(), SpreadHelper.getPageCaptionForDisplay(_readerView.getCurrentLayoutContainer().getPageModel()), AnnotationsUtils.createMetadata(_readerView));
			}
		});
		return bookmarkToggle;
	}

	public View createBookmarkNoteButton()
	{
		LayoutInflater inflate = (LayoutInflater)_readerView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View bookmarkNoteToggle = inflate.inflate(R.layout.afdpreader_bookmarknote_toggle, null);
		bookmarkNoteToggle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// NotesActivity's arguments are stored in ActivityExtraReference under its class,
				// since the intent carries no extras; the annotation passed here is null, whereas
				// editAnnotation passes the one to edit.
				ActivityExtraReference.getInstance().putExtras(NotesActivity.class, _annotationsManager, _readerView.getCurrentPageReference(), 0, null, AnnotationsUtils.createMetadata(_readerView));

				Intent intent = new Intent(_uiContext, NotesActivity.class);
				_uiContext.startActivity(intent);
			}
		});
		return bookmarkNoteToggle;
	}

	public Button createShowBookmarksButton()
	{
		LayoutInflater inflate = (LayoutInflater)_readerView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Button showBookmarks = (Button)inflate.inflate(R.layout.afdpreader_show_bookmarks, null);
		showBookmarks.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Sends a toggle request with feature 6 to the OnGlasspaneChangeRequest listeners
				// through the dispatch manager.
				DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class)
				{

					@Override
					public void dispatch(OnGlasspaneChangeRequest listener)
					{
						listener.requestToggleFeatureWithAnimation(6, null);
					}
				});

			}
		});
		return showBookmarks;
	}

	public static void releaseInstance()
	{
		_instance = null;
	}

	public void editAnnotation(IAnnotation annot)
	{
		// Uses the same hand-off as the note button, but passes the given annotation so that
		// NotesActivity receives it.
		ActivityExtraReference.getInstance().putExtras(NotesActivity.class, _annotationsManager, _readerView.getCurrentPageReference(), 0, annot, AnnotationsUtils.createMetadata(_readerView));
		Intent intent = new Intent(_uiContext, NotesActivity.class);
		_uiContext.startActivity(intent);
		
	}

}
