/*
 * Builds the product screen as a vertical container that shows exactly one of three states: a
 * waiting view, the content, or an "unavailable" message. The content is the collection navigation
 * bar stacked above a list whose header holds the product sheet and whose rows are related comics.
 * The controller receives list item clicks and is handed to both child views. Quick-action popup
 * choices are turned into throwaway Views tagged with an action string and passed to the
 * controller's onClick. The _isWaiting flag gates every swap: content or the empty message can
 * only replace the waiting view, and the waiting view can only replace something else.
 */
package com.ralvavan.avecomics.tablet.store.product;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.tablet.views.WaitingView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.adapter.AFGenAdapter;

import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionWidget;

import java.util.ArrayList;
import java.util.List;

public class AFProductLayout extends LinearLayout implements QuickActionWidget.OnQuickActionClickListener
{
	private AFProductController _productController;

	private AFProductCollectionNavigationView _layoutCollectionNavigation;
	private AFProductSheetView _layoutProductSheet;

	private QuickActionBar _barQuickAction;
	private MyQuickAction archiveQuickAction;
	private MyQuickAction unloadQuickAction;
	private MyQuickAction unarchiveQuickAction;

	private boolean _isWaiting;
	private WaitingView _waitingView;

	private ListViewAnimated _listViewRelatedProducts;
	private List<AFDBComicLight> _dataRelatedProducts;
	private AFGenAdapter<AFDBComicLight> _adapterRelatedProducts;

	public AFProductLayout(Context context, AFProductController productController)
	{
		super(context);
		_productController = productController;
		// Must be false before buildUI runs, because buildUI ends with enableWaiting, which only
		// acts when not already waiting; this is how the screen starts on the waiting view.
		_isWaiting = false;
		buildUI();
		buildQuickActionBar();
	}

	public void buildUI()
	{
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);

		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setGravity(Gravity.CENTER);

		// Listview second sheet init
		_listViewRelatedProducts = new ListViewAnimated(getContext());
		// A zero (transparent) cache colour hint stops the list from painting an opaque fill
		// behind rows while scrolling over the transparent background.
		_listViewRelatedProducts.setCacheColorHint(0);
		_listViewRelatedProducts.setSelector(android.R.color.transparent);
		_listViewRelatedProducts.setDividerHeight(0);
		_listViewRelatedProducts.setBackgroundColor(Color.TRANSPARENT);

		LayoutParams paramsListViewRelatedProducts = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		_listViewRelatedProducts.setLayoutParams(paramsListViewRelatedProducts);
		// The header view counts as adapter position 0, so positions the controller receives for
		// related rows are offset by one.
		_listViewRelatedProducts.setOnItemClickListener(_productController);

		// Header ListView
		LinearLayout headerListView = new LinearLayout(getContext());
		headerListView.setBackgroundColor(Color.TRANSPARENT);
		headerListView.setOrientation(LinearLayout.VERTICAL);
		// AbsListView params are required because this layout becomes a header child of the
		// ListView, not a LinearLayout child.
		headerListView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// Layout collection navigation (Next / Previous + title)
		_layoutCollectionNavigation = new AFProductCollectionNavigationView(getContext(), _productController);
		// The navigation view is not put in the list header; disableWaiting adds it to this layout
		// directly, above the list, so it does not scroll away.
		_layoutCollectionNavigation.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		_layoutCollectionNavigation.setPadding(0, Pixels.convertDipsToPixels(8), 0, 0);
		_layoutCollectionNavigation.setVisibility(View.VISIBLE);

		// Layout product sheet
		int margin = Pixels.convertDipsToPixels(0);
		_layoutProductSheet = new AFProductSheetView(getContext(), _productController);
		LayoutParams paramsLayoutProductSheet = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		paramsLayoutProductSheet.setMargins(margin, margin, margin, margin);
		_layoutProductSheet.setLayoutParams(paramsLayoutProductSheet);
		headerListView.addView(_layoutProductSheet);

		// The header is added before setAdapter because older Android versions reject
		// addHeaderView once an adapter is set.
		_listViewRelatedProducts.addHeaderView(headerListView);

		_dataRelatedProducts = new ArrayList<AFDBComicLight>();
		// Rows are built as AFProductListItem instances. initializeData and updateData change
		// _dataRelatedProducts and then notify this adapter.
		_adapterRelatedProducts = new AFGenAdapter<AFDBComicLight>(getContext(), _dataRelatedProducts, AFProductListItem.class);
		_listViewRelatedProducts.setAdapter(_adapterRelatedProducts);

		// Layout waiting (WaitingView)
		_waitingView = new WaitingView(getContext());
		LayoutParams paramsWaitingView = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		paramsWaitingView.gravity = Gravity.CENTER;
		_waitingView.setLayoutParams(paramsWaitingView);

		// The screen starts in the waiting state; the controller later calls disableWaiting or
		// disableWaitingAndNothing.
		enableWaiting();
	}

	private void buildQuickActionBar()
	{
		_barQuickAction = new QuickActionBar(getContext());
		_barQuickAction.setSeparatorRessourceId(R.drawable.tablet_popupmenu_separateur);
		_barQuickAction.setScrollViewBackground(R.drawable.tablet_popupmenu_fond);
		_barQuickAction.setRackBackgroundDrawable(null);
		// Both arrow drawables use the same offset of minus 9 dips.
		_barQuickAction.setFlecheUpDrawableWithOffset(R.drawable.tablet_popupmenu_fleche_top, Pixels.convertDipsToPixels(9) * -1);
		_barQuickAction.setFlecheDownDrawableWithOffset(R.drawable.tablet_popupmenu_fleche_bottom, Pixels.convertDipsToPixels(9) * -1);
		_barQuickAction.setOnQuickActionClickListener(this);

		// Archive action
		archiveQuickAction = new MyQuickAction(getContext(), R.drawable.tablet_popupmenu_archive_selector, R.string.tablet_archive);
		// These tag strings are the ones onQuickActionClicked compares against, so a rename must
		// be made in both places.
		archiveQuickAction.setTag("QuickActionArchive");

		// Unload action
		unloadQuickAction = new MyQuickAction(getContext(), R.drawable.tablet_popupmenu_sd_selector, R.string.tablet_unload);
		unloadQuickAction.setTag("QuickActionUnload");

		// Unarchive action
		unarchiveQuickAction = new MyQuickAction(getContext(), R.drawable.tablet_popupmenu_archive_selector, R.string.tablet_unarchive);
		unarchiveQuickAction.setTag("QuickActionUnarchive");

		// The default menu is archive then unload, which puts unload at index 1. The
		// setEnableAtPos(..., 1) calls below depend on that.
		this.enableArchiveQuickAction();
	}

	public void bindAllResources()
	{
		_waitingView.bindAllResources();
		_layoutCollectionNavigation.bindAllResources();
		_layoutProductSheet.bindAllResources();
		// Only rows currently attached as children are visited. The header is a plain LinearLayout
		// and is skipped by the instanceof test, which is why the product sheet is bound
		// explicitly above.
		for (int i = 0; i < _listViewRelatedProducts.getChildCount(); i++)
		{
			View viewCell = _listViewRelatedProducts.getChildAt(i);
			if (viewCell instanceof AFProductListItem)
			{
				((AFProductListItem) viewCell).bindAllResources();
			}
		}
	}

	public void unbindAllResources()
	{
		_waitingView.unbindAllResources();
		_layoutCollectionNavigation.unbindAllResources();
		_layoutProductSheet.unbindAllResources();
		// Same child walk as bindAllResources; rows that are not attached are not reached.
		for (int i = 0; i < _listViewRelatedProducts.getChildCount(); i++)
		{
			View viewCell = _listViewRelatedProducts.getChildAt(i);
			if (viewCell instanceof AFProductListItem)
			{
				((AFProductListItem) viewCell).unbindAllResources();
			}
		}
	}

	// QuickActionWidget Listener
	@Override
	public void onQuickActionClicked(QuickActionWidget widget, QuickAction quickAction, int position)
	{
		// A tag that matches none of the three strings is ignored, and so is a missing tag.
		if (quickAction.getTag() != null)
		{
			if (quickAction.getTag().equals("QuickActionArchive"))
			{
				// The new View exists only to carry an "Action..." tag; the controller's onClick
				// tells the actions apart by that tag.
				View v = new View(getContext());
				v.setTag("ActionArchive");
				_productController.onClick(v);
			}
			else if (quickAction.getTag().equals("QuickActionUnarchive"))
			{
				View v = new View(getContext());
				v.setTag("ActionUnarchive");
				_productController.onClick(v);
			}
			else if (quickAction.getTag().equals("QuickActionUnload"))
			{
				View v = new View(getContext());
				v.setTag("ActionUnload");
				_productController.onClick(v);
			}
		}
	}

	public void onShowQuickAction(View v)
	{
		// This check keeps a second tap from re-showing a popup that is already open. The popup is
		// anchored to the tapped view v.
		if (!_barQuickAction.isShowing())
		{
			_barQuickAction.show(v);
		}
	}

	public void enableWaiting()
	{
		if (!_isWaiting)
		{
			// The waiting view is refreshed before being re-added, and removeAllViews drops
			// whichever content or message was showing.
			_waitingView.refresh();
			removeAllViews();
			addView(_waitingView);
			_isWaiting = true;
		}
	}

	public void disableWaiting()
	{
		if (_isWaiting)
		{
			removeAllViews();

			// Order of addView sets vertical order: navigation on top, list below.
			addView(_layoutCollectionNavigation);
			addView(_listViewRelatedProducts);

			_isWaiting = false;
		}
	}

	public void disableWaitingAndNothing()
	{
		if (_isWaiting)
		{
			this.removeAllViews();

			// A new message view is built on each call; its width fills the screen minus 8-dip
			// margins on each side.
			AFEmptyItem comicsUnvalaibleView = new AFEmptyItem(getContext());
			LinearLayout.LayoutParams paramsComicsUnvalaible = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			paramsComicsUnvalaible.leftMargin = Pixels.convertDipsToPixels(8);
			paramsComicsUnvalaible.rightMargin = Pixels.convertDipsToPixels(8);
			comicsUnvalaibleView.setLayoutParams(paramsComicsUnvalaible);
			comicsUnvalaibleView.setMessage(getContext().getResources().getString(R.string.tablet_comic_unvailable_db));

			addView(comicsUnvalaibleView);

			_isWaiting = false;
		}
	}

	public void initializeData()
	{
		// Clears the shared list so a following updateData starts from an empty set rather than
		// appending to old rows.
		_dataRelatedProducts.clear();
		_adapterRelatedProducts.notifyDataSetChanged();
	}

	public void updateData(List<AFDBComicLight> nextCategories)
	{
		// Appends rather than replaces. Whether the "also like" section is shown depends on the
		// size of this batch, not on the total list size.
		_dataRelatedProducts.addAll(nextCategories);
		_adapterRelatedProducts.notifyDataSetChanged();

		if (nextCategories.size() > 0)
		{
			_layoutProductSheet.showAlsoLike();
		}
		else
		{
			_layoutProductSheet.hideAlsoLike();
		}
	}

	/**
	 * The unload entry (index 1) is enabled only when the comic is downloaded.
	 */
	public void updateSheetUI(String coverUrl, String title, String authors, String editors, String language, String nbrPages, String price, String pointsAveComics, float rating, String summary, boolean isDownloaded, boolean isFreePrice)
	{
		// Collection Navigation UI
		_layoutCollectionNavigation.setTitle(title);

		// Sheet View UI
		_layoutProductSheet.updateContent(coverUrl, title, authors, editors, language, nbrPages, price, pointsAveComics, rating, summary, isFreePrice);

		// Quick action UI
		_barQuickAction.setEnableAtPos(isDownloaded, 1/* Unload action */);
	}

	public void updateSheetSummary(String summary)
	{
		_layoutProductSheet.updateSummary(summary);
	}

	public void enableReadPreviewButton()
	{
		_layoutProductSheet.enableReadPreviewButton();
	}

	public void disablePreviewButton()
	{
		_layoutProductSheet.disablePreviewButton();
	}

	public void enableReadButton()
	{
		// Unload is enabled together with the read button. The download and downloading states
		// below disable it, and the coming-soon state leaves it unchanged.
		_barQuickAction.setEnableAtPos(true, 1/* Unload action */);
		_layoutProductSheet.enableReadButton();
	}

	public void enableDownloadButton()
	{
		_barQuickAction.setEnableAtPos(false, 1/* Unload action */);
		_layoutProductSheet.enableDownloadButton();
	}

	public void enableDownloadingButton()
	{
		_barQuickAction.setEnableAtPos(false, 1/* Unload action */);
		_layoutProductSheet.enableDownloadingButton();
	}

	public void enableCommingSoonButton()
	{
		_layoutProductSheet.enableCommingSoonButton();
	}

	public void enableArchiveQuickAction()
	{
		// The bar is cleared first so switching modes does not stack duplicate entries. Unload
		// stays at index 1 in both modes.
		_barQuickAction.clearAllQuickActions();
		_barQuickAction.addQuickAction(archiveQuickAction);
		_barQuickAction.addQuickAction(unloadQuickAction);
	}

	public void enableUnarchiveQuickAction()
	{
		_barQuickAction.clearAllQuickActions();
		_barQuickAction.addQuickAction(unarchiveQuickAction);
		_barQuickAction.addQuickAction(unloadQuickAction);
	}

	public void disableCollectionNextButton()
	{
		_layoutCollectionNavigation.disableNextButton();
	}

	public void enableCollectionNextButton()
	{
		_layoutCollectionNavigation.enableNextButton();
	}

	public void disableCollectionPreviousButton()
	{
		_layoutCollectionNavigation.disablePreviousButton();
	}

	public void enableCollectionPreviousButton()
	{
		_layoutCollectionNavigation.enablePreviousButton();
	}

	public void disableBuyFeature(boolean activateActionsButton)
	{
		_layoutProductSheet.disableBuyFeature(activateActionsButton);
	}

	public void enableBuyFeature()
	{
		_layoutProductSheet.enableBuyFeature();
	}

	/**
	 * Lets a quick action be built from resource ids. The drawable is resolved in a static helper
	 * because the super constructor call must come first and cannot use instance methods.
	 */
	private static class MyQuickAction extends QuickAction
	{
		public MyQuickAction(Context ctx, int drawableId, int titleId)
		{
			super(ctx, buildDrawable(ctx, drawableId), titleId);
		}

		private static Drawable buildDrawable(Context ctx, int drawableId)
		{
			return ctx.getResources().getDrawable(drawableId);
		}
	}

}
