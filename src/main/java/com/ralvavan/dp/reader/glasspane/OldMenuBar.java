/*
 * Builds the reader's top menu bar and its bookmark feature: a bookmark button hosted in the bar,
 * and an arrow popup with a toggle row above a list of the document's bookmarks. initView creates
 * everything once, in a set order: the MenuBarImplementation from buildImpl, then the shared
 * BookmarkAdapter, then the popup and button, which all call back through that implementation.
 * Changes reported by the annotations manager make the adapter reload its bookmarks on a
 * background thread, then post a refresh of the list, popup and button to the menu bar's thread.
 * onNewDocumentPosition records the current article and page, which the popup uses to scroll to
 * the matching bookmark row.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.OnReaderQuitRequest;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchEvent2;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;
import com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class OldMenuBar extends Glasspane.GlasspaneBar implements com.ralvavan.dp.reader.gui.menubar.MenuBar.CreateMenuItemListener,
		com.ralvavan.dp.reader.gui.menubar.MenuBar.MenuBarListener {

	/**
	 * Operations the button, popup and list rows call; buildImpl supplies the implementation used
	 * here, closing over the document, reader view and annotations manager.
	 */
	public interface MenuBarImplementation {
		public void toggleBookmarkForCurrentPage();

		public boolean isCurrentPageBookmarked();

		public BookmarkAdapter getDocumentBookmarks();

		public void gotoPage(int article, int page);

		public int getNumPagesInArticle(int article);

		public boolean isSinglePagebyArticle();

		public void quitReader();

		public void startClippingTool();

		public void toggleTOC();

		public void showTOC(boolean visible, boolean withAnimation);
	}

	/**
	 * Image button whose bitmap is loaded asynchronously by a BitmapWrapper, which reports back to
	 * onValidBitmap with the decoded image.
	 */
	protected class MenuButton extends ImageView implements BitmapWrapper.BitmapWrapperListener {

		protected BitmapWrapper _bitmapWrapper;

		public MenuButton(Context ctx, int drawable) {
			super(ctx);
			_bitmapWrapper = new BitmapWrapper(ctx, drawable, this);
			_bitmapWrapper.load();

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			setLayoutParams(layoutParams);

		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Down applies a translucent grey filter as pressed feedback, and up or cancel clears
			// it; the event is still passed to super so click listeners keep working.
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				setColorFilter(0x99999999);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setColorFilter(null);
				break;
			}
			return super.onTouchEvent(event);
		}

		@Override
		public void onValidBitmap(BitmapWrapper wrapper, Bitmap result) {
			setImageBitmap(result);
		}

		/**
		 * A failed load leaves whatever image was shown before.
		 */
		@Override
		public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
		}

	}

	/**
	 * Menu bar button that opens or closes the bookmarks popup; createView hands it to the menu
	 * bar for action type 11.
	 */
	protected class BookmarkButton extends MenuButton {

		public BookmarkButton(Context ctx) {
			super(ctx, R.drawable.afdpreader_bookmark);

			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Anchors on the _bookmarkButton field, which initView sets to this same
					// button.
					if (!_bookmarkPopup.isShowing())
						_bookmarkPopup.show(_bookmarkButton);
					else
						_bookmarkPopup.dismiss();
				}
			});
		}

		/**
		 * Swaps the resource in the existing wrapper and reloads; the new image arrives later
		 * through onValidBitmap.
		 */
		protected void updateDrawable(boolean status) {
			_bitmapWrapper.reuse(status ? R.drawable.afdpreader_bookmark_on : R.drawable.afdpreader_bookmark);
			_bitmapWrapper.load();
		}

		public void update() {
			updateDrawable(_implementation.isCurrentPageBookmarked());
		}
	}

	/**
	 * One row of the bookmarks list: a 64dp square thumbnail beside a text label, in the order set
	 * by reading direction.
	 */
	class BookmarkView extends LinearLayout {
		protected TextView _positionView;
		protected AsyncImageView _thumbView;

		public BookmarkView(Context ctx) {
			super(ctx);

			final int _bookmarkItemsHeight = Pixels.convertDipsToPixels(64);

			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MeasureSpec.makeMeasureSpec(_bookmarkItemsHeight, MeasureSpec.EXACTLY)));

			setGravity(Gravity.CENTER_VERTICAL);

			_positionView = new TextView(ctx);
			_positionView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
			// Puts the 8px gap on the side facing the thumbnail: left in left-to-right mode, right
			// in right-to-left mode.
			_positionView.setPadding(_RTL ? 0 : 8, 0, !_RTL ? 0 : 8, 0);
			_positionView.setTextColor(-1);
			_positionView.setGravity(_RTL ? Gravity.RIGHT : Gravity.LEFT);

			_thumbView = new AsyncImageView(ctx, R.drawable.afdpreader_default_cover);
			_thumbView.setLayoutParams(new LinearLayout.LayoutParams(MeasureSpec.makeMeasureSpec(_bookmarkItemsHeight, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(_bookmarkItemsHeight,
					MeasureSpec.EXACTLY)));
			_thumbView.setMinimumWidth(_bookmarkItemsHeight);
			_thumbView.setMinimumHeight(_bookmarkItemsHeight);

			// In right-to-left mode the text is added first, so the thumbnail ends up on the
			// right.
			addView(_RTL ? _positionView : _thumbView);
			addView(_RTL ? _thumbView : _positionView);
		}

		/**
		 * Fills the row for one bookmark; the text shows article and page 1-based, so article 0,
		 * page 2 reads as 1 and 3.
		 */
		public void reuse(String thumbPath, int article, int page) {
			_thumbView.setImageFile(new File(thumbPath));
			// The plural quantity is the article's screen count, plus one unless every article is
			// single-page; e.g. 4 screens in a multi-page document gives 5.
			int qty = _implementation.getNumPagesInArticle(article) + (_implementation.isSinglePagebyArticle() ? 0 : 1);
			_positionView.setText(getContext().getResources().getQuantityString(R.plurals.afdpreader_article, qty, (article + 1), (page + 1)));
		}
	}

	/**
	 * Adapter over a snapshot of the manager's bookmarks; every method casts a bookmark's location
	 * to PagePositionLocation and reads section as article and spread as page.
	 */
	public class BookmarkAdapter extends BaseAdapter {

		List<IAnnotation> _bookmarks = new ArrayList<IAnnotation>();
		Context _context;
		AnnotationsManager _manager;
		String _issueID;
		AVEDocument _doc;

		public BookmarkAdapter(Context ctx, AnnotationsManager manager, String issueId, AVEDocument doc) {
			_context = ctx;
			_manager = manager;
			_issueID = issueId;
			_doc = doc;
		}

		/**
		 * Uses the preview image when the page has no thumbnail path (null or empty).
		 */
		public String getPageThumbPath(int article, int page) {
			Page pageModel = _doc.getPage(_context, article, page);
			String thumb = pageModel.getThumbnailFilePath();
			if (TextUtils.isEmpty(thumb))
				thumb = pageModel.getPreviewFilePath();
			return thumb;
		}

		/**
		 * The bookmarks are read on a background thread. The list, the adapter notification, the popup and the
		 * button are then refreshed through _menuBar.post on the view's thread. If the manager is
		 * null or not yet initialized, nothing happens; onLoaded calls this again once loading
		 * finishes.
		 */
		private void update() {

			if (_manager != null && _manager.isInitialized()) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The copy is made on the background thread so _bookmarks itself is only
						// changed inside the posted runnable on the view's thread.
						final List<IAnnotation> fresh = new ArrayList<IAnnotation>(_manager.getBookmarks());
						_menuBar.post(new Runnable() {

							@Override
							public void run() {
								_bookmarks.clear();
								_bookmarks.addAll(fresh);
								BookmarkAdapter.this.notifyDataSetChanged();
								// Refreshing the popup also resizes it to the new row count
								// through fixPopup.
								_bookmarkPopup.update();
								_bookmarkButton.update();
							}
						});
					}
				}).start();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = new BookmarkView(_context);
			IAnnotation bookmark = _bookmarks.get(position);
			// The internal location gives the section and spread used both for the thumbnail and
			// for the row text.
			PagePositionLocation loc = ((PagePositionLocation) bookmark.getLocation()).getInternalLocation();
			int article = loc.getNumSection();
			int page = loc.getNumSpread();
			String thumb = getPageThumbPath(article, page);
			((BookmarkView) convertView).reuse(thumb, article, page);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public long getItemId(int position) {
			IAnnotation bookmark = _bookmarks.get(position);
			PagePositionLocation loc = ((PagePositionLocation) bookmark.getLocation()).getInternalLocation();
			// For example, section 2 and spread 5 give 2005; ids stay distinct only while spread
			// numbers stay below 1000.
			return loc.getNumSection() * 1000 + loc.getNumSpread(); // quick
																	// unique
																	// identifier
																	// for bookmarks
		}

		@Override
		public Object getItem(int position) {
			return _bookmarks.get(position);
		}

		@Override
		public int getCount() {
			return _bookmarks.size();
		}

		/**
		 * Positions come from the swipe callback in reverse sorted order, so removing by index
		 * from the highest first keeps the lower indices valid; e.g. {4, 1} removes row 4, then
		 * row 1 is still the intended item.
		 */
		public void remove(int[] positions) {
			for (int i : positions) {
				IAnnotation bk = _bookmarks.get(i);
				if (bk != null) {
					// Each bookmark is deleted from the manager as well as from this local list.
					_manager.delete(bk);
					_bookmarks.remove(i);
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Linear scan for the first bookmark at this article and page; returns -1 when none
		 * matches.
		 */
		public int getAdapterPositionForDocumentPosition(int article, int page) {
			int result = -1;

			for (int i = 0; i < _bookmarks.size(); i++) {
				IAnnotation bookmark = _bookmarks.get(i);
				PagePositionLocation loc = ((PagePositionLocation) bookmark.getLocation()).getInternalLocation();
				int bookArticle = loc.getNumSection();
				int bookPage = loc.getNumSpread();

				if (bookArticle == article && bookPage == page) {
					result = i;
					break;
				}
			}

			return result;
		}
	}

	/**
	 * The single-page flag is computed once in initView and cached here, so it is not recomputed
	 * per row.
	 */
	private MenuBarImplementation buildImpl(final Context context, final String issueID, final AVEDocument doc, final ReaderView readerView, final AnnotationsManager bookmarkManager,
			final boolean isSinglePageArticles) {
		return new MenuBarImplementation() {

			boolean _cacheSinglePagebyArticle;

			{
				_cacheSinglePagebyArticle = isSinglePageArticles;
			}

			@Override
			public void toggleBookmarkForCurrentPage() {
				// The page model supplies the name stored with the bookmark; the reader view
				// supplies the reference and the metadata.
				Article articleModel = doc.getArticle(readerView.getCurrentArticleIndex());
				Page pageModel = articleModel.getPage(OldMenuBar.this.getGlasspane().getContext(), readerView.getCurrentPageIndex());
				bookmarkManager.toggleBookmark(readerView.getCurrentPageReference(), pageModel.getName(), AnnotationsUtils.createMetadata(readerView));
			}

			@Override
			public boolean isCurrentPageBookmarked() {
				IAnnotation bookmark = bookmarkManager.getBookmark(readerView.getSpreadReference(0));
				return bookmark != null;
			}

			@Override
			public BookmarkAdapter getDocumentBookmarks() {
				return _bookmarkAdapter;
			}

			@Override
			public void gotoPage(int article, int page) {
				readerView.goToPageInArticle(article, page);
				// Hides the glasspane after navigating so the target page is visible.
				OldMenuBar.this.getGlasspane().setVisibilityWithAnimation(false);
			}

			@Override
			public int getNumPagesInArticle(int article) {
				return doc.getArticle(article).getNbrTotalScreen();
			}

			@Override
			public boolean isSinglePagebyArticle() {
				return _cacheSinglePagebyArticle;
			}

			@Override
			public void startClippingTool() {
				// The glasspane is hidden before the clipping activity starts.
				OldMenuBar.this.getGlasspane().setVisibilityWithAnimation(false);
				ClippingToolActivity.start(context, readerView, null);
			}

			@Override
			public void quitReader() {
				// Quitting is broadcast to every registered OnReaderQuitRequest listener instead
				// of being handled here.
				DispatchListenersManager.getInstance().perform(new DispatchEvent<OnReaderQuitRequest>(OnReaderQuitRequest.class) {

					@Override
					public void dispatch(OnReaderQuitRequest listener) {
						listener.onQuitCurrentReaderRequest();
					}
				});
			}

			@Override
			public void showTOC(final boolean visible, final boolean withAnimation) {
				// visible and withAnimation are passed as the event's two extra arguments and come
				// back as show and animated.
				DispatchListenersManager.getInstance().perform(new DispatchEvent2<OnGlasspaneChangeRequest, Boolean, Boolean>(OnGlasspaneChangeRequest.class) {

					@Override
					public void dispatch(OnGlasspaneChangeRequest listener, Boolean show, Boolean animated) {
						// 3 identifies the table of contents feature
						listener.requestFeatureVisibility(3, show, animated, null);
					}

				}, visible, withAnimation);
			}

			@Override
			public void toggleTOC() {
				// Like showTOC, addresses feature 3, but asks listeners to flip its visibility.
				DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {

					@Override
					public void dispatch(OnGlasspaneChangeRequest listener) {
						listener.requestToggleFeatureWithAnimation(3, null);
					}

				});
			}
		};
	}

	/**
	 * Popup with a bookmark toggle row over the bookmarks list; its list uses the adapter returned
	 * by _implementation, so that adapter must exist before construction.
	 */
	protected class BookmarksPopup extends ArrowPopup implements BitmapWrapper.BitmapWrapperListener {

		protected TextView _bookmarkText;
		protected ImageView _bookmarkCheck;
		protected ListView _bookmarks;
		protected BitmapWrapper _wrapper;

		public BookmarksPopup(Context ctx, int bgColor) {
			super(ctx);
			buildUI(ctx, bgColor);
		}

		protected void buildUI(Context ctx, int bgColor) {
			final int _bookmarkItemsHeight = Pixels.convertDipsToPixels(64);
			useOpaqueDrawables();

			// A white menu bar colour would tint the popup white behind white text, so white is
			// replaced with dark grey; other colours are used as given.
			setColorFilter(bgColor == Color.WHITE ? 0xFF202020 : bgColor, PorterDuff.Mode.SRC_IN);

			LinearLayout contentView = new LinearLayout(ctx);
			contentView.setOrientation(LinearLayout.VERTICAL);
			contentView.setPadding(1, 1, 1, 1);

			LinearLayout checkbox = new LinearLayout(ctx);
			checkbox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			checkbox.setGravity(Gravity.CENTER_VERTICAL);

			// Both the check icon and the label toggle the bookmark for the current page.
			View.OnClickListener toggleListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_implementation.toggleBookmarkForCurrentPage();
				}
			};
			_bookmarkCheck = new ImageView(ctx);
			_bookmarkCheck.setOnClickListener(toggleListener);
			_bookmarkCheck.setMinimumWidth(_bookmarkItemsHeight);
			_bookmarkText = new TextView(ctx);
			_bookmarkText.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(192), ViewGroup.LayoutParams.WRAP_CONTENT));
			_bookmarkText.setText(R.string.afdpreader_bookmark_this_page);
			_bookmarkText.setTextColor(Color.WHITE);
			_bookmarkText.setOnClickListener(toggleListener);
			_bookmarkText.setGravity((_RTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
			_bookmarkText.setPadding(16, Pixels.convertDipsToPixels(16), 0, Pixels.convertDipsToPixels(16));
			// Created without a resource; update picks the checked or unchecked icon.
			_wrapper = new BitmapWrapper(ctx, this);

			checkbox.addView(_RTL ? _bookmarkText : _bookmarkCheck);
			checkbox.addView(_RTL ? _bookmarkCheck : _bookmarkText);

			_bookmarks = new ListView(ctx);
			// Pressed rows turn red, and every other state is transparent.
			StateListDrawable selector = new StateListDrawable();
			selector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFFCB384C));
			selector.addState(StateSet.WILD_CARD, new ColorDrawable(0x00000000));
			_bookmarks.setSelector(selector);
			_bookmarks.setOverScrollMode(View.OVER_SCROLL_NEVER);
			_bookmarks.setScrollbarFadingEnabled(false);
			_bookmarks.setFadingEdgeLength(Pixels.convertDipsToPixels(16));
			_bookmarks.setVerticalFadingEdgeEnabled(true);
			_bookmarks.setAdapter(_implementation.getDocumentBookmarks());
			// Initial height fits every row present at construction; fixPopup later caps it at
			// three rows.
			_bookmarks.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (_bookmarks.getDividerHeight() + _bookmarkItemsHeight) * _bookmarks.getAdapter().getCount()));
			_bookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					IAnnotation bookmark = (IAnnotation) parent.getAdapter().getItem(position);
					PagePositionLocation location = ((PagePositionLocation) bookmark.getLocation()).getInternalLocation();
					_implementation.gotoPage(location.getNumSection(), location.getNumSpread());
					dismiss();
				}
			});
			// Every row can be swiped away; the dismissed positions go straight to the adapter's
			// remove.
			_bookmarks.setOnTouchListener(new SwipeDismissListViewTouchListener(_bookmarks, new SwipeDismissListViewTouchListener.DismissCallbacks() {

				@Override
				public void onDismiss(ListView listView, int[] reverseSortedPositions) {
					_implementation.getDocumentBookmarks().remove(reverseSortedPositions);
				}

				@Override
				public boolean canDismiss(int position) {
					return true;
				}
			}));
			contentView.addView(checkbox);
			contentView.addView(_bookmarks);
			setContentView(contentView);
		}

		/**
		 * Re-reads whether the current page is bookmarked, sets the check icon and label to match,
		 * then resizes the popup.
		 */
		@Override
		public void update() {
			super.update();
			boolean _bookmarked = _implementation.isCurrentPageBookmarked();
			_wrapper.reuse(_bookmarked ? R.drawable.afdpreader_check_on : R.drawable.afdpreader_check_off);
			_wrapper.load();
			_bookmarkText.setText(_bookmarked ? R.string.afdpreader_unbookmark_this_page : R.string.afdpreader_bookmark_this_page);
			fixPopup();
		}

		@Override
		public void show(View anchor) {
			super.show(anchor);
			fixPopup();
		}

		public void fixPopup() {
			final int _bookmarkItemsHeight = Pixels.convertDipsToPixels(64);
			// Height is capped at three rows, so 5 bookmarks give 3 × (divider + 64dp) and 0
			// bookmarks leave only the toggle row visible.
			_bookmarks.getLayoutParams().height = (_bookmarks.getDividerHeight() + _bookmarkItemsHeight) * Math.min(3, _bookmarks.getAdapter().getCount());
			// Measuring with unspecified specs gives the content's natural size, which is then
			// applied to the popup anchored on the bookmark button.
			getContentView().measure(0, 0);
			update(_bookmarkButton, getContentView().getMeasuredWidth(), getContentView().getMeasuredHeight());

			// A bookmarked current page scrolls the list to its row using the position stored by
			// onNewDocumentPosition; otherwise it scrolls to the top.
			if (_implementation.isCurrentPageBookmarked())
				_bookmarks.smoothScrollToPosition(((BookmarkAdapter) _bookmarks.getAdapter()).getAdapterPositionForDocumentPosition(_currentArticle, _currentPage));
			else
				_bookmarks.smoothScrollToPosition(0);
		}

		@Override
		public void onInvalidBitmap(BitmapWrapper wrapper, Throwable problem) {
		}

		@Override
		public void onValidBitmap(BitmapWrapper wrapper, Bitmap result) {
			_bookmarkCheck.setImageBitmap(result);
		}
	}

	protected MenuBarImplementation _implementation;
	protected com.ralvavan.dp.reader.gui.menubar.MenuBar _menuBar;
	protected AnnotationsManager _bookmarkManager;
	/**
	 * Held weakly so the bar does not keep the document alive; onNewDocumentPosition dereferences
	 * it.
	 */
	protected WeakReference<AVEDocument> _document;
	protected BookmarkAdapter _bookmarkAdapter;
	protected BookmarkButton _bookmarkButton;
	protected BookmarksPopup _bookmarkPopup;

	/**
	 * Stay -1 until the first onNewDocumentPosition call.
	 */
	protected int _currentArticle = -1;
	protected int _currentPage = -1;

	protected boolean _RTL = false;

	public OldMenuBar(Glasspane glasspane) {
		super(glasspane, 1, 0);
	}

	@Override
	public View initView(Context context, String issueId, AVEDocument document, ReaderView readerView) {
		// Builds the bar only on the first call; later calls return the existing bar and ignore
		// their arguments.
		if (_menuBar == null) {
			_RTL = document.isRightToLeftMode();
			_bookmarkManager = document.getAnnotationsManager();

			boolean _isSinglePageArticles = true;
			// True only when every article has fewer than 2 screens; screen counts {1, 1, 3} give
			// false, and a document without articles gives true.
			for (Article art : document.getArticles())
				_isSinglePageArticles &= (art.getNbrTotalScreen() < 2);

			_document = new WeakReference<AVEDocument>(document);

			// Order matters: the popup reads the adapter through the implementation while building
			// its list, and the button's click uses the popup.
			_implementation = buildImpl(context, issueId, document, readerView, _bookmarkManager, _isSinglePageArticles);

			_bookmarkAdapter = new BookmarkAdapter(context, _bookmarkManager, issueId, document);
			_bookmarkPopup = new BookmarksPopup(context, document.getMenuBar().getBackgroundColor());
			_bookmarkButton = new BookmarkButton(context);

			_menuBar = new com.ralvavan.dp.reader.gui.menubar.MenuBar(context, com.ralvavan.dp.reader.gui.menubar.MenuBar.LayoutType.DEFAULT_LAYOUT, document.getMenuBar(), OldMenuBar.this,
					OldMenuBar.this, document.isRightToLeftMode()) {
				protected void onConfigurationChanged(Configuration newConfig) {
					super.onConfigurationChanged(newConfig);
					// Invalidating the adapter after a configuration change makes the list rebuild
					// its rows.
					_bookmarkAdapter.notifyDataSetInvalidated();
				}

				protected void onAttachedToWindow() {
					super.superclassOnAttachedToWindow();
				}
			};
			// Falls back to 44dp when the document defines no menu bar height.
			int size = 44;
			if (document.getMenuBar() != null)
				size = document.getMenuBar().getHeight();
			int dpSize = Pixels.convertDipsToPixels(size);
			_menuBar.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(dpSize, View.MeasureSpec.EXACTLY),
					GlasspaneLayout.LayoutParams.Position.TOP));

			// Reloads once the manager finishes loading and whenever a bookmark annotation
			// changes; other annotation types are ignored.
			_bookmarkManager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {
				@Override
				public void onLoaded() {
					_bookmarkAdapter.update();
				}

				@Override
				public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {
					if (annotation.getType() == AnnotationTypeEnum.BOOKMARK)
						_bookmarkAdapter.update();
				}
			});
			// Covers a manager that is already initialized, since onLoaded would then not be the
			// trigger.
			_bookmarkAdapter.update();
		}
		return _menuBar;
	}

	@Override
	public View getView() {
		return _menuBar;
	}

	@Override
	public void onNewDocumentPosition(int article, int page) {
		// Stored so the popup can scroll to this page's bookmark.
		_currentArticle = article;
		_currentPage = page;

		Article articleModel = _document.get().getArticle(article);
		articleModel.getPage(getGlasspane().getContext(), page);
		// The button and popup re-check whether the new page is bookmarked.
		_bookmarkButton.update();
		_bookmarkPopup.update();
	}

	@Override
	public void setFeatureState(boolean visible, boolean withAnimation, Object data) {
		// Hiding the bar also closes the popup; showing it changes nothing here.
		if (!visible) {
			_bookmarkPopup.dismiss();
		}
	}

	///////////// MenuBarListener

	@Override
	public void onMenuAction(View sender, int actionType, AveActionDescription actionDescription) {
		((ReaderActivity) getGlasspane().getContext()).onMenuAction(sender, actionType, actionDescription);
	}

	@Override
	public String getPageLabelDisplay() {
		// Delegates to the hosting ReaderActivity, which the glasspane context is cast to.
		return ((ReaderActivity) getGlasspane().getContext()).getPageLabelDisplay();
	}

	/**
	 * Returns null for every action type except 11.
	 */
	@Override
	public View createView(int actionType) {
		// 11 is the action type that hosts the bookmark button
		return actionType == 11 ? _bookmarkButton : null;
	}
}
