/*
 * Provides the shared base for the tablet screens: it restores the displayed item from the
 * launching intent, builds a background frame holding the subclass content view under a
 * transparent glass pane, and drives account login, periodic account refresh and the store
 * database update through AsyncTasks. onCreate calls initialization, buildUI and updateUI in that
 * order, and then either starts a login task on first launch or calls notifyApplicationReady
 * directly. The static isUpdatingDB flag is shared by every instance, so only one database update
 * runs at a time. Product screens are started for a result, and a RESULT_CODE_REFRESH reply makes
 * this screen call rebuildLayout.
 */
package com.ralvavan.avecomics.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.component.avepoints.AvePointsController;
import com.ralvavan.avecomics.component.pub.PubView;
import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.account.AFUserAccount;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.dal.facebook.AFFacebookController;
import com.ralvavan.avecomics.dal.inapp.InAppValidatorFactory;
import com.ralvavan.avecomics.tablet.store.product.AFProductActivity;
import com.ralvavan.avecomics.tablet.views.SignInView;
import com.ralvavan.avecomics.tablet.views.splashscreen.ContestView;
import com.ralvavan.avecomics.tablet.views.splashscreen.RateItView;
import com.ralvavan.glLibrary.R;
import com.ralvavan.inappgeneric.AFInAppManager;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.inappgeneric.AFInAppValidator;
import com.ralvavan.utils.share.facebook.LoginButton;
import com.google.gson.Gson;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public abstract class BaseActivity extends Activity 
	implements
		AvePointsController.AccountChecker, 
		PubView.AFPubManagerListener, AFAccountManager.AFAccountListener, 
		AFDialogCreateAccount.CreateAccountDialogListener, AFDialogManager.AFCheckAccountDialogListener, 
		SignInView.AFOnSignInListener, AFInAppManager.InAppBillingListener {

	//***********************************//
	//************* FIELDS *************//
	//**********************************//
	
	// The content view
	private View _contentView;
	/**
	 * Transparent layer added after the content view, so views placed in it (the splash overlays)
	 * draw over the content.
	 */
	protected LinearLayout _layoutGlassPane;
	private FrameLayout _layoutBackground;
	/**
	 * Describes what the screen shows; it is never null once initialization() has run, which
	 * getCurrentSection and onAccountChecked rely on.
	 */
	protected AFItemTagged _itemTagged;
	/**
	 * True only when no item came from the intent and no screen started this one for a result
	 * (the overlays are); set in initialization().
	 */
	protected boolean _isFirstLaunch;

	protected ContestView _contestView;
	protected RateItView _splashScreenView;	

	//Thread
	protected CheckAccountThread _checkAccount;
	/**
	 * Kept so onResume does not start a second renewal while one is still running.
	 */
	private InitializationThread _renewToken;
	public static final String NAVIGATION_TITLE = "NavigationTitle";
	
	/**
	 * Extra key carrying the item as a JSON string; onCreate parses it and startProductActivity
	 * writes it.
	 */
	public static final String INIT_WITH_ITEM = "InitWithItem";
	private LaunchProductActivityThread _launchProductActivityThread;
	/**
	 * Request code used when starting product screens; onActivityResult only rebuilds for results
	 * carrying this code.
	 */
	public static final int BASE_ACTIVITY_ACTIVITY_CODE = 4500;
	/**
	 * Result a child screen sets through forceRebuildUIFromBack; on return, the caller's
	 * onActivityResult calls rebuildLayout.
	 */
	public static final int RESULT_CODE_REFRESH = 4666;
	public static final int RESULT_CODE_NO_REFRESH = 4555;
	/**
	 * Static so it is shared across activities, which lets a second UpdateDBThread skip the update
	 * while one is in progress.
	 */
	private static boolean isUpdatingDB = false;
	
	private static final String SHARED_PREFERENCE_GLOBAL_KEY = "GlobalSharedPref";
	/**
	 * Holds the time in milliseconds of the last account refresh; CheckAccountThread compares it
	 * with the current time.
	 */
	private static final String SHARED_PREFERENCE_LAST_UPDATE_REFRESH_ACCOUNT ="LastUpdateRefreshAccount";
	private static final String SHARED_PREFERENCE_REFRESH_ACCOUNT = "RefreshAccount";
	/**
	 * When true, the next CheckAccountThread refreshes the account however recently the last
	 * refresh ran; forceCheckAccount sets it.
	 */
	private static final String SHARED_PREFERENCE_NECESSARY_REFRESH_ACCOUNT = "NecessaryRefreshAccount";
	//***********************************//
	//************* METHODS ***********//
	//**********************************//
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        Intent intent = getIntent();
        
        // The item is read from the intent only if no item is set yet. A parse failure is logged
        // and leaves _itemTagged null, so initialization() falls back to the default featured
        // item.
        if(_itemTagged == null && intent != null && intent.getExtras() != null)
        {
        	if(intent.getExtras().containsKey(NAVIGATION_TITLE))
        	{
        	}
        	
        	if(intent.getExtras().containsKey(INIT_WITH_ITEM))
        	{
        		try
        		{
        			String itemJSON = intent.getExtras().getString(INIT_WITH_ITEM);
        			
        			_itemTagged = new AFItemTagged(new JSONObject(itemJSON));
        			
        			Log.e("AFBaseActivity","Parsing JSON item : " + itemJSON);
        		} 
        		catch(Exception e)
        		{
        			Log.e("AFBaseActivity","Error parsing JSON item.");
        		}
        	}
        }
        
		//Initialization
		initialization();
		
		// Launch the build UI
		buildUI();
	
		// buildUI must run first because updateUI works on the views it creates, and
		// initialization must run before both so the item passed here is never null.
		updateUI(getItemTagged());
		
		Configuration config = getResources().getConfiguration();
		// The version check comes first because smallestScreenWidthDp only exists from API 13; on
		// older devices the orientation is left unchanged. A 600dp device gets portrait, and a
		// 720dp one keeps its sensor orientation.
		if( Build.VERSION.SDK_INT >= 13    &&    config.smallestScreenWidthDp < 720 )
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		// AfterBuild
		if(_isFirstLaunch)
		{
			// On first launch, readiness is signalled only after the login task's onPostExecute,
			// not right away.
			new InitializationThread(this,
					AFAppUtils.getStoreDataManager(this)).execute();
			
			//verify if it's the first show and if we need to show the splash screen (after an update)
			if(!(AFAppUtils.getReleaseType() == AFAppUtils.AppReleaseType.AveComicsSamsungPartner || AFAppUtils.getReleaseType() == AFAppUtils.AppReleaseType.AveComicsOldVersionTablet))
			{
				try
				{
					
					// get the installed apk version
					String currentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
					
					//get the last apk version into the shared pref
					SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_GLOBAL_KEY, Context.MODE_PRIVATE);
					// The default "-1" makes the first run after install count as a version
					// change.
					String lastVersion = sharedPreferences.getString("VersionName", "-1");
		
					//check if the versions are the same
					if(!currentVersion.equals(lastVersion))
					{
						//write into the shared pref
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("VersionName", currentVersion);
						editor.commit();
						
						//begin date contest
						long beginDateContest = 1327316400000L;
						//end date contest
						long endDateContest = 1328439600000L;
						//current date
						long currentDate = System.currentTimeMillis();
						
						//verify the user language and the interval date contest
						if(currentDate >= beginDateContest && currentDate <= endDateContest && (Locale.getDefault().equals(Locale.FRANCE) || Locale.getDefault().equals(Locale.FRENCH)))
						{
							//launch the splashscreen's contest
							_contestView = new ContestView(this);
							_contestView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
							// _layoutGlassPane already exists here because buildUI ran earlier in
							// onCreate.
							_layoutGlassPane.addView(_contestView);
						}
						else
						{
							//launch the splashscreen
							_splashScreenView = new RateItView(this);
							_splashScreenView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
							_layoutGlassPane.addView(_splashScreenView);
						}
					}
				}
				catch (PackageManager.NameNotFoundException e){
					Log.e("tag", e.getMessage());
				}
			}
		}
		else
		{
			notifyApplicationReady();
		}
		
		// Runs in both branches. On first launch, InitializationThread's onPostExecute starts
		// another one, which the static isUpdatingDB flag only skips if the first update is still
		// running.
		new UpdateDBThread(this).execute();
    }

	private void initialization()
	{
		_isFirstLaunch = false;
		
		if(_itemTagged == null)
		{
			_itemTagged = new AFItemTagged();
			_itemTagged.setTagSection("AFStoreFeaturedTab");
			// A screen started for a result has a calling activity, so it is not treated as the
			// app's first launch.
			_isFirstLaunch = getCallingActivity() == null;
		}
		 
		// The account is loaded only when the manager instance does not exist yet, so screens
		// opened later reuse the account already in memory.
		if(!AFAccountManager.isCreatedInstance())
		{
			AFAccountManager.getInstance().loadUserAccount(this);
		}
	}
	
	protected void buildUI() 
	{
		Log.e("AFStoreCategoriesActivity", "buildUI()");

		// Create the background
		_layoutBackground = new FrameLayout(this);
		_layoutBackground.setBackgroundColor(-870178270);

		// contentView
		_contentView = buildContentView();
		// buildContentView may return null; the background and glass pane are still built, so the
		// overlays keep working.
		if (_contentView != null) {
			_contentView.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			_layoutBackground.addView(_contentView);
		}
		
		// glass pane over the content view
		_layoutGlassPane = new LinearLayout(this);
		_layoutGlassPane.setBackgroundColor(0x00000000);
		_layoutGlassPane.setGravity(Gravity.CENTER_HORIZONTAL);
		_layoutGlassPane.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		_layoutBackground.addView(_layoutGlassPane);
		
		// Set the new main layout
		setContentView(_layoutBackground);

		buildMenu();
	}

	private void buildMenu() {
	}
	
	/**
	 * Calling this before finishing makes the screen that started this one for
	 * BASE_ACTIVITY_ACTIVITY_CODE call rebuildLayout.
	 */
	public void forceRebuildUIFromBack()
	{
		setResult(RESULT_CODE_REFRESH);
	}   
	
	@Override
	protected void onPause() {
		
		// Hidden before super.onPause so the account dialog is not left attached to a screen that
		// is leaving the foreground.
		AFDialogManager.getInstance().hideAccountDialog();
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		refresh();
		
		refreshAccountDisplay();
		
		// The session is renewed only when connected and no renewal is running. 604800000 ms is
		// seven days, so a session last renewed eight days ago (691200000 ms) triggers a new
		// login.
		if(AFAccountManager.isConnected() && (_renewToken == null || _renewToken.getStatus() != AsyncTask.Status.RUNNING))
		{
			Date date = new Date();
			long currentDate = date.getTime();
			if((currentDate - AFAccountManager.getInstance().getUserAccount().getLastUpdateSessionID()) > 604800000)
			{
				_renewToken = new InitializationThread(this,
						AFAppUtils.getStoreDataManager(this));
				_renewToken.execute();				
			}
		}
	}

	@Override
	protected void onStart() {
		// Bind all resources
		bindAllResources();

		// Do the start !
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Free all resources
		unbindAllResources();

		// Do the stop !
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Both Facebook request codes are handed to the Facebook controller. Other request codes,
		 // and product results other than RESULT_CODE_REFRESH, are ignored.
		 if(requestCode == LoginButton.FACEBOOK_AUTH_ACTIVITY_CODE || requestCode == 32665){
			 AFFacebookController.getInstance(this).onActivityResult(requestCode, resultCode, data);
		 } else if(requestCode == BASE_ACTIVITY_ACTIVITY_CODE){
			 if(resultCode == RESULT_CODE_REFRESH){
				 rebuildLayout();
			 }
		 }
	}

	//***********************************//
	//************* SUB METHODS *******//
	//**********************************//
	
	private class CreateAccountThread extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {

			// Parameters are positional: email, password, nickname, gender, then allowSpam as "1"
			// or "0", matching onCreateAcountValidated.
			String email = params[0];
			String password = params[1];
			String nickname = params[2];
			String gender = params[3];
			String allowSpam = params[4];

			// Setting this activity as the listener routes the manager's onAccountCreated and
			// onCreateAccountFailed callbacks back here.
			return AFAccountManager.getInstance().setListener(BaseActivity.this).create(BaseActivity.this, email, password, nickname, gender, allowSpam);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(BaseActivity.this, R.string.tablet_mailSent_confirmReg, Toast.LENGTH_LONG).show();
			}
			// The spinner is hidden whether or not creation succeeded.
			AFDialogManager.getInstance().hideSpinner();
			super.onPostExecute(result);
		}

	}

	private class CheckAccountThread extends AsyncTask<Void, Void, Boolean> implements AFInAppValidator.StoreAvailabilityListener
	{
		private Context _context;
		
		public CheckAccountThread(Context context) {
			_context = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isRefresh = false;
			if(AFAccountManager.isLogged())
			{
				Date date = new Date();
				long currentDate = date.getTime();
				
				// A preference file separate from the global one holds the refresh flag and
				// timestamp.
				SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCE_REFRESH_ACCOUNT, Context.MODE_PRIVATE);
				
				boolean necessaryRefresh = prefs.getBoolean(SHARED_PREFERENCE_NECESSARY_REFRESH_ACCOUNT, false);
				
				// Falling back to the current time makes the difference zero when nothing is
				// stored, so a first check refreshes only if the flag is set.
				long lastUpdateResfresh = prefs.getLong(SHARED_PREFERENCE_LAST_UPDATE_REFRESH_ACCOUNT, currentDate);
				
				// 600000 ms is ten minutes: with the last refresh 11 minutes ago, 660000 > 600000
				// and the account is refreshed.
				if(necessaryRefresh || currentDate - lastUpdateResfresh > 600000)
				{
					// The flag is cleared and the timestamp written before the network updates, so
					// a concurrent check does not repeat the refresh.
					SharedPreferences.Editor editPref = prefs.edit();
					editPref.putBoolean(SHARED_PREFERENCE_NECESSARY_REFRESH_ACCOUNT, false);
					editPref.putLong(SHARED_PREFERENCE_LAST_UPDATE_REFRESH_ACCOUNT, currentDate);
					editPref.commit();
					
					AFAccountManager.getInstance().updateInformations(_context);
					AFAccountManager.getInstance().updateComics(_context, 
							AFAppUtils.getStoreDataManager(_context));
					isRefresh = true;
				}
			}
			return isRefresh;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Billing support is requested only after an actual refresh; the store answers through
			// onStoreAvailabilityChange.
			if (result && !isCancelled()) {				
				AFInAppManager inAppManager = AFInAppManagerFactory.getInstance()
						.instantiateInAppManager(_context, new InAppValidatorFactory(), this);

				if (inAppManager != null)
					inAppManager.requestIsBillingSupported();

				refresh();
			}

			// The spinner is hidden whatever the outcome, including after cancellation.
			AFDialogManager.getInstance().hideSpinner();
		}

		@Override
		public void onStoreAvailabilityChange(AFInAppManager storeManager, boolean available)
		{
			// Pending purchase validations are retried only when the store reports it is
			// available.
			if (available)
				storeManager.checkPendingValidations();
		}
	}
	
	private class InitializationThread extends AsyncTask<Void, Void, Void>
	{
		private Context _context;
		private AFStoreDataManager _dataManager;

		public InitializationThread(Context context,
				AFStoreDataManager dataManager) {
			_context = context;
			_dataManager = dataManager;
		}

		@Override
		protected Void doInBackground(Void... params) {
			AFUserAccount userAccount = AFAccountManager.getInstance().loadUserAccount(_context);
			
			// Facebook accounts log in with the email alone; the others send the stored MD5
			// password.
			if(!userAccount.isFacebookAccount())
				AFAccountManager.getInstance().login(_context, userAccount.getEmail(), userAccount.getMD5Password());
			else
				AFAccountManager.getInstance().loginWithFacebook(_context, userAccount.getEmail());
			
			AFAccountManager.getInstance().updateComics(_context, _dataManager);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			// Runs on the UI thread after the login and comic update, which is where first-launch
			// readiness is signalled.
			notifyApplicationReady();
			
			new UpdateDBThread(_context).execute();
		}
	}
	
	private class UpdateDBThread extends AsyncTask<Void, Void, Boolean>
	{
		private Context _context;
		
		public UpdateDBThread(Context context) {
			_context = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b = false;
			// If another update is running, this task returns false and shows no notification.
			if(!isUpdatingDB)
			{
				isUpdatingDB = true;
				b = AFAppUtils.getStoreDataManager(_context).update(BaseActivity.this);
				isUpdatingDB = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean updateDB) {
			if(updateDB)
				showNotification(getResources().getString(R.string.tablet_updated_db_with_success));
		}
	}
	
	public void refreshAccountDisplay()
	{
		// A check already running drops this request; a flag set through forceCheckAccount stays
		// stored for the next check.
		if(_checkAccount == null || _checkAccount.getStatus() != AsyncTask.Status.RUNNING)
		{
			_checkAccount = new CheckAccountThread(this);
			_checkAccount.execute();
		}
	}
	
	/**
	 * Refresh displayed tablet elements...
	 */
	protected abstract void refresh();
	
	/**
	 * Rebuild the whole layout...
	 */
	protected abstract void rebuildLayout();
	
	/**
	 * Allows to desactivate / activate resources during app lifecycle...
	 */
	protected abstract void bindAllResources();
	
	/**
	 * Allows to desactivate / activate resources during app lifecycle...
	 */
	protected abstract void unbindAllResources();
	
	/**
	 * Allows to plan special process at this moment of application lifecycle...
	 */
	protected abstract void notifyApplicationReady();

	//***********************************//
	//************* SUB LISTENER *******//
	//**********************************//

	@Override
	public void forceCheckAccount() {
		// Only sets the flag; the refresh happens on the next CheckAccountThread, such as the one
		// started from onResume.
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCE_REFRESH_ACCOUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editPref = prefs.edit();
		editPref.putBoolean(SHARED_PREFERENCE_NECESSARY_REFRESH_ACCOUNT, true);
		editPref.commit();
	}

	@Override
	public void onPubClicked(String productID)
	{
		// A click that arrives while a previous lookup is running is ignored, so only one product
		// screen is opened.
		if(_launchProductActivityThread == null || _launchProductActivityThread.getStatus() != AsyncTask.Status.RUNNING)	
		{
			_launchProductActivityThread = new BaseActivity.LaunchProductActivityThread(this);
			_launchProductActivityThread.execute(productID);
		}
	}
	
	private class LaunchProductActivityThread extends AsyncTask<String, Void, AFItemTagged> 
	{
		private Context _context;
		
		public LaunchProductActivityThread(Context context) {
			_context = context;
		}

		@Override
		protected AFItemTagged doInBackground(String... params) {
			
			AFItemTagged itemTagged = null;
			// An empty product ID returns null, and onPostExecute then starts nothing.
			if(!params[0].equals(""))
			{
				String comicID = AFAppUtils.getStoreDataManager(_context).getComicIDForProductID(params[0]);
				
				itemTagged = new AFItemTagged();
				// A comic the logged-in user already owns opens in the library section; otherwise
				// it opens in the store section. The criterion is the library tab in both cases,
				// and the value is the comic ID.
				if(AFAccountManager.isLogged() && AFAccountManager.getInstance().getUserAccount().isComicPurchased(comicID))
				{
					itemTagged.setTagSection("AFStoreLibraryTab");
				}
				else
				{
					itemTagged.setTagSection("AFStoreTab");
				}
				itemTagged.setTagCriterion("AFStoreLibraryTab");
				itemTagged.setTagValue(comicID);
			}
			return itemTagged;
		}
		
		@Override
		protected void onPostExecute(AFItemTagged result) 
		{
			if(result != null)
				startProductActivity(result);
		}
	}
	
	  /**
	   * start a new product activity...
	   *
	   */
	  public void startProductActivity(AFItemTagged itemTagged) 
	  {	
	      // The item's JSON representation is converted to a string with Gson and sent under
	      // INIT_WITH_ITEM, the extra that onCreate parses.
	      String categoryJSON = new Gson().toJson(itemTagged.getJSONRepresentation());
		  
		  Intent i = new Intent(BaseActivity.this, AFProductActivity.class);
		  // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing instance of the
		  // product screen in the task instead of stacking a new copy.
		  i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      i.putExtra(BaseActivity.NAVIGATION_TITLE, "");
	      i.putExtra(BaseActivity.INIT_WITH_ITEM, categoryJSON);
	      
	      // A RESULT_CODE_REFRESH result makes this activity rebuild its layout.
	      startActivityForResult(i, BASE_ACTIVITY_ACTIVITY_CODE);
      
	  }

	public void warning(String message) {

	}	

	//***********************************//
	//************* LOGIN LISTENERS ***//
	//**********************************//

	@Override
	public void onCheckAccountCanceled() {

	}

	@Override
	public void createAccountShouldPerform(String login, String password) {
		
		AFDialogCreateAccount.getDialog(this, login, password, this).show();
	}

	@Override
	public void checkAccountShouldPerform(final String login,final String password) {
		
		// The current session is dropped and the listener set before the worker thread starts, so
		// onAccountChecked or onAccountCheckFailed are delivered here.
		AFAccountManager.getInstance().disconnect(this);
		AFDialogManager.getInstance().showSpinner(this, false);
		AFAccountManager.getInstance().setListener(this);
		// The check runs on a plain thread, not the UI thread, which is why the account callbacks
		// switch back through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AFAccountManager.getInstance().checkAccount(BaseActivity.this, AFAppUtils.getStoreDataManager(BaseActivity.this), login, password, true);
			}
		}).start();

	}
	
	@Override
	public void checkFacebookAccountShouldPerform(String FBUserID)
	{
		AFAccountManager.getInstance().disconnect(this);
		AFDialogManager.getInstance().showSpinner(this, false);
		AFAccountManager.getInstance().setListener(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				AFAccountManager.getInstance().checkFBAccount(BaseActivity.this, AFAppUtils.getStoreDataManager(BaseActivity.this), FBUserID);
			}
		}).start();
	}

	@Override
	public void onCreateAcountCanceled() {

	}

	@Override
	public void onCreateAcountValidated(String email, String password,
			String nickname, String gender, boolean allowSpam) 
	{
		// The flag is sent as the text "1" or "0" because CreateAccountThread only takes string
		// parameters.
		String spam = "0";
		if(allowSpam)
		{
			spam = "1";
		}
		
		CreateAccountThread cat = new CreateAccountThread();
		cat.execute(email, password, nickname, gender, spam);
		AFDialogManager.getInstance().showSpinner(this, false);
	}

	//***********************************//
	//********* ACCOUNT LISTENERS *******//
	//**********************************//

	@Override
	public void onAccountCreated() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(BaseActivity.this,
						R.string.tablet_mailSent_confirmReg, Toast.LENGTH_LONG)
						.show();
				AFDialogCreateAccount.hideDialog();
			}
		});
	}

	@Override
	public void onCreateAccountFailed(final int errorCode) {

		this.runOnUiThread(new Runnable() {
			public void run() {
				String errorMsg = "";
				// Codes 498, 499 and 497 map to messages; any other code leaves the dialog message
				// empty.
				switch (errorCode) {
				case 498:
					errorMsg = getResources().getString(R.string.tablet_loginAlreadyExists);
					break;

				case 499:
					errorMsg = getResources().getString(R.string.tablet_wrongMailFormat);
					break;

				case 497:
					errorMsg = getResources().getString(R.string.tablet_server_error);
					break;
				}

				AFDialogCreateAccount.setErrorMessageDialog(errorMsg);
			}

		});
	}

	@Override
	public void onAccountChecked() {
		// Saved on the calling thread before the UI work is posted.
		AFAccountManager.getInstance().saveUserAccount(this);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AFDialogManager.getInstance().hideAccountDialog();
				AFDialogManager.getInstance().hideSpinner();

				String authSuccessNotification = "";
				authSuccessNotification = getResources().getString(R.string.tablet_connection_success_begin)
						+ " "
						+ AFAccountManager.getInstance().getUserAccount().getEmail()
						+ " "
						+ getResources().getString(R.string.tablet_connection_success_end);
				showNotification(authSuccessNotification);
				
				// A screen showing the library rebuilds its whole layout, because owned content
				// depends on the account; other sections only refresh.
				if (_itemTagged.getTagSection().equals("AFStoreLibraryTab"))
				{
					rebuildLayout();
				}
				else
				{
					refresh();
				}
			}
		});
	}

	@Override
	public void onAccountCheckFailed(final int errorCode) {

		// Errors are shown only while the account dialog is open; otherwise the failure is
		// silently dropped.
		if (AFDialogManager.getInstance().isActivatedAccountDialog()) {
			runOnUiThread(new Runnable() {
				public void run() {
					String msgNotification = "";

					// 598 and 599 give the same message; any other code gives an empty message.
					switch (errorCode) {
					case 598:
						msgNotification += getResources().getString(R.string.tablet_connection_failed);
						break;

					case 599:
						msgNotification += getResources().getString(R.string.tablet_connection_failed);
						break;

					default:
						break;
					}

					AFDialogManager.getInstance().hideSpinner();
					AFDialogManager.getInstance().setErrorMessageDialog(
							msgNotification);
				}
			});
		}
	}

	/**
	 * Show a pop-up notification with a string...
	 * 
	 * @param notificationString
	 */
	private void showNotification(String notificationString) {
		Toast.makeText(this, notificationString, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void inAppPurchaseValidated(String productId) 
	{
		// The flag is set first so the account check started next refreshes at once, without
		// waiting for the ten-minute interval.
		forceCheckAccount();
		refreshAccountDisplay();
		AFDialogManager.getInstance().hideSpinner();
	}

	@Override
	public void inAppPurchaseNOTValidated(String productId, String errorMsg) {
		Toast.makeText(this, R.string.avecomics_inAppPurchaseError, Toast.LENGTH_LONG).show();
		
		AFDialogManager.getInstance().hideSpinner();
	}
	
	 @Override
	 public void onSignInClick()
	 {
		 AFDialogManager.getInstance().showAccountDialog(this, this);
	 }

	@Override
	public void inAppPurchaseInitiated(String productID,String purchaseRequestId) {
	}

	@Override
	public void inAppPurchaseRequestNOTSend(String productID, String msg) {
	}
	
	// getters - setters :
	
	/**
	 * get the current section...
	 * @return String current section
	 */
	public String getCurrentSection()
	{
		// Never null once onCreate has run initialization().
		return _itemTagged.getTagSection();
	}

	public abstract void updateUI(AFItemTagged itemTagged);
	
	protected abstract View buildContentView();
	
	protected abstract void freeMemory();

	public AFItemTagged getItemTagged() {
		return _itemTagged;
	}
	
}
