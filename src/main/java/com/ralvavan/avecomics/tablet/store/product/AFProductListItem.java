/*
 * Renders one related-comic row. A cover image sits on the left. On the right is a column with the
 * title, the publisher, pages and rating, and a frame that shows either a price or a "coming soon"
 * badge. updateModel fills these from an AFDBComicLight, or clears the texts when given null. It
 * also remembers the cover URL in _urlCoverBindUnbind. unbindAllResources releases the backgrounds
 * and the cover, and bindAllResources puts back the same drawables and reloads the cover from that
 * remembered URL.
 */
package com.ralvavan.avecomics.tablet.store.product;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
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

public class AFProductListItem extends LinearLayout implements AFIGenItem<AFDBComicLight>
{

	private AsyncImageView _imageViewCover;
	private TextView _textViewTitle;
	private TextView _textViewPublisher;
	private TextView _textViewPagesNumber;
	private RatingBar _ratingBar;
	private TextView _textViewPrice;
	private ImageView _imageViewComingSoon;
	/**
	 * Last cover URL set by updateModel; bindAllResources reloads the image from it after an
	 * unbind.
	 */
	private String _urlCoverBindUnbind;

	public AFProductListItem(Context context)
	{
		super(context);
		buildUI();
	}

	protected void buildUI()
	{
		// AbsListView params because this view is a ListView row; each row has a fixed height of
		// 126 dips.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(126)));
		setBackgroundResource(R.drawable.tablet_productcell_middle_withoutpad);
		setGravity(Gravity.CENTER_VERTICAL);

		_imageViewCover = new AsyncImageView(getContext());
		_imageViewCover.setScaleType(ScaleType.FIT_CENTER);
		_imageViewCover.setDefaultImageResource(R.drawable.tablet_cover_wait);
		// The height is 110 dips minus one pixel, plus a 1-pixel bottom margin, so the cover takes
		// exactly 110 dips, the same as the information column.
		LinearLayout.LayoutParams paramsImageViewCover = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(80), Pixels.convertDipsToPixels(110) - 1);
		paramsImageViewCover.bottomMargin = 1;
		_imageViewCover.setLayoutParams(paramsImageViewCover);
		ShadowImageProcessor imageProcessor = new ShadowImageProcessor();
		imageProcessor.setShadowSize(8);
		// Alpha 120 of 255 gives a semi-transparent black shadow.
		imageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));
		_imageViewCover.setImageProcessor(imageProcessor);

		_textViewTitle = new TextView(getContext());
		LinearLayout.LayoutParams paramsTextViewTitle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Pixels.convertDipsToPixels(30));
		paramsTextViewTitle.topMargin = Pixels.convertDipsToPixels(8);
		_textViewTitle.setLayoutParams(paramsTextViewTitle);
		_textViewTitle.setMaxLines(2);
		_textViewTitle.setTextSize(14.0f);
		_textViewTitle.setTypeface(Typeface.create(_textViewTitle.getTypeface(), Typeface.BOLD));
		// The pressed state must be listed before EMPTY_STATE_SET: the first matching set wins,
		// and the empty set matches every state. The title is white while pressed and the app
		// colour otherwise.
		ColorStateList colorsTitle = new ColorStateList(new int[][] { PRESSED_STATE_SET, EMPTY_STATE_SET }, new int[] { Color.WHITE, getResources().getColor(R.color.avecomics_color) });
		_textViewTitle.setTextColor(colorsTitle);

		_textViewPublisher = new TextView(getContext());
		_textViewPublisher.setTextSize(13.0f);
		_textViewPublisher.setGravity(Gravity.CENTER_VERTICAL);
		ColorStateList colorsPublisher = new ColorStateList(new int[][] { PRESSED_STATE_SET, EMPTY_STATE_SET }, new int[] { Color.WHITE, getResources().getColor(R.color.avecomics_color_light) });
		_textViewPublisher.setTextColor(colorsPublisher);
		_textViewPublisher.setSingleLine();
		_textViewPublisher.setEllipsize(TruncateAt.END);
		_textViewPublisher.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Pixels.convertDipsToPixels(20)));

		_textViewPagesNumber = new TextView(getContext());
		_textViewPagesNumber.setTextSize(13.0f);
		ColorStateList colorsPagesNumber = new ColorStateList(new int[][] { PRESSED_STATE_SET, EMPTY_STATE_SET }, new int[] { Color.WHITE, getResources().getColor(R.color.avecomics_color_light) });
		_textViewPagesNumber.setTextColor(colorsPagesNumber);
		_textViewPagesNumber.setSingleLine();
		_textViewPagesNumber.setEllipsize(TruncateAt.END);
		LinearLayout.LayoutParams paramsTextViewPagesNumber = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Pixels.convertDipsToPixels(25));
		_textViewPagesNumber.setLayoutParams(paramsTextViewPagesNumber);

		_textViewPrice = new TextView(getContext());
		_textViewPrice.setTextSize(14.0f);
		_textViewPrice.setTextColor(Color.WHITE);
		_textViewPrice.setTypeface(Typeface.create(_textViewPrice.getTypeface(), Typeface.BOLD));
		_textViewPrice.setShadowLayer((float) 1.2, (float) 1.2, (float) 1.2, Color.BLACK);
		_textViewPrice.setGravity(Gravity.CENTER);
		int padding = Pixels.convertDipsToPixels(3);
		_textViewPrice.setPadding(padding, padding, padding, padding);
		_textViewPrice.setBackgroundResource(R.drawable.tablet_button_blue);
		_textViewPrice.setSingleLine();
		_textViewPrice.setEllipsize(TruncateAt.END);
		// FrameLayout params because the price sits in layoutPriceOrComingSoon. Right gravity
		// pushes it to the row's right edge, where it overlaps the coming-soon badge.
		FrameLayout.LayoutParams paramsTextViewPrice = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Pixels.convertDipsToPixels(25));
		paramsTextViewPrice.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		_textViewPrice.setLayoutParams(paramsTextViewPrice);

		_imageViewComingSoon = new ImageView(getContext());
		_imageViewComingSoon.setScaleType(ScaleType.CENTER_INSIDE);
		_imageViewComingSoon.setImageResource(R.drawable.tablet_comingsoon);
		FrameLayout.LayoutParams paramsImageViewComingSoon = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsImageViewComingSoon.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		_imageViewComingSoon.setLayoutParams(paramsImageViewComingSoon);

		_ratingBar = new RatingBar(getContext(), null, android.R.attr.ratingBarStyleSmall);
		_ratingBar.setMax(5);
		// With a step of 0.5, ratings are shown in half-star steps.
		_ratingBar.setStepSize((float) 0.5);
		_ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout layoutInformations = new LinearLayout(getContext());
		layoutInformations.setOrientation(LinearLayout.VERTICAL);
		layoutInformations.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(110)));
		int paddingLeftRight = Pixels.convertDipsToPixels(5);
		layoutInformations.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);

		LinearLayout layoutNbrPagesAndRagingBar = new LinearLayout(getContext());
		layoutNbrPagesAndRagingBar.setOrientation(LinearLayout.VERTICAL);
		layoutNbrPagesAndRagingBar.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams paramsLayoutNbrPagesAndRatingBar = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutNbrPagesAndRagingBar.setLayoutParams(paramsLayoutNbrPagesAndRatingBar);

		layoutNbrPagesAndRagingBar.addView(_textViewPagesNumber);
		layoutNbrPagesAndRagingBar.addView(_ratingBar);

		FrameLayout layoutPriceOrComingSoon = new FrameLayout(getContext());
		// The frame fills the width left beside the pages and rating block, so its right gravity
		// lands at the row's right edge.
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
		addView(layoutInformations);
	}

	@Override
	public void updateModel(AFDBComicLight value)
	{
		if (value != null)
		{
			// Stored so that bindAllResources can restore the same image later.
			_urlCoverBindUnbind = value.getCoverDefaultHighQualityPath(getContext());
			_imageViewCover.setUrl(_urlCoverBindUnbind);
			_textViewTitle.setText(value.getTitle());
			_textViewPublisher.setText(value.getPublisherName());
			// The page count is joined directly to the localized pages string; no separator is
			// added here.
			_textViewPagesNumber.setText(value.getNbrPages() + getContext().getString(R.string.tablet_pages));

			// Coming-soon comics show the badge instead of a price. Otherwise the badge is hidden
			// and the price logic below decides.
			if (value.isCommingSoon())
			{
				_textViewPrice.setVisibility(INVISIBLE);
				_imageViewComingSoon.setVisibility(VISIBLE);
			}
			else
			{
				_imageViewComingSoon.setVisibility(INVISIBLE);

				// isLogged is checked first, so the account lookup is skipped for users who are
				// not logged in. For a purchased comic the price is hidden.
				if (AFAccountManager.isLogged() && AFAccountManager.getInstance().getUserAccount().isComicPurchased(value.getComicID()))
				{
					_textViewPrice.setVisibility(INVISIBLE);
					_textViewPrice.setText("-");
				}
				else
				{
					_textViewPrice.setVisibility(VISIBLE);
					String price = this.getContext().getResources().getString(R.string.tablet_free);
					// A localized price of 0 keeps the "free" label. Any other value is formatted
					// and followed by the store's currency symbol.
					if (value.getLocalizedPrice() != 0)
					{
						price = StringUtils.format2digit(value.getLocalizedPrice()) + AFAppUtils.getStoreDataManager(getContext()).getCurrencySymbol();
					}
					_textViewPrice.setText(price);
				}
			}

			_ratingBar.setRating(value.getRating());
		}
		else
		{
			// Clears the cover and texts for a null model. The price and badge visibility are left
			// as they were.
			_imageViewCover.setUrl(null);
			_imageViewCover.setTag(null);
			_textViewTitle.setText("");
			_textViewPublisher.setText("");
			_textViewPagesNumber.setText("");
			_textViewPrice.setText("");
			_ratingBar.setRating(0.0f);
		}
	}

	public void bindAllResources()
	{
		// Restores the same backgrounds that buildUI set and unbindAllResources removed.
		setBackgroundResource(R.drawable.tablet_productcell_middle_withoutpad);
		_textViewPrice.setBackgroundResource(R.drawable.tablet_button_blue);
		_imageViewCover.setUrl(_urlCoverBindUnbind);
	}

	public void unbindAllResources()
	{
		setBackgroundDrawable(null);
		_textViewPrice.setBackgroundDrawable(null);
		// The cover image is released here; bindAllResources reloads it from _urlCoverBindUnbind.
		_imageViewCover.unbind();
	}
}
