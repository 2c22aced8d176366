package com.ralvavan.avecomics.component.pub;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.pub.PubDataManager;
import com.ralvavan.avecomics.dal.webservices.AFXMLPubsHandler;
import com.ralvavan.avecomics.dal.webservices.model.AFPub;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.animation.Animations;
import com.ralvavan.utils.widgets.AsyncImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Horizontal strip that alternates main pub switchers and columns of secondary pubs. Every 5
 * seconds each column scrolls up by one pub and each switcher fades to its next image.
 */
public class PubView extends LinearLayout implements Animation.AnimationListener, PubDataManager.PubHost {

	public interface AFPubManagerListener
	{
		public void onPubClicked(String pid);
	}
	
	
	/**
	 * setUrl and setTag also write into pub, so getPub always reflects what the view shows. Tags
	 * must be Strings or null because of the cast.
	 */
	public class PubAsyncImageView extends AsyncImageView
	{
		AFPub pub;
		
		public PubAsyncImageView(Context context) 
		{
			super(context);
		}
		
		public void setPub(AFPub pub) 
		{
			this.pub = new AFPub();
			setUrl(pub.getAdresse());
			setTag(pub.getProduct_id());
		}
		
		public AFPub getPub() 
		{
			return pub;
		}
		
		@Override
		public void setUrl(String url) 
		{
			if (pub == null)
			{
				pub = new AFPub();
			}
			pub.setAdresse(url);
			super.setUrl(url);
		}
		
		@Override
		public void setTag(Object object) 
		{
			if (pub == null)
			{
				pub = new AFPub();
			}
			pub.setProduct_id((String)object);
			super.setTag(object);
		}
	}

	/** 
	 * The original size of the pub (in pixel).<br />
	 * the default size is 565px X 333px.
	 */
	private int[] _pubOriginalSize = new int[]{565,333};
	/** For internal use only <br /> [main image width, secondary images width]*/
	private int[] _collumnWidth = new int[]{565,188};
	/** For internal use only <br /> [main image height, secondary images height]*/
	private int[] _pubsHeight = new int[]{333,112};

	/** 
	 * The number of pubs in a secondary column.
	 */
	private int _nOfpubsInColumns = 3;
	
	/** 
	 *  The maximum number of columns this view must display. <br />
	 * (Default value is Integer.MAX_VALUE = no condition)
	 */
	private int _maxNOfTotalColumn = Integer.MAX_VALUE;
	
	/**
	 * The scaled sizes of the main and secondary pubs in pixels
	 */
	private float mainPubWidth, mainPubHeight, secondaryPubWidth, secondaryPubHeight;
	
	/**
	 * This structure hold which pubs are displayed, to prevent double display of a same pub on the same layout.
	 */
	private ArrayList<AFPub> displayedPubs = null;
	/**
	 * The map containing every pub for every languages
	 */
	private Hashtable<String, ArrayList<AFPub>> pubs = null;
	/**
	 * The array containing every pubs no displayed in the current layout
	 */
	private ArrayList<AFPub> localizedPubs = null;
	/**
	 * The array to put every view;
	 */
	private ArrayList<View> pubImageViews;
	/**
	 * Columns in left-to-right order; entry k sits at child index 2k+1 of this layout, which
	 * switchPub relies on.
	 */
	private ArrayList<PubLinearLayout> animtedVerticalViews;

	/**
	 * The target number of pubs this layout must contain.
	 */
	private int nOfPubs = 0;
	
	private boolean hasToReinit = false;
	private boolean hasToRefresh = false;
	
	/**
	 * store the listener
	 */
	private AFPubManagerListener _mListener;
	/**
	 * To store the handler to execute intervalled pub switching tasks
	 */
	private Handler mainThreadHandler;
	/**
	 * To store the _started state
	 */
	private boolean _started;
	/**
	 * To store the paused state
	 */
	private boolean _paused;
	
	/**
	 * Only the first column's animation gets the listener, so onAnimationEnd and switchPub run
	 * once per cycle rather than once per column.
	 */
	private Runnable pubChangerRunnable = new Runnable() {
		@Override
		public void run() 
		{
			if (!_paused){
				int i;
				List<PubLinearLayout> animViewsSynchList = Collections.synchronizedList(animtedVerticalViews);
				for (i = 0; i<animViewsSynchList.size(); i++){
					Animation anim = Animations.outToLimitTopAnimation(secondaryPubHeight);
					if (i == 0)
						anim.setAnimationListener(PubView.this);
					
					anim.setFillAfter(true);
					animViewsSynchList.get(i).startAnimation(anim);
				}
				
				List<View> viewsSynchList = Collections.synchronizedList(pubImageViews);
				for (i = 0; i<viewsSynchList.size(); i++){
					if (viewsSynchList.get(i) instanceof PubViewSwitcher){
						((PubViewSwitcher)viewsSynchList.get(i)).switchViews();
					}
				}
				if (animViewsSynchList.isEmpty())
					onAnimationEnd(null);
			}	
		}
	};
	
	private PubDataManager dataManager;

	/**
	 * Set once the UI is built and data is applied; while false, refreshPubContents does nothing.
	 */
	private boolean ready = false;

	private boolean mUIBuilt = false;
	
	
	
	public PubView(Context context) 
	{
		super(context);
		
		localizedPubs = new ArrayList<AFPub>();
		displayedPubs = new ArrayList<AFPub>();
		pubImageViews = new ArrayList<View>();
		animtedVerticalViews = new ArrayList<PubLinearLayout>();

		String pubType = PubDataManager.getPubHDAndroidVersion();
		
		dataManager = new PubDataManager(getContext());
		dataManager.setDelegate(this);
		dataManager.setPubVersion(pubType);
	}
	
	/**
	 * setNOfpubsInColumns always recomputes the base sizes, so they match the arguments even when
	 * pubOriginalSize is null.
	 */
	public PubView(Context context, int[] pubOriginalSize, int nOfpubsInColumns) 
	{
		this(context);
		if (pubOriginalSize != null)
		{
			setPubOriginalSize(pubOriginalSize);
		}

		setNOfpubsInColumns(nOfpubsInColumns);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		requestLayout();
	}

	
	/**
	 * Picks the column count whose summed widths come closest to w, starting with a main column
	 * and alternating with secondary columns, capped by _maxNOfTotalColumn. With widths 565/188
	 * and w=1000, the sums are 565, 753 and 1318, so 2 columns and finalWidth 753 are chosen.
	 */
	@Override
	protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		int lastNofPub = nOfPubs;

		int compSize = 0;
		int refSize = w;

		int lastDif = refSize + 1;
		int currentDif = Math.abs(refSize - compSize);

		int columnCounter =0;
		int nOfColumn = 0;
		int finalWidth = 0;
		while (currentDif < lastDif && nOfColumn < _maxNOfTotalColumn) 
		{
			compSize += _collumnWidth[columnCounter%2];
			lastDif = currentDif;
			currentDif = Math.abs(refSize - compSize);
			columnCounter++;
			if (currentDif < lastDif)
			{
				nOfColumn = columnCounter;
				finalWidth = compSize;
			}
		}
		
		int nOfSwitcher = (nOfColumn+1)/2;
		int nOfVerticalColumn = nOfColumn/2;

		// Each vertical column holds _nOfpubsInColumns+1 pubs, with one hidden below for
		// scrolling. In the example, 1 + 4*1 = 5 pubs.
		nOfPubs = nOfSwitcher + (_nOfpubsInColumns+1)*nOfVerticalColumn;
		
		// Scales every pub so the chosen columns fill w exactly, for example 1000/753 ≈ 1.33.
		float ratio = 1.0f * w / finalWidth;
		mainPubWidth = _collumnWidth[0] * ratio;
		mainPubHeight = _pubsHeight[0] * ratio;
		secondaryPubWidth = _collumnWidth[1] * ratio;
		secondaryPubHeight = _pubsHeight[1] * ratio;
		
		mainImageLayoutParams = new LinearLayout.LayoutParams((int)(mainPubWidth+0.5f), (int)(mainPubHeight+0.5f));
		secondaryImageLayoutParams = new LinearLayout.LayoutParams((int)(secondaryPubWidth+0.5f), (int)(secondaryPubHeight+0.5f));

		// ready is cleared so requestReloadData rebuilds the UI for the new pub count; it skips
		// building when ready is true.
		if (lastNofPub != nOfPubs)
		{
			ready = false;
			requestReloadData(false);
		}
		
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (mainThreadHandler != null)
			mainThreadHandler.post(pubChangerRunnable);
	}
	
	/**
	 * Fills views from displayedPubs, wrapping when there are fewer pubs than views. Only views
	 * without a URL are filled unless hasToRefresh forces all. pubIndex advances only when a view
	 * is filled.
	 */
	public synchronized void refreshPubContents() {

		if (ready)
		{
			// initializing the pubs if necessary
			if (displayedPubs == null || displayedPubs.isEmpty() || hasToReinit)
			{
				initFirstPubs();
			}
			if (displayedPubs.isEmpty())
			{
				return;
			}
	
		
			// Setting the view contents
			int pubIndex = 0;
			List<View> viewsSynchList = Collections.synchronizedList(pubImageViews);
	
			for (int viewIndex = 0; viewIndex<viewsSynchList.size(); viewIndex++)
			{			
				int index = pubIndex % displayedPubs.size();
				
				// if the pubs are not yet loaded OR the pub has been already displayed and the layout has already been update earlier.
				boolean viewsSynchListIsNull = viewsSynchList == null || viewsSynchList.isEmpty();
				boolean pubDisplayedIsNull = !(displayedPubs.get(index) != null);
				boolean isNotPublishedYET = viewsSynchList.get(viewIndex) instanceof PubAsyncImageView && ((PubAsyncImageView)viewsSynchList.get(viewIndex)).getUrl() == null;
				boolean isNotPublishedYETInSwitcher = viewsSynchList.get(viewIndex) instanceof PubViewSwitcher && ((PubViewSwitcher)viewsSynchList.get(viewIndex)).getUrl() == null;
				
				if (viewsSynchListIsNull || pubDisplayedIsNull || !(isNotPublishedYET || isNotPublishedYETInSwitcher || hasToRefresh))
				{
					continue;
				}
				
				AFPub pub = displayedPubs.get(index);
				if (pub != null)
				{
					View v = viewsSynchList.get(viewIndex);
					if (v instanceof PubAsyncImageView)
					{
						if (pub != null)
						{
							ViewGroup parent = (ViewGroup)v.getParent();
							int indexInParent = parent.indexOfChild(v);
							if (indexInParent != 0) // prevent to display pub during switcher animation
							{
								((PubAsyncImageView)v).setUrl(pub.getAdresse());
								((PubAsyncImageView)v).setTag(pub.getProduct_id());
								pubIndex++;
							}
						}
					} else if (v instanceof PubViewSwitcher)
					{
						((PubViewSwitcher)v).setUrl(pub.getAdresse(), pub.getProduct_id());
						pubIndex++;
					}
				}
			}
			hasToReinit = false;
			hasToRefresh = false;
		}
	}

	private LinearLayout.LayoutParams mainImageLayoutParams;
	private LinearLayout.LayoutParams secondaryImageLayoutParams;

	/**
	 * To build the layout of the pub thanks to the defined number of pubs per column and the view size.
	 */
	public void buildUI()
	{
		// switchPub identifies parents by these tags.
		setTag("mainContenerLayout");
		setOrientation(LinearLayout.HORIZONTAL);
		removeAllViews();
		pubImageViews.clear();
		animtedVerticalViews.clear();
		// One switcher slot plus one column of _nOfpubsInColumns+1 slots. With 3, slot 0 is a
		// switcher, slots 1–4 a column, slot 5 a switcher.
		int switcherInterval = _nOfpubsInColumns+2;
		for (int i = 0; i<nOfPubs; ){
			if (i%switcherInterval == 0)
			{
				PubViewSwitcher vs = new PubViewSwitcher(getContext(), _mListener, PubView.this);
				vs.setLayoutParams(mainImageLayoutParams);
				pubImageViews.add(vs);
				addView(vs);
				i++;
			}
			else
			{
				FrameLayout colunmRack = new FrameLayout(getContext());
				// The rack is only one main pub tall, so the taller column inside it keeps its
				// last pub clipped until it scrolls up.
				colunmRack.setLayoutParams(new LinearLayout.LayoutParams((int)(secondaryPubWidth + 0.5f),(int)(mainPubHeight + 0.5f)));
				
				PubLinearLayout colunmContener = new PubLinearLayout(getContext());
				colunmContener.setOrientation(LinearLayout.VERTICAL);
				// Equals the column's child index in this layout (i=1 gives 1, i=6 gives 3);
				// switchPub uses it to place the column's entry.
				colunmContener.setId((i/switcherInterval)*2+1);
				colunmContener.setTag("columnLinearLayout");
				animtedVerticalViews.add(colunmContener);
				colunmContener.setLayoutParams(new FrameLayout.LayoutParams((int)(secondaryPubWidth + 0.5f),(int)(secondaryPubHeight*(_nOfpubsInColumns+1)+ 0.5f)));
				for (int j=0; j<_nOfpubsInColumns+1; j++)
				{
					PubAsyncImageView aiv = new PubAsyncImageView(getContext());
					aiv.setLayoutParams(secondaryImageLayoutParams);
					aiv.setScaleType(ImageView.ScaleType.FIT_XY);
					aiv.setDefaultImageResource(R.drawable.tablet_cover_pub_wait);
					aiv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (_mListener != null && v.getTag() != null)
							{
								_mListener.onPubClicked((String)v.getTag());
							}
						}
					});
					pubImageViews.add(aiv);
					colunmContener.addView(aiv);
				}
				colunmRack.addView(colunmContener);
				addView(colunmRack);
				i+=_nOfpubsInColumns+1;
			}
		}
		mUIBuilt = true;
		setLayoutParams(new LinearLayout.LayoutParams(getLayoutParams()));
		requestLayout();
	}

	/**
	 * Set the map of pubs
	 * @param pubs
	 */
	public void setPubs(Hashtable<String, ArrayList<AFPub>> pubs) 
	{
		this.pubs = pubs;
		setLocalizedPubs(getLocalizedPubsForActiveLanguages());
				
		if (localizedPubs == null || localizedPubs.isEmpty())
		{
			setVisibility(View.GONE);
		} else {
			setVisibility(0);
		}
		
		
		if (displayedPubs != null) {
			this.displayedPubs.clear();
			initFirstPubs();
		}
	}
	
	public Hashtable<String, ArrayList<AFPub>> getPubs() 
	{
		return pubs;
	}
	
	/**
	 * Store a set of AFPUbs to display in the Ad view
	 */
	public void setLocalizedPubs(ArrayList<AFPub> localizedPubs) 
	{
		this.localizedPubs = localizedPubs;
	}
	
	public ArrayList<AFPub> getLocalizedPubs() 
	{
		return localizedPubs;
	}
	
	/**
	 * 
	 * @return every pubs which correspond to a language associated to the active profile of the current user */
	public ArrayList<AFPub> getLocalizedPubsForActiveLanguages()
	{
		ArrayList<AFPub> res = new ArrayList<AFPub>();
		List<String> languageID = AFAccountManager.getInstance().getUserAccount().getActivedLanguagesID();
		AFStoreDataManager storeData = AFAppUtils.getStoreDataManager(getContext());
		
		for (int i = 0; i< languageID.size(); i++) {
			String currentLanguageTAG = storeData.getLanguageForID(languageID.get(i)).getCode();
			ArrayList<AFPub> pubForLang = pubs.get(currentLanguageTAG);
			
			if (pubForLang != null) {
				res.addAll(pubForLang);
			}
		}

		return res;
	}
	
	/**
	 * Runs after the scroll animation. Each child takes the image child i+1 showed; the last child
	 * gets a new random pub. The oldest displayed pub returns to the pool.
	 */
	public synchronized void switchPub() {
		if (displayedPubs == null || displayedPubs.isEmpty()) {
			return;
		}
		
		AFPub tmp = displayedPubs.remove(0);
		if (!localizedPubs.contains(tmp)){
			localizedPubs.add(tmp);
		}
		
		AFPub newPub = getRandomPub();
		
		if (newPub != null && !displayedPubs.contains(newPub)){
			displayedPubs.add(newPub);
		}
		
		
		// Entry k holds the image child k+1 currently shows. Children must alternate switcher
		// (even index) and column (odd index) as buildUI builds them.
		PubAsyncImageView[] newIvArray = new PubAsyncImageView[getChildCount()];
		
		for (int i = 0; i<pubImageViews.size(); i++){
			View v = pubImageViews.get(i);
			ViewGroup parent = (ViewGroup)v.getParent();
			if (parent != null){
				
				if (parent.getTag() != null && parent.getTag().equals("mainContenerLayout")){
					int indexInParent = parent.indexOfChild(v);
					if (indexInParent != 0){
						newIvArray[indexInParent-1] = (PubAsyncImageView)((PubViewSwitcher)v).getCurrentView();
					}else{
						newIvArray[getChildCount()-1] = (PubAsyncImageView)((PubViewSwitcher)v).getCurrentView();
					}
					
				} else if (parent.getTag() != null && parent.getTag().equals("columnLinearLayout")){
						int childPos = parent.getId();

					// After the scroll, the column's child 1 is its visible top pub, which is
					// passed to the switcher on its left.
					if (parent.indexOfChild(v) == 1){
						newIvArray[childPos-1] = (PubAsyncImageView)v;
					}
				}
			}
		}
		
		for (int i=0; i<newIvArray.length; i++){
			if (i%2 == 0) {
				if (i != newIvArray.length-1){
					((PubViewSwitcher)getChildAt(i)).setNextUrl(newIvArray[i].getUrl(), (String)newIvArray[i].getTag());
				}
				else
				{
					if (newPub != null){
						((PubViewSwitcher)getChildAt(i)).setNextUrl(newPub.getAdresse(),newPub.getProduct_id());
					}
				}
			}
			else
			{
				// The old top pub moves to the hidden bottom slot and takes the image of the
				// switcher on its right.
				PubAsyncImageView movingView = (PubAsyncImageView)animtedVerticalViews.get(i/2).getChildAt(0);
				animtedVerticalViews.get(i/2).moveFirstViewToLastPosition();
				
				if (i != newIvArray.length-1) {
					movingView.setPub(newIvArray[i].getPub());
				} else {
					if (newPub != null){
						movingView.setPub(newPub);
					}
				}
			}
		}
	}

	/**
	 * Returns every displayed pub to the pool, then draws up to nOfPubs distinct pubs; fewer if
	 * the pool is smaller.
	 */
	public void initFirstPubs() {
		while (displayedPubs.size()>0){
			AFPub pub = displayedPubs.remove(0);
			
			if (!localizedPubs.contains(pub))
			{
				localizedPubs.add(pub);
			}
		}

		for (int i = 0; i< nOfPubs; i++){
			
			AFPub randomPub = getRandomPub();
			if (randomPub != null){
				displayedPubs.add(randomPub);
			}
		}
	}
	
	/**
	 * @return A randomly chosen AFPub not yet displayed in this layout (removed from the pool), NULL if all the AFPubs are already displayed
	 */
	public AFPub getRandomPub() {
		AFPub res = null;
		if (localizedPubs.isEmpty()){
			res = null;
		}
		else
		{
			int rand = (int) (Math.random()*localizedPubs.size());
			int randomInt = rand%localizedPubs.size();
			res = localizedPubs.remove(randomInt);
		}
		
		return res;
	}

	
	public AFPubManagerListener getListener() {
		return _mListener;
	}

	public void setListener(AFPubManagerListener _mListener) {
		this._mListener = _mListener;
	}
	
	/**
	 * Call this method to make the PublicityManager stop change the pub in the view each 5 seconds.
	 */
	public void onPause() {

		_paused  = true;
		if (mainThreadHandler != null)		
			mainThreadHandler.removeCallbacks(pubChangerRunnable);
	}

	/**
	 * Call this method to make the PublicityManager become active and change the pub in the view each 5 seconds.
	 */
	public void startOrResume() {
		if (!_started)
		{
			onStart();
		}
		else
		{
			onResume();
		}
	}
	
	/**
	 * Call this method to make the PublicityManager _started
	 */
	public void onStart() {
		ready = false;
		requestReloadData(true);
		
		_started = true;
	}
	
	/**
	 * To start the PublicityManager refresh process at activity resuming
	 */
	public void onResume() {
		startRefreshLoop();
	}
	
	/**
	 * Load data from the data manager, optionally fetches a newer version from the web.
	 */
	private void requestReloadData(boolean fetchFromWeb)
	{
		if (displayedPubs == null) {
			displayedPubs = new ArrayList<AFPub>();
		} else {
			displayedPubs.clear();
		}
		
		setPubs(dataManager.load());
		
		if (pubs == null || pubs.size() <= 0 || ready)
		{
			ready = false;
		} else {
			buildUI();
			ready = true;
			startRefreshLoop();
		}
		refreshPubContents();

		if (fetchFromWeb)
		{
			dataManager.updateFromWeb(getContext());
		}
	}
	
	/**
	 * Start the refresh loop.
	 */
	private void startRefreshLoop()
	{
		_paused = false;
		((Activity)getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				invalidate();

				if (mainThreadHandler == null) {
					mainThreadHandler = new Handler();
				} else {
					mainThreadHandler.removeCallbacks(pubChangerRunnable);
				}
				mainThreadHandler.postDelayed(pubChangerRunnable, 5000);
			}
		});
	}

	@Override
	public void onPubLoaded(AFXMLPubsHandler result) {
		if (result != null){
			setVisibility(View.VISIBLE);
			
			Hashtable<String, ArrayList<AFPub>> tpubs = result.getPubs();
			// Only non-empty data is stored and applied.
			if(tpubs != null && tpubs.size() != 0)
			{
				dataManager.save(tpubs);
				setPubs(tpubs);
			}
			
			if (!mUIBuilt)
			{
				buildUI();
			}			
			hasToRefresh = true;
			ready = true;
			refreshPubContents();
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		switchPub();
		invalidate();
		
		//relaunching new timer
		mainThreadHandler.removeCallbacks(pubChangerRunnable);
		mainThreadHandler.postDelayed(pubChangerRunnable, 5000);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	public void setPubOriginalSize(int[] _pubOriginalSize) {
		this._pubOriginalSize = _pubOriginalSize;
		
		computeViewSize();
	}

	public int[] getPubOriginalSize() {
		return _pubOriginalSize;
	}

	public void setNOfpubsInColumns(int _nOfpubsInColumns) {
		this._nOfpubsInColumns = _nOfpubsInColumns;
		
		computeViewSize();
	}

	public int getNOfpubsInColumns() {
		return _nOfpubsInColumns;
	}
	
	/**
	 * Secondary sizes are the main sizes divided by pubs per column, rounded up: 565x333 with 3
	 * gives 189x111.
	 */
	private void computeViewSize()
	{
		_collumnWidth[0] = _pubOriginalSize[0];
		_collumnWidth[1] = (int) Math.ceil(_pubOriginalSize[0]*1.0f/_nOfpubsInColumns);
		
		_pubsHeight[0] = _pubOriginalSize[1];
		_pubsHeight[1] = (int) Math.ceil(_pubOriginalSize[1]*1.0f/_nOfpubsInColumns);
	}

	public void setMaxNOfTotalColumn(int _maxNOfTotalColumn) {
		this._maxNOfTotalColumn = _maxNOfTotalColumn;
	}

	public int getMaxNOfTotalColumn() {
		return _maxNOfTotalColumn;
	}
}
