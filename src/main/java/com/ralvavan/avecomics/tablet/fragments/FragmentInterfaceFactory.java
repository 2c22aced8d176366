/*
 * Keeps one lazily created fragment per tablet screen slot and returns the groups of fragments
 * that make up each store tab. fragmentsToOpenOnTabSelecting and fragmentsToCloseWhenLeaving map a
 * section ID to fragment IDs and fetch each one through getFragment. getFragment creates an
 * instance on first request and reuses it afterwards, so both lists hold the same objects for the
 * same tab. The cached fields last across tab switches until clearAllFragments drops them, and
 * reattachFragments hands the live ones to a new activity. Whether the library tab gives its three
 * fragments or the sign-in fragment depends on AFAccountManager.isLogged at the moment of the
 * call.
 */
package com.ralvavan.avecomics.tablet.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.tablet.fragments.featured.FeaturedFragment;
import com.ralvavan.avecomics.tablet.fragments.featured.pub.PubFragment;
import com.ralvavan.avecomics.tablet.fragments.library.LibHeaderFragment;
import com.ralvavan.avecomics.tablet.fragments.signin.SignInFragment;
import com.ralvavan.avecomics.tablet.fragments.store.StoreCategoriesFragment;
import com.ralvavan.avecomics.tablet.fragments.store.StoreHeaderFragment;
import com.ralvavan.avecomics.tablet.fragments.store.StoreProductsFragment;
import com.ralvavan.avecomics.tablet.fragments.top.TopFragment;

import java.util.ArrayList;

public class FragmentInterfaceFactory {

    /**
     * Fragment IDs accepted by getFragment; they must stay distinct because they are its switch
     * case labels.
     */
    public static final int LIB_HEADER_FRAGMENT = 27400;
    public static final int LIB_CONTENT_FRAGMENT = 27401;
    public static final int LIB_SIDE_FRAGMENT = 27402;
    public static final int PUB_FRAGMENT = 27500;
    public static final int FEATURED_CONTENT_FRAGMENT = 27501;
    public static final int TOP_CONTENT_FRAGMENT = 27601;
    public static final int STORE_HEADER_FRAGMENT = 27700;
    public static final int STORE_CONTENT_FRAGMENT = 27701;
    public static final int STORE_SIDE_FRAGMENT = 27702;
    public static final int SIGNIN_CONTENT_FRAGMENT = 27800;

    /**
     * Single shared factory created by getInstance; the fragment fields below start null and are
     * filled on first request.
     */
    private static FragmentInterfaceFactory _instance;
    private LibHeaderFragment libHeaderFragment;
    /**
     * The library reuses the store's product and category fragment classes, switched to
     * user-library mode in getFragment, but as instances separate from the store ones.
     */
    private StoreProductsFragment libContentFragment;
    private StoreCategoriesFragment libSideFragment;
    private FeaturedFragment featureContentFragment;
    private StoreProductsFragment storeContentFragment;
    private StoreHeaderFragment storeHeaderFragment;
    private StoreCategoriesFragment storeSideFragment;
    private TopFragment topContentFragment;
    private PubFragment pubFragment;
    private SignInFragment signInFragment;

    /**
     * Creates the factory on the first call and returns the same instance afterwards, so every
     * caller shares the cached fragments.
     */
    public static FragmentInterfaceFactory getInstance() {

        if (_instance == null)
            _instance = new FragmentInterfaceFactory();

        return _instance;
    }

    /**
     * Drops every cached fragment so the next getFragment call creates fresh ones. Only the pub
     * fragment is told to unbind its resources first; the others are just released.
     */
    public void clearAllFragments() {

        if (pubFragment != null) {
            pubFragment.unbindAllResources();
            pubFragment = null;
        }
        featureContentFragment = null;
        libHeaderFragment = null;
        libContentFragment = null;
        libSideFragment = null;
        topContentFragment = null;
        storeHeaderFragment = null;
        storeContentFragment = null;
        storeSideFragment = null;
        signInFragment = null;
    }

    /**
     * Calls onAttach with the given activity on each fragment created so far and skips null
     * fields, so fragments never requested stay unattached.
     */
    public void reattachFragments(Activity a) {
        if (pubFragment != null) pubFragment.onAttach(a);
        if (featureContentFragment != null) featureContentFragment.onAttach(a);
        if (libHeaderFragment != null) libHeaderFragment.onAttach(a);
        if (libContentFragment != null) libContentFragment.onAttach(a);
        if (libSideFragment != null) libSideFragment.onAttach(a);
        if (topContentFragment != null) topContentFragment.onAttach(a);
        if (storeHeaderFragment != null) storeHeaderFragment.onAttach(a);
        if (storeContentFragment != null) storeContentFragment.onAttach(a);
        if (storeSideFragment != null) storeSideFragment.onAttach(a);
        if (signInFragment != null)	signInFragment.onAttach(a);
    }


    /**
     * Returns the fragments for the tab being opened, in header, side, content order for the
     * library and store tabs. An unknown section ID gives an empty list, and a null ID throws on
     * equals. Example: opening AFStoreLibraryTab while logged out returns only the sign-in
     * fragment.
     */
    public ArrayList<Fragment> fragmentsToOpenOnTabSelecting(Context c, String openningSectionID) {

        ArrayList<Fragment> result = new ArrayList<Fragment>();
        //get the view from the new tab
        if (openningSectionID.equals("AFStoreLibraryTab")) {
            if (AFAccountManager.isLogged()) {
                result.add(getFragment(c, LIB_HEADER_FRAGMENT));
                result.add(getFragment(c, LIB_SIDE_FRAGMENT));
                result.add(getFragment(c, LIB_CONTENT_FRAGMENT));
            } else {
                result.add(getFragment(c, SIGNIN_CONTENT_FRAGMENT));
            }

        } else if (openningSectionID.equals("AFStoreFeaturedTab")) {

            result.add(getFragment(c, PUB_FRAGMENT));
            result.add(getFragment(c, FEATURED_CONTENT_FRAGMENT));

        } else if (openningSectionID.equals("AFStoreTop20Tab")) {

            result.add(getFragment(c, TOP_CONTENT_FRAGMENT));

        } else if (openningSectionID.equals("AFStoreTab")) {

            result.add(getFragment(c, STORE_HEADER_FRAGMENT));
            result.add(getFragment(c, STORE_SIDE_FRAGMENT));
            result.add(getFragment(c, STORE_CONTENT_FRAGMENT));

        }

        return result;
    }


    /**
     * Gives the same groups as fragmentsToOpenOnTabSelecting, for the tab being left. Because
     * getFragment reuses cached instances, the list normally holds the objects that were opened,
     * though a missing one is created here. The library branch reads the login state now, not the
     * state when the tab was opened.
     */
    public ArrayList<Fragment> fragmentsToCloseWhenLeaving(Context c, String leavingSectionID) {

        //get the view list from the leaving tab
        ArrayList<Fragment> result = new ArrayList<Fragment>();

        if (leavingSectionID.equals("AFStoreLibraryTab")) {
            if (AFAccountManager.isLogged()) {
                result.add(getFragment(c, LIB_HEADER_FRAGMENT));
                result.add(getFragment(c, LIB_SIDE_FRAGMENT));
                result.add(getFragment(c, LIB_CONTENT_FRAGMENT));
            } else {
                result.add(getFragment(c, SIGNIN_CONTENT_FRAGMENT));
            }

        } else if (leavingSectionID.equals("AFStoreFeaturedTab")) {

            result.add(getFragment(c, PUB_FRAGMENT));
            result.add(getFragment(c, FEATURED_CONTENT_FRAGMENT));

        } else if (leavingSectionID.equals("AFStoreTop20Tab")) {

            result.add(getFragment(c, TOP_CONTENT_FRAGMENT));

        } else if (leavingSectionID.equals("AFStoreTab")) {

            result.add(getFragment(c, STORE_HEADER_FRAGMENT));
            result.add(getFragment(c, STORE_SIDE_FRAGMENT));
            result.add(getFragment(c, STORE_CONTENT_FRAGMENT));

        }

        return result;
    }

    /**
     * Returns the cached fragment for the ID and creates it on first use with the static
     * Fragment.instantiate, which builds the class named by the string. An ID with no matching
     * case returns null.
     */
    public Fragment getFragment(Context c, int fragmentId){

        Fragment result = null;

        switch (fragmentId) {
            case PUB_FRAGMENT:
                if (pubFragment == null) {
                    // The cast must match the class named in the string, or a ClassCastException
                    // follows.
                    pubFragment = (PubFragment)PubFragment.instantiate(c,
                            "com.ralvavan.avecomics.tablet.fragments.featured.pub.PubFragment");
                }
                result = pubFragment;
                break;

            case FEATURED_CONTENT_FRAGMENT:
                if (featureContentFragment == null){
                    featureContentFragment = (FeaturedFragment)FeaturedFragment.instantiate(c,
                            "com.ralvavan.avecomics.tablet.fragments.featured.FeaturedFragment");
                }
                result = featureContentFragment;
                break;

            case LIB_HEADER_FRAGMENT:
                if (libHeaderFragment == null)
                    libHeaderFragment = (LibHeaderFragment)FeaturedFragment.instantiate(c,
                            "com.ralvavan.avecomics.tablet.fragments.library.LibHeaderFragment");
                result = libHeaderFragment;
                break;

            case LIB_SIDE_FRAGMENT:
                if (libSideFragment == null){
                    libSideFragment = (StoreCategoriesFragment)FeaturedFragment.instantiate(c,
                            "com.ralvavan.avecomics.tablet.fragments.store.StoreCategoriesFragment");
                    // User-library mode is set only at creation, so the flag stays on this cached
                    // instance for its whole lifetime.
                    libSideFragment.setUserLibrary(true);
                }
                result = libSideFragment;
                break;

            case LIB_CONTENT_FRAGMENT:
                if (libContentFragment == null){
                    libContentFragment = (StoreProductsFragment)FeaturedFragment.instantiate(c,
                            "com.ralvavan.avecomics.tablet.fragments.store.StoreProductsFragment");
                    libContentFragment.setUserLibrary(true);

                }
                result = libContentFragment;
                break;

            case TOP_CONTENT_FRAGMENT:
                if (topContentFragment == null){
                    topContentFragment = (TopFragment)FeaturedFragment.instantiate(c,
                            "com.ralvavan.avecomics.tablet.fragments.top.TopFragment");
                }
                result = topContentFragment;
                break;

            case STORE_HEADER_FRAGMENT:
                if (storeHeaderFragment == null){
                    storeHeaderFragment  = (StoreHeaderFragment)FeaturedFragment.instantiate(c,
                            "com.ralvavan.avecomics.tablet.fragments.store.StoreHeaderFragment");
                }
                result = storeHeaderFragment;
                break;

            case STORE_SIDE_FRAGMENT:
                if (storeSideFragment == null){
                    storeSideFragment  = (StoreCategoriesFragment)FeaturedFragment.instantiate(c,
                            "com.ralvavan.avecomics.tablet.fragments.store.StoreCategoriesFragment");
                }
                result = storeSideFragment;
                break;

            case STORE_CONTENT_FRAGMENT:
                if (storeContentFragment == null) {
                    storeContentFragment = (StoreProductsFragment)FeaturedFragment.instantiate(c,
                            "com.ralvavan.avecomics.tablet.fragments.store.StoreProductsFragment");
                }
                result = storeContentFragment;
                break;

            case SIGNIN_CONTENT_FRAGMENT:
                if (signInFragment == null){
                    signInFragment  = (SignInFragment)FeaturedFragment.instantiate(c,
                            "com.ralvavan.avecomics.tablet.fragments.signin.SignInFragment");

                }
                result = signInFragment;
                break;

            default:
                break;
        }

        return result;
    }


}
