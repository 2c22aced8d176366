/*
 * Builds, in code, a fixed-height list cell for one comic. It shows a cover image on the left and
 * a column on the right holding the title, the publisher and a bottom row that pairs the page
 * count and rating with a price badge or coming-soon image. The constructor builds the view tree
 * once, and updateModel then fills or blanks the same views for each item, so one instance can be
 * reused across rows. unbindAllResources drops the drawables and the cover bitmap, and
 * bindAllResources restores them, reloading the cover from the last model given to updateModel.
 */
package com.ralvavan.avecomics.tablet.fragments.featured;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;
import com.ralvavan.utils.widgets.AsyncImageView;

public class ProductFeaturedGridItem extends LinearLayout implements AFIGenItem<AFDBComicLight> {

	private ImageView _imageViewComingSoon;

	private RatingBar _ratingBar;

	private TextView _textViewPagesNumber;

	private TextView _textViewPrice;

	private TextView _textViewTitle;

	private TextView _textViewPublisher;

	private AsyncImageView _imageViewCover;

	/**
	 * Last model passed to updateModel, or null when the cell is blank; bindAllResources reads it
	 * to reload the cover.
	 */
	private AFDBComicLight _model;

	public ProductFeaturedGridItem(Context context) {
		super(context);
		buildUI();
	}

	/**
	 * Creates every child first, then nests them bottom-up: the page count and rating go into a
	 * column, that column and the price frame go into the bottom row, and the title, publisher and
	 * bottom row go into the information column beside the cover.
	 */
	protected void buildUI() {

		// AbsListView params let the cell be handed to a list or grid adapter, with a fixed height
		// of 150dp.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				Pixels.convertDipsToPixels(150)));
		setBackgroundResource(R.drawable.tablet_featured_product_cell);

		LinearLayout containerCell = new LinearLayout(getContext());
		containerCell.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		int paddingTB = Pixels.convertDipsToPixels(8);
		int paddingLR = Pixels.convertDipsToPixels(6);
		containerCell.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		LayoutParams paramsImageViewCover;

		_imageViewCover = new AsyncImageView(getContext());
		_imageViewCover.setScaleType(ScaleType.FIT_XY);
		_imageViewCover.setDefaultImageResource(R.drawable.tablet_cover_wait);
		// The cover is fixed at 100dp wide and fills the padded height, and FIT_XY stretches the
		// image to that box whatever its aspect ratio.
		paramsImageViewCover = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(100),
				LayoutParams.MATCH_PARENT);
		_imageViewCover.setLayoutParams(paramsImageViewCover);
		ShadowImageProcessor imageProcessor = new ShadowImageProcessor();
		imageProcessor.setShadowSize(8);
		// Black at alpha 120 of 255 gives a semi-transparent shadow.
		imageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));
		_imageViewCover.setImageProcessor(imageProcessor);

		_textViewTitle = new TextView(getContext());
		_textViewTitle.setMaxLines(2);
		_textViewTitle.setTextSize(20);
		_textViewTitle.setTypeface(Typeface.create(_textViewTitle.getTypeface(), Typeface.BOLD));
		_textViewTitle.setShadowLayer(0.2f, 0, 1, Color.WHITE);
		// A ColorStateList is matched in order and the first match wins, so pressed maps to white
		// and the empty state set catches every other state; if the empty set came first, the
		// pressed colour would never apply.
		ColorStateList colorsTitle = new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} }, new int[] { Color.WHITE,
						getResources().getColor(R.color.avecomics_color) });
		_textViewTitle.setTextColor(colorsTitle);
		// The title gets a fixed 50dp height, which is room for its two lines.
		_textViewTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				Pixels.convertDipsToPixels(50)));

		_textViewPublisher = new TextView(getContext());
		_textViewPublisher.setTextSize(18);
		_textViewPublisher.setTypeface(Typeface.create(_textViewTitle.getTypeface(), Typeface.BOLD));
		_textViewPublisher.setGravity(Gravity.CENTER_VERTICAL);
		ColorStateList colorsPublisher = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed },
				new int[] {} },
				new int[] { Color.WHITE, getResources().getColor(R.color.avecomics_color_light) });
		_textViewPublisher.setTextColor(colorsPublisher);
		_textViewPublisher.setSingleLine();
		_textViewPublisher.setEllipsize(TruncateAt.END);
		_textViewPublisher.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				Pixels.convertDipsToPixels(30)));

		_textViewPagesNumber = new TextView(getContext());
		_textViewPagesNumber.setTextSize(14);
		ColorStateList colorsPagesNumber = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed },
				new int[] {} },
				new int[] { Color.WHITE, getResources().getColor(R.color.avecomics_color_dark) });
		_textViewPagesNumber.setTextColor(colorsPagesNumber);
		_textViewPagesNumber.setSingleLine();
		_textViewPagesNumber.setEllipsize(TruncateAt.END);
		LayoutParams paramsTextViewPagesNumber = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				Pixels.convertDipsToPixels(25));
		_textViewPagesNumber.setLayoutParams(paramsTextViewPagesNumber);


		_textViewPrice = new TextView(getContext());
		_textViewPrice.setTextSize(14);
		_textViewPrice.setTextColor(Color.WHITE);
		_textViewPrice.setTypeface(Typeface.create(_textViewPrice.getTypeface(), Typeface.BOLD));
		_textViewPrice.setShadowLayer(1.2f, 1.2f, 1.2f, Color.BLACK);
		_textViewPrice.setGravity(Gravity.CENTER);

		int padding = Pixels.convertDipsToPixels(3);
		_textViewPrice.setPadding(padding, padding, padding, padding);

		_textViewPrice.setBackgroundResource(R.drawable.tablet_button_blue);
		_textViewPrice.setSingleLine();
		_textViewPrice.setEllipsize(TruncateAt.END);
		// These are FrameLayout params because the price sits in the price-or-coming-soon frame;
		// it shares the bottom-right gravity with the coming-soon image, so the two overlap and
		// updateModel shows only one.
		FrameLayout.LayoutParams paramsTextViewPrice = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				Pixels.convertDipsToPixels(25));
		paramsTextViewPrice.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		_textViewPrice.setLayoutParams(paramsTextViewPrice);

		_imageViewComingSoon = new ImageView(getContext());
		_imageViewComingSoon.setScaleType(ScaleType.CENTER_INSIDE);
		_imageViewComingSoon.setImageResource(R.drawable.tablet_comingsoon);
		FrameLayout.LayoutParams paramsImageViewComingSoon = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		paramsImageViewComingSoon.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		_imageViewComingSoon.setLayoutParams(paramsImageViewComingSoon);

		_ratingBar = new RatingBar(getContext(), null, android.R.attr.ratingBarStyleSmall);
		// setMax is called before setStepSize, so the step size can still adjust the bar's
		// internal scale afterwards.
		_ratingBar.setMax(5);
		_ratingBar.setStepSize(0.5f);

		_ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout layoutInformations = new LinearLayout(getContext());
		layoutInformations.setOrientation(LinearLayout.VERTICAL);
		layoutInformations.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				Pixels.convertDipsToPixels(146)));
		int paddingLeftRight = Pixels.convertDipsToPixels(5);
		layoutInformations.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);

		LinearLayout layoutNbrPagesAndRagingBar = new LinearLayout(getContext());
		layoutNbrPagesAndRagingBar.setOrientation(LinearLayout.VERTICAL);
		layoutNbrPagesAndRagingBar.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams paramsLayoutNbrPagesAndRatingBar = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutNbrPagesAndRagingBar.setLayoutParams(paramsLayoutNbrPagesAndRatingBar);
		layoutNbrPagesAndRagingBar.addView(_textViewPagesNumber);
		layoutNbrPagesAndRagingBar.addView(_ratingBar);

		// The frame fills the rest of the bottom row's width, which pushes both the price and the
		// coming-soon image to the row's right edge.
		FrameLayout layoutPriceOrComingSoon = new FrameLayout(getContext());
		LinearLayout.LayoutParams paramsLayoutPriceOrComingSoon = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutPriceOrComingSoon.setLayoutParams(paramsLayoutPriceOrComingSoon);
		layoutPriceOrComingSoon.addView(_textViewPrice);
		layoutPriceOrComingSoon.addView(_imageViewComingSoon);

		LinearLayout layoutBottom = new LinearLayout(getContext());
		layoutBottom.setOrientation(LinearLayout.HORIZONTAL);
		layoutBottom.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		layoutBottom.addView(layoutNbrPagesAndRagingBar);
		layoutBottom.addView(layoutPriceOrComingSoon);

		layoutInformations.addView(_textViewTitle);
		layoutInformations.addView(_textViewPublisher);
		layoutInformations.addView(layoutBottom);

		containerCell.addView(_imageViewCover);
		containerCell.addView(layoutInformations);

		this.addView(containerCell);
	}

	@Override
	public void updateModel(AFDBComicLight model) {
		_model = model;
		if (model != null) {
			_imageViewCover.setVisibility(View.VISIBLE);
			_textViewTitle.setVisibility(View.VISIBLE);
			_textViewPublisher.setVisibility(View.VISIBLE);
			_textViewPagesNumber.setVisibility(View.VISIBLE);
			_textViewPrice.setVisibility(View.VISIBLE);
			_imageViewCover.setVisibility(View.VISIBLE);
			_ratingBar.setVisibility(View.VISIBLE);

			_imageViewCover.setUrl(_model.getCoverDefaultHighQualityPath(getContext()));
			_textViewTitle.setText(_model.getTitle());
			_textViewPublisher.setText(_model.getPublisherName());
			// The page count is joined directly to the resource string with no separator added, so
			// 48 pages gives "48" followed by the resource text.
			_textViewPagesNumber.setText(_model.getNbrPages() + getContext().getString(R.string.tablet_pages));

			// INVISIBLE rather than GONE keeps the slot's space, so the bottom row does not shift
			// between a price, a purchased item and a coming-soon item.
			if (_model.isCommingSoon()) {
				_textViewPrice.setVisibility(View.INVISIBLE);
				_imageViewComingSoon.setVisibility(View.VISIBLE);
			} else {
				_imageViewComingSoon.setVisibility(View.INVISIBLE);
				// isLogged is checked first, so the user account is only queried when someone is
				// logged in; a comic already purchased hides the price and sets its text to "-".
				if (AFAccountManager.isLogged() && AFAccountManager.getInstance().getUserAccount()
						.isComicPurchased(_model.getComicID())) {
					_textViewPrice.setVisibility(View.INVISIBLE);
					_textViewPrice.setText("-");
				} else {
					_textViewPrice.setVisibility(View.VISIBLE);
					String price = getContext().getResources().getString(R.string.tablet_free);
					// A localized price of 0 keeps the free label; any other price is formatted to
					// two digits and followed by the store's currency symbol.
					if (model.getLocalizedPrice() != 0)
						price = StringUtils.format2digit(model.getLocalizedPrice())
								+ AFAppUtils.getStoreDataManager(getContext()).getCurrencySymbol();
					_textViewPrice.setText(price);
				}


			}

			_ratingBar.setRating(model.getRating());
		} else {
			_imageViewCover.setVisibility(View.INVISIBLE);
			_textViewTitle.setVisibility(View.INVISIBLE);
			_textViewPublisher.setVisibility(View.INVISIBLE);
			_textViewPagesNumber.setVisibility(View.INVISIBLE);
			_textViewPrice.setVisibility(View.INVISIBLE);
			_imageViewComingSoon.setVisibility(View.INVISIBLE);
			_imageViewCover.setVisibility(View.INVISIBLE);
			_ratingBar.setVisibility(View.INVISIBLE);

			_imageViewCover.setUrl(null);
			_imageViewCover.setTag(null);
			_textViewTitle.setText("");
			_textViewPublisher.setText("");
			_textViewPagesNumber.setText("");
			_textViewPrice.setText("");
			_ratingBar.setRating(0);
		}
	}

	/**
	 * Undoes unbindAllResources by restoring both backgrounds and reloading the cover URL from
	 * _model; with a null model the cover stays empty.
	 */
	public void bindAllResources() {
		setBackgroundResource(R.drawable.tablet_featured_product_cell);
		_textViewPrice.setBackgroundResource(R.drawable.tablet_button_blue);

		if (_model != null) {
			_imageViewCover.setUrl(_model.getCoverDefaultHighQualityPath(getContext()));
		}
	}

	/**
	 * Only drawables and the bitmap are released; the text and _model are kept, so
	 * bindAllResources can restore the cell without a new updateModel call.
	 */
	public void unbindAllResources() {
		setBackgroundDrawable(null);
		_textViewPrice.setBackgroundDrawable(null);
		_imageViewCover.setImageBitmap(null);
	}
}
