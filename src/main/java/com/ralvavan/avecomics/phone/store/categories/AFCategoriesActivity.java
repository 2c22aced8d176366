/*
 * Builds the categories screen as a vertical LinearLayout holding one AFCategoriesLayout, and
 * creates the AFCategoriesController that drives it. The activity keeps that controller and
 * forwards the base activity's hooks to it: UI update, memory release, application-ready notice,
 * and resource bind and unbind. Each forwarded hook first checks that buildContentView has already
 * created the controller. On back from the library's top page it swaps in its own exit animation.
 */
package com.ralvavan.avecomics.phone.store.categories;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.phone.AFBaseActivity;
import com.ralvavan.glLibrary.R;

/**
 * Class that controls the categories screen.
 */
public class AFCategoriesActivity extends AFBaseActivity {

    // UI items
    private AFCategoriesController _layoutController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View buildContentView() {
        Log.e("AFStoreCategoriesActivity", "buildContentView()");
        // Main Layout
        LinearLayout storeLayout = new LinearLayout(this);
        storeLayout.setOrientation(LinearLayout.VERTICAL);
        // The height is WRAP_CONTENT, but weight 1 lets the categories layout take the parent's
        // remaining vertical space.
        LinearLayout.LayoutParams paramsContentStore = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsContentStore.weight = 1.0f;
        // Initialization of layout_controller and view
        AFCategoriesController categoriesController = new AFCategoriesController(this, AFAppUtils.getStoreDataManager(this));
        // The layout takes the controller in its constructor, so the controller can only get the
        // layout afterwards through setView. That must happen before any updateForCategory call,
        // because that method uses the layout right away.
        AFCategoriesLayout _categoriesLayout = new AFCategoriesLayout(this, categoriesController);
        categoriesController.setView(_categoriesLayout);
        // Kept so the lifecycle hooks below can reach the controller; until it is set, each hook
        // does nothing.
        _layoutController = categoriesController;
        // Content Layout for Categories
        storeLayout.addView(_categoriesLayout, paramsContentStore);

        return storeLayout;
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void updateUI(AFItemTagged itemTagged) {
        if (_layoutController != null) {
            // Rebuilds the header and reloads the list for the activity's current tagged item.
            _layoutController.updateForCategory(getItemTagged());
        }
    }

    @Override
    protected void freeMemory() {
        if (_layoutController != null) {
            _layoutController.freeMemory();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies only to the library root page: section "AFStoreLibraryTab" with no criterion and
        // no value. That is the page the controller's sort click opens with fade_in over a held
        // screen, so leaving it uses the hold and fade_out pair in reverse. Calling it after
        // super.onBackPressed makes it apply to the finishing transition.
        if (getItemTagged().getTagSection().equals("AFStoreLibraryTab") && getItemTagged().getTagCriterion() == null && getItemTagged().getTagValue() == null) {
            overridePendingTransition(R.anim.avecomics_phone_hold, android.R.anim.fade_out);
        }
    }
    
    @Override
    protected void notifyApplicationReady() {
        if (_layoutController != null) {
            _layoutController.notifyApplicationReady();
        }
    }

    @Override
    protected void bindAllResources() {
        if (_layoutController != null) {
            _layoutController.bindAllResources();
        }
    }

    @Override
    protected void unbindAllResources() {
        if (_layoutController != null) {
            _layoutController.unbindAllResources();
        }
    }
}
