/*
 * Hosts the product screen: it builds a FrameLayout holding an AFProductLayout wired to an
 * AFProductController, then forwards the base activity's hooks for refresh, item updates, memory
 * release, resource bind and unbind, and application readiness to that controller. onCreate reads
 * an intent flag that decides whether leaving with Back plays a reversed slide animation. Results
 * from a sub-activity started with SUB_ACTIVITY_PLAYER_ID become controller actions or log lines.
 * The Back key first closes the controller's products shortcut if one is open. Every forward
 * checks the controller for null, because the field is only assigned in buildContentView.
 */
package com.ralvavan.avecomics.phone.store.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.phone.AFBaseActivity;
import com.ralvavan.glLibrary.R;

public class AFProductActivity extends AFBaseActivity { // SUPPRESS CHECKSTYLE FanOutComplexity

    /**
     * Intent extra key; when its boolean is true, onBackPressed replaces the exit transition with
     * the slide-in-right and slide-out-left animations.
     */
    public static final String PRODUCT_CAME_FROM_LEFT = "productAnimationInvert";

    /**
     * Request code matched in onActivityResult; results carrying any other request code go to the
     * base class unchanged.
     */
    public static final int SUB_ACTIVITY_PLAYER_ID = 12345;

    /**
     * Assigned only in buildContentView and null before it, which is why every forwarding method
     * checks it first.
     */
    private AFProductController _productController;
    private boolean productAnimationInvert = false; // SUPPRESS CHECKSTYLE

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is null when the intent carries no extras, and a missing key reads as false,
        // so in both cases the flag keeps its default false.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(PRODUCT_CAME_FROM_LEFT)) {
            productAnimationInvert = true;
        }
    }

    @Override
    protected View buildContentView() {

        // Layout
        FrameLayout rootView = new FrameLayout(this);

        // FILL_PARENT on both axes so the product layout covers the whole root frame.
        FrameLayout.LayoutParams paramsContentStore = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.FILL_PARENT);

        // Controller
        AFProductController categoriesController = new AFProductController(this,AFAppUtils.getStoreDataManager(this));

        AFProductLayout _categoriesLayout = new AFProductLayout(this, categoriesController);
        // The layout is built around the controller and then handed back to it, so each holds the
        // other before the root view is returned.
        categoriesController.setView(_categoriesLayout);
        categoriesController.setRootView(rootView);

        // Stored in the field so the later lifecycle callbacks reach the same controller that
        // drives the layout.
        _productController = categoriesController;

        rootView.addView(_categoriesLayout, paramsContentStore);

        return rootView;
    }

    @Override
    protected void refresh() {
        if (_productController != null) {
            _productController.checkProduct();
        }
    }

    @Override
    protected void updateUI(AFItemTagged itemTagged) {
        if (_productController != null) {
            _productController.updateForItem(itemTagged);
        }
    }

    @Override
    protected void freeMemory() {
        if (_productController != null) {
            _productController.freeMemory();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SUB_ACTIVITY_PLAYER_ID) {
            switch (resultCode) {
            // Result code 1 sends the user into the controller's buy flow instead.
            case 1: // player is not installed
                if (_productController != null) {
                    _productController.buy();
                }
                break;
            case 2: // player requested another tome
                // A throwaway view tagged "ActionNextTome", the same tag as the navigation bar's
                // next button, so the controller's click handler treats it as a tap on that
                // button.
                View v = new View(getApplicationContext());
                v.setTag("ActionNextTome");
                if (_productController != null) {
                    _productController.onClick(v);
                }
                break;
            // Codes 3 to 5 are only logged; any other code is ignored.
            case 3:
                Log.e("AFProductActivity", "Player error : GENERIC");
                break;
            case 4:
                Log.e("AFProductActivity", "Player error : COMICINFO_NOT_FOUND");
                break;
            case 5:
                Log.e("AFProductActivity", "Player error : AVEFOLDER_NOT_FOUND");
                break;
            default:
                break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void notifyApplicationReady() {
        if (_productController != null) {
            _productController.notifyApplicationReady();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean returned = false;

        // With an open shortcut, Back only detaches it and super.onKeyDown is skipped, so the
        // press does not reach the normal back handling and false is returned.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && _productController != null && _productController.isActivatedProductsShortcut()) {
            _productController.detachProductsShortcut();

        } else {
            returned = super.onKeyDown(keyCode, event);
        }
        return returned;
    }

    @Override
    public void onBackPressed() {
        
        // The transition override comes after super.onBackPressed so it applies to the finish that
        // call starts.
        super.onBackPressed();
        if (productAnimationInvert){
            overridePendingTransition(R.anim.avecomics_phone_slide_in_right, R.anim.avecomics_phone_slide_out_left);
        }
    }
    
    

    @Override
    protected void bindAllResources() {
        if (_productController != null) {
            _productController.bindAllResources();
        }
    }

    @Override
    protected void unbindAllResources() {
        if (_productController != null) {
            _productController.unbindAllResources();
        }
    }

}
