/*
 * Shows one of three contents in a vertical layout: a waiting view, a related-products list, or an
 * empty-item message. The list's header stacks the collection navigation, the product sheet, the
 * retail view and the "also liked" label. The controller starts it in waiting mode, then calls
 * disableWaiting or disableWaitingAndNothing, loads related products through initializeData and
 * updateData, and pushes sheet, retail and button states through methods that mostly hand off to
 * the child views. A quick action bar offers archive or unarchive plus unload; the chosen action
 * becomes a tagged throwaway View passed to the controller's onClick. bindAllResources and
 * unbindAllResources reach every child view and every laid-out list row.
 */
package com.ralvavan.avecomics.phone.store.product;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.database.model.AFDBArtist;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.phone.store.products.AFEmptyItem;
import com.ralvavan.avecomics.phone.store.products.AFProductListItem;
import com.ralvavan.avecomics.phone.store.view.AFWaitingView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.adapter.AFGenAdapter;

import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * AFProductLayout is a vertical layout displaying a product sheet, its retail details and related products.
 */
public class AFProductLayout extends LinearLayout implements QuickActionWidget.OnQuickActionClickListener { // SUPPRESS
                                                                                                             // CHECKSTYLE
    private AFProductController _productController;

    /**
     * Lives inside the list header, not directly in this layout, so it scrolls together with the
     * related products.
     */
    private AFProductCollectionNavigationView _layoutCollectionNavigation;
    private AFProductSheetView _layoutProductSheet;
    private AFProductRetailView _layoutProductRetail;

    /**
     * Becomes this layout's content only after disableWaiting; holds the header with all product
     * regions followed by one row per related product.
     */
    private ListViewAnimated _listViewRelatedProducts;
    private TextView _alsoLikeTextView;
    /**
     * Shared with the adapter; initializeData and updateData change it in place and then notify
     * the adapter.
     */
    private List<AFDBComicLight> _dataRelatedProducts;
    private AFGenAdapter<AFDBComicLight> _adapterRelatedProducts;
    private QuickActionBar _barQuickAction;
    /**
     * Built once in buildQuickActionBar and re-added to the bar each time the archive and
     * unarchive sets are switched.
     */
    private MyQuickAction archiveQuickAction;
    private MyQuickAction unloadQuickAction;
    private MyQuickAction unarchiveQuickAction;

    private AFWaitingView _waitingView;
    /**
     * True while the waiting view is the content; the waiting methods check it so repeated calls
     * change nothing.
     */
    private boolean _isWaiting;

    public AFProductLayout(Context context, AFProductController controller) {
        super(context);
        _productController = controller;
        _isWaiting = false;
        // The layout ends up in waiting mode, because buildUI finishes with enableWaiting while
        // _isWaiting is still false.
        buildUI();
        buildQuickActionBar();
    }

    /**
     * Initialize UI elements.
     */
    public void buildUI() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0x00000000);

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        _listViewRelatedProducts = new ListViewAnimated(getContext());
        // A zero cache color hint plus a transparent selector and background keep the parent's
        // background visible behind the rows while scrolling or pressing.
        _listViewRelatedProducts.setCacheColorHint(0);
        _listViewRelatedProducts.setSelector(android.R.color.transparent);
        _listViewRelatedProducts.setDividerHeight(0);
        _listViewRelatedProducts.setBackgroundColor(0x00000000);
        LinearLayout.LayoutParams paramsListViewRelatedProducts = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.FILL_PARENT);
        _listViewRelatedProducts.setLayoutParams(paramsListViewRelatedProducts);

        // Item clicks go to the controller; the header view counts as a list position, so related
        // products start after it.
        _listViewRelatedProducts.setOnItemClickListener(_productController);

        LinearLayout headerListView = new LinearLayout(getContext());
        headerListView.setBackgroundColor(0x00000000);
        headerListView.setOrientation(LinearLayout.VERTICAL);
        // AbsListView.LayoutParams because this view is added as a list header, not as a child of
        // a LinearLayout.
        headerListView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        _layoutCollectionNavigation = new AFProductCollectionNavigationView(getContext(), _productController);
        _layoutCollectionNavigation.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        _layoutCollectionNavigation.setOrientation(LinearLayout.HORIZONTAL);
        _layoutCollectionNavigation.setGravity(Gravity.CENTER_HORIZONTAL);
        _layoutCollectionNavigation.setPadding(0, Pixels.convertDipsToPixels(8), 0, 0);
        _layoutCollectionNavigation.setVisibility(View.VISIBLE);

        // The same 8dp margin goes on every side of both the sheet and the retail blocks.
        int margin = Pixels.convertDipsToPixels(8);
        _layoutProductSheet = new AFProductSheetView(getContext(), _productController);
        LinearLayout.LayoutParams paramsLayoutProductSheet = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.WRAP_CONTENT);
        paramsLayoutProductSheet.setMargins(margin, margin, margin, margin);
        _layoutProductSheet.setLayoutParams(paramsLayoutProductSheet);

        _layoutProductRetail = new AFProductRetailView(getContext(), _productController);
        LinearLayout.LayoutParams paramsLayoutProductRetail = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.WRAP_CONTENT);
        paramsLayoutProductRetail.setMargins(margin, margin, margin, margin);
        _layoutProductRetail.setLayoutParams(paramsLayoutProductRetail);

        _alsoLikeTextView = new TextView(getContext());
        LinearLayout.LayoutParams paramsAlsoLike = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsAlsoLike.gravity = Gravity.CENTER_HORIZONTAL;
        paramsAlsoLike.topMargin = Pixels.convertDipsToPixels(8);
        _alsoLikeTextView.setLayoutParams(paramsAlsoLike);
        _alsoLikeTextView.setBackgroundResource(R.drawable.avecomics_phone_also_like_background);
        _alsoLikeTextView.setText(R.string.avecomics_phone_people_also_liked);
        _alsoLikeTextView.setGravity(Gravity.CENTER);
        _alsoLikeTextView.setTextColor(Color.WHITE);
        _alsoLikeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.avecomics_phone_star_small),
            null, null, null);
        _alsoLikeTextView.setCompoundDrawablePadding(Pixels.convertDipsToPixels(8));
        // Hidden until updateData finds at least one related product.
        _alsoLikeTextView.setVisibility(View.GONE);
        headerListView.addView(_layoutCollectionNavigation);
        headerListView.addView(_layoutProductSheet);
        headerListView.addView(_layoutProductRetail);
        headerListView.addView(_alsoLikeTextView);

        // Added before setAdapter, since older platform ListView versions accept header views only
        // before an adapter is set.
        _listViewRelatedProducts.addHeaderView(headerListView);

        // Adapter
        _dataRelatedProducts = new ArrayList<AFDBComicLight>();
        _adapterRelatedProducts = new AFGenAdapter<AFDBComicLight>(getContext(), _dataRelatedProducts, AFProductListItem.class);
        _listViewRelatedProducts.setAdapter(_adapterRelatedProducts);

        _waitingView = new AFWaitingView(getContext());
        LinearLayout.LayoutParams paramsWaitingView = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        paramsWaitingView.gravity = Gravity.CENTER;
        _waitingView.setLayoutParams(paramsWaitingView);

        // The list is not attached to this layout yet; only disableWaiting puts it in place of the
        // waiting view.
        enableWaiting();
    }

    private void buildQuickActionBar() {
        _barQuickAction = new QuickActionBar(getContext());
        // Customize the QuickActionBar
        _barQuickAction.setSeparatorRessourceId(R.drawable.avecomics_phone_popupmenu_separateur);
        _barQuickAction.setScrollViewBackground(R.drawable.avecomics_phone_popupmenu_fond);
        _barQuickAction.setRackBackgroundDrawable(null);

        // Both arrow drawables use the same negative 9dp offset, converted to pixels.
        _barQuickAction
            .setFlecheUpDrawableWithOffset(R.drawable.avecomics_phone_popupmenu_fleche_top, Pixels.convertDipsToPixels(9) * -1);
        _barQuickAction.setFlecheDownDrawableWithOffset(R.drawable.avecomics_phone_popupmenu_fleche_bottom,
            Pixels.convertDipsToPixels(9) * -1);

        // Taps on any action in the bar come back to onQuickActionClicked.
        _barQuickAction.setOnQuickActionClickListener(this);

        // Create QuickActions
        archiveQuickAction = new MyQuickAction(getContext(), R.drawable.avecomics_phone_popupmenu_archive_selector,
            R.string.avecomics_phone_archive);
        archiveQuickAction.setTag("QuickActionArchive");
        
        unloadQuickAction = new MyQuickAction(getContext(), R.drawable.avecomics_phone_popupmenu_sd_selector,
        		R.string.avecomics_phone_unload);        
        unloadQuickAction.setTag("QuickActionUnload");
        
        unarchiveQuickAction = new MyQuickAction(getContext(), R.drawable.avecomics_phone_popupmenu_archive_selector,
            R.string.avecomics_phone_unarchive);
        unarchiveQuickAction.setTag("QuickActionUnarchive");

        // The bar starts with the archive set: archive, then unload.
        enableArchiveQuickAction();
    }

    public void bindAllResources() {
        // Comics Layout
        _waitingView.bindAllResources();

        _layoutCollectionNavigation.bindAllResources();
        _layoutProductSheet.bindAllResources();
        _layoutProductRetail.bindAllResources();

        // Related products
        for (int i = 0; i < _listViewRelatedProducts.getChildCount(); i++) {
            View viewCell = _listViewRelatedProducts.getChildAt(i);
            if (viewCell instanceof AFProductListItem) {
                ((AFProductListItem) viewCell).bindAllResources();
            }
        }
    }

    public void unbindAllResources() {
        // Comics Layout
        _waitingView.unbindAllResources();

        _layoutCollectionNavigation.unbindAllResources();
        _layoutProductSheet.unbindAllResources();
        _layoutProductRetail.unbindAllResources();

        // Related products
        for (int i = 0; i < _listViewRelatedProducts.getChildCount(); i++) {
            // Same pass as in bindAllResources, so exactly the laid-out product rows release their
            // resources.
            View viewCell = _listViewRelatedProducts.getChildAt(i);
            if (viewCell instanceof AFProductListItem) {
                ((AFProductListItem) viewCell).unbindAllResources();
            }
        }
    }

    @Override
    public void onQuickActionClicked(QuickActionWidget widget, QuickAction quickAction, int position) {

        // Maps QuickActionArchive, QuickActionUnarchive and QuickActionUnload to the controller
        // tags ActionArchive, ActionUnarchive and ActionUnload; a null or unknown tag does
        // nothing.
        if (quickAction.getTag() != null) {
            if (quickAction.getTag().equals("QuickActionArchive")) {
                View v = new View(getContext());
                v.setTag("ActionArchive");
                _productController.onClick(v);
            } else if (quickAction.getTag().equals("QuickActionUnarchive")) {
                View v = new View(getContext());
                v.setTag("ActionUnarchive");
                _productController.onClick(v);
            } else if (quickAction.getTag().equals("QuickActionUnload")) {
                View v = new View(getContext());
                v.setTag("ActionUnload");
                _productController.onClick(v);
            }
        }
    }

    /**
     * false uses GONE, so the hidden label takes no space in the header.
     */
    public void displayAlsoLikeLabel(boolean visibility) {
        if (visibility) {
            _alsoLikeTextView.setVisibility(View.VISIBLE);
        } else {
            _alsoLikeTextView.setVisibility(View.GONE);
        }
    }

    public void onShowQuickAction(View v) {
        // Skips show while the bar is already open, so a second tap does not re-show it.
        if (!_barQuickAction.isShowing()) {
            _barQuickAction.show(v);
        }
    }

    public void enableWaiting() {
        if (!_isWaiting) {
            // The waiting view is refreshed before it is attached, which restores what
            // disableWaiting released with unbindDrawable.
            _waitingView.refresh();

            // Clears whatever was shown before, the list or the empty message, so only the waiting
            // view remains.
            removeAllViews();
            addView(_waitingView);
            _isWaiting = true;
        }
    }

    public void disableWaiting() {
        if (_isWaiting) {
            removeAllViews();
            addView(_listViewRelatedProducts);
            // Releases the waiting view's drawable while it is off screen; the next enableWaiting
            // refreshes it.
            _waitingView.unbindDrawable();
            _isWaiting = false;
        }
    }

    /**
     * Another way out of waiting: a new AFEmptyItem with the unavailable message replaces the
     * waiting view, and the list is not attached. After this, disableWaiting does nothing until
     * enableWaiting runs again, because _isWaiting is false.
     */
    public void disableWaitingAndNothing() {
        if (_isWaiting) {
            removeAllViews();

            AFEmptyItem comicsUnvalaibleView = new AFEmptyItem(getContext());
            LinearLayout.LayoutParams paramsComicsUnvalaible = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
            paramsComicsUnvalaible.leftMargin = Pixels.convertDipsToPixels(8);
            paramsComicsUnvalaible.rightMargin = Pixels.convertDipsToPixels(8);
            comicsUnvalaibleView.setLayoutParams(paramsComicsUnvalaible);
            comicsUnvalaibleView.setMessage(getContext().getResources().getString(R.string.avecomics_phone_comic_unvailable_db));
            addView(comicsUnvalaibleView);

            _waitingView.unbindDrawable();
            _isWaiting = false;
        }
    }

    /**
     * Initialize data
     */
    public void initializeData() {
        // Empties the rows but leaves the also-liked label as it was; the next updateData sets it
        // again.
        _dataRelatedProducts.clear();
        _adapterRelatedProducts.notifyDataSetChanged();
    }

    /**
     * Update Related Products data
     * 
     * @param nextCategories
     *            {@link List} of {@link AFDBComicLight}
     */
    public void updateData(List<AFDBComicLight> nextCategories) {
        // Appends, so callers that want a fresh list call initializeData first. The label follows
        // the whole list, not the new batch. For example, an empty batch after three earlier items
        // still leaves the label visible.
        _dataRelatedProducts.addAll(nextCategories);
        _adapterRelatedProducts.notifyDataSetChanged();

        displayAlsoLikeLabel(!_dataRelatedProducts.isEmpty());
    }

    /**
     * Notify related products {@link List} has changed
     */
    public void notifyDataRelatedProductsSetChanged() {
        _adapterRelatedProducts.notifyDataSetChanged();
    }

    public void updateSheetUI(String coverUrl, String title, String authors, String editors, String language, String nbrPages,
        String price, String pointsAveComics, float rating, String summary, boolean isDownloaded, boolean isFreePrice) {
        
        _layoutProductSheet
            .updateContent(coverUrl, title, authors, editors, language, nbrPages, price, pointsAveComics, rating, summary,isFreePrice);
        // Position 1 of the bar follows the download state; in both action sets built here,
        // unloadQuickAction is the second action added.
        _barQuickAction.setEnableAtPos(isDownloaded,1);
    }

    public void updateSheetSummary(String summary) {
        _layoutProductSheet.updateSummary(summary);
    }

    public void updateRetailUI(List<AFDBArtist> artists, String publishers, String copyright) {
        _layoutProductRetail.updateContent(artists, publishers, copyright);
    }

    public void updateRetailRating(int rating) {
        _layoutProductRetail.updateRating(rating);
    }

    public void displayUserRating(boolean shouldDisplay) {
        _layoutProductRetail.enableDisplayRating(shouldDisplay);
    }

    public void enableReadPreviewButton() {
        _layoutProductSheet.enableReadPreviewButton();
    }

    public void disablePreviewButton() {
        _layoutProductSheet.disablePreviewButton();
    }

    public void enablePreviewButton() {
        _layoutProductSheet.enablePreviewButton();
    }

    public void enableReadButton() {
        // The read state turns position 1 on, while the download and downloading states turn it
        // off.
        _barQuickAction.setEnableAtPos(true,1);
        _layoutProductSheet.enableReadButton();
    }

    public void enableDownloadButton() {
        _barQuickAction.setEnableAtPos(false,1);
        _layoutProductSheet.enableDownloadButton();
    }
    
    public void enableDownloadingButton() {
    	_barQuickAction.setEnableAtPos(false,1);
    	_layoutProductSheet.enableDownloadingButton();
    }

    public void enableCommingSoonButton() {
        _layoutProductSheet.enableCommingSoonButton();
    }

    public void enableArchiveQuickAction() {
        // The bar is cleared before adding, so switching sets never leaves duplicates and unload
        // always comes second.
        _barQuickAction.clearAllQuickActions();
        _barQuickAction.addQuickAction(archiveQuickAction);
        _barQuickAction.addQuickAction(unloadQuickAction);
    }

    public void enableUnarchiveQuickAction() {
        _barQuickAction.clearAllQuickActions();
        _barQuickAction.addQuickAction(unarchiveQuickAction);
        _barQuickAction.addQuickAction(unloadQuickAction);
    }

    public void disableCollectionNextButton() {
        _layoutCollectionNavigation.disableNextButton();
    }

    public void enableCollectionNextButton() {
        _layoutCollectionNavigation.enableNextButton();
    }

    public void disableCollectionPreviousButton() {
        _layoutCollectionNavigation.disablePreviousButton();
    }

    public void enableCollectionPreviousButton() {
        _layoutCollectionNavigation.enablePreviousButton();
    }

    public void disableBuyFeature(boolean activateActionsButton) {
        _layoutProductSheet.disableBuyFeature(activateActionsButton);
    }

    public void enableBuyFeature() {
        _layoutProductSheet.enableBuyFeature();
    }

    /**
     * Custom {@link QuickAction} with image
     */
    private static class MyQuickAction extends QuickAction {

        public MyQuickAction(Context ctx, int drawableId, int titleId) {
            // buildDrawable is static because it runs inside the super(...) argument, before the
            // instance exists.
            super(ctx, buildDrawable(ctx, drawableId), titleId);
        }

        private static Drawable buildDrawable(Context ctx, int drawableId) {
            Drawable d = ctx.getResources().getDrawable(drawableId);

            return d;
        }
    }
}
