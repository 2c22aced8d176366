/*
 * A bar for moving between volumes of a collection: a background strip with a row on top holding a
 * previous button, a centered one-line title and a next button. Each button carries an action tag
 * (ActionPreviousTome or ActionNextTome) and sends its clicks to the product controller, which
 * tells the actions apart by tag. The enable and disable methods show or hide each button and
 * attach or detach its listener.
 */
package com.ralvavan.avecomics.tablet.store.product;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

public class AFProductCollectionNavigationView extends FrameLayout {

	/**
	 * Contrôleur de la vue Produit
	 */
	private AFProductController _productController;
	
	/**
	 * Container
	 */
	private LinearLayout _contener;
	
	/**
	 * Vue pour le background
	 */
	LinearLayout backgroundView;
	
	/**
	 * Bouton tome suivant
	 */
	ImageView nextButton;
	
	/**
	 * Bouton tome précédent
	 */
	ImageView previousButton;
	
	/**
	 * Titre
	 */
	TextView titleView;
	
	public AFProductCollectionNavigationView(Context context, AFProductController productController) {
		super(context);
		_productController = productController; 
		
		// The row fills the whole frame and centers its children vertically.
		_contener = new LinearLayout(context);
		_contener.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		_contener.setOrientation(LinearLayout.HORIZONTAL);
		_contener.setGravity(Gravity.CENTER_VERTICAL);
		
		backgroundView = new LinearLayout(context);
		backgroundView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		backgroundView.setBackgroundResource(R.drawable.tablet_other_bar);
		
		// ImageView pour bouton tome suivant
		nextButton = new ImageView(context);
		// The next button sits at the right end, with an 8dp margin on its left and 24dp of
		// padding on its right, which widens its touch area toward the edge.
		LinearLayout.LayoutParams paramsNextButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsNextButton.setMargins(Pixels.convertDipsToPixels(8), 0, 0, 0);
		nextButton.setLayoutParams(paramsNextButton);
		nextButton.setPadding(0, 0, Pixels.convertDipsToPixels(24), 0);
		nextButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		nextButton.setImageResource(R.drawable.tablet_product_next_tome);
		nextButton.setTag("ActionNextTome");
		nextButton.setOnClickListener(productController);
		
		// ImageView pour bouton tome précédent
		previousButton = new ImageView(context);
		LinearLayout.LayoutParams paramsPreviousButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsPreviousButton.setMargins(0, 0, Pixels.convertDipsToPixels(8), 0);
		previousButton.setLayoutParams(paramsPreviousButton);
		// Mirror of the next button: the 24dp padding is on the left, toward the outer edge.
		previousButton.setPadding(Pixels.convertDipsToPixels(24), 0, 0, 0);
		previousButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		previousButton.setImageResource(R.drawable.tablet_product_previous_tome);
		previousButton.setTag("ActionPreviousTome");
		previousButton.setOnClickListener(productController);
		
		titleView = new TextView(context);
		// Weight 1 gives the title all the width left between the two buttons; a long title stays
		// on one line and ends with an ellipsis.
		LinearLayout.LayoutParams paramsTitleView = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
		titleView.setLayoutParams(paramsTitleView);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(24);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setGravity(Gravity.CENTER);
		titleView.setMaxLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		
		// The order of addition sets the left-to-right order: previous, title, next.
		_contener.addView(previousButton);
		_contener.addView(titleView);
		_contener.addView(nextButton);
		
		// The background is added first, so the row draws on top of it.
		addView(backgroundView);
		addView(_contener);
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void enableNextButton() {
		// Enabling attaches the controller again, because disabling removed it.
		nextButton.setOnClickListener(_productController);
		nextButton.setVisibility(VISIBLE);
	}
	
	public void disableNextButton() {
		nextButton.setOnClickListener(null);
		// INVISIBLE rather than GONE keeps the button's space, so the title stays centered when
		// one button is hidden.
		nextButton.setVisibility(INVISIBLE);
	}
	
	public void enablePreviousButton() {
		previousButton.setOnClickListener(_productController);
		previousButton.setVisibility(VISIBLE);
	}
	
	public void disablePreviousButton() {
		previousButton.setOnClickListener(null);
		previousButton.setVisibility(INVISIBLE);
	}
	
	public void bindAllResources() {
		
	}
	
	public void unbindAllResources() {
		// Only the button backgrounds are cleared; the images set with setImageResource stay.
		nextButton.setBackgroundDrawable(null);
		previousButton.setBackgroundDrawable(null);
	}
}
