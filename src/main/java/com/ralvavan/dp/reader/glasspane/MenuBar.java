/*
 * Builds a deprecated top menu bar for the reader. initView creates, once, a MenuView backed by a
 * MenuBarImplementation, which turns menu actions into page jumps, bookmark toggles, the clipping
 * tool, quit requests and glasspane feature requests. It also creates a BookmarkAdapter that lists
 * the document's bookmarks. Listeners on the annotations manager and on page navigation keep the
 * adapter and the menu current. The adapter reloads bookmarks on a background thread and swaps
 * them in on the main thread through the menu view.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.OnReaderQuitRequest;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchEvent2;
import com.ralvavan.events.DispatchListenersManager;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MenuBar extends Glasspane.GlasspaneBar {

    MenuView            _menuBarView;
    BookmarkAdapter     _bookmarkAdapter;

    /**
     * Returns an anonymous implementation that closes over the document, reader view and
     * annotations manager. Feature show and toggle calls are broadcast as OnGlasspaneChangeRequest
     * events carrying the feature numbers 3, 6 and 4, passed on as they stand.
     */
    private MenuBarImplementation buildImpl(final Context context, String issueID, final AVEDocument doc, final ReaderView readerView, final AnnotationsManager bookmarkManager) {

        MenuBarImplementation result = new MenuBarImplementation() {

            @Override
            public void toggleBookmarkForCurrentPage() {
                Article articleModel = doc.getArticle(readerView.getCurrentArticleIndex());
                Page pageModel = articleModel.getPage(getGlasspane().getContext(), readerView.getCurrentPageIndex());
                // Toggles a bookmark keyed by the current page reference, named after the page
                // model and carrying metadata built from the reader view.
                bookmarkManager.toggleBookmark(readerView.getCurrentPageReference(), pageModel.getName(), AnnotationsUtils.createMetadata(readerView));
            }

            @Override
            public boolean isCurrentPageBookmarked() {
                // Looks up by the reader view's spread reference at index 0; a non-null result
                // means the page counts as bookmarked.
                IAnnotation bookmark = bookmarkManager.getBookmark(readerView.getSpreadReference(0));
                return (bookmark != null);
            }

            @Override
            public void quitReader() {
                // Broadcasts a quit request to the registered OnReaderQuitRequest listeners.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnReaderQuitRequest>(OnReaderQuitRequest.class) {

                    @Override
                    public void dispatch(OnReaderQuitRequest listener) {
                        listener.onQuitCurrentReaderRequest();
                    }
                });
            }

            @Override
            public void startClippingTool() {

                // The glasspane is faded out before the clipping tool is launched.
                getGlasspane().setVisibilityWithAnimation(false);

                ClippingToolActivity.start(context, readerView, null);
            }

            @Override
            public BookmarkAdapter getDocumentBookmarks() {
                // Returns the adapter created in initView; before that call it is null.
                return _bookmarkAdapter;
            }

            @Override
            public void gotoPage(int article, int page) {
                readerView.goToPageInArticle(article, page);
                // Navigates first, then fades the glasspane out so the target page is visible.
                getGlasspane().setVisibilityWithAnimation(false);
            }

            @Override
            public int getNumPagesInArticle(int article) {
                return doc.getArticle(article).getNbrTotalScreen();
            }

            @Override
            public void showTOC(final boolean visible, final boolean withAnimation) {
                // The two Booleans given to perform are handed to dispatch as its extra arguments;
                // the dispatch parameters shadow the outer ones of the same names.
                DispatchListenersManager.getInstance().perform(new DispatchEvent2<OnGlasspaneChangeRequest, Boolean, Boolean>(OnGlasspaneChangeRequest.class) {

                    @Override
                    public void dispatch(OnGlasspaneChangeRequest listener, Boolean visible, Boolean withAnim) {
                        listener.requestFeatureVisibility(3, visible, withAnim, null);
                    }
                }, visible, withAnimation);
            }

            @Override
            public void toggleTOC() {
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {

                    @Override
                    public void dispatch(OnGlasspaneChangeRequest listener) {
                        // Asks listeners to toggle the feature with animation, passing no extra
                        // data.
                        listener.requestToggleFeatureWithAnimation(3, null);
                    }
                });
            }

            @Override
            public void showAnnotation(final boolean visible, final boolean withAnimation) {
                DispatchListenersManager.getInstance().perform(new DispatchEvent2<OnGlasspaneChangeRequest, Boolean, Boolean>(OnGlasspaneChangeRequest.class) {

                    @Override
                    public void dispatch(OnGlasspaneChangeRequest listener, Boolean visible, Boolean withAnim) {
                        listener.requestFeatureVisibility(6, visible, withAnim, null);
                    }
                }, visible, withAnimation);
            }

            @Override
            public void toggleAnnotation() {
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {

                    @Override
                    public void dispatch(OnGlasspaneChangeRequest listener) {
                        listener.requestToggleFeatureWithAnimation(6, null);
                    }
                });

            }

            @Override
            public void showSearch(final boolean visible, final boolean withAnimation) {
                DispatchListenersManager.getInstance().perform(new DispatchEvent2<OnGlasspaneChangeRequest,Boolean,Boolean>(OnGlasspaneChangeRequest.class) {

                    @Override
                    public void dispatch(OnGlasspaneChangeRequest listener, Boolean visible, Boolean withAnim) {
                        listener.requestFeatureVisibility(4, visible, withAnim, null);
                    }
                }, visible, withAnimation);
            }

            @Override
            public void toggleSearch() {
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {

                    @Override
                    public void dispatch(OnGlasspaneChangeRequest listener) {
                        listener.requestToggleFeatureWithAnimation(4, null);
                    }
                });
            }
        };

        return result;
    }

    public MenuBar(Glasspane parent) {
        super(parent, 1, 0);
    }

    @Override
    public View initView(final Context context, String issueID, final AVEDocument doc, final ReaderView readerView) {
        // Built only once; later calls ignore their arguments and return the cached view.
        if (_menuBarView == null) {
            AnnotationsManager bookmarkManager = doc.getAnnotationsManager();
            _bookmarkAdapter = new BookmarkAdapter(context, bookmarkManager, issueID, doc);
            _menuBarView = new MenuView(context, buildImpl(context, issueID, doc, readerView, bookmarkManager));
            _menuBarView.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, GlasspaneLayout.LayoutParams.Position.TOP));
            // ARGB colour with alpha 0x80 (128 of 255), which is roughly half-transparent black.
            _menuBarView.setBackgroundColor(0x80000000);
            // Returning true consumes every touch on the bar, so touches do not fall through to
            // the reader beneath it.
            _menuBarView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //mute events;
                    return true;
                }
            });

            // Refreshes the adapter when the annotations finish loading, and after any change to
            // an annotation of type BOOKMARK; other annotation types are ignored.
            bookmarkManager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {

                @Override
                public void onLoaded() {
                    _bookmarkAdapter.update();
                }

                @Override
                public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {
                    if (annotation.getType() == AnnotationTypeEnum.BOOKMARK) {
                        _bookmarkAdapter.update();
                    }
                }
            });
            readerView.getGlobalListener().addOnGoToPageInArticleListener(new ReaderGlobalListener.OnGoToPageInArticleListener() {

                @Override
                public void onGoToPageInArticle(LayoutContainer sender, int article, int page) {
                    Article articleModel = doc.getArticle(article);
                    articleModel.getPage(context, page);

                    // Updates the menu with the new article and page after each page jump.
                    _menuBarView.update(article, page);
                }
            });

            // Initial fill. It does nothing while the manager is not yet initialized, in which
            // case the onLoaded callback performs the refresh later.
            _bookmarkAdapter.update();
        }
        return _menuBarView;
    }

    /**
     * 
     * Implement the method to the desired behaviour
     * 
     */
    public interface MenuBarImplementation {

        void toggleBookmarkForCurrentPage();

        boolean isCurrentPageBookmarked();

        void quitReader();

        void startClippingTool();

        BookmarkAdapter getDocumentBookmarks();

        void gotoPage(int article, int page);

        int getNumPagesInArticle(int article);

        void showTOC(boolean visible, boolean withAnimation);

        void toggleTOC();

        void showAnnotation(boolean visible, boolean withAnimation);

        void toggleAnnotation();

        void showSearch(boolean visible, boolean withAnimation);

        void toggleSearch();
    }

    public class BookmarkAdapter extends BaseAdapter {

        /**
         * Replaced only inside update's posted runnable, which runs on the main thread, or shrunk
         * by remove.
         */
        List<IAnnotation>   _bookmarks = new ArrayList<IAnnotation>();
        Context             _context;
        AnnotationsManager  _manager;
        String              _issueID;
        AVEDocument         _doc;

        public BookmarkAdapter(Context context, AnnotationsManager manager, String issueID, AVEDocument doc) {
            _context = context;
            _manager = manager;
            _issueID = issueID;
            _doc = doc;
        }

        /**
         * Falls back to the preview file when the thumbnail path is null or empty, as
         * TextUtils.isEmpty treats both alike.
         */
        public String getPageThumbPath(final int article, final int page) {
            Page pageModel = _doc.getPage(_context, article, page);
            String thumb = pageModel.getThumbnailFilePath();
            if (TextUtils.isEmpty(thumb)) {
                thumb = pageModel.getPreviewFilePath();
            }

            return thumb;
        }

        /**
         * Skipped when the manager is null or not yet initialized. Otherwise the bookmarks are
         * copied on a new thread, and the list swap, change notification and menu refresh are
         * posted to the menu view, so they run on the main thread.
         */
        private void update() {
            if (_manager != null && _manager.isInitialized()) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        final List<IAnnotation> loaded = new ArrayList<IAnnotation>(_manager.getBookmarks());

                        //force the main thread update
                        _menuBarView.post(new Runnable() {

                            @Override
                            public void run() {
                                _bookmarks.clear();
                                _bookmarks.addAll(loaded);
                                notifyDataSetChanged();
                                _menuBarView.update();
                            }
                        });
                    }
                }).start();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Creates a BookmarkView, an inner class bound to the menu view, only when there
                // is no recycled view to reuse.
                convertView = _menuBarView.new BookmarkView(_context);
            }

            IAnnotation bookmark = _bookmarks.get(position);
            // Each bookmark's location must be a PagePositionLocation; any other type makes this
            // cast throw ClassCastException.
            PagePositionLocation loc = ((PagePositionLocation) bookmark.getLocation()).getInternalLocation();
            int article = loc.getNumSection();
            int page = loc.getNumSpread();

            String thumb = getPageThumbPath(article, page);
            ((MenuView.BookmarkView) convertView).reuse(thumb, article, page);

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
            // Packs section and spread into one id. Section 2, spread 15 gives 2015. The ids stay
            // distinct only while spreads are below 1000.
            return loc.getNumSection() * 1000 + loc.getNumSpread();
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
         * Each position is deleted from the manager and then from the list, in the order given.
         * Each removal shifts later items down: removing [1, 3] from five bookmarks deletes the
         * originals at 1 and 4.
         */
        public void remove(int[] positions) {
            for (int i : positions) {
                IAnnotation bk = _bookmarks.get(i);
                if (bk != null) {
                    _manager.delete(bk);
                    _bookmarks.remove(i);
                }
            }
        }

        /**
         * Linear scan that returns the first bookmark matching both section and spread, or -1 when
         * none does.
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

    @Override
    public View getView() {
        return _menuBarView;
    }

    @Override
    public void onFadeOut(boolean start) {
        // Guarded because a fade can be reported before initView has built the view.
        if (_menuBarView != null) {
            _menuBarView.fadeOut();
        }
    }
    
    @Override
    public void setFeatureState(boolean visible, boolean withAnimation, Object data){
        // Only hiding is handled here: true leaves the bar unchanged. _menuBarView must already
        // exist.
        if (visible == false) {
            _menuBarView.fadeOut();
        }
    }

}
