/*
 * Abstract base for the app's phone screens. It builds a shared frame of a background, a content
 * area, a transparent overlay pane and a five-entry bottom menu, and leaves the screen body, UI
 * refresh and resource handling to subclasses through abstract hooks. onCreate reads an optional
 * JSON item from the intent to choose the current section, then calls initialization, buildUI and
 * updateUI in that order. On a launch with no item it also starts account initialization and may
 * show a splash or contest view once per app version. Login, periodic account refresh, account
 * creation and password recovery run in AsyncTask inner classes off the main thread, and their
 * results come back through listener callbacks that post UI changes with runOnUiThread.
 */
package com.ralvavan.avecomics.phone;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.component.avepoints.AvePointsController;
import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.AFTagManager;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.account.AFUserAccount;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.database.model.AFDBCategory;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.dal.facebook.AFFacebookController;
import com.ralvavan.avecomics.dal.inapp.InAppValidatorFactory;
import com.ralvavan.avecomics.phone.account.AFCreateAccountDialog;
import com.ralvavan.avecomics.phone.activities.AFMainAveComicsActivity;
import com.ralvavan.avecomics.phone.activities.AFPreferencesActivity;
import com.ralvavan.avecomics.phone.selectormenu.AFSelectorMenu;
import com.ralvavan.avecomics.phone.store.categories.AFStaticDBCategoryItems;
import com.ralvavan.avecomics.phone.store.view.AFSignInView;
import com.ralvavan.avecomics.phone.store.view.ContestView;
import com.ralvavan.avecomics.phone.store.view.InfoSplashScreenView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.inappgeneric.AFInAppManager;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.inappgeneric.AFInAppValidator;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.share.facebook.LoginButton;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;
import com.google.gson.Gson;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public abstract class AFBaseActivity extends Activity implements AvePointsController.AccountChecker, AFAccountManager.AFAccountListener,
        AFDialogManager.AFCheckAccountDialogListener, AFCreateAccountDialog.CreateAccountDialogListener,
        AFSelectorMenu.AFSelectorMenuListener, AFSignInView.AFOnSignInListener, AFInAppManager.InAppBillingListener,
        AFInAppValidator.StoreAvailabilityListener {
    /**
     * ****************************** **** VARIABLE **** ******************************
     */
    private LinearLayout _contentView;
    /**
     * Full-size transparent pane added above _contentView inside _layoutBackground. The splash
     * view, the contest view and the menu helper view are placed on it so they draw over the
     * screen content.
     */
    protected LinearLayout _layoutGlassPane;
    /**
     * Created only when the current section is the library tab and nobody is logged in; it then
     * takes the place of the subclass content view.
     */
    private AFSignInView layoutSignIn;
    /**
     * Root view passed to setContentView. Its children go in this order: _contentView at index 0,
     * the glass pane, and on devices with a persistent menu key the selector menu, so later
     * children draw on top.
     */
    protected FrameLayout _layoutBackground;
    /**
     * Bottom menu with five entries. Its parent depends on the device: it is an overlay child of
     * _layoutBackground when a persistent menu key exists, and otherwise it is the last child of
     * _contentView.
     */
    private AFSelectorMenu _selectorMenu;
    /**
     * Label shown on the glass pane while the menu cursor hovers over an entry; onMenuCursorOver
     * adds it and onMenuHide removes it.
     */
    private AFSelectorMenuHelperView _selectorMenuHelperView;

    /**
     * ****************************** **** THREAD **** ******************************
     */
    private CheckAccountThread _checkAccount;
    /**
     * The connect task and the token-renewal task are kept in fields so a new one is not started
     * while the previous one is still RUNNING.
     */
    private ConnectAccountThread _connectAccount;
    private InitializationThread _renewToken;

    /**
     * ****************************** **** SplashScreenView **** ******************************
     */
    private InfoSplashScreenView _splashScreenView;
    /**
     * Only one of the contest view and the splash view is created on a version-change launch; each
     * is released in unbindBaseResources once it has left its parent.
     */
    private ContestView _contestView;
    // Preferences key
    private static final String SHARED_PREFERENCE_NECESSARY_REFRESH_ACCOUNT = "NecessaryRefreshAccount";
    /**
     * Stores the time in milliseconds of the last account refresh, which CheckAccountThread
     * compares against its 10-minute interval.
     */
    private static final String SHARED_PREFERENCE_LAST_UPDATE_REFRESH_ACCOUNT = "LastUpdateRefreshAccount";
    /**
     * Name of the preferences file that holds both the refresh flag and the last refresh time.
     */
    private static final String SHARED_PREFERENCE_REFRESH_ACCOUNT = "RefreshAccount";
    /**
     * Name of the preferences file that holds the "VersionName" last seen at launch, used to show
     * the splash screen once per new version.
     */
    private static final String SHARED_PREFERENCE_GLOBAL_KEY = "GlobalSharedPref";

    /**
     * ****************************** **** STATIC CODES FOR CALL ACTIVITY FOR RESULT **** ******************************
     */
    public static final int RESULT_CODE_REFRESH = 4666;
    public static final int RESULT_CODE_NO_REFRESH = 4555;
    /**
     * Request code for screens started from the menu. onActivityResult uses it to recognise their
     * return and to re-highlight this screen's menu entry.
     */
    public static final int BASE_ACTIVITY_ACTIVITY_CODE = 4500;

    /**
     * Set by initialization: true only when no item arrived in the intent, which is the cold start
     * of the main screen.
     */
    private boolean _isFirstLaunch;

    /**
     * ****************************** **** Transfert parameters **** ******************************
     */
    public static final String NAVIGATION_TITLE = "NavigationTitle";
    /**
     * Intent extra holding a JSON string of the item to open. onCreate parses it into _itemTagged,
     * and onMenuSelectItem writes it with Gson.
     */
    public static final String INIT_WITH_ITEM = "InitWithItem";

    /**
     * After initialization this is never null, because a missing or unparsable extra is replaced
     * by a featured-tab item; getCurrentSection and onResume dereference it.
     */
    private AFItemTagged _itemTagged;

    // **** UPDATE DATABASE ***/
    private static boolean isUpdatingDB = false;

    // ****************************************************************************/
    // *********** OVERRIDE FUNCTION (LIFE CYCLE)
    // **********************************/
    // ****************************************************************************/
    public void onCreate(Bundle savedInstanceState) {

        // The item is read from the extras before initialization() runs, because initialization
        // decides on a first launch from whether _itemTagged is still null.
        super.onCreate(savedInstanceState);

        // Check extra parameters
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey(NAVIGATION_TITLE)) {

            }

            // A JSON parse failure is only logged and leaves _itemTagged null, so initialization
            // treats the screen as a first launch on the featured tab.
            if (intent.getExtras().containsKey(INIT_WITH_ITEM)) {
                String itemJSON = null;
                try {
                    itemJSON = intent.getExtras().getString(INIT_WITH_ITEM);
                    _itemTagged = new AFItemTagged(new JSONObject(itemJSON));
                } catch (Exception e) {
                    Log.e("AFBaseActivity", "Error parsing JSON item : " + itemJSON);
                }
            }
        }

        // Order matters: buildUI calls getCurrentSection, which needs the item set by
        // initialization, and updateUI needs the views built by buildUI.
        initialization();
        buildUI();
        updateUI(getItemTagged());

        if (_isFirstLaunch) {
            new InitializationThread(this, AFAppUtils.getStoreDataManager(this)).execute();

            try {
                // Get the version name of the app
                String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                // Get the version name of the last launch
                SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_GLOBAL_KEY, Context.MODE_PRIVATE);
                // The default "-1" makes a fresh install count as a new version, so the splash or
                // contest view is shown on the very first run.
                String lastVersion = sharedPreferences.getString("VersionName", "-1");

                // If it's a new version
                if (!currentVersion.equals(lastVersion)) {

                    // Update version name in the shared preferences
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("VersionName", currentVersion);
                    // The new version is saved before the view is shown, so the screen appears
                    // once per version even if the activity is recreated.
                    editor.commit();

                    // Both bounds are epoch milliseconds and are compared directly with
                    // System.currentTimeMillis(); the window includes both ends.
                    long beginDateContest = 1327316400000L;
                    long endDateContest = 1328439600000L;
                    long currentDate = System.currentTimeMillis();

                    // if in the contest period
                    if (currentDate >= beginDateContest && currentDate <= endDateContest) {

                        // and if french
                        if (Locale.getDefault().equals(Locale.FRANCE) || Locale.getDefault().equals(Locale.FRENCH)) {
                            // The contest view is used only inside the window and only for the
                            // French locale or language; every other case falls back to the
                            // information splash view.
                            _contestView = new ContestView(this);
                            _contestView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                            _layoutGlassPane.addView(_contestView);
                        } else {
                            _splashScreenView = new InfoSplashScreenView(this);
                            _splashScreenView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                            _layoutGlassPane.addView(_splashScreenView);
                        }
                        // else if outside contest period show classic splash screen
                    } else {
                        _splashScreenView = new InfoSplashScreenView(this);
                        _splashScreenView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                        _layoutGlassPane.addView(_splashScreenView);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package info lookup fails, the version check is skipped and no splash
                // view is shown for this launch.
                Log.e("tag", e.getMessage());
            }
        } else {
            // On a screen opened with an item, the account is assumed to be set up already, so
            // subclasses are told at once that the app is ready.
            notifyApplicationReady();
        }

        // Started on every create; the static isUpdatingDB flag makes a second task return false
        // without updating while another update is in progress.
        new updateDBThread(this).execute();
    }

    /**
     * Writes the device's Build fields to the log at error level, one line per field; it has no
     * effect on the UI.
     */
    public void showInfosBuild() {

        Log.e("AFBaseActivity", "BOARD : " + Build.BOARD);
        Log.e("AFBaseActivity", "BRAND : " + Build.BRAND);
        Log.e("AFBaseActivity", "CPU_ABI : " + Build.CPU_ABI);
        Log.e("AFBaseActivity", "DEVICE : " + Build.DEVICE);
        Log.e("AFBaseActivity", "DISPLAY : " + Build.DISPLAY);
        Log.e("AFBaseActivity", "FINGERPRINT : " + Build.FINGERPRINT);
        Log.e("AFBaseActivity", "HOST : " + Build.HOST);
        Log.e("AFBaseActivity", "ID : " + Build.ID);
        Log.e("AFBaseActivity", "MANUFACTURER : " + Build.MANUFACTURER);
        Log.e("AFBaseActivity", "MODEL : " + Build.MODEL);
        Log.e("AFBaseActivity", "PRODUCT : " + Build.PRODUCT);
        Log.e("AFBaseActivity", "TAGS : " + Build.TAGS);
        Log.e("AFBaseActivity", "TIME : " + Build.TIME);
        Log.e("AFBaseActivity", "TYPE : " + Build.TYPE);
        Log.e("AFBaseActivity", "USER : " + Build.USER);

        Log.e("AFBaseActivity", "USER : " + Build.VERSION.SDK);

    }

    // ****************************************************************************/
    // *********** SPECIFIC FUNCTION *****************************/
    // ****************************************************************************/

    /**
     * First launch it should init everything : categories and thread.
     */
    public void initialization() {

        // Reset first so that only the missing-item branch below marks a first launch.
        _isFirstLaunch = false;

        // No item came from the intent: default to the featured tab, which buildMenu maps to menu
        // entry 1.
        if (_itemTagged == null) {
            _itemTagged = new AFItemTagged();
            _itemTagged.setTagSection("AFStoreFeaturedTab");

            _isFirstLaunch = true;
        }

        // Also starts the initialization task when the account manager has no instance yet, even
        // on screens opened with an item.
        if (!AFAccountManager.isCreatedInstance()) {
            // Load the account manager
            new InitializationThread(this, AFAppUtils.getStoreDataManager(this)).execute();
        }

    }

    /**
     * Starts a CheckAccountThread unless one is already RUNNING. A finished or cancelled task is
     * replaced, because an AsyncTask can execute only once.
     */
    public void refreshAccountDisplay() {
        if (_checkAccount == null || _checkAccount.getStatus() != AsyncTask.Status.RUNNING) {
            _checkAccount = new CheckAccountThread(this);
            _checkAccount.execute();
        }
    }

    /**
     * reconnect to the account. WARNING launch an async task. Not needed to be
     * launch in another task because it's already in another thread
     */
    public void connectAccount() {
        // Same guard as refreshAccountDisplay: a fresh task is built each time, because an
        // AsyncTask instance cannot be executed twice.
        if (_connectAccount == null || _connectAccount.getStatus() != AsyncTask.Status.RUNNING) {
            _connectAccount = new ConnectAccountThread(this, AFAppUtils.getStoreDataManager(this));
            _connectAccount.execute();
        }
    }

    /**
     * Only sets the flag; the next CheckAccountThread run then refreshes at once instead of
     * waiting for the 10-minute interval.
     */
    @Override
    public void forceCheckAccount() {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCE_REFRESH_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPref = prefs.edit();
        editPref.putBoolean(SHARED_PREFERENCE_NECESSARY_REFRESH_ACCOUNT, true);
        editPref.commit();
    }

    /**
     * When the store becomes available, purchases still waiting for validation are resubmitted;
     * when it becomes unavailable, nothing is done.
     */
    @Override
    public void onStoreAvailabilityChange(AFInAppManager storeManager, boolean available) {
        if (available)
            storeManager.checkPendingValidations();
    }

    /**
     * Function used to refresh UI in 2 case : 1 - if it's the first launch and fist we go on tab 1 2 - when we are logged/logout on de mainPage we
     * have to refresh UI
     */
    public void forceRebuildUIFromBack() {
        // Set the result code of this activity
        setResult(RESULT_CODE_REFRESH);
    }

    // ****************************************************************************/
    // *********** BUILDER **********************************/
    // ****************************************************************************/

    public void buildUI() {
        // Rebuilds the whole view tree from scratch, so it is safe to call only while the old tree
        // is not in use, as in onCreate.
        Log.e("AFStoreCategoriesActivity", "buildUI()");

        // LAYOUT BACKGROUND
        _layoutBackground = new FrameLayout(this);
        _layoutBackground.setBackgroundResource(R.drawable.avecomics_phone_fond);

        _layoutGlassPane = new LinearLayout(this);
        _layoutGlassPane.setBackgroundColor(Color.TRANSPARENT);
        _layoutGlassPane.setGravity(Gravity.CENTER_HORIZONTAL);
        _layoutGlassPane.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Focusable in touch mode so that the touch listener below can move focus here, which
        // takes focus away from any field in the content.
        _layoutGlassPane.setFocusable(true);
        _layoutGlassPane.setFocusableInTouchMode(true);
        _layoutGlassPane.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.requestFocus();
                }

                // Returning false leaves the touch unconsumed, so the event still reaches whatever
                // would normally handle it.
                return false;
            }
        });

        _selectorMenuHelperView = new AFSelectorMenuHelperView(this);
        LinearLayout.LayoutParams paramsSelectorMenuHelperView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pixels.convertDipsToPixels turns density-independent units into pixels, so the helper
        // label sits 50 dp below the top of the glass pane.
        paramsSelectorMenuHelperView.topMargin = Pixels.convertDipsToPixels(50);
        _selectorMenuHelperView.setLayoutParams(paramsSelectorMenuHelperView);

        // NAVIGATION BAR
        LinearLayout.LayoutParams paramsNavigationbar = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        paramsNavigationbar.height = Pixels.convertDipsToPixels(50);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        // MENU
        buildMenu();

        // CONTENT VIEW
        _contentView = new LinearLayout(this);
        // FrameLayout params because _contentView is a direct child of the FrameLayout
        // _layoutBackground; it stacks the page body and, on some devices, the menu vertically.
        _contentView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        _contentView.setOrientation(LinearLayout.VERTICAL);

        // The library tab requires a logged-in account; otherwise a sign-in view stands in for the
        // subclass content, and onAccountChecked swaps it back later.
        if (getCurrentSection().equals("AFStoreLibraryTab") && !AFAccountManager.isLogged()) {
            layoutSignIn = new AFSignInView(this);
            layoutSignIn.setOnSignInListener(this);
            layoutSignIn.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            setInnerContent(layoutSignIn);
        } else {
            // buildMenu has already run at this point, which matters because setInnerContent may
            // attach _selectorMenu.
            setInnerContent(buildContentView());
        }

        // The add order sets the drawing order: content at the bottom, the glass pane above it,
        // and the overlay menu (if any) on top.
        _layoutBackground.addView(_contentView);
        _layoutBackground.addView(_layoutGlassPane);
        // If the device has a persistant menu key the AFSelectorMenu overlays the content
        if (AFMultiOSWrapper.deviceHasPersistantMenuKey(this)) {
            _layoutBackground.addView(_selectorMenu);
        }

        setContentView(_layoutBackground);
    }

    /**
     * Replaces the body of _contentView with v and, on devices without a persistent menu key,
     * appends the menu below it; _selectorMenu must already exist.
     */
    private void setInnerContent(View v) {
        // removeAllViews also detaches _selectorMenu, so adding it again below does not fail with
        // a view that already has a parent.
        _contentView.removeAllViews();
        // Weight 1 with full height lets the body take all the vertical space the menu leaves
        // free.
        v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
        _contentView.addView(v);
        // If the device has no persistant menu key, the menu is always shown below the content
        if (!AFMultiOSWrapper.deviceHasPersistantMenuKey(this)) {
            // On these devices the menu is always shown, undoing the INVISIBLE set in buildMenu
            // for devices that have the key.
            _selectorMenu.setVisibility(View.VISIBLE);
            _contentView.addView(_selectorMenu);
        }
    }

    protected abstract void updateUI(AFItemTagged itemTag);

    protected abstract View buildContentView();

    private void buildMenu() {
        // The menu gets this activity as its listener, so selection, hover and hide events come
        // back to onMenuSelectItem, onMenuCursorOver and onMenuHide.
        _selectorMenu = new AFSelectorMenu(this);
        // Height is 70 dp; the bottom gravity takes effect only when the menu sits in the
        // FrameLayout overlay, and setInnerContent replaces these params with LinearLayout ones
        // otherwise.
        FrameLayout.LayoutParams paramsSelectorMenu = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(70));
        paramsSelectorMenu.gravity = Gravity.BOTTOM;
        _selectorMenu.setLayoutParams(paramsSelectorMenu);
        _selectorMenu.setListener(this);
        // Showing and hiding are allowed only where the menu key toggles the menu; elsewhere the
        // menu stays fixed under the content.
        _selectorMenu.allowShowHide(AFMultiOSWrapper.deviceHasPersistantMenuKey(this));

        // The order of addItem gives the indexes 0 to 4 (library, featured, top 20, store,
        // settings) that convertIndexToStringSection and onMenuSelectItem also rely on.
        _selectorMenu.addItem(R.drawable.avecomics_phone_ic_menu_library, R.drawable.avecomics_phone_ic_menu_library_lighted, this.getResources()
                .getString(R.string.avecomics_phone_library));
        _selectorMenu.addItem(R.drawable.avecomics_phone_ic_menu_featured, R.drawable.avecomics_phone_ic_menu_featured_lighted, this.getResources()
                .getString(R.string.avecomics_phone_featured));
        _selectorMenu.addItem(R.drawable.avecomics_phone_ic_menu_top, R.drawable.avecomics_phone_ic_menu_top_lighted, this.getResources().getString(
                R.string.avecomics_phone_top_20));
        _selectorMenu.addItem(R.drawable.avecomics_phone_ic_menu_store, R.drawable.avecomics_phone_ic_menu_store_lighted, this.getResources().getString(
                R.string.avecomics_phone_store));
        _selectorMenu.addItem(R.drawable.avecomics_phone_ic_menu_settings, R.drawable.avecomics_phone_ic_menu_settings_lighted, this.getResources()
                .getString(R.string.avecomics_phone_settings));

        // Highlights the entry for the current section; a section outside these five leaves the
        // menu's default selection unchanged.
        if (getCurrentSection().equals("AFStoreLibraryTab")) {
            _selectorMenu.setDefaultSelection(0);
        } else if (getCurrentSection().equals("AFStoreFeaturedTab")) {
            _selectorMenu.setDefaultSelection(1);
        } else if (getCurrentSection().equals("AFStoreTop20Tab")) {
            _selectorMenu.setDefaultSelection(2);
        } else if (getCurrentSection().equals("AFStoreTab")) {
            _selectorMenu.setDefaultSelection(3);
        } else if (getCurrentSection().equals("AFSettingsTab")) {
            _selectorMenu.setDefaultSelection(4);
        }
        if (AFMultiOSWrapper.deviceHasPersistantMenuKey(this)) {
            // Hidden until the menu key is pressed; see onKeyDown.
            _selectorMenu.setVisibility(View.INVISIBLE);
        }
    }

    // ****************************************************************************/
    // *********** NOTIFICATIONS ****************************/
    // ****************************************************************************/
    public void warning(String message) {
    }

    /**
     * Builds a notification whose tap opens a web page in a viewer, with the given text as ticker
     * and body and the app name as title, and hands it to the NotificationManager.
     */
    private void showNotification(String notificationString) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.comics-reader.example/"));

        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(android.R.drawable.stat_notify_sync);
        builder.setContentText(notificationString);
        builder.setTicker(notificationString);

        builder.setWhen(System.currentTimeMillis());
        builder.setContentText(notificationString);
        builder.setContentTitle(getString(R.string.avecomics_phone_app_name));
        builder.setContentIntent(PendingIntent.getActivity(this, 0, i, 0));

        Notification notification = null;
        // Builder.build() exists from API 16; older systems use getNotification(), which returns
        // the same kind of result.
        if (Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }

        NotificationManager nm = (NotificationManager) AFBaseActivity.this.getSystemService(Activity.NOTIFICATION_SERVICE);
        nm.notify(1, notification);
        nm.cancel(1);
    }

    /**
     * Subclass hook called from onStart after the base views have been rebound; unbindAllResources
     * is its counterpart in onStop and onDestroy.
     */
    protected abstract void bindAllResources();

    protected abstract void unbindAllResources();

    /**
     * Reverses unbindBaseResources: rebinds the optional views that still exist and puts back the
     * background drawable that the unbind cleared.
     */
    private void bindBaseResources() {
        if (layoutSignIn != null) {
            layoutSignIn.bindAllResources();
        }

        if (_splashScreenView != null) {
            _splashScreenView.bindAllResources();
        }
        if (_contestView != null) {
            _contestView.bindAllResources();
        }

        // The menu and helper view always exist after onCreate, so they are rebound without null
        // checks.
        _selectorMenu.bindAllResources();
        _selectorMenuHelperView.bindAllResources();
        _layoutBackground.setBackgroundResource(R.drawable.avecomics_phone_fond);
    }

    /**
     * Releases the drawables of the base views so a stopped screen holds less memory; onStart
     * rebinds them.
     */
    private void unbindBaseResources() {
        if (layoutSignIn != null) {
            layoutSignIn.unbindAllResources();
        }

        if (_splashScreenView != null) {
            _splashScreenView.unbindAllResources();
            // Once the splash view has been taken off screen, the reference is dropped so later
            // onStart calls do not rebind it.
            if (_splashScreenView.getParent() == null) {
                _splashScreenView = null;
            }
        }
        if (_contestView != null) {
            _contestView.unbindAllResources();
            if (_contestView.getParent() == null) {
                _contestView = null;
            }
        }

        _selectorMenu.unbindAllResources();
        _selectorMenuHelperView.unbindAllResources();
        // Clears the background drawable; bindBaseResources sets it again from the same resource.
        _layoutBackground.setBackgroundDrawable(null);
    }

    /**
     * Subclass hook called from onStop, after every resource has been unbound and the
     * check-account task has been cancelled.
     */
    protected abstract void freeMemory();

    @Override
    protected void onStart() {
        // Base resources are bound before the subclass's own, the reverse of nothing in particular
        // but matching onStop, which unbinds base resources first too.
        bindBaseResources();
        bindAllResources();
        super.onStart();

        logHeap(AFBaseActivity.class);
    }

    @Override
    protected void onStop() {
        // Unbinds and cancels before super.onStop(); CheckAccountThread checks isCancelled() in
        // onPostExecute, so a cancelled refresh does not touch the UI.
        unbindBaseResources();
        unbindAllResources();

        // Stop all async threads
        if (_checkAccount != null)
            _checkAccount.cancel(true);

        // freeMemory runs after unbinding, and the explicit System.gc() afterwards asks the VM to
        // reclaim what was released.
        freeMemory();

        System.gc();

        logHeap(AFBaseActivity.class);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The same unbind steps as onStop, in case the activity is destroyed without a matching
        // onStop.
        unbindBaseResources();
        unbindAllResources();

        super.onDestroy();
    }

    public static void logHeap(Class<?> clazz) {
    }

    @Override
    protected void onResume() {
        // Relies on _itemTagged being non-null, which initialization guarantees.
        Log.e("", " debug itemTag = " + _itemTagged.toString());
        // Re-checks login on every resume: if the account was logged out while the screen was
        // away, the library content is replaced by a new sign-in view.
        if (getCurrentSection().equals("AFStoreLibraryTab") && !AFAccountManager.isLogged()) {
            layoutSignIn = new AFSignInView(this);
            layoutSignIn.setOnSignInListener(this);
            layoutSignIn.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            // _contentView is taken out and put back at index 0 so it stays below the glass pane
            // and the overlay menu.
            _layoutBackground.removeView(_contentView);
            setInnerContent(layoutSignIn);
            _layoutBackground.addView(_contentView, 0);

        }
        refresh();

        // May start a background refresh; see CheckAccountThread for when it actually calls the
        // server.
        refreshAccountDisplay();

        // Renews the session when the stored session time is older than 7 days, that is
        // 7*24*60*60*1000 = 604,800,000 ms. For example, a session updated 8 days ago (691,200,000
        // ms) triggers a new InitializationThread, but not while one is still running.
        if (AFAccountManager.isConnected() && (_renewToken == null || _renewToken.getStatus() != AsyncTask.Status.RUNNING)) {
            long currentDate = new Date().getTime();
            if (currentDate - AFAccountManager.getInstance().getUserAccount().getLastUpdateSessionID() > 7 * 24 * 60 * 60 * 1000) {
                _renewToken = new InitializationThread(this, AFAppUtils.getStoreDataManager(this));
                _renewToken.execute();
            }
        }

        super.onResume();
    }

    protected abstract void refresh();

    protected abstract void notifyApplicationReady();

    /**
     * If this method is redefined in sub class, should called super method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook login results are passed on to the controller and do not reach the menu
        // re-selection below.
        if (requestCode == LoginButton.FACEBOOK_AUTH_ACTIVITY_CODE || requestCode == 32665) {
            /** only facebook login return this types of code **/
            AFFacebookController.getInstance(this).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == BASE_ACTIVITY_ACTIVITY_CODE) {
            // A returning screen that called forceRebuildUIFromBack asks for a refresh; this
            // screen then sets the same result and redraws, so the request travels back down the
            // stack.
            if (resultCode == RESULT_CODE_REFRESH) {
                forceRebuildUIFromBack();
                updateUI(getItemTagged());
            }

            // Whatever the result, the menu highlights this screen's own section again, because
            // the entry the user tapped belongs to the screen that was just left.
            _selectorMenu.select(AFTagManager.getMenuItemIndexForTab(_itemTagged.getTagSection()), false);
        }
    }

    /**
     * Used to override the menu button behaviour
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean returnValue = false;
        // Only the first press of the menu key counts; held-key repeats are ignored so the menu
        // does not flicker.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
            // While the splash view is attached, the menu key does nothing, so the menu cannot
            // open over it.
            if (_splashScreenView == null || _splashScreenView.getParent() == null) {
                if (_selectorMenu.isMenuActived()) {
                    _selectorMenu.disableMenu();
                } else {
                    _selectorMenu.enableMenu();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && _selectorMenu.isMenuActived()) {
            // Back first closes an open menu, then a visible splash view, and only after that
            // falls through to the default behaviour, which leaves the screen.
            _selectorMenu.disableMenu();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && _splashScreenView != null && _splashScreenView.getParent() != null) {
            _splashScreenView.removeFromParentView();
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }

        return returnValue;
    }

    /**
     * Shows the helper label for the entry under the cursor. The view is added only once, and the
     * glass pane and then the menu are brought to the front so the menu stays above the label.
     */
    @Override
    public void onMenuCursorOver(int index) {

        if (_selectorMenuHelperView.getParent() == null) {
            _layoutGlassPane.addView(_selectorMenuHelperView);
        }

        _layoutBackground.bringChildToFront(_layoutGlassPane);
        _layoutBackground.bringChildToFront(_selectorMenu);

        // The label text is the section tag for the index, for example index 2 gives
        // "AFStoreTop20Tab".
        _selectorMenuHelperView.displayHelper(convertIndexToStringSection(index));
    }

    @Override
    public void onMenuHide() {
        // The helper view is detached and its resources are released each time the menu hides;
        // onMenuCursorOver adds it again when needed.
        _layoutGlassPane.removeView(_selectorMenuHelperView);
        _selectorMenuHelperView.unbindAllResources();
    }

    /**
     * Each entry builds a category for its section, passes it as JSON in INIT_WITH_ITEM and opens
     * the matching screen for a result. A tap on the current section opens nothing, because the
     * equals check against getItemTagged fails.
     */
    @Override
    public void onMenuSelectItem(int index) {

        Intent intent;
        switch (index) {
            case 0:
                // The library entry uses the prebuilt library item, whereas the other entries
                // create a bare category carrying only the section tag.
                AFDBCategory itemTagged = AFStaticDBCategoryItems.getLibTitleItem(this);
                String itemJSON = new Gson().toJson(itemTagged.getJSONRepresentation());
                intent = new Intent(this, AFMainAveComicsActivity.class);
                // CLEAR_TOP removes any screens above an existing instance of the main activity,
                // so switching tabs does not keep stacking screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(AFBaseActivity.NAVIGATION_TITLE, "");
                intent.putExtra(AFBaseActivity.INIT_WITH_ITEM, itemJSON);

                if (!itemTagged.equals(getItemTagged())) {
                    startActivityForResult(intent, BASE_ACTIVITY_ACTIVITY_CODE);
                    // The new screen fades in over this one, which stays in place during the
                    // transition.
                    overridePendingTransition(R.anim.avecomics_phone_hold, android.R.anim.fade_out);
                }
                break;

            case 1:
                itemTagged = new AFDBCategory();
                itemTagged.setTagSection("AFStoreFeaturedTab");
                itemJSON = new Gson().toJson(itemTagged.getJSONRepresentation());
                intent = new Intent(this, AFMainAveComicsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(AFBaseActivity.NAVIGATION_TITLE, "");
                intent.putExtra(AFBaseActivity.INIT_WITH_ITEM, itemJSON);

                if (!itemTagged.equals(getItemTagged())) {
                    startActivityForResult(intent, BASE_ACTIVITY_ACTIVITY_CODE);
                    overridePendingTransition(R.anim.avecomics_phone_hold, android.R.anim.fade_out);
                }
                break;

            case 2:
                itemTagged = new AFDBCategory();
                itemTagged.setTagSection("AFStoreTop20Tab");
                itemJSON = new Gson().toJson(itemTagged.getJSONRepresentation());
                intent = new Intent(this, AFMainAveComicsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(AFBaseActivity.NAVIGATION_TITLE, "");
                intent.putExtra(AFBaseActivity.INIT_WITH_ITEM, itemJSON);

                if (!itemTagged.equals(getItemTagged())) {
                    startActivityForResult(intent, BASE_ACTIVITY_ACTIVITY_CODE);
                    overridePendingTransition(R.anim.avecomics_phone_hold, android.R.anim.fade_out);
                }
                break;

            case 3:
                itemTagged = new AFDBCategory();
                itemTagged.setTagSection("AFStoreTab");
                itemJSON = new Gson().toJson(itemTagged.getJSONRepresentation());
                intent = new Intent(this, AFMainAveComicsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(AFBaseActivity.NAVIGATION_TITLE, "");
                intent.putExtra(AFBaseActivity.INIT_WITH_ITEM, itemJSON);

                if (!itemTagged.equals(getItemTagged())) {
                    startActivityForResult(intent, BASE_ACTIVITY_ACTIVITY_CODE);
                    overridePendingTransition(R.anim.avecomics_phone_hold, android.R.anim.fade_out);
                }
                break;

            // Settings opens the preferences screen, without CLEAR_TOP and without the custom
            // transition.
            case 4:
                itemTagged = new AFDBCategory();
                itemTagged.setTagSection("AFSettingsTab");
                itemJSON = new Gson().toJson(itemTagged.getJSONRepresentation());
                intent = new Intent(this, AFPreferencesActivity.class);
                intent.putExtra(AFBaseActivity.INIT_WITH_ITEM, itemJSON);

                if (!itemTagged.equals(getItemTagged())) {
                    startActivityForResult(intent, BASE_ACTIVITY_ACTIVITY_CODE);
                }
                break;

            // Any index outside 0 to 4 behaves like the featured entry.
            default:
                itemTagged = new AFDBCategory();
                itemTagged.setTagSection("AFStoreFeaturedTab");
                itemJSON = new Gson().toJson(itemTagged.getJSONRepresentation());
                intent = new Intent(this, AFMainAveComicsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(AFBaseActivity.NAVIGATION_TITLE, "");
                intent.putExtra(AFBaseActivity.INIT_WITH_ITEM, itemJSON);

                if (!itemTagged.equals(getItemTagged())) {
                    startActivityForResult(intent, BASE_ACTIVITY_ACTIVITY_CODE);
                    overridePendingTransition(R.anim.avecomics_phone_hold, android.R.anim.fade_out);
                }
                break;
        }
    }

    @Override
    public void onMenuTouchUp(int index) {

    }

    /**
     * Maps a menu index to its section tag in the same order as buildMenu; any other index, for
     * example 5 or -1, gives an empty string.
     */
    public String convertIndexToStringSection(int index) {
        String tagSection = "";
        if (index == 0)
            tagSection = "AFStoreLibraryTab";
        else if (index == 1)
            tagSection = "AFStoreFeaturedTab";
        else if (index == 2)
            tagSection = "AFStoreTop20Tab";
        else if (index == 3)
            tagSection = "AFStoreTab";
        else if (index == 4) {
            tagSection = "AFSettingsTab";
        }
        return tagSection;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Asks for a 32-bit RGBA window surface; setting it once the window is attached makes the
        // format apply to that window.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    // ****************************************************************************/
    // *********** AFCheckAccountDialog Delegate *******************************/
    // ****************************************************************************/
    @Override
    public void onSignInClick() {
        // This activity is both the context and the listener, so the dialog's actions come back to
        // the check, create and lost-password callbacks below.
        AFDialogManager.getInstance().showAccountDialog(this, this);
    }

    @Override
    public void onCheckAccountCanceled() {
    }

    @Override
    public void createAccountShouldPerform(String login, String password) {
        // The dialog is pre-filled with the login and password typed in the sign-in dialog and
        // reports back through onCreateAccountValidated or onCreateAccountCanceled.
        AFCreateAccountDialog.getDialog(this, login, password, this).show();
    }

    @Override
    public void lostPasswordShouldPerform(String email) {
        // Addresses that fail the format check are dropped without any message to the user.
        if (StringUtils.hasMailAddressFormat(email)) {
            lostPasswordLaunchRequest(email);
        }
    }

    /**
     * Chooses the mail language for the request and shows a toast saying whether it succeeded. The
     * UI work is posted with runOnUiThread, so this method can be called from a background thread.
     */
    public void lostPasswordLaunchRequest(String email) {
        String lCode = Locale.getDefault().getLanguage();

        // Only French, English and Spanish are sent; any other language code, such as "de", is
        // replaced by "en".
        if (!lCode.contentEquals("fr") && !lCode.contentEquals("en") && !lCode.contentEquals("es")) {
            lCode = "en";
        }

        int msgID = R.string.avecomics_phone_try_again;

        // The try-again message is the default and is replaced only when the request reports
        // success.
        if (AFAccountManager.requestNewPassword(email, lCode)) {
            msgID = R.string.avecomics_phone_new_pasword_sent;
        }

        final String msg = getResources().getString(msgID);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(AFBaseActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    // **************************************************************************/
    // **************** CREATE ACCOUNT DIALOG Delegate **************************/
    // **************************************************************************/
    @Override
    public void onCreateAccountCanceled() {
    }

    @Override
    public void onCreateAccountValidated(String email, String password, String nickname, String gender, boolean allowSpam) {
        // The opt-in flag is sent as the string "1" or "0", because CreateAccountThread takes only
        // String parameters.
        String spam = "0";
        if (allowSpam) {
            spam = "1";
        }

        final CreateAccountThread cat = new CreateAccountThread();

        cat.execute(email, password, nickname, gender, spam);
        // The spinner is shown after the task is queued and is hidden in
        // CreateAccountThread.onPostExecute, whatever the result.
        AFDialogManager.getInstance().showSpinner(this, false);

    }

    /**
     * Reads its five parameters by position, so the order passed to execute must stay email,
     * password, nickname, gender, opt-in flag.
     */
    private class CreateAccountThread extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String email = params[0];
            String password = params[1];
            String nickname = params[2];
            String gender = params[3];
            String allowSpam = params[4];

            // Sets this activity as the account manager's listener before the create call, so that
            // callbacks such as onAccountCreated and onCreateAccountFailed can come back to this
            // activity.
            return AFAccountManager.getInstance().setListener(AFBaseActivity.this).create(AFBaseActivity.this, email, password, nickname, gender, allowSpam);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The success toast is shown only for a true result; failures are reported through
            // onCreateAccountFailed instead.
            if (result) {
                Toast.makeText(AFBaseActivity.this, R.string.avecomics_phone_mailSent_confirmReg, Toast.LENGTH_LONG).show();
            }

            AFDialogManager.getInstance().hideSpinner();
            super.onPostExecute(result);
        }

    }

    @Override
    public void checkAccountShouldPerform(String login, String password) {
        // The current account is disconnected before the check, so a failed check does not leave
        // the previous account connected.
        AFAccountManager.getInstance().disconnect(this);
        AFDialogManager.getInstance().showSpinner(this, false);
        // The result comes back through onAccountChecked or onAccountCheckFailed rather than from
        // the task itself.
        new SimpleCheckAccountThread(this, AFAppUtils.getStoreDataManager(this)).execute(login, password);
    }

    @Override
    public void checkFacebookAccountShouldPerform(String FBUserID) {
        AFAccountManager.getInstance().disconnect(this);
        AFDialogManager.getInstance().showSpinner(this, false);
        // Same flow as the password check, but the account is identified by the Facebook user id
        // alone.
        new SimpleCheckFBAccountThread(this, AFAppUtils.getStoreDataManager(this)).execute(FBUserID);
    }

    // ****************************************************************************/
    // *********** AFAccountListener *******************************/
    // ****************************************************************************/
    @Override
    public void onAccountCreated() {
        // Listener callbacks may arrive on the background thread, so the toast and the closing of
        // the dialog are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AFBaseActivity.this, R.string.avecomics_phone_mailSent_confirmReg, Toast.LENGTH_LONG).show();
                AFCreateAccountDialog.hideDialog();
            }
        });
    }

    @Override
    public void onCreateAccountFailed(final int errorCode) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Codes 499, 498 and 497 select the wrong-mail-format, login-already-exists and
                // server-error messages; any other code sets an empty message in the dialog.
                String errorMsg = "";
                switch (errorCode) {
                    case 499:
                        errorMsg = AFBaseActivity.this.getResources().getString(R.string.avecomics_phone_wrongMailFormat);
                        break;

                    case 498:
                        errorMsg = AFBaseActivity.this.getResources().getString(R.string.avecomics_phone_loginAlreadyExists);
                        break;

                    case 497:
                        errorMsg = AFBaseActivity.this.getResources().getString(R.string.avecomics_phone_server_error);
                        break;

                    default:
                        break;
                }

                AFCreateAccountDialog.setErrorMessageDialog(errorMsg);
            }
        });
    }

    @Override
    public void onAccountChecked() {
        // The verified account is saved first, so its email is available for the notification text
        // built just below.
        AFAccountManager.getInstance().saveUserAccount(this);

        String authSuccessNotification = this.getResources().getString(R.string.avecomics_phone_connection_success_begin) + " "
                + AFAccountManager.getInstance().getUserAccount().getEmail() + " "
                + this.getResources().getString(R.string.avecomics_phone_connection_success_end);

        showNotification(authSuccessNotification);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AFDialogManager.getInstance().hideAccountDialog();
                AFDialogManager.getInstance().hideSpinner();
                // The library tab was showing the sign-in view, so its real content is built, put
                // back at index 0 beneath the overlays, filled and announced as ready; other tabs
                // only refresh.
                if (getCurrentSection().equals("AFStoreLibraryTab")) {
                    _layoutBackground.removeView(_contentView);
                    setInnerContent(buildContentView());
                    // The params are set again because _contentView is re-added to the
                    // FrameLayout, which needs FrameLayout params.
                    _contentView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                    _layoutBackground.addView(_contentView, 0);
                    updateUI(getItemTagged());
                    notifyApplicationReady();
                } else {
                    refresh();
                }
            }
        });
    }

    @Override
    public void onAccountCheckFailed(final int errorCode) {

        // Failures are shown only while the account dialog is open; otherwise they are ignored and
        // the spinner stays as it was.
        if (AFDialogManager.getInstance().isActivatedAccountDialog()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String msgNotification = "";
                    // Codes 598 and 599 both give the connection-failed message; any other code
                    // shows an empty message.
                    switch (errorCode) {
                        case 598:
                            msgNotification += AFBaseActivity.this.getResources().getString(R.string.avecomics_phone_connection_failed);
                            break;

                        case 599:
                            msgNotification += AFBaseActivity.this.getResources().getString(R.string.avecomics_phone_connection_failed);
                            break;

                        default:
                            break;
                    }

                    AFDialogManager.getInstance().hideSpinner();
                    AFDialogManager.getInstance().setErrorMessageDialog(msgNotification);
                }
            });
        }
    }

    // ****************************************************************************/
    // *********** AFInAppValidatorDelegate *******************************/
    // ****************************************************************************/
    @Override
    public void inAppPurchaseValidated(String productId) {
        // Setting the flag makes the refresh started next fetch the account and comics at once, so
        // a bought item shows up without waiting for the 10-minute interval.
        forceCheckAccount();
        refreshAccountDisplay();
        AFDialogManager.getInstance().hideSpinner();
    }

    @Override
    public void inAppPurchaseNOTValidated(String productId, String errorMsg) {
        // The error text received is not shown; the user sees the same generic purchase-error
        // toast for every failure.
        Toast.makeText(this, R.string.avecomics_inAppPurchaseError, Toast.LENGTH_LONG).show();
        AFDialogManager.getInstance().hideSpinner();

    }

    /**
     * The purchase-initiated and request-not-sent callbacks have no effect here.
     */
    @Override
    public void inAppPurchaseInitiated(String productId, String purchaseRequestId) {

    }

    @Override
    public void inAppPurchaseRequestNOTSend(String productId, String message) {

    }

    // ****************************************************************************/
    // *********** GETTER / SETTER *******************************/
    // ****************************************************************************/
    public String getCurrentSection() {
        // Throws if called before initialization, since only initialization guarantees _itemTagged
        // is set.
        return _itemTagged.getTagSection();
    }

    public AFItemTagged getItemTagged() {
        return _itemTagged;
    }

    // ****************************************************************************/
    // *********** THREAD *******************************/
    // ****************************************************************************/
    /**
     *
     * This class is responsible to initialize the store. It check the account and possibly connect it. When connect or not to the account, it take the
     * new comic sold.
     *
     */
    private class InitializationThread extends AsyncTask<Void, Void, Void> {

        /**
         * Loads the saved account, logs it in with its stored password hash or through Facebook,
         * refreshes the comic list, and then tells the subclass the app is ready.
         */
        private Context _context;
        private AFStoreDataManager _dataManager;

        public InitializationThread(Context context, AFStoreDataManager dataManager) {
            _context = context;
            _dataManager = dataManager;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // loadUserAccount fills the manager's account, which is why the Facebook branch can
            // read the email back through getUserAccount().
            AFUserAccount userAccount = AFAccountManager.getInstance().loadUserAccount(_context);
            if (!userAccount.isFacebookAccount()) {
                AFAccountManager.getInstance().login(_context, userAccount.getEmail(), userAccount.getMD5Password());
            } else {
                AFAccountManager.getInstance().loginWithFacebook(_context, AFAccountManager.getInstance().getUserAccount().getEmail());
            }

            // The comic update runs whatever the login result, since the login's return value is
            // not checked.
            AFAccountManager.getInstance().updateComics(_context, _dataManager);

            return null;
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void onPostExecute(Void result) {
            // Notify the derived classes
            notifyApplicationReady();
            // Shows a toast on devices whose Build.ID equals the string "HONEYCOMB".
            if (android.os.Build.ID.equals("HONEYCOMB")) {
                Toast.makeText(_context, R.string.avecomics_phone_new_tablet_version, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Reconnects a saved account that is logged in but not connected, then refreshes its comics;
     * in any other state it returns false and does nothing.
     */
    private class ConnectAccountThread extends AsyncTask<Void, Void, Boolean> {

        private Context _context;
        private AFStoreDataManager _dataManager;

        public ConnectAccountThread(Context context, AFStoreDataManager dataManager) {
            _context = context;
            _dataManager = dataManager;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean isConnected = false;

            if (AFAccountManager.isLogged() && !AFAccountManager.isConnected()) {

                // If the AFAccountManager has account define
                // logged = true
                if (!AFAccountManager.getInstance().getUserAccount().isFacebookAccount()) {
                    isConnected = AFAccountManager.getInstance().login(_context, AFAccountManager.getInstance().getUserAccount().getEmail(),
                            AFAccountManager.getInstance().getUserAccount().getMD5Password());
                } else {
                    isConnected = AFAccountManager.getInstance().loginWithFacebook(_context, AFAccountManager.getInstance().getUserAccount().getEmail());
                }

                AFAccountManager.getInstance().updateComics(_context, _dataManager);

            }

            // The result is not used by onPostExecute, so callers have no way to learn whether the
            // reconnection worked.
            return isConnected;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Refreshes the account information and comics when needed, then checks the in app billing and refreshes the UI.
     */
    private class CheckAccountThread extends AsyncTask<Void, Void, Boolean> {
        /**
         * Refreshes account details and comics at most once every 10 minutes unless
         * forceCheckAccount has set the flag; after a refresh it checks billing, refreshes the UI
         * and marks the result for the previous screen.
         */
        private Context _context;

        public CheckAccountThread(Context context) {
            _context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean isRefresh = false;

            // Nothing is refreshed for an account that is not connected, and the task then returns
            // false.
            if (AFAccountManager.isConnected()) {

                // The interval is 10 * 60 * 1000 = 600,000 ms, that is 10 minutes.
                long timeDifference = 10 * 60 * 1000;
                long currentDate = new Date().getTime();

                SharedPreferences prefs = AFBaseActivity.this.getSharedPreferences(SHARED_PREFERENCE_REFRESH_ACCOUNT, Context.MODE_PRIVATE);
                boolean necessaryRefresh = prefs.getBoolean(SHARED_PREFERENCE_NECESSARY_REFRESH_ACCOUNT, false);
                // When no time has been stored yet, the default is the current time, so the
                // difference is 0 and only the flag can cause a refresh on the first run.
                long lastUpdateResfresh = prefs.getLong(SHARED_PREFERENCE_LAST_UPDATE_REFRESH_ACCOUNT, currentDate);

                // For example, a last refresh 700,000 ms ago is over 600,000 and refreshes; one
                // 300,000 ms ago waits unless the flag is set.
                if (necessaryRefresh || (currentDate - lastUpdateResfresh > timeDifference)) {

                    // Reset the refresh flag and store the refresh date
                    SharedPreferences.Editor editPref = prefs.edit();
                    // The flag and the timestamp are saved before the server calls, so a refresh
                    // that fails still counts as done for the next 10 minutes.
                    editPref.putBoolean(SHARED_PREFERENCE_NECESSARY_REFRESH_ACCOUNT, false);
                    editPref.putLong(SHARED_PREFERENCE_LAST_UPDATE_REFRESH_ACCOUNT, currentDate);
                    editPref.commit();

                    // Verify if the user information have to be updated
                    AFAccountManager.getInstance().updateInformations(_context);

                    // Verify if there are new comics for the connected account
                    AFAccountManager.getInstance().updateComics(_context, AFAppUtils.getStoreDataManager(_context));
                    isRefresh = true;
                }
            }

            return isRefresh;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A task cancelled in onStop skips the billing check and the UI refresh, because the
            // screen may no longer be in the foreground.
            if (result && !isCancelled()) {

                // Auto check in app purchase
                AFInAppManager inAppManager = AFInAppManagerFactory.getInstance().instantiateInAppManager(_context, new InAppValidatorFactory());
                // The factory may return null, in which case the billing check is skipped.
                if (inAppManager != null) {
                    inAppManager.requestIsBillingSupported();
                }

                refresh();
                // Sets RESULT_CODE_REFRESH so the screen underneath redraws when this one returns;
                // see onActivityResult.
                forceRebuildUIFromBack();

            }

            // The spinner is hidden in every case, including a skipped or cancelled refresh,
            // because purchase validation may have shown it.
            AFDialogManager.getInstance().hideSpinner();

        }
    }

    /**
     * Runs the login check off the main thread and returns nothing itself; the outcome is
     * delivered to this activity through the account listener set on the manager.
     */
    private class SimpleCheckAccountThread extends AsyncTask<String, Void, Void> {
        private Context _context;
        private AFStoreDataManager _dataManager;

        public SimpleCheckAccountThread(Context context, AFStoreDataManager dataManager) {
            _context = context;
            _dataManager = dataManager;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Parameters are read by position: login first, then password, as passed by
            // checkAccountShouldPerform.
            String login = params[0];
            String password = params[1];

            AFAccountManager.getInstance().setListener(AFBaseActivity.this).checkAccount(_context, _dataManager, login, password, true);

            return null;
        }
    }

    /**
     * Facebook version of SimpleCheckAccountThread, taking only the Facebook user id as its
     * parameter.
     */
    private class SimpleCheckFBAccountThread extends AsyncTask<String, Void, Void> {

        private Context _context;
        private AFStoreDataManager _dataManager;

        public SimpleCheckFBAccountThread(Context context, AFStoreDataManager dataManager) {
            _context = context;
            _dataManager = dataManager;
        }

        @Override
        protected Void doInBackground(String... params) {
            String FBUserID = params[0];

            AFAccountManager.getInstance().setListener(AFBaseActivity.this).checkFBAccount(_context, _dataManager, FBUserID);

            return null;
        }
    }

    /**
     * Runs the store database update in the background and returns its result; the flag it checks
     * is static, so it is shared by every screen built on this class.
     */
    private class updateDBThread extends AsyncTask<Void, Void, Boolean> {
        private Context _context;

        public updateDBThread(Context context) {
            _context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            // A second task started while an update is running returns false, so it also skips the
            // notification and UI refresh in onPostExecute.
            if (!isUpdatingDB) {
                // To avoid to launch the parser twice if the app is relaunched
                isUpdatingDB = true;
                // The activity is passed to update() as its argument; the returned boolean decides
                // what onPostExecute does.
                result = AFAppUtils.getStoreDataManager(_context).update(AFBaseActivity.this);
                isUpdatingDB = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only when the update reports true: the notification, and the screen reloads what it
            // had read from the catalogue before the update.
            if (result) {
                showNotification(getResources().getString(R.string.avecomics_phone_updated_db_with_success));
                updateUI(getItemTagged());
            }

        }
    }

}
