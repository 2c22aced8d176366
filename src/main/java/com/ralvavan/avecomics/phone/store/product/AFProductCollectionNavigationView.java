/*
 * A horizontal bar with a previous and a next text button. Both send clicks to the product
 * controller, which tells them apart by the tags "ActionPreviousTome" and "ActionNextTome".
 * Enabling a button reattaches the listener and shows both the button and the bar. Disabling
 * removes the listener and makes the button INVISIBLE, and the whole bar becomes GONE once the
 * other button is invisible too. bindAllResources and unbindAllResources reload and drop the two
 * button backgrounds.
 */
package com.ralvavan.avecomics.phone.store.product;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

public class AFProductCollectionNavigationView extends LinearLayout {

    /**
     * Kept so the enable methods can restore the click listener that the disable methods set to
     * null.
     */
    private AFProductController _productController;
    TextView nextButton;

    TextView previousButton;

    public AFProductCollectionNavigationView(Context c, AFProductController productController) {
        super(c);
        _productController = productController;

        nextButton = new TextView(c);
        
        LinearLayout.LayoutParams paramsNextButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // An 8dp left margin here, mirrored by an 8dp right margin on previous, leaves a 16dp gap
        // between the two buttons.
        paramsNextButton.setMargins(Pixels.convertDipsToPixels(8), 0, 0, 0);
        nextButton.setLayoutParams(paramsNextButton);
        
        // 24dp right padding, mirrored by 24dp left padding on previous, shifts each centered
        // label toward the inner side of its button.
        nextButton.setPadding(0, 0, Pixels.convertDipsToPixels(24), 0);
        
        nextButton.setTextSize(14);
        nextButton.setTypeface(Typeface.DEFAULT_BOLD);
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setText(R.string.avecomics_phone_next);
        nextButton.setBackgroundResource(R.drawable.avecomics_phone_next_comic);
        nextButton.setTag("ActionNextTome");
        nextButton.setOnClickListener(productController);

        // The first matching state spec wins, so pressed shows the link color and the wildcard,
        // placed last, gives white for every other state.
        ColorStateList colorsPublishers = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed },
            StateSet.WILD_CARD }, new int[] { getResources().getColor(R.color.avecomics_link_color), Color.WHITE });
        nextButton.setTextColor(colorsPublishers);

        previousButton = new TextView(c);
        
        LinearLayout.LayoutParams paramsPreviousButton = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsPreviousButton.setMargins(0, 0, Pixels.convertDipsToPixels(8), 0);
        previousButton.setLayoutParams(paramsPreviousButton);
        
        previousButton.setPadding(Pixels.convertDipsToPixels(24), 0, 0, 0);
        // Overridden by the state list set at the end of this block; only that later call takes
        // effect.
        previousButton.setTextColor(Color.WHITE);
        
        previousButton.setTextSize(14);
        previousButton.setTypeface(Typeface.DEFAULT_BOLD);
        previousButton.setGravity(Gravity.CENTER);
        previousButton.setText(R.string.avecomics_phone_previous);
        previousButton.setBackgroundResource(R.drawable.avecomics_phone_previous_comic);
        previousButton.setTag("ActionPreviousTome");
        previousButton.setOnClickListener(productController);
        previousButton.setTextColor(colorsPublishers);

        // Added before next, so previous sits to its left.
        addView(previousButton);
        addView(nextButton);
    }

    public void enableNextButton() {
        nextButton.setOnClickListener(_productController);

        nextButton.setVisibility(View.VISIBLE);
        // Showing either button always shows the bar again, because disabling both may have set it
        // to GONE.
        setVisibility(View.VISIBLE);
    }

    public void disableNextButton() {
        nextButton.setOnClickListener(null);

        nextButton.setVisibility(View.INVISIBLE);
        // The bar collapses only when both buttons are invisible; INVISIBLE keeps a lone button's
        // space, so the visible one does not move.
        if (previousButton.getVisibility() == View.INVISIBLE) {
            setVisibility(View.GONE);
        }
    }

    public void enablePreviousButton() {
        previousButton.setOnClickListener(_productController);

        previousButton.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void disablePreviousButton() {
        previousButton.setOnClickListener(null);

        previousButton.setVisibility(View.INVISIBLE);
        if (nextButton.getVisibility() == View.INVISIBLE) {
            setVisibility(View.GONE);
        }
    }

    public void bindAllResources() {
        nextButton.setBackgroundResource(R.drawable.avecomics_phone_next_comic);

        previousButton.setBackgroundResource(R.drawable.avecomics_phone_previous_comic);
    }

    public void unbindAllResources() {
        // Drops the drawables while the screen is unbound; bindAllResources reloads them from
        // resources.
        nextButton.setBackgroundDrawable(null);
        previousButton.setBackgroundDrawable(null);
    }
}
