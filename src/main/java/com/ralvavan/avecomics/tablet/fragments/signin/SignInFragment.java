/*
 * Builds a padded vertical layout holding a SignInView once in onCreate and returns that same
 * layout from onCreateView, so the view already exists when the framework asks for it. The host
 * activity is wired as the sign-in listener, and the remaining lifecycle and data callbacks do
 * nothing.
 */
package com.ralvavan.avecomics.tablet.fragments.signin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.tablet.BaseActivity;
import com.ralvavan.avecomics.tablet.LoadProductsThread;
import com.ralvavan.avecomics.tablet.activities.AveComicsTabletActivity;
import com.ralvavan.avecomics.tablet.fragments.ContentFragment;
import com.ralvavan.avecomics.tablet.views.SignInView;

import java.util.List;

public class SignInFragment extends ContentFragment implements LoadProductsThread.OnLoadProducts {

    private LinearLayout _rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run here rather than in onCreateView, because onCreateView only returns the field
        // that this call fills.
        buildUI();
    }

    public void buildUI() {
        _rootLayout = new LinearLayout(getActivity());
        _rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT
                                    ));
        // These padding values are raw pixels, not converted from dips.
        _rootLayout.setPadding(20, 10, 20, 20);
        _rootLayout.setOrientation(LinearLayout.VERTICAL);
        SignInView contentView = new SignInView(getActivity());
        // Throws ClassCastException unless the host activity extends BaseActivity.
        contentView.setOnSignInListener((BaseActivity) getActivity());
        _rootLayout.addView(contentView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return _rootLayout;
    }

    @Override
    public String getName() {
        return "SignInFragment";
    }

    @Override
    public void refresh() {
        // Passes null, which has no effect because updateUI has an empty body.
        updateUI(null);
    }

    @Override
    public void bindAllResources() {

    }

    @Override
    public void unbindAllResources() {

    }

    @Override
    public void updateUI(AFItemTagged item) {
    }

    public void sendDBRequest(AFItemTagged category) {
        initializeData();
    }

    public void initializeData() {

    }

    @Override
    public void updateData(List<AFDBComicLight> comics) {

    }

    /**
     * Requires the host to be an AveComicsTabletActivity; any other activity type throws
     * ClassCastException.
     */
    public void displayHideActivityHeader() {
        ((AveComicsTabletActivity) getActivity()).displayHideHeaderFragment();
    }
}
