/*
 * Header for the tablet store that shows a bold title above a horizontal pager of featured cells,
 * with arrow images to page left and right. Three shared lists hold featured comics, artists and
 * publishers, each wrapped by its own pager adapter. updateUI picks one of them from the tag
 * criterion of the given item and starts a background load, which refills that list on the UI
 * thread and sets its adapter on the pager. onCreate creates the lists and starts the first load
 * before onCreateView builds the adapters on those same lists. A tap on a cell becomes a new
 * tagged item carrying the tapped object's ID, which is handed to the registered OnItemSelected
 * listener.
 */
package com.ralvavan.avecomics.tablet.fragments.store;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.database.model.AFDBArtist;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.dal.database.model.AFDBPublisher;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.tablet.fragments.HeaderFragment;
import com.ralvavan.avecomics.tablet.fragments.store.header.ArtistStoreGridItem;
import com.ralvavan.avecomics.tablet.fragments.store.header.ProductStoreGridItem;
import com.ralvavan.avecomics.tablet.fragments.store.header.PublisherStoreGridItem;
import com.ralvavan.avecomics.tablet.widget.AFCellsHorizontalPager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

import greendroid.widget.PagedView;

import java.util.ArrayList;
import java.util.Vector;

public class StoreHeaderFragment extends HeaderFragment implements AFCellsHorizontalPager.OnItemClickListener, PagedView.OnPagedViewChangeListener{

    /**
     * Receives the tagged item built in onItemClick.
     */
    public interface OnItemSelected {
        
        void itemSelected(AFItemTagged afItemTagged);
    }
    
    private ImageView _previousPage;
    private ImageView _nextPage;
    private LinearLayout _rootLayout;
    /**
     * The item whose criterion decides which data is loaded and which adapter the pager shows.
     * Outside refresh it is never null after onCreate, since updateUI replaces a null item with a
     * new "AFStoreTab" item.
     */
    private AFItemTagged _currentItemTagged;

    /**
     * These lists are shared by reference with the adapters. Loads build their result apart and
     * clear and refill these in place on the UI thread, so the adapters never need rebuilding.
     */
    ArrayList<AFDBComicLight> comicsData;
    ArrayList<AFDBArtist> artistsData;
    ArrayList<AFDBPublisher> publishersData;
    private AFCellsHorizontalPager.CellsPageAdapter<AFDBComicLight> _comicAdapter;
    private AFCellsHorizontalPager.CellsPageAdapter<AFDBArtist> _artistAdapter;
    private AFCellsHorizontalPager.CellsPageAdapter<AFDBPublisher> _publisherAdapter;
    private AFCellsHorizontalPager _pager;

    private OnItemSelected _listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The lists must exist before updateUI, so the load it starts has lists to fill and
        // onCreateView can wrap them in adapters.
        comicsData = new ArrayList<AFDBComicLight>();
        artistsData = new ArrayList<AFDBArtist>();
        publishersData = new ArrayList<AFDBPublisher>();

        // With no current item yet, this always starts the comics load.
        updateUI(null);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _rootLayout = new LinearLayout(getActivity());
        _rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(275)));
        _rootLayout.setPadding(0, 0, 0, 10);
        _rootLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout pagerRaw = new LinearLayout(getActivity());
        // Weight 1 makes this row take the height left under the title inside the 275-dip root.
        pagerRaw.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
        pagerRaw.setGravity(Gravity.CENTER);

        _previousPage = new ImageView(getActivity());
        _previousPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        _previousPage.setImageResource(R.drawable.tablet_page_left);
        _previousPage.setOnClickListener(previousPageClickListener);

        _pager = new AFCellsHorizontalPager(getActivity());
        // Weight 1 lets the pager take the width left between the two arrow images.
        _pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
        _pager.setOnPageChangeListener(this);
        _pager.setOnItemClicklistener(this);
        // All three adapters are built each time the view is made, on the same lists the loads
        // refill, so data loaded earlier shows at once.
        _comicAdapter = _pager.new CellsPageAdapter<AFDBComicLight>(getActivity(), comicsData, ProductStoreGridItem.class);
        _artistAdapter = _pager.new CellsPageAdapter<AFDBArtist>(getActivity(), artistsData, ArtistStoreGridItem.class);
        _publisherAdapter = _pager.new CellsPageAdapter<AFDBPublisher>(getActivity(), publishersData, PublisherStoreGridItem.class);
        // A load that ended before this view was made set no adapter on it, so the current
        // criterion's adapter is set here.
        if (_currentItemTagged.getTagCriterion() != null && _currentItemTagged.getTagCriterion().equals("CategorieArtist")) {
            _pager.setAdapter(_artistAdapter);
        } else if (_currentItemTagged.getTagCriterion() != null && _currentItemTagged.getTagCriterion().equals("CategoriePublisher")) {
            _pager.setAdapter(_publisherAdapter);
        } else {
            // Any criterion other than the two category strings, null included, falls back to
            // comics. updateUI and onItemClick test the same strings, so a new criterion must be
            // added in all three places.
            _pager.setAdapter(_comicAdapter);
        }

        _nextPage = new ImageView(getActivity());
        _nextPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        _nextPage.setImageResource(R.drawable.tablet_page_right);
        _nextPage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _nextPage.setOnClickListener(nextPageOnClickListener);

        pagerRaw.addView(_previousPage);
        pagerRaw.addView(_pager);
        pagerRaw.addView(_nextPage);

        TextView title = new TextView(getActivity());
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        title.setPadding(0, 10, 0, 10);
        title.setText(R.string.tablet_inthespolights);
        title.setTextColor(getResources().getColor(R.color.avecomics_color_on_same_color));
        title.setTextSize(23f);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setShadowLayer(1.f, -2.f, 2.f, Color.BLACK);

        _rootLayout.addView(title);
        _rootLayout.addView(pagerRaw);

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

        return "StoreHeaderFragment";
    }

    @Override
    public void refresh() {
        // Clearing the current item forces updateUI to reload even when the criterion is
        // unchanged; the default comics load always follows.
        _currentItemTagged = null;
        updateUI(null);
    }

    @Override
    public void updateUI(AFItemTagged item) {

        // Reloads when there is no current item, when item is null (a reset to the default), or
        // when item has a non-null criterion different from the current one. An item with a null
        // or equal criterion changes nothing. For example, a current "CategorieArtist" and a new
        // "CategoriePublisher" start the publisher load, while a second "CategorieArtist" is
        // ignored.
        if (_currentItemTagged == null || 
                (item == null && _currentItemTagged != null)
                || (item != null && item.getTagCriterion() != null && !item.getTagCriterion().equals(_currentItemTagged.getTagCriterion()))) {
            _currentItemTagged = item;
            
            // A null item is replaced by a default "AFStoreTab" item, so later code can read the
            // current item without a null check.
            if (_currentItemTagged == null) {
                _currentItemTagged = new AFItemTagged("AFStoreTab");
            }

            // The load is chosen from the item passed in, not from the default item, so a null
            // item always loads comics.
            String criterion = null;
            if (item != null) {
                criterion = item.getTagCriterion();
            }
            
            if (criterion != null && criterion.equals("CategorieArtist")) {
                // Each call starts a new task. If loads for different criteria overlap, the one
                // finishing last decides which adapter the pager shows.
                new ArtistsFeaturedLoading().execute();
            } else if (criterion != null && criterion.equals("CategoriePublisher")) {
                new PublisherFeaturedLoading().execute();
            } else {
                new StoreFeaturedLoading().execute();
            }
        }
    }

    /**
     * Runs on the AsyncTask worker thread and returns the list for onPostExecute to put in
     * artistsData. The keyword depends on the release type.
     */
    private ArrayList<AFDBArtist> loadFeaturedArtists() {

        ArrayList<AFDBArtist> artists = new ArrayList<AFDBArtist>();
        
        final Vector<String> keywords = new Vector<String>();
        // The keyword ID depends on the release type; the comics found are only used to collect
        // their artists.
        if (AFAppUtils.getReleaseType() == AFAppUtils.AppReleaseType.AveErotix) {
            keywords.add("149");
        } else {
            keywords.add("128");
        }

        // Comics are requested sorted on the "c.rating" column.
        Vector<AFDBComicLight> tmpComics = AFAppUtils.getStoreDataManager(getActivity()).getComicsForKeywords(keywords, null, -1, "c.rating", false);

        Vector<AFDBArtist> art = AFAppUtils.getStoreDataManager(getActivity()).getArtistsForComics(tmpComics);
        // Interleaves the artists: index mod 3 of 0 goes to the front, 1 to the end and 2 into the
        // middle. For A..F the list grows as [A], [A,B], [A,C,B], [D,A,C,B], [D,A,C,B,E], then F
        // lands at floor(5/2)=2, giving [D,A,F,C,B,E].
        for (int i = 0; i < art.size(); i++) {
            if (i % 3 == 0) {
                artists.add(0, art.get(i));
            } else if (i % 3 == 1) {
                artists.add(art.get(i));
            } else if (i % 3 == 2) {
                int index = (int) Math.floor(artists.size() / 2.0);
                artists.add(index, art.get(i));
            }
        }
        return artists;
    }

    private ArrayList<AFDBPublisher> loadFeaturedPublisher() {

        ArrayList<AFDBPublisher> publishers = new ArrayList<AFDBPublisher>();
        
        final Vector<String> keywords = new Vector<String>();
        if (AFAppUtils.getReleaseType() == AFAppUtils.AppReleaseType.AveErotix) {
            keywords.add("151");
        } else {
            keywords.add("127");
        }

        // Same query as for artists but with another keyword; the publishers keep the order the
        // data manager returns.
        Vector<AFDBComicLight> tmpComics = AFAppUtils.getStoreDataManager(getActivity()).getComicsForKeywords(keywords, null, -1, "c.rating", false);
        publishers.addAll(AFAppUtils.getStoreDataManager(getActivity()).getPublishersForComics(tmpComics));
        return publishers;
    }

    private ArrayList<AFDBComicLight> loadStoreFeatured() {
        // getActivity() is null once the fragment is detached. In that case null is returned and
        // the comics list is left as it was.
        ArrayList<AFDBComicLight> comics = null;
        if (comicsData != null && getActivity() != null) {
            
            comics = new ArrayList<AFDBComicLight>();
            final Vector<String> keywords = new Vector<String>();
            // Again the keyword depends on the release type, and here the comics themselves are
            // the result.
            if (AFAppUtils.getReleaseType() == AFAppUtils.AppReleaseType.AveErotix) {
                keywords.add("152");
            } else {
                keywords.add("126");
            }

            comics.addAll(AFAppUtils.getStoreDataManager(getActivity()).getComicsForKeywords(keywords, null, -1, "c.rating", false));
        }
        return comics;
    }
    
    private View.OnClickListener nextPageOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Arrows page the pager smoothly; onPageChanged hides each arrow at its end.
            _pager.smoothScrollToNext();
        }
    };

    private View.OnClickListener previousPageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            _pager.smoothScrollToPrevious();

        }
    };

    @Override
    public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {

        // Hides the next arrow on the last page and the previous arrow on the first, detaching
        // their listeners, and shows and reattaches them elsewhere. With 3 pages, page 0 shows
        // only next, page 1 shows both and page 2 shows only previous; with one page both are
        // hidden.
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

        // Copies the current item, so the stored one keeps its criterion when this copy is
        // changed.
        AFItemTagged item = new AFItemTagged(_currentItemTagged);

        String value = null;
        
        // position indexes the list for the current criterion. Artists and publishers keep their
        // criterion and carry the ID as value, while comics get the "ArticleView" criterion with
        // the comic ID.
        if (item.getTagCriterion() != null && item.getTagCriterion().equals("CategorieArtist")) {
            value = artistsData.get(position).getArtistID();
        } else if (item.getTagCriterion() != null && item.getTagCriterion().equals("CategoriePublisher")) {
            value = publishersData.get(position).getPubisherID();
        } else {
            item.setTagCriterion("ArticleView");
            value = comicsData.get(position).getComicID();
        }
        
        item.setTagValue(value);
        
        // Without a listener the tap has no effect.
        if (_listener != null) {
            _listener.itemSelected(item);
        }
    }
    
    public void setOnItemSelectedListener(OnItemSelected listener) {
        _listener = listener;
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, so the shared
     * list and the pager are touched only after loading.
     */
    private class StoreFeaturedLoading extends AsyncTask<Void, Void, ArrayList<AFDBComicLight>> {

        @Override
        protected ArrayList<AFDBComicLight> doInBackground(Void... params) {

            return loadStoreFeatured();
        }

        @Override
        protected void onPostExecute(ArrayList<AFDBComicLight> result) {

            // A null result means the fragment was detached while loading; the old comics stay.
            if (result != null) {
                comicsData.clear();
                comicsData.addAll(result);
            }
            // The adapter is null until onCreateView has run. A load finishing before then only
            // fills the data list, and onCreateView sets the adapter.
            if (_comicAdapter != null) {
                // Setting the comic adapter again switches the pager back to comics, even if it
                // was showing another set.
                _pager.setAdapter(_comicAdapter);
                _pager.refreshUI();
            }
            super.onPostExecute(result);
        }
    }
    
    private class PublisherFeaturedLoading extends AsyncTask<Void, Void, ArrayList<AFDBPublisher>> {

        @Override
        protected ArrayList<AFDBPublisher> doInBackground(Void... params) {

            return loadFeaturedPublisher();
        }

        @Override
        protected void onPostExecute(ArrayList<AFDBPublisher> result) {

            // loadFeaturedPublisher returns the list it builds and never null, so no check is made
            // here.
            publishersData.clear();
            publishersData.addAll(result);
            if (_publisherAdapter != null) {
                _pager.setAdapter(_publisherAdapter);
                _pager.refreshUI();
            }
            super.onPostExecute(result);
        }
    }
    
    private class ArtistsFeaturedLoading extends AsyncTask<Void, Void, ArrayList<AFDBArtist>> {

        @Override
        protected ArrayList<AFDBArtist> doInBackground(Void... params) {

            return loadFeaturedArtists();
        }

        @Override
        protected void onPostExecute(ArrayList<AFDBArtist> result) {

            // loadFeaturedArtists also returns its own new list, so result is never null here.
            artistsData.clear();
            artistsData.addAll(result);
            if (_artistAdapter != null) {
                _pager.setAdapter(_artistAdapter);
                _pager.refreshUI();
            }
            super.onPostExecute(result);
        }
    }
}
