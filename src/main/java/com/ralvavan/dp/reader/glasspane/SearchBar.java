/*
 * Provides the search panel as a glasspane bar. When the document supports search, initView builds
 * a SearchView once and backs it with a SearchBarImpl whose hooks move the reader view and
 * highlight matches in PDF background elements. A query goes to SearchBarImpl.search, which
 * cancels pending work and runs a background Task against a ZaveIndex. The task's postExecute
 * either installs a new adapter on the view's list or appends to the current results. Clicking a
 * result calls processSearch, which opens its PDF off the UI thread, jumps to the location and
 * highlights after a delay.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.Executors;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.search.SearchItemView;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.os.Task;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The search bar displays the search view and reacts to some user events.
 */
public class SearchBar extends Glasspane.GlasspaneBar {

  private SearchView _searchView;

  public SearchBar(Glasspane glasspane) {
    // Passes 4 and 0 to the GlasspaneBar constructor.
    super(glasspane, 4, 0);
  }

  @Override
  public View initView(Context context, String itemId, AVEDocument doc, ReaderView readerView) {

    if (_searchView == null) {

      // When the document cannot search, _searchView stays null and initView returns null.
      if (doc.canSearch()) {

        // The SearchView constructor calls setSearchView on the implementation, linking the two
        // both ways before any search can start.
        _searchView = new SearchView(context, buildImpl(context, itemId, doc, readerView));

        //create the layout
        _searchView.setLayoutParams(new GlasspaneLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          42, //height, not using dps here
          GlasspaneLayout.LayoutParams.Position.CONTENT));

        // Background, colours and minimum width come from the glasspane, so the panel matches its
        // other content panels.
        AQViewUtils.setBackgroundDrawable(_searchView.getContentView(), getGlasspane().getContentPanelBackground());
        _searchView.setColors(getGlasspane().getContentVibrantColor(), getGlasspane().getContentAccentColor());
        _searchView.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
      }
    }

    return _searchView;
  }

  private SearchBarImplementation buildImpl(final Context ctx, String sourcePath, final AVEDocument doc, final ReaderView readerView) {
    return new SearchBarImpl(ctx, doc, getGlasspane().getContentVibrantColor(), getGlasspane().getContentAccentColor()) {
      @Override
      public void processSearch(SearchResult result) {
        super.processSearch(result);
        // After the base class starts opening the result, the glasspane's visibility is toggled
        // with animation.
        _associatedGlasspane.toggleVisibilityWithAnimation();
      }

      @Override
      public void onGoToLocation(ReaderLocation loc) {
        readerView.goToLocation(loc, true);
      }

      @Override
      public void onHighlight(final SearchResult result) {
        // If the result lies on the article and page already shown, every LEBackgroundPDF element
        // there highlights the text at once. Otherwise the highlight waits for the next page load.
        if (readerView.getCurrentArticleIndex() == result.getArticleIndex() && readerView.getCurrentPageIndex() == result.getSpreadIndex()) {
          for (LayoutElement<?> le : readerView.getCurrentLayoutContainer().getLayoutElements()) {
            if (le instanceof LEBackgroundPDF) {
              ((LEBackgroundPDF) le).highlightText(result.getSearchedText());
            }
          }
        } else {
          readerView.addOnPageLoadListener(new ReaderView.OnPageLoadListener() {
            @Override
            public void currentPageLoaded(LayoutContainer sender, int newPageIdx) {
              // The listener removes itself first, so it highlights on one page load only.
              readerView.removeOnCurrentPageLoadListener(this);
              for (LayoutElement<?> le : sender.getLayoutElements()) {
                if (le instanceof LEBackgroundPDF) {
                  ((LEBackgroundPDF) le).highlightText(result.getSearchedText());
                }
              }
            }
          });
        }
      }
    };
  }

  @Override
  public View getView() {
    return _searchView;
  }

  @Override
  public void onFadeOut(boolean isAnim) {
    // Fading out collapses the view and drops its adapter, so the next search rebuilds the list.
    if (_searchView != null) {
      _searchView.setState(false);
      _searchView._listView.setAdapter(null);
    }
  }

  @Override
  public void onFadeIn(boolean isAnim) {

  }

  @Override
  public void setFeatureState(boolean isVisible, boolean useAnim, Object data) {
    super.setFeatureState(isVisible, useAnim, data);
    // Needs _searchView, so this fails for documents that cannot search because initView left it
    // null.
    _searchView.setState(isVisible, useAnim);
  }

  @Override
  public boolean getBarState() {
    // Reports whether the search view is currently shown on screen.
    return _searchView.isShown();
  }

  public interface SearchBarImplementation {

    void search(String searchedText);

    void setSearchView(SearchView view);

    void processSearch(SearchResult searchResult);

  }

  /**
   * Holds the state shared by search, launchTask and the task callback. A null _searchResults
   * marks a fresh search whose first batch gets a new adapter. Subclasses supply navigation and
   * highlighting.
   */
  public static abstract class SearchBarImpl implements SearchBarImplementation {


    protected String _searchedText;

    protected Task<String, List<SearchResult>> _task;
    protected ZaveIndex _db;
    protected Context _context;
    protected AVEDocument _doc;
    protected AFGenAdapter<SearchResult> _adapter;
    protected SearchView _searchView;

    /**
     * Both colours stay -1 when the two-argument constructor is used; they are applied to every
     * result row.
     */
    @ColorInt protected int _vibrantCol = -1;
    @ColorInt protected int _accentCol = -1;

    public SearchBarImpl(Context ctx, AVEDocument doc, @ColorInt int vibrant, @ColorInt int accent) {
      _doc = doc;
      _context = ctx;

      _vibrantCol = vibrant;
      _accentCol = accent;

      // Also called on each search, but the index is created and opened only once, and only for
      // searchable documents.
      initializeDB();
    }

    public SearchBarImpl(Context ctx, AVEDocument doc) {
      this(ctx, doc, -1, -1);
    }

    private void initializeDB() {
      if (_db == null && _doc.canSearch()) {
        _db = new ZaveIndex(_context, _doc);
        _db.open();
      }
    }

    @Override
    public void search(String searchedText) {
      initializeDB();

      _searchedText = searchedText;
      // Clearing the results makes the next batch start a new list and adapter.
      _searchResults = null;

      //start the search
      if (_searchView != null) {
        // Cancels the running task, the pending timer task and the timer, so an older query cannot
        // add its results to the new one.
        if (_task != null) {
          _task.cancel();
        }
        if (_searchTask != null) {
          _searchTask.cancel();
        }
        if (_timer != null) {
          _timer.cancel();
        }
        launchTask();
      }
    }

    private void launchTask() {
      if (_task != null) {
        _task.cancel();
      }

      // The background step returns null when there is no index, and postExecute then leaves the
      // list untouched.
      _task = new Task<String, List<SearchResult>>(_searchedText) {
        @Override public List<SearchResult> doInBackground() {
          List<SearchResult> searchResults = null;
          if (_db != null) {
            // The current result list is passed to the index, as null on a fresh search.
            searchResults = _db.search(_searchedText, _searchResults);
          }
          return searchResults;
        }

        @Override public void postExecute(List<SearchResult> result) {
          if (result != null) {
            // A fresh search builds an adapter over the returned list, and each row is coloured
            // with the vibrant and accent colours.
            if (_searchResults == null) {
              _adapter = new AFGenAdapter<SearchResult>(_context, result, SearchItemView.class) {
                @Override public View getView(int position, View convertView, ViewGroup parent) {
                  View view = super.getView(position, convertView, parent);
                  ((SearchItemView) view).setColors(_vibrantCol, _accentCol);
                  return view;
                }
              };
            }

            // The first batch installs the adapter and becomes _searchResults; later batches are
            // appended and the adapter is notified.
            if (_searchResults == null) {
              _searchView._listView.setAdapter(_adapter);
              _searchResults = result;
            } else {
              _searchResults.addAll(result);
              _adapter.notifyDataSetChanged();
            }

          }
        }
      };

      // For empty or null text, onHighlight receives an empty SearchResult before the task is
      // started.
      if (TextUtils.isEmpty(_searchedText)) {
        onHighlight(new SearchResult());
      }

      _task.executeOnExecutor(Executors.getMultipleExecutor());
    }

    /**
     * Opens the PDF of the result in the background, then goes to its location and highlights the searched text after a delay.
     *
     * @param result The SearchResult of the clicked item.
     */
    @Override
    public void processSearch(final SearchResult result) {

      // A null result is ignored.
      if (result != null) {
        Task<Object, List<RectF>> t = new Task<Object, List<RectF>>(null) {
          @Override public List<RectF> doInBackground() {
            // Runs on PdfContainerNewLib's executor, opening the result's PDF and searching its
            // page for the text.
            PdfContainerNewLib.getInstance().open(result.getPdfPath());
            return PdfContainerNewLib.getInstance().searchAll(result.getPdfPageIndex(), result.getSearchedText());
          }

          @Override public void postExecute(List<RectF> rectFs) {
            // Navigation happens first, and the highlight follows 2000 ms later, posted through
            // the search view.
            onGoToLocation(result.getLocation());

            // highlight after a delay
            int delayTime = 2000;

            _searchView.postDelayed(new Runnable() {
              @Override
              public void run() {
                onHighlight(result);
              }
            }, delayTime);
          }
        };
        t.executeOnExecutor(PdfContainerNewLib.getExecutor());
      }
    }

    public abstract void onGoToLocation(ReaderLocation location);

    public abstract void onHighlight(SearchResult result);

    @Override
    public void setSearchView(SearchView searchView) {
      _searchView = searchView;
    }

    private List<SearchResult> _searchResults;

    /**
     * _timer and _searchTask drive SearchTask; search cancels both before each new query.
     */
    private Timer _timer;
    private TimerTask _searchTask;

    /**
     * Each run cancels the timer once the view reports that its search timer should stop. It still
     * posts one more launchTask to the view's thread.
     */
    class SearchTask extends TimerTask {
      @Override
      public void run() {
        if (_searchView.getStopSearchTimer()) {
          _timer.cancel();
        }
        _searchView.post(new Runnable() {
          @Override
          public void run() {
            launchTask();
          }
        });
      }
    }
  }
}
