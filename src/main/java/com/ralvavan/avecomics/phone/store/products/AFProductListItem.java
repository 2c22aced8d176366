/*
 * Builds and fills one row of a comic store list: the cover on the left, a thin shadow strip, then
 * a column with the title, the publisher, the page count with a rating, and either a price tag or
 * a coming-soon badge. The constructor runs buildUI, which creates the views once; updateModel
 * then rebinds them for each comic, so any view state it changes stays in place until the next
 * call changes it again. On each rebind, cover loading is paused and a delayed runnable on a
 * Handler resumes it. bindAllResources and unbindAllResources let the owner drop and restore the
 * drawables and the cover image.
 */
package com.ralvavan.avecomics.phone.store.products;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.adapter.AFItemOptimized;
import com.ralvavan.utils.widgets.AsyncImageView;

/**
 * The row is reused for many comics, so the fields below keep the child views that updateModel
 * changes without looking them up again.
 */
public class AFProductListItem extends AFItemOptimized<AFDBComicLight> {

	private AsyncImageView _imageViewCover;
	private RatingBar _ratingBar;

	private TextView _textViewTitle;

	private TextView _textViewPrice;
	private TextView _textViewPublisher;

	private ImageView _imageViewComingSoon;
	private TextView _textViewPagesNumber;
	
	/**
	 * Holds the cover URL from the last updateModel, or null after a null model; bindAllResources
	 * reloads it after unbindAllResources has released the image.
	 */
	private String _urlCoverBindUnbind;

	public AFProductListItem(Context context) {
		super(context);

		// The views are created here, once per row; a subclass can override buildUI, call super
		// first and then change what it set.
		buildUI();
	}

	protected void buildUI() {

		// Set LayoutParams
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(120)));

		// Registers drawables for top, middle, bottom and single rows with the base item;
		// bindAllResources restores whichever one getResBackground reports.
		setMultipleBackground(R.drawable.avecomics_phone_productcell_top_v2, R.drawable.avecomics_phone_productcell_middle_v2, R.drawable.avecomics_phone_productcell_bottom_v2, R.drawable.avecomics_phone_productcell_alone);

		_imageViewCover = new AsyncImageView(getContext());
		_imageViewCover.setId(R.id.imageViewCover);
		_imageViewCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_imageViewCover.setDefaultImageResource(R.drawable.avecomics_phone_cover_wait);
		// The cover box is 90 x 120 dp and pinned to the top; CENTER_CROP fills the box and cuts
		// off any overflow.
		LinearLayout.LayoutParams paramsImageViewCover = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(90), Pixels.convertDipsToPixels(120));
		paramsImageViewCover.gravity = Gravity.TOP;
		_imageViewCover.setLayoutParams(paramsImageViewCover);

		ImageView separator = new ImageView(getContext());
		// The strip is 5 raw pixels wide, and FIT_XY stretches the image over the full row height.
		separator.setLayoutParams(new LinearLayout.LayoutParams(5, LayoutParams.FILL_PARENT));
		separator.setImageResource(R.drawable.avecomics_phone_shadow_right);
		separator.setScaleType(ImageView.ScaleType.FIT_XY);

		// Title UI
		_textViewTitle = new TextView(getContext());
		_textViewTitle.setMaxLines(2);
		_textViewTitle.setTextSize(14);
		_textViewTitle.setTypeface(Typeface.create(_textViewTitle.getTypeface(), Typeface.BOLD));
		// The pressed state set must come before the empty set, because ColorStateList takes the
		// first entry that matches and an empty set matches every state; the title turns white
		// while the row is pressed.
		ColorStateList colorsTitle = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} }, new int[] { Color.WHITE, getResources().getColor(R.color.avecomics_color) });
		_textViewTitle.setTextColor(colorsTitle);
		_textViewTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Pixels.convertDipsToPixels(35)));

		// Publisher UI
		_textViewPublisher = new TextView(getContext());
		_textViewPublisher.setTextSize(13);
		_textViewPublisher.setGravity(Gravity.CENTER_VERTICAL);
		// Uses the same pressed-first order as the title, with the lighter brand color as the
		// default.
		ColorStateList colorsPublisher = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} }, new int[] { Color.WHITE, getResources().getColor(R.color.avecomics_color_light) });
		_textViewPublisher.setTextColor(colorsPublisher);
		_textViewPublisher.setSingleLine();
		_textViewPublisher.setEllipsize(TextUtils.TruncateAt.END);

		_textViewPublisher.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Pixels.convertDipsToPixels(25)));

		// Pages number UI
		_textViewPagesNumber = new TextView(getContext());
		_textViewPagesNumber.setTextSize(13);
		ColorStateList colorsPagesNumber = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} }, new int[] { Color.WHITE, getResources().getColor(R.color.avecomics_color_light) });
		_textViewPagesNumber.setTextColor(colorsPagesNumber);
		_textViewPagesNumber.setSingleLine();
		_textViewPagesNumber.setEllipsize(TextUtils.TruncateAt.END);

		LinearLayout.LayoutParams paramsTextViewPagesNumber = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Pixels.convertDipsToPixels(30));
		_textViewPagesNumber.setLayoutParams(paramsTextViewPagesNumber);

		// Price UI
		_textViewPrice = new TextView(getContext());
		_textViewPrice.setTextSize(14);
		_textViewPrice.setTextColor(Color.WHITE);
		_textViewPrice.setTypeface(Typeface.create(_textViewPrice.getTypeface(), Typeface.BOLD));
		int padding = Pixels.convertDipsToPixels(3);
		// Draws a black shadow with a 1.2 px radius, offset 1.2 px right and down, under the white
		// text on the blue button.
		_textViewPrice.setShadowLayer(1.2f, 1.2f, 1.2f, Color.BLACK);
		_textViewPrice.setGravity(Gravity.CENTER);
		_textViewPrice.setPadding(padding, padding, padding, padding);
		_textViewPrice.setBackgroundResource(R.drawable.avecomics_phone_button_blue);
		_textViewPrice.setSingleLine();
		_textViewPrice.setEllipsize(TextUtils.TruncateAt.END);
		FrameLayout.LayoutParams paramsTextViewPrice = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, Pixels.convertDipsToPixels(25));
		// The price and the coming-soon badge share this gravity in one FrameLayout, so they sit
		// on the same spot and updateModel shows only one of them.
		paramsTextViewPrice.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		_textViewPrice.setLayoutParams(paramsTextViewPrice);

		// ComingSoon
		_imageViewComingSoon = new ImageView(getContext());
		_imageViewComingSoon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		_imageViewComingSoon.setImageResource(R.drawable.tablet_comingsoon);
		FrameLayout.LayoutParams paramsImageViewComingSoon = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsImageViewComingSoon.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		_imageViewComingSoon.setLayoutParams(paramsImageViewComingSoon);

		_ratingBar = new RatingBar(getContext(), null, android.R.attr.ratingBarStyleSmall);
		_ratingBar.setMax(5);
		_ratingBar.setStepSize(0.5f);
		_ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// LayoutInformations
		LinearLayout layoutInformations = new LinearLayout(getContext());
		layoutInformations.setOrientation(LinearLayout.VERTICAL);
		// Its height of 120 dp matches the row, split into a 35 dp title, a 25 dp publisher and a
		// 60 dp bottom block.
		layoutInformations.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(120)));
		int paddingLeftRight = Pixels.convertDipsToPixels(5);
		layoutInformations.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);

		// Layout PagesNumber & RatingBar
		LinearLayout layoutNbrPagesAndRagingBar = new LinearLayout(getContext());
		layoutNbrPagesAndRagingBar.setOrientation(LinearLayout.VERTICAL);
		layoutNbrPagesAndRagingBar.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams paramsLayoutNbrPagesAndRatingBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutNbrPagesAndRagingBar.setLayoutParams(paramsLayoutNbrPagesAndRatingBar);
		layoutNbrPagesAndRagingBar.addView(_textViewPagesNumber);
		layoutNbrPagesAndRagingBar.addView(_ratingBar);

		FrameLayout layoutPriceOrComingSoon = new FrameLayout(getContext());
		layoutPriceOrComingSoon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layoutPriceOrComingSoon.addView(_textViewPrice);
		layoutPriceOrComingSoon.addView(_imageViewComingSoon);

		LinearLayout layoutBottom = new LinearLayout(getContext());
		layoutBottom.setOrientation(LinearLayout.HORIZONTAL);
		layoutBottom.setGravity(Gravity.CENTER_VERTICAL);
		layoutBottom.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(60)));
		layoutBottom.addView(layoutNbrPagesAndRagingBar);
		layoutBottom.addView(layoutPriceOrComingSoon);

		layoutInformations.addView(_textViewTitle);
		layoutInformations.addView(_textViewPublisher);
		layoutInformations.addView(layoutBottom);

		addView(_imageViewCover);
		addView(separator);
		addView(layoutInformations);

	}

	@Override
	public void setItemPosition(ItemPosition itemPosition, int reelPosition) {
		super.setItemPosition(itemPosition, reelPosition);

		// The top and bottom padding is 8 raw pixels, while the sides come from 7 dp; the left
		// side gets one extra pixel.
		int paddingTopBottom = 8;
		int paddingLeftRight = Pixels.convertDipsToPixels(7);
		// First rows get only top padding, Last rows only bottom padding and Middle rows none; any
		// other position gets both, so a run of rows reads as one padded block.
		if (itemPosition == ItemPosition.First) {
			setPadding(paddingLeftRight+1, paddingTopBottom, paddingLeftRight, 0);
		} else if (itemPosition == ItemPosition.Last) {
			setPadding(paddingLeftRight+1, 0, paddingLeftRight, paddingTopBottom);
		} else if (itemPosition == ItemPosition.Middle) {
			setPadding(paddingLeftRight+1, 0, paddingLeftRight, 0);
		} else {
			setPadding(paddingLeftRight+1, paddingTopBottom, paddingLeftRight, paddingTopBottom);
		}

	}

	@Override
	public void updateModel(AFDBComicLight model) {
		if (model != null) {
			_urlCoverBindUnbind = model.getCoverDefaultPath(this.getContext());
			// The new URL is set while the cover is paused, and it stays paused until
			// pubChangerRunnable calls cancelPause.
			_imageViewCover.setPaused(true);
			_imageViewCover.setUrl(_urlCoverBindUnbind);
			
			// Removing the pending runnable before posting it again restarts the wait on every
			// rebind: updates at 0 ms and 400 ms leave a single resume at 1400 ms.
			mainThreadHandler.removeCallbacks(pubChangerRunnable);
			mainThreadHandler.postDelayed(pubChangerRunnable, 1000);
			_textViewTitle.setText(model.getTitle());
			_textViewPublisher.setText(model.getPublisherName());

			// The page count is joined straight onto the localized suffix, so any spacing has to
			// be inside that string resource.
			_textViewPagesNumber.setText(model.getNbrPages() + getContext().getString(R.string.avecomics_phone_pages));

			// Coming soon wins over price and purchase state; INVISIBLE, unlike GONE, keeps the
			// hidden view's space in the frame.
			if (model.isCommingSoon()) {
				_textViewPrice.setVisibility(View.INVISIBLE);
				_imageViewComingSoon.setVisibility(View.VISIBLE);
			} else {
				_imageViewComingSoon.setVisibility(View.INVISIBLE);
				// The price is hidden as purchased only when a user is logged in and their account
				// lists this comic ID.
				if (AFAccountManager.isLogged() && AFAccountManager.getInstance().getUserAccount().isComicPurchased(model.getComicID())) {
					_textViewPrice.setVisibility(View.INVISIBLE);
					_textViewPrice.setText("-");
				} else {
					_textViewPrice.setVisibility(View.VISIBLE);

					// A localized price of zero shows the free label; any other value goes through
					// StringUtils.format2digit and gets the store currency symbol appended.
					String price = this.getContext().getResources().getString(R.string.avecomics_phone_free);
					if (model.getLocalizedPrice() != 0) {
						price = StringUtils.format2digit(model.getLocalizedPrice()) + AFAppUtils.getStoreDataManager(this.getContext()).getCurrencySymbol();
					}
					_textViewPrice.setText(price);
				}
			}
			_ratingBar.setRating(model.getRating());

		} else {
			// A null model blanks the text, the cover URL and tag, and sets the rating to zero;
			// the price and badge keep the visibility the previous model gave them.
			_urlCoverBindUnbind = null;
			_imageViewCover.setUrl(null);
			_imageViewCover.setTag(null);
			_textViewTitle.setText("");
			_textViewPublisher.setText("");
			_textViewPagesNumber.setText("");
			_textViewPrice.setText("");
			_ratingBar.setRating(0);
		}
	}

	// Resumes the cover loading once the model has stopped changing for a second
	Handler mainThreadHandler = new Handler();
	 /**
	  * Runs on mainThreadHandler, which `new Handler()` binds to the looper of the thread that
	  * constructed this row.
	  */
	 private Runnable pubChangerRunnable = new Runnable() {

	        @Override
	        public void run() {
	        	cancelPause();
	        }
	    };
	
	/**
	 * The view's context must be an Activity, or the cast throws ClassCastException; runOnUiThread
	 * unpauses at once when already on the UI thread and posts otherwise.
	 */
	public void cancelPause() {
		((Activity) this.getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				_imageViewCover.setPaused(false);
			}
		});
	}
		

	/**
	 * Restores the backgrounds and the cover image released by unbindAllResources()
	 */
	public void bindAllResources() {
		// A value of -1 means no background resource was recorded, and the current background is
		// left unchanged.
		int resBackground = getResBackground();
		if (resBackground != -1) {
			setBackgroundResource(resBackground);
		}
		
		// Puts back the price button drawable that unbindAllResources removed.
		_textViewPrice.setBackgroundResource(R.drawable.avecomics_phone_button_blue);
		// Reloads the cover URL remembered from the last updateModel.
		_imageViewCover.setUrl(_urlCoverBindUnbind);
	}
	
	public void unbindAllResources() {
		// Drops the row background, the price background and the cover image; bindAllResources
		// puts them back.
		setBackgroundDrawable(null);
		_textViewPrice.setBackgroundDrawable(null);
		_imageViewCover.unbind();
	}

}
