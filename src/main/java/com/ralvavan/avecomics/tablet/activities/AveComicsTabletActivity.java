/*
 * Hosts the tablet main screen: an action bar in tab mode whose tabs each carry an AFItemTagged
 * section tag, and a layout whose content, header and side containers are filled with fragments
 * obtained from the FragmentInterfaceFactory singleton. Selecting a tab first removes the previous
 * fragments in onTabUnselected. It then adds the fragments the factory lists for the new section
 * and points currentContent, currentHeader and currentSide at that section's fragments. Later
 * navigation goes through updateUI, which either pushes the item into those three fragments or
 * opens a product screen. The current item lives in the inherited _itemTagged and survives
 * recreation through the saved instance state.
 */
package com.ralvavan.avecomics.tablet.activities;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.AFTagManager;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.account.AFUserGifts;
import com.ralvavan.avecomics.dal.database.model.AFDBCategory;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.tablet.BaseActivity;
import com.ralvavan.avecomics.tablet.BaseFragment;
import com.ralvavan.avecomics.tablet.fragments.ContentFragment;
import com.ralvavan.avecomics.tablet.fragments.FragmentInterfaceFactory;
import com.ralvavan.avecomics.tablet.fragments.HeaderFragment;
import com.ralvavan.avecomics.tablet.fragments.SideFragment;
import com.ralvavan.avecomics.tablet.fragments.featured.pub.PubFragment;
import com.ralvavan.avecomics.tablet.fragments.library.LibHeaderFragment;
import com.ralvavan.avecomics.tablet.fragments.store.StoreHeaderFragment;
import com.ralvavan.avecomics.tablet.fragments.store.StoreProductsFragment;
import com.ralvavan.avecomics.tablet.views.splashscreen.NotSupportedView;
import com.ralvavan.avecomics.tablet.views.splashscreen.SamsungView;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.DeviceUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Registers itself as listener for the action bar tabs and for item selection in the library and
 * store headers; updateListeners connects whichever header is current.
 */
public class AveComicsTabletActivity extends BaseActivity implements ActionBar.TabListener, LibHeaderFragment.OnLibItemSelected, StoreHeaderFragment.OnItemSelected {

    // Store / Library
    private static final int TAB_POSITION_LIBRARY = 0;

    // Store / Featured
    private static final int TAB_POSITION_FEATURED = 1;

    // Store / Top 20
    private static final int TAB_POSITION_TOP20 = 2;

    // Store
    private static final int TAB_POSITION_STORE = 3;

    // Store / Settings
    private static final int TAB_POSITION_SETTINGS = 4;

    /**
     * Bundle key under which the current AFItemTagged is stored in onSaveInstanceState and read
     * back at the very start of onCreate.
     */
    private static final String SAVE_INSTANCE_KEY_ITEM_TAG = "SavedItemTag";

    private ActionBar actionBar;

    private Handler mainThreadHandler = new Handler();

    /**
     * Fragments of the selected section, set by updateFragmentsReferences. A null entry means the
     * section has no such fragment (Top 20 has neither header nor side), and updateUI and the
     * show/hide methods skip nulls.
     */
    private ContentFragment currentContent;
    private HeaderFragment currentHeader;
    private SideFragment currentSide;
    /**
     * Tag of the most recently selected tab, set in onTabSelected; rebuildLayout reads its section
     * to ask the factory which fragments to show.
     */
    private AFItemTagged _lastItemTagged;
    /**
     * Gift notice added over the layout in buildUI; kept so onTabUnselected can hide it when the
     * user changes tab.
     */
    private SamsungView _mSamsungGiftView;
    /**
     * Tiled bar background built in buildContentView and shared by the side column and, while a
     * store products list is shown, by the content container.
     */
    BitmapDrawable barTopStorLib;
    LinearLayout contentContainerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Check the saved item and retreive it
        if (savedInstanceState != null) {
            Serializable savedItemTag = savedInstanceState.getSerializable(SAVE_INSTANCE_KEY_ITEM_TAG);
            if (savedItemTag != null) {
                // Restoring happens before super.onCreate, so the restored tag is already in place
                // during that call; the default below is applied afterwards only if nothing was
                // restored.
                _itemTagged = (AFItemTagged) savedItemTag;
            }
        }

        super.onCreate(savedInstanceState);

        // Falls back to the Featured section when nothing was restored, so on a fresh start the
        // Featured tab is the one selected when the tabs are added.
        if (_itemTagged == null)
            _itemTagged = new AFItemTagged("AFStoreFeaturedTab");

        // Setup the action bar for tabs
        actionBar = getActionBar();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        Drawable actionBarBackground = getResources().getDrawable(R.drawable.tablet_menu_background);

        actionBar.setBackgroundDrawable(actionBarBackground);

        ActionBar.Tab tabLibrary = actionBar.newTab().setText(R.string.tablet_menu_library).setIcon(R.drawable.tablet_ic_tab_library).setTabListener(this);
        ActionBar.Tab tabFeatured = actionBar.newTab().setText(R.string.tablet_featured).setIcon(R.drawable.tablet_ic_tab_featured).setTabListener(this);

        ActionBar.Tab tabTop20 = actionBar.newTab().setText(R.string.tablet_top_20).setIcon(R.drawable.tablet_ic_tab_top).setTabListener(this);

        ActionBar.Tab tabStore = actionBar.newTab().setText(R.string.tablet_store).setIcon(R.drawable.tablet_ic_tab_store).setTabListener(this);

        ActionBar.Tab tabSetting = actionBar.newTab().setText(R.string.tablet_settings).setIcon(R.drawable.tablet_ic_tab_settings).setTabListener(this);

        // Twenner tablet, we want to display only the tab texts.
        if (DeviceUtils.getDeviceType(this) == DeviceUtils.DeviceType.TWENNER_TABLET) {
            tabLibrary.setIcon(null);
            tabFeatured.setIcon(null);

            tabTop20.setIcon(null);

            tabStore.setIcon(null);

            tabSetting.setIcon(null);
        }

        // Set each tab tag
        tabLibrary.setTag(new AFItemTagged("AFStoreLibraryTab"));
        tabFeatured.setTag(new AFItemTagged("AFStoreFeaturedTab"));
        tabTop20.setTag(new AFItemTagged("AFStoreTop20Tab"));
        tabStore.setTag(new AFItemTagged("AFStoreTab"));
        tabSetting.setTag(new AFItemTagged("AFSettingsTab"));

        // Add each tab to the actionBar
        actionBar.addTab(tabLibrary, _itemTagged.getTagSection().equals("AFStoreLibraryTab"));
        actionBar.addTab(tabFeatured, _itemTagged.getTagSection().equals("AFStoreFeaturedTab"));
        actionBar.addTab(tabTop20, _itemTagged.getTagSection().equals("AFStoreTop20Tab"));
        actionBar.addTab(tabStore, _itemTagged.getTagSection().equals("AFStoreTab"));

        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the current contain container
        outState.putSerializable(SAVE_INSTANCE_KEY_ITEM_TAG, _itemTagged);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Make sure the tab is well selected
        actionBar.setSelectedNavigationItem(AFTagManager.getMenuItemIndexForTab(_itemTagged.getTagSection()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        // If we are shipping to samsung devices, let's check if this is a samsung tablet and alert the user about the gift.
        if (AFAppUtils.getReleaseType() == AFAppUtils.AppReleaseType.AveComicsSamsungPartner) {
            if (AFUserGifts.isSamsungTablet(this) && !AFAccountManager.isLogged()) {
                _mSamsungGiftView = new SamsungView(this);
                _mSamsungGiftView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((ViewGroup)v.getParent()).removeView(v);                        
                    }
                });
                _layoutGlassPane.addView(_mSamsungGiftView);
            }
        } else
        // Old version for tablet.
        if (AFAppUtils.getReleaseType() == AFAppUtils.AppReleaseType.AveComicsOldVersionTablet) {
            NotSupportedView v = new NotSupportedView(this);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(p);

            _layoutGlassPane.addView(v);

        }

    }

    @Override
    protected View buildContentView() {
        // Inflate the local view from tablet_main.xml
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and returned, so the caller decides where it is attached; the
        // content container reference is kept for later background changes in
        // updateFragmentsReferences.
        LinearLayout mainView = (LinearLayout)inflater.inflate(R.layout.tablet_main, null);

        contentContainerLayout = (LinearLayout)mainView.findViewById(R.id.tabletMainContentContainer);

        LinearLayout sideLayout = (LinearLayout)mainView.findViewById(R.id.tabletSideColumnContainer);
        barTopStorLib = new BitmapDrawable(getResources(),
            BitmapFactory.decodeResource(getResources(), R.drawable.tablet_store_filter_bar_repeat_clamp));
        // REPEAT on X tiles the bar across the column's width, while CLAMP on Y extends its edge
        // pixels vertically instead of repeating the image.
        barTopStorLib.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        sideLayout.setBackgroundDrawable(barTopStorLib);

        return mainView;
    }

    /**
     * Removes whichever of the three current fragments are attached, in one transaction committed
     * at once; the fields keep pointing at the removed fragments until updateFragmentsReferences
     * replaces them.
     */
    protected void removeCurrentFragments() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        if (currentContent != null && currentContent.isAdded()) {
            removeFragmentWithTransaction(ft, currentContent);
        }

        if (currentHeader != null && currentHeader.isAdded()) {
            removeFragmentWithTransaction(ft, currentHeader);
        }

        if (currentSide != null && currentSide.isAdded()) {
            removeFragmentWithTransaction(ft, currentSide);
        }

        ft.commit();
    }

    @Override
    protected void onStop() {
        // Clear the instance of the fragments factory, for we don't lose memory and to prevent from using bad instances
        // of the fragments that could have been destroyed by Android OS.
        FragmentInterfaceFactory.getInstance().clearAllFragments();

        super.onStop();
    }

    @Override
    public void updateUI(AFItemTagged item) {
        // The fragments are updated when the item has a criterion other than "ArticleView", or
        // when it has no value. Example: criterion "ArticleView" with value set opens the product
        // activity. A null criterion with a value set also opens it. A null value always stays on
        // this screen, whatever the criterion.
        if ((item.getTagCriterion() != null && !item.getTagCriterion().equals("ArticleView")) || (item.getTagValue() == null)) {
            _itemTagged = item;
            if (currentContent != null) {
                currentContent.updateUI(_itemTagged);
            }

            if (currentHeader != null) {
                currentHeader.updateUI(_itemTagged);
            }

            if (currentSide != null) {
                currentSide.updateUI(_itemTagged);
            }
        } else {
            startProductActivity(item);
        }
    }

    /**
     * Also resets _itemTagged to the given item. Each section picks its own set of fragments from
     * the factory. A section that matches none of the four names leaves the previous references
     * unchanged.
     */
    protected void updateFragmentsReferences(AFItemTagged item) {
        _itemTagged = item;
        if (item.getTagSection().equals("AFStoreLibraryTab")) {
            // The library shows its three fragments only to a logged-in user; otherwise a sign-in
            // content fragment replaces them, with no header or side.
            if (AFAccountManager.isLogged()) {
                currentContent = (ContentFragment)FragmentInterfaceFactory.getInstance().getFragment(this, FragmentInterfaceFactory.LIB_CONTENT_FRAGMENT);
                currentHeader = (HeaderFragment)FragmentInterfaceFactory.getInstance().getFragment(this, FragmentInterfaceFactory.LIB_HEADER_FRAGMENT);
                currentSide = (SideFragment)FragmentInterfaceFactory.getInstance().getFragment(this, FragmentInterfaceFactory.LIB_SIDE_FRAGMENT);
            } else {
                currentContent = (ContentFragment)FragmentInterfaceFactory.getInstance().getFragment(this, FragmentInterfaceFactory.SIGNIN_CONTENT_FRAGMENT);
                currentHeader = null;
                currentSide = null;
            }
        } else if (item.getTagSection().equals("AFStoreFeaturedTab")) {
            currentContent = (ContentFragment)FragmentInterfaceFactory.getInstance().getFragment(this, FragmentInterfaceFactory.FEATURED_CONTENT_FRAGMENT);
            currentHeader = (HeaderFragment)FragmentInterfaceFactory.getInstance().getFragment(this, FragmentInterfaceFactory.PUB_FRAGMENT);
            currentSide = null;
        } else if (item.getTagSection().equals("AFStoreTop20Tab")) {
            currentContent = (ContentFragment)FragmentInterfaceFactory.getInstance().getFragment(this, FragmentInterfaceFactory.TOP_CONTENT_FRAGMENT);
            currentHeader = null;
            currentSide = null;
        } else if (item.getTagSection().equals("AFStoreTab")) {
            currentContent = (ContentFragment)FragmentInterfaceFactory.getInstance().getFragment(this, FragmentInterfaceFactory.STORE_CONTENT_FRAGMENT);
            currentHeader = (HeaderFragment)FragmentInterfaceFactory.getInstance().getFragment(this, FragmentInterfaceFactory.STORE_HEADER_FRAGMENT);
            currentSide = (SideFragment)FragmentInterfaceFactory.getInstance().getFragment(this, FragmentInterfaceFactory.STORE_SIDE_FRAGMENT);
        }

        // The bar background is reused for the content area only while a store products list is
        // shown and is cleared for every other content.
        if (currentContent instanceof StoreProductsFragment) {
            contentContainerLayout.setBackgroundDrawable(barTopStorLib);
        } else {
            contentContainerLayout.setBackgroundDrawable(null);
        }

        // Must run after the references change, so the new header, not the previous one, reports
        // its selections back to this activity.
        updateListeners();
    }

    /**
     * Toggles the header with a slide animation and returns whether it was visible before the
     * toggle. True means it is now being hidden. False means it is being shown, or that there is
     * no header.
     */
    public boolean displayHideHeaderFragment() {
        boolean visibility = false;
        if (currentHeader != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            visibility = currentHeader.isVisible();
            if (visibility) {
                ft.setCustomAnimations(R.anim.tablet_slide_in_top, R.anim.tablet_slide_out_top);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                ft.hide(currentHeader);
            } else {
                ft.setCustomAnimations(R.anim.tablet_slide_in_top, R.anim.tablet_slide_out_top);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.show(currentHeader);
            }

            // The transaction is committed only while the activity is not finishing; otherwise it
            // is dropped, though the returned value still reports the earlier visibility.
            if (!isFinishing()) {
                ft.commit();
            }
        }

        return visibility;
    }

    public boolean displayHideSideFragment() {
        boolean visibility = false;
        // Unlike the header, the side fragment must also be attached before it is toggled; the
        // return value follows the same rule as displayHideHeaderFragment.
        if (currentSide != null && currentSide.isAdded()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            visibility = currentSide.isVisible();

            if (visibility) {
                ft.setCustomAnimations(R.anim.tablet_slide_in_right, R.anim.tablet_slide_out_right);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                ft.hide(currentSide);
            } else {
                ft.setCustomAnimations(R.anim.tablet_slide_in_right, R.anim.tablet_slide_out_right);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.show(currentSide);
            }

            ft.commit();
        }

        return visibility;
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Runs with the transaction the action bar passes in, which the action bar commits after
        // this returns, so nothing here calls commit.
        _lastItemTagged = (AFItemTagged)tab.getTag();

        // Show the tab contents in the container
        ft.setCustomAnimations(R.anim.tablet_fade_in, R.anim.tablet_fade_out);

        ArrayList<Fragment> fragmentsToAdd = FragmentInterfaceFactory.getInstance().fragmentsToOpenOnTabSelecting(this,
            _lastItemTagged.getTagSection());

        // Set the fragments
        for (int i = 0; i < fragmentsToAdd.size(); i++) {
            BaseFragment tempFragment = (BaseFragment)fragmentsToAdd.get(i);

            // Whatever fragment already occupies this fragment's natural container is removed
            // first, so each container ends up holding one fragment.
            Fragment oldFragment = getFragmentManager().findFragmentById(tempFragment.getNaturalParentID());
            if (oldFragment != null) {
                removeFragmentWithTransaction(ft, oldFragment);
            }

            // Fragments already attached are left in place, which keeps the same instance from
            // being added twice.
            if (!tempFragment.isAdded()) {
                ft.add(tempFragment.getNaturalParentID(), tempFragment, tempFragment.getName());
                ft.show(fragmentsToAdd.get(i));
            }
        }

        // References come from the tab's tag, so _itemTagged is reset to that plain section tag
        // and any criterion or value from earlier navigation is dropped.
        updateFragmentsReferences(_lastItemTagged);
    }

    /**
     * Wraps ft.remove so that an exception it throws is only printed and the rest of the
     * transaction still goes ahead.
     */
    private void removeFragmentWithTransaction(FragmentTransaction ft, Fragment f) {
        // Prevents any null fragment
        try {
            ft.remove(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

        if (_mSamsungGiftView != null) {
            _mSamsungGiftView.hideView();
        }

        // The action bar calls this before onTabSelected for the new tab, so the old fragments are
        // removed in their own committed transaction before the new ones are added.
        removeCurrentFragments();
    }

    private void updateListeners() {
        // Only these three header types get a listener; a null header or any other type gets none.
        // The pub fragment takes this activity as its pub manager listener.
        if (currentHeader instanceof StoreHeaderFragment) {
            ((StoreHeaderFragment)this.currentHeader).setOnItemSelectedListener(this);
        } else if (currentHeader instanceof PubFragment) {
            ((PubFragment)this.currentHeader).setPubManagerListener(this);
        } else if (currentHeader instanceof LibHeaderFragment) {
            ((LibHeaderFragment)this.currentHeader).setOnItemSelectedListener(this);
        }
    }

    @Override
    public void itemSelected(final AFItemTagged item) {
        // Selections from the store and library headers go through updateUI, so an article item
        // with a value opens a product screen instead of updating the fragments.
        updateUI(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tablet_menu_items, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tablet_setting_menu_item) {
            // Builds a settings-section tag and opens the preferences screen only when the current
            // item is not equal to it; the menu event is then always passed on to the base class.
            AFItemTagged itemTagged = new AFDBCategory();
            itemTagged.setTagSection("AFSettingsTab");

            Intent intent = new Intent(this, PreferencesActivity.class);
            if ( !itemTagged.equals(this.getItemTagged())) {
                startActivityForResult(intent, BaseActivity.BASE_ACTIVITY_ACTIVITY_CODE);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void notifyApplicationReady() {
        // Nothing to do
    }

    @Override
    protected void freeMemory() {
        // Nothing to do
    }

    @Override
    protected void refresh() {
        // Re-applies the current item through updateUI, so the same article rule applies here as
        // for a header selection.
        updateUI(_itemTagged);
    }

    @Override
    protected void rebuildLayout() {
        // Keeps only the section of the current item, dropping any criterion or value set by
        // earlier navigation.
        _itemTagged = new AFItemTagged(_itemTagged.getTagSection());

        // Relies on _lastItemTagged having been set by onTabSelected before this is called.
        ArrayList<Fragment> fragmentsToAdd = FragmentInterfaceFactory.getInstance().fragmentsToOpenOnTabSelecting(
            this, _lastItemTagged.getTagSection());

        // If any current fragment is among those the factory lists for the section, all current
        // fragments just refresh in place. Otherwise they are swapped for the listed ones.
        if (fragmentsToAdd.contains(this.currentHeader) || fragmentsToAdd.contains(this.currentSide)
            || fragmentsToAdd.contains(this.currentContent)) {
            // Just call refresh on current fragments
            if (currentHeader != null) {
                currentHeader.refresh();
            }
            if (currentSide != null) {
                currentSide.refresh();
            }
            if (currentContent != null) {
                currentContent.refresh();
            }
        } else {
            // Removes the current fragments and nulls their fields, then adds the listed ones the
            // same way onTabSelected does, all in one transaction committed at the end.
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            // Remove the previous fragments
            if (currentHeader != null && currentHeader.isAdded()) {
                removeFragmentWithTransaction(ft, currentHeader);
                currentHeader = null;
            }

            if (currentSide != null && currentSide.isAdded()) {
                removeFragmentWithTransaction(ft, currentSide);
                currentSide = null;
            }
            if (currentContent != null && currentContent.isAdded()) {
                removeFragmentWithTransaction(ft, currentContent);
                currentContent = null;
            }

            // Show the tab contents in the container
            ft.setCustomAnimations(R.anim.tablet_fade_in, R.anim.tablet_fade_out);

            // Set the fragmnets
            for (int i = 0; i < fragmentsToAdd.size(); i++) {
                BaseFragment tempFragment = (BaseFragment)fragmentsToAdd.get(i);

                Fragment oldFragment = getFragmentManager().findFragmentById(tempFragment.getNaturalParentID());
                if (oldFragment != null) {
                    removeFragmentWithTransaction(ft, oldFragment);
                }

                if (!tempFragment.isAdded()) {
                    ft.add(tempFragment.getNaturalParentID(), tempFragment, tempFragment.getName());
                    ft.show(tempFragment);
                }
            }

            // Update fragment references
            updateFragmentsReferences(_lastItemTagged);

            ft.commit();
        }
    }

    @Override
    protected void bindAllResources() {
        // Only views that currently exist are bound; both are inherited fields that
        // unbindAllResources may set to null.
        if (_splashScreenView != null) {
            _splashScreenView.bindAllResources();
        }

        if (_contestView != null) {
            _contestView.bindAllResources();
        }
    }

    @Override
    protected void unbindAllResources() {
        if (_splashScreenView != null) {
            _splashScreenView.unbindAllResources();

            // A view with no parent is no longer on screen, so its reference is dropped after
            // unbinding. A view still attached is kept so bindAllResources can bind it again.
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
    }
}
