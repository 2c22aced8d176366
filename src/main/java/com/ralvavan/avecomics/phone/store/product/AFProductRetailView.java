package com.ralvavan.avecomics.phone.store.product;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.database.model.AFDBArtist;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

import java.util.List;

public class AFProductRetailView extends AFProductRegionView {

	// UI
	private TableLayout _tableArtists;
	/**
	 * Publisher value cell. It is clickable and shows placeholder text until updateContent
	 * replaces it.
	 */
	private TextView _textViewPublishers;
	private TextView _textViewCopyright;

	// LINE YOUR RATING
	LinearLayout _layoutYourRating;
	/**
	 * Shown inside _userRatingLayout. updateRating sets both its value and the tag of that
	 * wrapper.
	 */
	private RatingBar _ratingBarYourRating;
	private TextView _textViewRatingLabel;
	/**
	 * Wrapper that takes the rating taps. Its tag encodes the rating currently shown.
	 */
	private LinearLayout _userRatingLayout;

	public AFProductRetailView(Context context, AFProductController productController) {
		super(context, productController);
	}

	@Override
	protected void buildUI() {
		// The parent's content is built first, so the retail table and the rating strip are added
		// below it.
		super.buildUI();

		this.setOrientation(LinearLayout.VERTICAL);

		// TABLE RETAIL
		addView(buildTableRetail());

		// LINE YOUR RATING
		addView(buildLineYourRating());
	}

	private TableLayout buildTableRetail() {

		// Construction
		TableLayout tableRetail = new TableLayout(getContext());
		// Margins are converted from dips so the spacing scales with screen density.
		LinearLayout.LayoutParams paramsTableRetail = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		paramsTableRetail.topMargin = Pixels.convertDipsToPixels(20);
		paramsTableRetail.leftMargin = Pixels.convertDipsToPixels(10);
		paramsTableRetail.rightMargin = Pixels.convertDipsToPixels(10);
		paramsTableRetail.bottomMargin = Pixels.convertDipsToPixels(20);
		tableRetail.setLayoutParams(paramsTableRetail);
		
		// Lignes
		// artistes
		TableRow.LayoutParams paramsLabel = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		// A right padding on each label keeps its text away from the value column. The same
		// paramsLabel object is shared by all three labels.
		final int rightMarginLabel = Pixels.convertDipsToPixels(8);
		TextView textViewArtistsLabel = new TextView(getContext());
		textViewArtistsLabel.setTypeface(Typeface.create(textViewArtistsLabel.getTypeface(), Typeface.BOLD));
		textViewArtistsLabel.setTextColor(Color.BLACK);
		textViewArtistsLabel.setText(getResources().getString(R.string.avecomics_phone_artists) + " :");
		textViewArtistsLabel.setGravity(Gravity.RIGHT);
		textViewArtistsLabel.setPadding(0, 0, rightMarginLabel, 0);
		textViewArtistsLabel.setLayoutParams(paramsLabel);
		
		// editeurs
		TextView textViewPublishersLabel = new TextView(getContext());
		textViewPublishersLabel.setTypeface(Typeface.create(textViewPublishersLabel.getTypeface(), Typeface.BOLD));
		textViewPublishersLabel.setTextColor(Color.BLACK);
		textViewPublishersLabel.setText(getResources().getString(R.string.avecomics_phone_publishers) + " :");
		textViewPublishersLabel.setGravity(Gravity.RIGHT);
		textViewPublishersLabel.setPadding(0, 0, rightMarginLabel, 0);
		textViewPublishersLabel.setLayoutParams(paramsLabel);
		
		// copyright
		TextView textViewCopyrightLabel = new TextView(getContext());
		textViewCopyrightLabel.setTypeface(Typeface.create(textViewCopyrightLabel.getTypeface(), Typeface.BOLD));
		textViewCopyrightLabel.setTextColor(Color.BLACK);
		textViewCopyrightLabel.setText(getResources().getString(R.string.avecomics_phone_copyright) + " :");
		textViewCopyrightLabel.setGravity(Gravity.RIGHT);
		textViewCopyrightLabel.setPadding(0, 0, rightMarginLabel, 0);
		textViewCopyrightLabel.setLayoutParams(paramsLabel);

		
		// A nested table gives each artist its own row in the value column. It stays empty until
		// updateContent fills it.
		_tableArtists = new TableLayout(getContext());
		
		_textViewPublishers = new TextView(getContext());
		_textViewPublishers.setTypeface(Typeface.create(_textViewPublishers.getTypeface(), Typeface.BOLD));
		_textViewPublishers.setSingleLine();
		_textViewPublishers.setEllipsize(TextUtils.TruncateAt.END);
		
		// State sets are matched in order and the empty set matches any state, so it must come
		// last. Pressed text uses the link color and every other state uses the app color.
		ColorStateList colorsPublishers = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { } }, new int[] {
				getResources().getColor(R.color.avecomics_link_color), getResources().getColor(R.color.avecomics_color) });
		_textViewPublishers.setTextColor(colorsPublishers);
		_textViewPublishers.setText("Non communiqu\ufffd");
		
		// This tag tells the publisher link apart from the other views that share the controller
		// as their click listener.
		_textViewPublishers.setTag("ActionLinkPublisher");
		_textViewPublishers.setOnClickListener(getProductController());
		
		_textViewCopyright = new TextView(getContext());
		_textViewCopyright.setTypeface(Typeface.create(_textViewCopyright.getTypeface(), Typeface.BOLD));
		_textViewCopyright.setTextColor(Color.BLACK);
		_textViewCopyright.setText("Non communiqu\ufffd");

		TableRow.LayoutParams paramsRow = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		// A weight of 1 lets each value view take the width the label column leaves over. All
		// three rows share these params.
		paramsRow.weight = 1;

		// ajout dans la TableRow avec le TextView de gauche et le layout d'info a droite
		TableRow trArtist = new TableRow(getContext());
		trArtist.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		trArtist.addView(textViewArtistsLabel);
		trArtist.addView(_tableArtists, paramsRow);

		// ajout dans la TableRow avec le TextView de gauche et le layout d'info a droite
		TableRow trPublishers = new TableRow(getContext());
		trPublishers.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		trPublishers.addView(textViewPublishersLabel);
		trPublishers.addView(_textViewPublishers, paramsRow);

		// ajout dans la TableRow avec le TextView de gauche et le layout d'info a droite
		TableRow trCopyright = new TableRow(getContext());
		trCopyright.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		trCopyright.addView(textViewCopyrightLabel);
		trCopyright.addView(_textViewCopyright, paramsRow);

		tableRetail.addView(trArtist);
		tableRetail.addView(trPublishers);
		tableRetail.addView(trCopyright);
		return tableRetail;
	}

	
	private LinearLayout buildLineYourRating()
	{
		_layoutYourRating = new LinearLayout(getContext());
		_layoutYourRating.setOrientation(LinearLayout.VERTICAL);
		LayoutParams paramsYourRating = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		paramsYourRating.bottomMargin = 20;
		paramsYourRating.topMargin = 0;
		paramsYourRating.leftMargin = 10;
		paramsYourRating.rightMargin = 10;
		_layoutYourRating.setLayoutParams(paramsYourRating);
		_layoutYourRating.setPadding(Pixels.convertDipsToPixels(20), 0,
				Pixels.convertDipsToPixels(20), 0);

		_textViewRatingLabel = new TextView(getContext());
		_textViewRatingLabel.setSingleLine();
		_textViewRatingLabel.setTextColor(Color.BLACK);
		_textViewRatingLabel.setText(getResources().getString(R.string.avecomics_phone_your_rating));
		_textViewRatingLabel.setGravity(Gravity.CENTER);
		_textViewRatingLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Pixels
				.convertDipsToPixels(26)));

		// The rating bar uses the indicator style and only displays the value, while taps are
		// caught by the wrapping layout. With a max of 5 and a step of 1, it holds whole-star
		// values up to five.
		_ratingBarYourRating = new RatingBar(getContext(), null, android.R.attr.ratingBarStyleIndicator);
		_ratingBarYourRating.setMax(5);
		_ratingBarYourRating.setStepSize(1);
		_ratingBarYourRating.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		_userRatingLayout = new LinearLayout(getContext());

		LayoutParams paramsUserRatingBar = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsUserRatingBar.gravity = Gravity.CENTER_HORIZONTAL;
		_userRatingLayout.setLayoutParams(paramsUserRatingBar);
		// This starting tag is the same one updateRating(-1) produces, so the strip begins in the
		// unrated state.
		_userRatingLayout.setTag("ActionRating-1");
		_userRatingLayout.setOnClickListener(getProductController());

		_userRatingLayout.addView(_ratingBarYourRating);

		// A one-pixel line in the app color divides the rating strip from the table above it.
		View separateur = new View(getContext());
		separateur.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		separateur.setBackgroundColor(getResources().getColor(R.color.avecomics_color));

		_layoutYourRating.addView(separateur);
		_layoutYourRating.addView(_textViewRatingLabel);
		_layoutYourRating.addView(_userRatingLayout);

		return _layoutYourRating;
	}
	

	public void bindAllResources() {
		// Pairs with unbindAllResources. A new background drawable is built on each bind and
		// dropped on unbind.
		this.setBackgroundDrawable(buildBackgroundDrawable());
	}

	public void unbindAllResources() {
		this.setBackgroundDrawable(null);
	}	


	public void updateContent(List<AFDBArtist> artists, String publishers, String copyright)
	{
		// The column is cleared first, so repeated calls replace the artist rows instead of adding
		// to them. An empty list leaves the column blank, and a null list throws
		// NullPointerException at the loop.
		_tableArtists.removeAllViews();
		for (AFDBArtist artist : artists) {
			TextView textViewArtist = new TextView(getContext());
			textViewArtist.setTypeface(Typeface.create(textViewArtist.getTypeface(), Typeface.BOLD));
			textViewArtist.setSingleLine();
			textViewArtist.setEllipsize(TextUtils.TruncateAt.END);
			textViewArtist.setTextColor(Color.BLACK);
			textViewArtist.setText(artist.getName());
			
			// Each artist gets its own state list, with the link color when pressed and the app
			// color otherwise.
			ColorStateList colorsArtist = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { } }, new int[] {
					getResources().getColor(R.color.avecomics_link_color), getResources().getColor(R.color.avecomics_color) });
			textViewArtist.setTextColor(colorsArtist);
			// The tag carries the artist ID. For example, an artist with ID 42 gets the tag
			// "ActionLinkArtist42".
			textViewArtist.setTag("ActionLinkArtist" + artist.getArtistID());
			textViewArtist.setOnClickListener(getProductController());
			
			TableRow.LayoutParams paramsTextViewArtist = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			paramsTextViewArtist.weight = 1;
			textViewArtist.setLayoutParams(paramsTextViewArtist);

			TableRow trArtist = new TableRow(getContext());
			trArtist.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			trArtist.addView(textViewArtist);
			_tableArtists.addView(trArtist);
		}
		
		// These replace the placeholder texts set in buildTableRetail.
		_textViewPublishers.setText(publishers);
		_textViewCopyright.setText(copyright);
	}
	
	public void updateRating(int rating)
	{
		// Example: updateRating(3) shows three stars, sets the tag "ActionRating3" and shows the
		// "your rating" label. updateRating(-1) sets the tag "ActionRating-1" and shows the "rate
		// it" prompt.
		_ratingBarYourRating.setRating(rating);
		_userRatingLayout.setTag("ActionRating" + rating);
		
		// A negative rating marks the product as not yet rated by the user, so the label asks for
		// a rating.
		if (rating < 0) {
			_textViewRatingLabel.setText(R.string.avecomics_phone_rate_it);
		} else {
			_textViewRatingLabel.setText(getResources().getString(R.string.avecomics_phone_your_rating));
		}
	}
	
	public void enableDisplayRating(boolean shouldDisplay)
	{
		if (shouldDisplay) {
			_layoutYourRating.setVisibility(View.VISIBLE);
		} else {
			// GONE hides the strip and also frees its layout space, so the content below moves up.
			// VISIBLE restores both.
			_layoutYourRating.setVisibility(View.GONE);
		}
	}
}
