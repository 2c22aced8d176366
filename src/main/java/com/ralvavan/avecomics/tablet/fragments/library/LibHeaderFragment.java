/*
 * Builds the tablet library header. It is a fixed-height textured panel with three toggle labels
 * above a horizontal cell pager, with previous and next arrows on either side and a shelf strip
 * below. Clicking a label becomes a tagged item whose criterion picks one of three background
 * loaders, and each loader refills its own list in place and sets the matching adapter on the
 * pager. updateUI skips a reload when the criterion has not changed, while refresh and the first
 * layout always load the default content. Tapping a cell looks up the comic at that position in
 * the list for the current criterion and sends an "ArticleView" tagged item with the comic ID to
 * the registered listener.
 */
package com.ralvavan.avecomics.tablet.fragments.library;

import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.tablet.fragments.HeaderFragment;
import com.ralvavan.avecomics.tablet.widget.AFCellsHorizontalPager;
import com.ralvavan.avecomics.tablet.widget.AFCellsHorizontalPager.CellsPageAdapter;
import com.ralvavan.avecomics.tablet.widget.AFCellsHorizontalPager.OnItemClickListener;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

import greendroid.widget.PagedView;
import greendroid.widget.PagedView.OnPagedViewChangeListener;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Registers itself on the pager for both page changes, which show or hide the arrows, and cell
 * taps, which are turned into selection events.
 */
public class LibHeaderFragment extends HeaderFragment implements OnItemClickListener, OnPagedViewChangeListener {

    private FrameLayout _rootLayout;
    private TextView lastReadButton;
    private TextView lastDownloadButton;

    /**
     * Marked selected whenever the current item has no criterion or one other than the last-read
     * and recent-download values.
     */
    private TextView defautSelectionButton;

    /**
     * Only the first two values map to a criterion in updateSelection; SELECTION_DEFAULT, and any
     * other value, falls to the default branch and produces a null criterion.
     */
    protected final static int SELECTION_LAST_READ = 0;
    protected final static int SELECTION_LAST_DOWNLOAD = 1;
    protected final static int SELECTION_DEFAULT = 2;
    /**
     * Only switchSelection writes this and only updateSelection reads it. The initial value does
     * not decide what first appears, because onCreateView calls updateUI(null), which shows the
     * default content.
     */
    private int currentSelection = SELECTION_LAST_READ;

    private AFCellsHorizontalPager _pager;

    private ImageView _nextPage;
    private ImageView _previousPage;

    /**
     * Three separate lists, one per criterion, so onItemClick can read the list that matches the
     * current criterion without reloading.
     */
    ArrayList<AFDBComicLight> comicsData;
    ArrayList<AFDBComicLight> lastReadData;
    ArrayList<AFDBComicLight> recentDownloadData;
    /**
     * Each adapter wraps one of the lists above for as long as the view exists. A loader puts its
     * adapter on the pager only after its list has been refilled.
     */
    private CellsPageAdapter<AFDBComicLight> _comicAdapter;
    private CellsPageAdapter<AFDBComicLight> _lastReadAdapter;
    private CellsPageAdapter<AFDBComicLight> _recentDownloadAdapter;

    /**
     * Optional; onItemClick checks for null, so taps are ignored until setOnItemSelectedListener
     * is called.
     */
    private OnLibItemSelected _listener;

    /**
     * Kept in a field so onPageChanged can detach it on the last page and attach the same instance
     * again later.
     */
    private OnClickListener nextPageOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            _pager.smoothScrollToNext();
        }
    };

    private OnClickListener previousPageClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            _pager.smoothScrollToPrevious();
        }
    };

    /**
     * The item last accepted by updateUI. It is null before the first update and briefly during
     * refresh. updateSelectionButtons and onItemClick both read it, so it must be set before
     * either runs.
     */
    private AFItemTagged _currentItemTagged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These lists are created before onCreateView, where the adapters are bound to these same
        // instances. The loaders' onPostExecute clears and refills them in place, on the UI thread,
        // rather than replacing them, so the adapters keep seeing the current data.
        comicsData = new ArrayList<AFDBComicLight>();
        lastReadData = new ArrayList<AFDBComicLight>();
        recentDownloadData = new ArrayList<AFDBComicLight>();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _rootLayout = new FrameLayout(getActivity());
        // The panel is 275 dp high, converted to pixels for the current screen density, and spans
        // the parent's full width.
        _rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(275)));
        BitmapDrawable backgroundTexture = new BitmapDrawable(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.tablet_library_header_texture));
        // The texture repeats across the width and clamps vertically, so its last pixel row
        // extends down to fill any extra height.
        backgroundTexture.setTileModeXY(TileMode.REPEAT, TileMode.CLAMP);
        _rootLayout.setBackgroundDrawable(backgroundTexture);

        LinearLayout _contentLayout = new LinearLayout(getActivity());
        _contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _contentLayout.setOrientation(LinearLayout.VERTICAL);
        _contentLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        LinearLayout pagerRaw = new LinearLayout(getActivity());
        pagerRaw.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pagerRaw.setGravity(Gravity.CENTER);

        _previousPage = new ImageView(getActivity());
        _previousPage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        _previousPage.setImageResource(R.drawable.tablet_page_left);
        _previousPage.setScaleType(ScaleType.FIT_CENTER);
        _previousPage.setOnClickListener(previousPageClickListener);

        _pager = new AFCellsHorizontalPager(getActivity());
        // With weight 1, the pager takes the width left over after the two wrap-content arrows, so
        // the arrows stay at the row edges.
        _pager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(180), 1));
        _pager.setOnPageChangeListener(this);
        _pager.setOnItemClicklistener(this);

        _pager.setColumnHeight(Pixels.convertDipsToPixels(180));

        // The adapters are bound to the same list objects created in onCreate. No adapter is set
        // on the pager here; that happens when a loader finishes.
        _comicAdapter = _pager.new CellsPageAdapter<AFDBComicLight>(getActivity(), comicsData, LibraryProductItem.class);

        _lastReadAdapter = _pager.new CellsPageAdapter<AFDBComicLight>(getActivity(), lastReadData, LibraryProductItem.class);

        _recentDownloadAdapter = _pager.new CellsPageAdapter<AFDBComicLight>(getActivity(), recentDownloadData, LibraryProductItem.class);

        _nextPage = new ImageView(getActivity());
        _nextPage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        _nextPage.setImageResource(R.drawable.tablet_page_right);
        _nextPage.setScaleType(ScaleType.FIT_CENTER);
        _nextPage.setOnClickListener(nextPageOnClickListener);

        pagerRaw.addView(_previousPage);
        pagerRaw.addView(_pager);
        pagerRaw.addView(_nextPage);

        LinearLayout selectButtons = new LinearLayout(getActivity());
        selectButtons.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // These padding values are raw pixels, not dips, as are the button paddings below.
        selectButtons.setPadding(0, 15, 0, 15);
        selectButtons.setGravity(Gravity.CENTER);

        // A ColorStateList uses the first state set that matches. The empty set matches every
        // state, so it must come last: selected labels are white and all others use the app color.
        ColorStateList colorsTxt = new ColorStateList(new int[][] { new int[] { android.R.attr.state_selected }, new int[] {} }, new int[] { Color.WHITE, getResources().getColor(R.color.avecomics_color_on_same_color) });

        lastDownloadButton = new TextView(getActivity());
        lastDownloadButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        lastDownloadButton.setTypeface(Typeface.DEFAULT_BOLD);
        lastDownloadButton.setText(R.string.tablet_recent_download);
        lastDownloadButton.setTextColor(colorsTxt);
        lastDownloadButton.setTextSize(16);
        lastDownloadButton.setBackgroundResource(R.drawable.tablet_library_h_selector_mid);
        lastDownloadButton.setPadding(20, 10, 20, 10);
        lastDownloadButton.setGravity(Gravity.CENTER);
        lastDownloadButton.setMinimumWidth(Pixels.convertDipsToPixels(200));
        lastDownloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSelection(SELECTION_LAST_DOWNLOAD);
            }
        });

        lastReadButton = new TextView(getActivity());
        lastReadButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        lastReadButton.setTypeface(Typeface.DEFAULT_BOLD);
        lastReadButton.setText(R.string.tablet_last_read);
        lastReadButton.setTextColor(colorsTxt);
        lastReadButton.setTextSize(16);
        lastReadButton.setBackgroundResource(R.drawable.tablet_library_h_selector_right);
        lastReadButton.setPadding(20, 10, 20, 10);
        lastReadButton.setGravity(Gravity.CENTER);
        lastReadButton.setMinimumWidth(Pixels.convertDipsToPixels(200));
        lastReadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSelection(SELECTION_LAST_READ);
            }
        });

        defautSelectionButton = new TextView(getActivity());
        defautSelectionButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        defautSelectionButton.setTypeface(Typeface.DEFAULT_BOLD);
        defautSelectionButton.setText(R.string.tablet_all_top_rated);
        defautSelectionButton.setTextColor(colorsTxt);
        defautSelectionButton.setTextSize(16);
        defautSelectionButton.setBackgroundResource(R.drawable.tablet_library_h_selector_left);
        defautSelectionButton.setPadding(20, 10, 20, 10);
        defautSelectionButton.setGravity(Gravity.CENTER);
        defautSelectionButton.setMinimumWidth(Pixels.convertDipsToPixels(200));
        defautSelectionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSelection(SELECTION_DEFAULT);
            }
        });

        // The order left to right is default, recent download, last read, which matches the left,
        // mid and right selector backgrounds given to each label.
        selectButtons.addView(defautSelectionButton);
        selectButtons.addView(lastDownloadButton);
        selectButtons.addView(lastReadButton);

        _contentLayout.addView(selectButtons);
        _contentLayout.addView(pagerRaw);
        View shelf = new View(getActivity());
        // The shelf strip is a fixed 10 pixels high below the pager row.
        shelf.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 10));
        shelf.setBackgroundResource(R.drawable.tablet_library_shelf);
        _contentLayout.addView(shelf);

        _rootLayout.addView(_contentLayout);

        // Passing null skips the duplicate check in updateUI, so the first layout always selects
        // the default label and starts the default loader.
        updateUI(null);

        return _rootLayout;
    }

    @Override
    public void bindAllResources() {

    }

    @Override
    public void unbindAllResources() {

    }

    @Override
    public String getName() {
        return "LibHeaderFragment";
    }

    /**
     * Records the choice, then rebuilds the tagged item. Clicking the label that is already active
     * leads to no reload, because updateUI finds the same criterion.
     */
    private void switchSelection(int selection) {
        currentSelection = selection;
        updateSelection();
    }

    private void updateSelection() {
        // A new item is built on each call, and updateUI compares only its criterion with the
        // current one.
        AFItemTagged item = new AFItemTagged("AFStoreLibraryTab");
        switch (currentSelection) {
            case SELECTION_LAST_READ:
                item.setTagCriterion("CategorieLastRead");
                break;
            case SELECTION_LAST_DOWNLOAD:
                item.setTagCriterion("CategorieRecentDownload");
                break;
            default:
                item.setTagCriterion(null);
                break;
        }
        updateUI(item);
    }

    private void updateSelectionButtons() {
        // Requires _currentItemTagged to be non-null; updateUI sets it first. Exactly one label is
        // selected on every path, and null or unknown criteria select the default label.
        if (_currentItemTagged.getTagCriterion() != null && _currentItemTagged.getTagCriterion().equals("CategorieLastRead")) {
            lastDownloadButton.setSelected(false);
            lastReadButton.setSelected(true);
            defautSelectionButton.setSelected(false);
        } else if (_currentItemTagged.getTagCriterion() != null && _currentItemTagged.getTagCriterion().equals("CategorieRecentDownload")) {
            lastDownloadButton.setSelected(true);
            lastReadButton.setSelected(false);
            defautSelectionButton.setSelected(false);
        } else {
            lastDownloadButton.setSelected(false);
            lastReadButton.setSelected(false);
            defautSelectionButton.setSelected(true);
        }
    }

    @Override
    public void refresh() {
        // updateUI(null) bypasses the criterion comparison, so refresh always reloads the default
        // content and reselects the default label, whichever list was showing.
        _currentItemTagged = null;
        updateUI(null);
    }

    @Override
    public void updateUI(AFItemTagged item) {

        // A null argument becomes a fresh item with no criterion and is accepted without comparing
        // it to the current one.
        if (item == null) {
            item = new AFItemTagged("AFStoreLibraryTab");
        } else {
            // Returns early when both criteria are null or both are equal strings. For example,
            // current "CategorieLastRead" and new "CategorieLastRead" returns with no reload.
            // Current null and new "CategorieRecentDownload" falls through, and so does a non-null
            // current with a null new criterion.
            if (_currentItemTagged != null) {
                if (_currentItemTagged.getTagCriterion() == null && item.getTagCriterion() == null) {
                    return;
                } else if (_currentItemTagged.getTagCriterion() != null && item.getTagCriterion() != null) {
                    if (_currentItemTagged.getTagCriterion().equals(item.getTagCriterion())) {
                        return;
                    }
                }
            }
        }
        // Set before the loader starts, so the labels and onItemClick follow the new criterion
        // right away. Until the load completes, onItemClick reads whatever the matching list held
        // from its previous load.
        _currentItemTagged = item;

        updateSelectionButtons();

        // Any criterion other than the two known strings, including null, starts the default
        // loader.
        if (_currentItemTagged.getTagCriterion() != null && _currentItemTagged.getTagCriterion().equals("CategorieLastRead")) {
            new LastReadLoading().execute();
        } else if (_currentItemTagged.getTagCriterion() != null && _currentItemTagged.getTagCriterion().equals("CategorieRecentDownload")) {
            new RecentDownloadLoading().execute();
        } else {
            new DefaultContentLoading().execute();
        }
    }

    private ArrayList<AFDBComicLight> loadLastRead() {
        // Runs on the AsyncTask worker thread. onPostExecute clears the list before adding these,
        // so it holds at most 20 entries after each load.
        Vector<AFDBComicLight> tmpComics = AFAppUtils.getStoreDataManager(getActivity()).getLastRead(20);
        // Runs on the AsyncTask worker thread. onPostExecute clears the list before adding these
        // entries, so it holds at most 20 after each load.
        return new ArrayList<AFDBComicLight>(tmpComics);
    }

    private ArrayList<AFDBComicLight> loadRecentDownload() {
        // Asks for up to 20 recent downloads for the signed-in account's email. Like the other
        // loaders, this runs on the worker thread.
        Vector<AFDBComicLight> tmpComics = AFAppUtils.getStoreDataManager(getActivity()).getLastDownloads(20, AFAccountManager.getInstance().getUserAccount().getEmail());
        return new ArrayList<AFDBComicLight>(tmpComics);
    }

    /**
     * Returns null only when comicsData is null. If the fragment has no activity, it returns an
     * empty list, which onPostExecute then uses to empty comicsData. Otherwise it returns up to 20
     * comics by rating for the account's username.
     */
    private ArrayList<AFDBComicLight> loadDefautContent() {
        ArrayList<AFDBComicLight> comics = null;
        if (comicsData != null) {
            comics = new ArrayList<AFDBComicLight>();
            if (getActivity() != null) {
                comics.addAll(AFAppUtils.getStoreDataManager(getActivity()).getComicsByRating(20, AFAccountManager.getInstance().getUserAccount().getUsername()));
            }
        }
        return comics;
    }

    @Override
    public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {

        // The last page index is one less than the page count. With 3 pages, newPage 2 hides the
        // next arrow and newPage 0 hides the previous one. With a single page, both arrows are
        // hidden. The click listener is removed and restored together with visibility.
        if (newPage >= pagedView.getPageCount() - 1) {
            _nextPage.setVisibility(View.INVISIBLE);
            _nextPage.setOnClickListener(null);
        } else {
            _nextPage.setVisibility(View.VISIBLE);
            _nextPage.setOnClickListener(nextPageOnClickListener);
        }

        if (newPage == 0) {
            _previousPage.setVisibility(View.INVISIBLE);
            _previousPage.setOnClickListener(null);
        } else {
            _previousPage.setVisibility(View.VISIBLE);
            _previousPage.setOnClickListener(previousPageClickListener);
        }
    }

    @Override
    public void onStartTracking(PagedView pagedView) {

    }

    @Override
    public void onStopTracking(PagedView pagedView) {

    }

    @Override
    public void onItemClick(int position) {
        // A position of -1 is ignored here before any list is read.
        if (position == -1) {
            return;
        }

        // Works on a new item built from the current one, so setting the "ArticleView" criterion
        // below changes that new object rather than _currentItemTagged.
        AFItemTagged item = new AFItemTagged(_currentItemTagged);

        String value = null;

        if (item.getTagCriterion() != null && item.getTagCriterion().equals("CategorieLastRead")) {
            // The size check covers positions beyond the list, for instance after a reload
            // returned fewer entries than the pager last showed.
            if (lastReadData.size() > position) {
                value = lastReadData.get(position).getComicID();
            }
        } else if (item.getTagCriterion() != null && item.getTagCriterion().equals("CategorieRecentDownload")) {
            if (recentDownloadData.size() > position) {
                value = recentDownloadData.get(position).getComicID();
            }
        } else {
            if (comicsData.size() > position) {
                value = comicsData.get(position).getComicID();
            }
        }

        // No event is sent when the position had no matching comic; the listener receives the
        // comic ID as the tag value.
        if (value != null) {
            item.setTagCriterion("ArticleView");
            item.setTagValue(value);

            if (_listener != null) {
                _listener.itemSelected(item);
            }

        }
    }

    /**
     * The list is loaded off the UI thread. onPostExecute then runs on the UI thread, where the
     * shared list is refilled and the pager may be touched. The adapter check skips the swap if
     * onCreateView has not built the adapters yet.
     */
    private class DefaultContentLoading extends AsyncTask<Void, Void, ArrayList<AFDBComicLight>> {
        @Override
        protected ArrayList<AFDBComicLight> doInBackground(Void... params) {
            return loadDefautContent();
        }

        @Override
        protected void onPostExecute(ArrayList<AFDBComicLight> result) {
            // Skipped only for a null result, in which case comicsData keeps its old entries but
            // the adapter is still set and refreshed.
            if (result != null) {
                comicsData.clear();
                comicsData.addAll(result);
            }
            // The adapter is null if onCreateView has not run yet. In that case the list is still
            // refilled, but the pager is not touched.
            if (_comicAdapter != null) {
                _pager.setAdapter(_comicAdapter);
                _pager.refreshUI();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Same flow as the default loader, except the result is always added directly after clearing
     * recentDownloadData.
     */
    private class RecentDownloadLoading extends AsyncTask<Void, Void, ArrayList<AFDBComicLight>> {
        @Override
        protected ArrayList<AFDBComicLight> doInBackground(Void... params) {
            return loadRecentDownload();
        }

        @Override
        protected void onPostExecute(ArrayList<AFDBComicLight> result) {
            // Clearing and refilling the same list, rather than replacing it, keeps
            // _recentDownloadAdapter pointed at current data.
            recentDownloadData.clear();
            recentDownloadData.addAll(result);
            if (_recentDownloadAdapter != null) {
                _pager.setAdapter(_recentDownloadAdapter);
                _pager.refreshUI();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Same flow for last-read comics; runs in the same order of clear, fill, set adapter and
     * refresh.
     */
    private class LastReadLoading extends AsyncTask<Void, Void, ArrayList<AFDBComicLight>> {
        @Override
        protected ArrayList<AFDBComicLight> doInBackground(Void... params) {
            return loadLastRead();
        }

        @Override
        protected void onPostExecute(ArrayList<AFDBComicLight> result) {
            // Clearing first means the list never mixes entries from an earlier load with these.
            lastReadData.clear();
            lastReadData.addAll(result);
            if (_lastReadAdapter != null) {
                _pager.setAdapter(_lastReadAdapter);
                _pager.refreshUI();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Receives the "ArticleView" tagged item built in onItemClick, with the comic ID as its tag
     * value.
     */
    public static interface OnLibItemSelected {
        public void itemSelected(AFItemTagged item);
    }

    /**
     * Holds a single listener; a later call replaces the earlier one, and null stops the events.
     */
    public void setOnItemSelectedListener(OnLibItemSelected l) {
        _listener = l;
    }
}
