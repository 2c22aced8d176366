/*
 * Shows three ad images, one large and two half-size, that each report a product to a listener
 * when tapped, and rotates them every 20 seconds. The PubDataManager delivers a table of ads keyed
 * by language code to onPubLoaded. The ads for the user's active languages form a pool: random ads
 * are drawn from it into three display slots, and rotated-out ads go back into it. refresh pushes
 * each slot's image URL and product id into its AsyncImageView, and the load callbacks keep the
 * clickable product id in step with the image actually loaded. The context must be an Activity.
 */
package com.ralvavan.avecomics.phone.pub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.pub.PubDataManager;
import com.ralvavan.avecomics.dal.webservices.AFXMLPubsHandler;
import com.ralvavan.avecomics.dal.webservices.model.AFPub;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.widgets.AsyncImageView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AFPubView extends LinearLayout implements PubDataManager.PubHost, AsyncImageView.OnImageViewLoadListener
{

    /**
     * Inflated layout holding the three image views; it is replaced on each buildUI call.
     */
    private LinearLayout affichage;

    private PubDataManager dataManager;

    /**
     * Height in pixels of the large slot; the two small slots get half of it, rounded down.
     */
    private int height;

    private AsyncImageView pub1;
    private AsyncImageView pub2;
    private AsyncImageView pub3;

    /**
     * Product id of the ad whose image last finished loading in each view, or null before that or
     * after a failed load.
     */
    private String comicIDForPub1;
    private String comicIDForPub2;
    private String comicIDForPub3;

    private Handler mainThreadHandler;

    private Hashtable<String, ArrayList<AFPub>> pubs = new Hashtable<String, ArrayList<AFPub>>();
    /**
     * Pool of ads not currently on screen; getRandomPub removes from it and rotated-out ads are
     * added back.
     */
    private ArrayList<AFPub> localizedPubs = new ArrayList<AFPub>();

    /**
     * Current ad of each slot: index 0 for pub1 (large), 1 for pub2, 2 for pub3; an entry is null
     * when the pool had nothing to give.
     */
    private AFPub[] displayedPubs = new AFPub[3];

    /**
     * Set once buildUI has run, so refresh and onPubLoaded build the views only once.
     */
    private boolean ready;

    /**
     * When set, the next refresh reloads every slot's image even if it already shows one; refresh
     * clears it.
     */
    private boolean hasToRefresh;
    private boolean hasToReinit;

    /**
     * Read only by pubChangerRunnable; when true, the next scheduled pass does not run and the
     * loop ends.
     */
    private boolean _paused;
    private AFPubManagerListener _mListener;

    public AFPubManagerListener getListener()
    {
        return _mListener;
    }

    public void setListener(AFPubManagerListener listener)
    {
        this._mListener = listener;
    }

    /**
     * Rotates the ads on the UI thread and schedules itself again after 20000 ms through
     * pubChangerRunnable. switchPub's own refresh runs before hasToRefresh is set, so the flag is
     * used by the next refresh call, which is the next rotation's unless refresh is called in
     * between.
     */
    private void startRefreshLoop()
    {
        _paused = false;
        ((Activity) this.getContext()).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                switchPub();
                hasToRefresh = true;
                invalidate();

                // The Handler is created here on the UI thread, so the next pass is posted to that
                // thread.
                mainThreadHandler = new Handler();
                mainThreadHandler.postDelayed(pubChangerRunnable, 20000);
            }
        });
    }

    private Runnable pubChangerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (!_paused)
                startRefreshLoop();
        }
    };

    /**
     * Registers this view as the data manager's delegate, so loaded ads arrive through
     * onPubLoaded.
     */
    protected AFPubView(Context context, int height)
    {
        super(context);
        this.height = height;

        dataManager = new PubDataManager(context);
        dataManager.setDelegate(this);
    }

    /**
     * Synchronized on this, like switchPub, so a rotation and a refresh don't interleave on the
     * slot array.
     */
    public synchronized void refresh()
    {

        if (ready == false)
        {
            buildUI();
            ready = true;
        }

        // Fills all three slots when the first is empty, as on the first call before any ads were
        // drawn.
        if (displayedPubs[0] == null || hasToReinit)
        {
            initRandFirstPubs();
        }

        if (pub1 != null && displayedPubs[0] != null)
        {
            // A view gets a new URL only when it has nothing to draw yet or a full refresh was
            // requested; otherwise a changed slot waits for hasToRefresh.
            if (pub1.getDrawable() == null || hasToRefresh)
            {
                pub1.setUrl(displayedPubs[0].getAdresse());
                // The tag carries the product id that the click listener passes to onPubClicked.
                pub1.setTag(displayedPubs[0].getProduct_id());
            }
        }

        if (pub2 != null && displayedPubs[1] != null)
        {
            if (pub2.getDrawable() == null || hasToRefresh)
            {
                pub2.setUrl(displayedPubs[1].getAdresse());
                pub2.setTag(displayedPubs[1].getProduct_id());
            }
        }

        if (pub3 != null && displayedPubs[2] != null)
        {
            if (pub3.getDrawable() == null || hasToRefresh)
            {
                pub3.setUrl(displayedPubs[2].getAdresse());
                pub3.setTag(displayedPubs[2].getProduct_id());
            }
        }

        hasToReinit = false;
        hasToRefresh = false;
    }

    public void buildUI()
    {

        this.removeAllViews();
        affichage = (LinearLayout) ((Activity) getContext()).getLayoutInflater().inflate(R.layout.avecomics_phone_pubs, null);

        // Pub 1
        pub1 = (AsyncImageView) affichage.findViewById(R.id.pub1);
        // With height 101, pub1 gets 171 by 101 (101 × 1.7 = 171.7, truncated), and pub2 and pub3
        // get 85 by 50, because 101 / 2 is integer division giving 50.
        pub1.setLayoutParams(new LayoutParams((int) (this.height * 1.7f), this.height));
        pub1.setDefaultImageResource(R.drawable.avecomics_phone_cover_pub_wait);
        pub1.setOnImageViewLoadListener(this);
        pub1.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // A view whose tag is still null ignores the tap.
                if (_mListener != null)
                    if (pub1.getTag() != null)
                        _mListener.onPubClicked((String) pub1.getTag());

            }
        });

        // Pub 2
        pub2 = (AsyncImageView) affichage.findViewById(R.id.pub2);
        pub2.setLayoutParams(new LayoutParams((int) (this.height / 2 * 1.7f), (this.height / 2)));
        pub2.setDefaultImageResource(R.drawable.avecomics_phone_cover_pub_wait);
        pub2.setOnImageViewLoadListener(this);
        pub2.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                if (_mListener != null)
                    if (pub2.getTag() != null)
                        _mListener.onPubClicked((String) pub2.getTag());

            }
        });

        // Pub 3
        pub3 = (AsyncImageView) affichage.findViewById(R.id.pub3);
        pub3.setLayoutParams(new LayoutParams((int) (this.height / 2 * 1.7f), (this.height / 2)));
        pub3.setDefaultImageResource(R.drawable.avecomics_phone_cover_pub_wait);
        pub3.setOnImageViewLoadListener(this);
        pub3.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                if (_mListener != null)
                    if (pub3.getTag() != null)
                        _mListener.onPubClicked((String) pub3.getTag());

            }
        });

        // View
        this.addView(affichage);
    }

    /**
     * Replaces the ad table, rebuilds the pool from it and draws three fresh ads; the old slot
     * values are dropped rather than returned, since the pool is rebuilt anyway.
     */
    public void setPubs(Hashtable<String, ArrayList<AFPub>> pubs)
    {

        this.pubs = pubs;
        setLocalizedPubs(getLocalizedPubsForActiveLanguages());

        if (displayedPubs != null)
        {
            displayedPubs[0] = null;
            displayedPubs[1] = null;
            displayedPubs[2] = null;
            initRandFirstPubs();
        }
    }

    public Hashtable<String, ArrayList<AFPub>> getPubs()
    {
        return pubs;
    }

    public void setLocalizedPubs(ArrayList<AFPub> localizedPubs)
    {
        this.localizedPubs = localizedPubs;
    }

    public ArrayList<AFPub> getLocalizedPubs()
    {
        return localizedPubs;
    }

    /**
     * Concatenates the ad lists stored under each language's code, in the order of the user's
     * active language ids; languages without an entry add nothing, and the result may be empty.
     */
    public ArrayList<AFPub> getLocalizedPubsForActiveLanguages()
    {
        ArrayList<AFPub> pubs = new ArrayList<AFPub>();

        List<String> languageIDs = AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID();

        AFStoreDataManager storeData = AFAppUtils.getStoreDataManager(getContext());

        for (int i = 0; i < languageIDs.size(); i++)
        {
            String id = storeData.getLanguageForID(languageIDs.get(i)).getCode();
            ArrayList<AFPub> pubForCurrentLang = this.pubs.get(id);

            if (pubForCurrentLang != null)
            {
                pubs.addAll(pubForCurrentLang);
            }
        }

        return pubs;
    }

    /**
     * Shifts the ads one slot forward: pub1 takes pub2's ad, pub2 takes pub3's, pub3 gets a new
     * random ad, and the ad leaving pub1 goes back to the pool. The new ad is drawn before the old
     * one is returned, so the old one can't be drawn straight back.
     */
    public synchronized void switchPub()
    {

        if (displayedPubs != null)
        {
            AFPub tmp = displayedPubs[0];
            displayedPubs[0] = displayedPubs[1];
            displayedPubs[1] = displayedPubs[2];
            displayedPubs[2] = getRandomPub();

            // This can add null when slot 0 was empty; getRandomPub discards such entries.
            localizedPubs.add(tmp);

            this.refresh();
        }
    }

    /**
     * A slot's old ad goes back to the pool only after that slot has drawn its replacement, so it
     * can still be drawn into a later slot.
     */
    public void initRandFirstPubs()
    {

        AFPub tmp;

        for (int i = 0; i < displayedPubs.length; i++)
        {
            tmp = displayedPubs[i];
            displayedPubs[i] = getRandomPub();

            if (tmp != null)
                localizedPubs.add(tmp);
        }
    }

    /**
     * Removes and returns a random ad from the pool, rebuilding the pool from the table when it is
     * empty; returns null when even the rebuilt pool is empty. A rebuilt pool also holds the ads
     * currently on screen.
     */
    public AFPub getRandomPub()
    {

        if (localizedPubs.size() == 0)
            setLocalizedPubs(getLocalizedPubsForActiveLanguages());

        AFPub returnPub = null;
        int rand;

        if (localizedPubs.isEmpty() != true)
        {

            // With 5 entries and Math.random() giving 0.63, the index is (int) 3.15 = 3; the
            // modulo keeps it in [0, size).
            rand = (int) (Math.random() * localizedPubs.size());
            rand = rand % localizedPubs.size();

            // A null entry is dropped and another draw is made on the smaller pool.
            if (localizedPubs.get(rand) == null)
            {
                localizedPubs.remove(rand);
                returnPub = getRandomPub();
            }
            else
            {
                returnPub = localizedPubs.remove(rand);
            }
        }

        return returnPub;
    }

    @Override
    public void onPubLoaded(AFXMLPubsHandler pubHandler)
    {
        // With no handler and no ads yet, the view is hidden; with no handler but earlier ads, it
        // keeps showing them.
        if (pubHandler == null && getPubs().isEmpty())
            setVisibility(GONE);
        if (pubHandler != null)
        {
            setVisibility(VISIBLE);
            setPubs(pubHandler.getPubs());

            dataManager.save(pubHandler.getPubs());

            // The first delivery builds the views and starts the 20-second rotation; later
            // deliveries only change the ads.
            if (ready == false)
            {
                buildUI();
                ready = true;

                startRefreshLoop();
            }
        }
    }

    /**
     * While a new image loads, the tag is reset to the product id recorded when this view last
     * finished loading, so a tap during loading reports that earlier product; if no id is
     * recorded, the tag set by refresh stays.
     */
    @Override
    public void onLoadingStarted(AsyncImageView imageView)
    {
        if (imageView == pub1)
        {
            if (comicIDForPub1 != null)
                imageView.setTag(comicIDForPub1);
        }
        else if (imageView == pub2)
        {
            if (comicIDForPub2 != null)
                imageView.setTag(comicIDForPub2);
        }
        else if (imageView == pub3)
        {
            if (comicIDForPub3 != null)
                imageView.setTag(comicIDForPub3);
        }
    }

    /**
     * Records the product id of the slot's current ad once its image is loaded, for
     * onLoadingStarted to use on the next load.
     */
    @Override
    public void onLoadingEnded(AsyncImageView imageView, Bitmap image)
    {
        if (imageView == pub1)
        {
            if (displayedPubs != null && displayedPubs[0] != null)
                comicIDForPub1 = displayedPubs[0].getProduct_id();
            else
                comicIDForPub1 = null;

        }
        else if (imageView == pub2)
        {
            if (displayedPubs != null && displayedPubs[1] != null)
                comicIDForPub2 = displayedPubs[1].getProduct_id();
            else
                comicIDForPub2 = null;

        }
        else if (imageView == pub3)
        {
            if (displayedPubs != null && displayedPubs[2] != null)
                comicIDForPub3 = displayedPubs[2].getProduct_id();
            else
                comicIDForPub3 = null;

        }

    }

    /**
     * After a failure no id is recorded, so the next load keeps the tag set by refresh.
     */
    @Override
    public void onLoadingFailed(AsyncImageView imageView, Throwable throwable)
    {
        if (imageView == pub1)
        {
            comicIDForPub1 = null;
        }
        else if (imageView == pub2)
        {
            comicIDForPub2 = null;
        }
        else if (imageView == pub3)
        {
            comicIDForPub3 = null;
        }

    }

    @Override
    public void onImageAlreadyLoaded(AsyncImageView imageView)
    {

    }

    /**
     * Receives the product id of the ad the user tapped.
     */
    public interface AFPubManagerListener
    {

        public void onPubClicked(String comics);

    }
}
