/*
 * Shows a points card as a 580 dp panel centered in a root layout. buildContentView builds the
 * card, and onCreate hands it to an AvePointsController, which also receives the bind and unbind
 * calls. A tap on the root view closes the activity with a fade-out, and so does the back key.
 */
package com.ralvavan.avecomics.tablet.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.component.avepoints.AvePointsController;
import com.ralvavan.avecomics.component.avepoints.AvePointsLayout;
import com.ralvavan.avecomics.component.avepoints.AvePointsLayoutForTablet;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.tablet.BaseActivity;
import com.ralvavan.framework.utils.view.Pixels;

public class AvePointsCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag set on the root view; onClick finishes only for a view carrying it.
     */
    public static final String ACTION_CLOSE_ACTIVITY =          "ActionCloseActivity";

    private AvePointsLayout _priceLayout;
    private AvePointsController _priceController;

    public AvePointsCardActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // _priceLayout must already have been created by buildContentView when this runs, because
        // it is handed to the controller here.
        _priceController = new AvePointsController(_priceLayout);
        _priceController.initialize();
    }

    @Override
    public View buildContentView() {
        // Clicking outside the card closes the activity
        LinearLayout rootView = new LinearLayout(this);
        rootView.setGravity(Gravity.CENTER);
        rootView.setTag(ACTION_CLOSE_ACTIVITY);
        rootView.setOnClickListener(this);

        _priceLayout = new AvePointsLayoutForTablet(this);
        // The card width is 580 dp converted to this screen's pixels, with its height fitting the
        // content and an 18 dp top margin.
        LinearLayout.LayoutParams paramsPriceLayout = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(580), LinearLayout.LayoutParams.WRAP_CONTENT);
        int marginTB = Pixels.convertDipsToPixels(18);
        paramsPriceLayout.setMargins(0, marginTB, 0, 0);
        _priceLayout.setLayoutParams(paramsPriceLayout);


        rootView.addView(_priceLayout);

        return rootView;
    }

    @Override
    protected void notifyApplicationReady() {

    }

    @Override
    protected void freeMemory() {

    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void bindAllResources() {
        _priceController.bindAllResources();
    }

    @Override
    protected void unbindAllResources() {
        _priceController.unbindAllResources();
    }

    @Override
    protected void rebuildLayout() {

    }

    @Override
    public void updateUI(AFItemTagged itemTagged) {
    }

    @Override
    public void onClick(View v) {
        // Only the root view has this listener and tag. A zero enter animation with the system
        // fade-out lets the card fade as it closes.
        if (v.getTag().equals(ACTION_CLOSE_ACTIVITY)) {
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the same fade-out as onClick, so both ways of closing look the same.
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
