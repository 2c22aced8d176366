/*
 * Builds and updates a store product sheet: a cover image, a title, a metadata column to the right
 * of the cover, a price, points and buy group, a summary, and a row of preview and share buttons.
 * buildUI creates every child view and sets its RelativeLayout rules. updateContent and the
 * summary methods fill in text and the cover URL. The enable and disable methods switch the shared
 * preview button between actions by rewriting its tag, label and color, and they toggle the buy
 * group. bindAllResources and unbindAllResources restore or release the drawables and the cover,
 * using the URL kept in _url.
 */
package com.ralvavan.avecomics.phone.store.product;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;
import com.ralvavan.utils.widgets.AsyncImageView;

/**
 * Vue qui représente un Article dans le store. Affichage de l'image de
 * couverture, le titre, les auteurs,...
 */
public class AFProductSheetView extends AFProductRegionView {

	/**
	 * Root RelativeLayout that holds the whole sheet; buildUI adds it to this view as its last
	 * step.
	 */
	private RelativeLayout _layoutArticleSheet;

	/**
	 * Loads its image asynchronously from the URL passed in updateContent or bindAllResources.
	 */
	private AsyncImageView _articleCover;
	private TextView _articleTitle;
	private RatingBar _articleRating;
	private TextView _articleAuthors;
	private TextView _articleEditors;
	private TextView _articleLanguage;
	private TextView _articleNbrPages;
	private TextView _articleSizeDownload;
	/**
	 * A TextView made to look like a button through its background and its pressed-state text
	 * colors; updateContent may replace its label.
	 */
	private TextView _articleBuyButton;
	private TextView _articlePrice;
	private TextView _articlePtsAveComics;
	private View _articleSeparatorPrice;
	private AFSummaryView _articleSummary;

	/**
	 * Popup actions button. buildUI makes it INVISIBLE, disableBuyFeature(true) shows it, and
	 * enableBuyFeature removes it with GONE.
	 */
	private ImageView _buttonActions;
	/**
	 * One button reused for several actions; each enable or disable method rewrites its tag,
	 * label, color and visibility.
	 */
	private TextView _buttonPreview;
	private TextView _buttonShare;

	/**
	 * Last cover URL given to updateContent, kept so bindAllResources can reload the cover after
	 * unbindAllResources has released it.
	 */
	private String _url;

	/**
	 * Constructeur.
	 * 
	 * @param context
	 *            Context
	 * @param controller
	 *            Controller
	 */
	public AFProductSheetView(Context context, AFProductController controller) {
		super(context, controller);
	}

	@Override
	protected void buildUI() {
		super.buildUI();

		buildLineActions();

		// -------------------------
		// ------ Image FIND ------
		// -------------------------

		LinearLayout layoutCover = new LinearLayout(getContext());
		layoutCover.setGravity(Gravity.TOP);
		// Literal ids are needed because the RelativeLayout rules below refer to sibling views
		// through getId(); each id set in this file is distinct, so the rules resolve to the
		// intended view.
		layoutCover.setId(1876946);

		_articleCover = new AsyncImageView(getContext());
		_articleCover
				.setDefaultImageResource(R.drawable.avecomics_phone_cover_wait);
		_articleCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams paramClipImageView = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		_articleCover.setLayoutParams(paramClipImageView);

		final ShadowImageProcessor imageProcessor = new ShadowImageProcessor();
		// The cover gets a shadow 8 units in size, black at alpha 120 out of 255 (about 47%
		// opacity).
		imageProcessor.setShadowSize(8);
		imageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));

		_articleCover.setImageProcessor(imageProcessor);

		layoutCover.addView(_articleCover);

		// --------------------------
		// ------- Title------------
		// --------------------------

		_articleTitle = new TextView(getContext());
		_articleTitle.setId(1876947);
		_articleTitle.setTextColor(getResources().getColor(
				R.color.avecomics_color));
		_articleTitle.setTextSize(18.0f);
		_articleTitle.setShadowLayer(0.2f, 0, 1, Color.WHITE);
		_articleTitle.setTypeface(Typeface.create(_articleTitle.getTypeface(),
				Typeface.BOLD));
		// Up to two centered lines, inside a box of fixed 45dp height set further down.
		_articleTitle.setMaxLines(2);
		_articleTitle.setGravity(Gravity.CENTER);

		// ---------------------------
		// ------  Auteurs  ---------
		// ---------------------------

		_articleAuthors = new TextView(getContext());
		_articleAuthors.setId(1876948);
		_articleAuthors.setTextColor(getResources().getColor(
				R.color.avecomics_color_light));
		_articleAuthors.setTextSize(15.0f);
		_articleAuthors.setShadowLayer(0.2f, 0, 1, Color.WHITE);
		_articleAuthors.setTypeface(Typeface.create(_articleAuthors.getTypeface(),
				Typeface.BOLD));
		_articleAuthors.setMaxLines(1);
		// Single line; long author lists are cut with an ellipsis at the end.
		_articleAuthors.setEllipsize(TextUtils.TruncateAt.END);

		// ---------------------------
		// ----- Editors -----------
		// ---------------------------

		_articleEditors = new TextView(getContext());
		_articleEditors.setId(1876949);
		_articleEditors.setTextColor(Color.BLACK);
		_articleEditors.setTextSize(14.0f);
		_articleEditors.setMaxLines(1);
		_articleEditors.setEllipsize(TextUtils.TruncateAt.END);

		// --------------------------
		// ----- Rating ----------
		// --------------------------

		_articleRating = new RatingBar(getContext(), null,
				android.R.attr.ratingBarStyleSmall);
		_articleRating.setId(1876952);
		_articleRating.setMax(5);
		// Ratings are shown in steps of half a star.
		_articleRating.setStepSize(0.5f);

		// --------------------------
		// -----  Language ------
		// --------------------------

		_articleLanguage = new TextView(getContext());
		_articleLanguage.setId(1876953);
		_articleLanguage.setTextColor(Color.BLACK);
		_articleLanguage.setTextSize(14.0f);
		_articleLanguage.setMaxLines(1);
		_articleLanguage.setEllipsize(TextUtils.TruncateAt.END);

		// --------------------------
		// -----  Nbr Page size ------
		// --------------------------

		_articleNbrPages = new TextView(getContext());
		_articleNbrPages.setId(1876955);
		_articleNbrPages.setTextColor(Color.BLACK);
		_articleNbrPages.setTextSize(13.0f);
		_articleNbrPages.setMaxLines(1);
		_articleNbrPages.setEllipsize(TextUtils.TruncateAt.END);

		// --------------------------
		// -----  Size  Download  ------
		// --------------------------

		_articleSizeDownload = new TextView(getContext());
		_articleSizeDownload.setId(1876956);
		_articleSizeDownload.setTextColor(Color.BLACK);
		_articleSizeDownload.setTextSize(13.0f);
		_articleSizeDownload.setMaxLines(1);
		_articleSizeDownload.setEllipsize(TextUtils.TruncateAt.END);

		// --------------------------
		// -----  Separator Price ------
		// --------------------------

		_articleSeparatorPrice = new View(getContext());
		_articleSeparatorPrice.setId(1876959);
		_articleSeparatorPrice.setBackgroundColor(getResources().getColor(
				R.color.avecomics_color));

		// --------------------------
		// ----- Price -----------
		// --------------------------

		_articlePrice = new TextView(getContext());
		_articlePrice.setId(1876951);
		_articlePrice.setTextColor(getResources().getColor(
				R.color.avecomics_color));
		_articlePrice.setTypeface(Typeface.create(_articlePrice.getTypeface(),
				Typeface.BOLD));
		_articlePrice.setMaxLines(1);
		// The right padding of 10 is in raw pixels, not converted from dp.
		_articlePrice.setPadding(0, 0, 10, 0);

		// --------------------------
		// ----- points aveomics -----------
		// --------------------------

		_articlePtsAveComics = new TextView(getContext());
		_articlePtsAveComics.setId(1876958);
		_articlePtsAveComics.setTextColor(getResources().getColor(
				R.color.avecomics_color));
		_articlePtsAveComics.setTypeface(Typeface.create(
				_articlePtsAveComics.getTypeface(), Typeface.BOLD));
		_articlePtsAveComics.setMaxLines(1);
		_articlePtsAveComics.setPadding(0, 0, 10, 0);

		// --------------------------
		// ----- Create Button -----------
		// --------------------------

		LinearLayout layoutBuyButton = new LinearLayout(getContext());
		layoutBuyButton.setGravity(Gravity.CENTER);
		layoutBuyButton.setId(1876957);

		_articleBuyButton = new TextView(getContext());
		_articleBuyButton
				.setBackgroundResource(R.drawable.avecomics_phone_button_blue);
		_articleBuyButton.setText(getResources().getString(
				R.string.avecomics_phone_buy));
		_articleBuyButton.setTextSize(14);
		_articleBuyButton.setTypeface(Typeface.create(
				_articleBuyButton.getTypeface(), Typeface.BOLD));
		// Padding of 3dp on all four sides, converted to pixels for the current screen density.
		int paddingBuyButton = Pixels.convertDipsToPixels(3);
		_articleBuyButton.setPadding(paddingBuyButton, paddingBuyButton,
				paddingBuyButton, paddingBuyButton);
		 _articleBuyButton.setGravity(Gravity.CENTER);
		_articleBuyButton.setShadowLayer(1.2f, 1.2f, 1.2f, Color.BLACK);
		_articleBuyButton.setOnClickListener(getProductController());

		int colorPressedShelf = getResources()
				.getColor(R.color.avecomics_link_color);
		int colorNotPressedShelf = Color.WHITE;

		// ColorStateList takes the first state set that matches, and the empty set matches any
		// state. It must therefore stay last, or the text would always be white.
		ColorStateList colorsTxt = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed }, new int[] {} },
				new int[] { colorPressedShelf, colorNotPressedShelf });

		_articleBuyButton.setTextColor(colorsTxt);
		// The same controller listens to several views; each view carries its own string tag.
		_articleBuyButton.setTag("ActionBuy");

		 _articleBuyButton.setLayoutParams(new LinearLayout.LayoutParams(
				 LinearLayout.LayoutParams.WRAP_CONTENT,
				 LinearLayout.LayoutParams.WRAP_CONTENT));

		_buttonActions = new ImageView(getContext());
		_buttonActions.setTag("ActionsPopup");
		_buttonActions
				.setImageResource(R.drawable.avecomics_phone_popupmenu_button_selector);
		// INVISIBLE keeps the button's space in the layout, while GONE would remove it.
		_buttonActions.setVisibility(View.INVISIBLE);
		_buttonActions.setOnClickListener(getProductController());

		layoutBuyButton.addView(_articleBuyButton);

		// --------------------------
		// ----- SUMMARY -----------
		// --------------------------
		_articleSummary = new AFSummaryView(getContext());
		_articleSummary.setId(1876950);

		int paddingResume = Pixels.convertDipsToPixels(5);
		_articleSummary.setPadding(paddingResume, paddingResume,
				paddingResume, paddingResume);

		// --------------------
		// ------  ADD ----------
		// --------------------

		int marginLR = Pixels.convertDipsToPixels(8);
		int marginTB = Pixels.convertDipsToPixels(8);

		RelativeLayout.LayoutParams paramArticleTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				Pixels.convertDipsToPixels(45));
		paramArticleTitle.topMargin = marginTB;
		paramArticleTitle.leftMargin = marginLR;
		paramArticleTitle.rightMargin = marginLR;

		// Cover box of 130 by 180dp placed under the title. Every metadata view is laid out
		// RIGHT_OF this box, so the column starts where the cover ends.
		RelativeLayout.LayoutParams paramArticleCover = new RelativeLayout.LayoutParams(
				 Pixels.convertDipsToPixels(130), Pixels
				 .convertDipsToPixels(180));
		paramArticleCover.addRule(RelativeLayout.BELOW, _articleTitle.getId());
		paramArticleCover.topMargin = marginTB;
		paramArticleCover.leftMargin = marginLR;
		paramArticleCover.rightMargin = marginLR;

		RelativeLayout.LayoutParams paramArticleAuthors = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramArticleAuthors.addRule(RelativeLayout.RIGHT_OF,
				layoutCover.getId());
		paramArticleAuthors.addRule(RelativeLayout.BELOW,
				_articleTitle.getId());
		// Integer division halves the margin, rounding down: for example, 17px gives 8px.
		paramArticleAuthors.topMargin = marginTB / 2;
		paramArticleAuthors.bottomMargin = marginTB / 2;

		RelativeLayout.LayoutParams paramArticleEditors = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramArticleEditors.addRule(RelativeLayout.RIGHT_OF,
				layoutCover.getId());
		paramArticleEditors.addRule(RelativeLayout.BELOW,
				_articleAuthors.getId());

		RelativeLayout.LayoutParams paramArticleRating = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramArticleRating.addRule(RelativeLayout.RIGHT_OF,
				layoutCover.getId());
		paramArticleRating.addRule(RelativeLayout.BELOW,
				_articleEditors.getId());

		RelativeLayout.LayoutParams paramArticleLanguage = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramArticleLanguage.addRule(RelativeLayout.RIGHT_OF,
				layoutCover.getId());
		paramArticleLanguage.addRule(RelativeLayout.BELOW,
				_articleRating.getId());

		RelativeLayout.LayoutParams paramArticleNbrePages = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramArticleNbrePages.addRule(RelativeLayout.RIGHT_OF,
				layoutCover.getId());
		paramArticleNbrePages.addRule(RelativeLayout.BELOW,
				_articleLanguage.getId());

		// The separator is 1 pixel high and sits directly above the price.
		RelativeLayout.LayoutParams paramArticleSeparatorPrice = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 1);
		paramArticleSeparatorPrice.addRule(RelativeLayout.RIGHT_OF,
				layoutCover.getId());
		paramArticleSeparatorPrice.addRule(RelativeLayout.ABOVE,
				_articlePrice.getId());

		// The actions button takes the same spot at the cover's bottom-right edge as the points.
		// enableBuyFeature and disableBuyFeature switch between the two views.
		RelativeLayout.LayoutParams paramArticleButtonActions = new RelativeLayout.LayoutParams(
				Pixels.convertDipsToPixels(60),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramArticleButtonActions.addRule(RelativeLayout.RIGHT_OF,
				layoutCover.getId());
		paramArticleButtonActions.addRule(RelativeLayout.ALIGN_BOTTOM,
				layoutCover.getId());

		paramArticleSeparatorPrice.leftMargin = marginLR * 2;
		paramArticleSeparatorPrice.rightMargin = marginLR * 2;
		paramArticleSeparatorPrice.topMargin = marginTB / 2;
		paramArticleSeparatorPrice.bottomMargin = marginTB / 2;

		// The price, points and separator are stacked upward from the bottom of the cover. The
		// points line up with the cover's bottom edge, the price sits above the points, and the
		// separator sits above the price. The group therefore stays at the cover's base whatever
		// the height of the metadata text.
		RelativeLayout.LayoutParams paramArticlePrice = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, Pixels.convertDipsToPixels(20));
		paramArticlePrice.addRule(RelativeLayout.RIGHT_OF,
				layoutCover.getId());
		paramArticlePrice.addRule(RelativeLayout.ABOVE,
				_articlePtsAveComics.getId());

		RelativeLayout.LayoutParams paramArticlePoints = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, Pixels.convertDipsToPixels(20));
		paramArticlePoints.addRule(RelativeLayout.RIGHT_OF,
				layoutCover.getId());
		paramArticlePoints.addRule(RelativeLayout.ALIGN_BOTTOM,
				layoutCover.getId());

		// The buy button is placed to the right of the price and below the separator, with a fixed
		// height of 40dp.
		RelativeLayout.LayoutParams paramArticleBuyButton = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				Pixels.convertDipsToPixels(40));
		paramArticleBuyButton.addRule(RelativeLayout.RIGHT_OF,
				_articlePrice.getId());
		paramArticleBuyButton.addRule(RelativeLayout.BELOW,
				_articleSeparatorPrice.getId());
		paramArticleBuyButton.addRule(RelativeLayout.ALIGN_RIGHT);
		paramArticleBuyButton.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams paramArticleResume = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramArticleResume.setMargins(marginLR, marginTB, marginLR, marginTB);
		// The summary is placed below the cover box, not below the metadata column.
		paramArticleResume.addRule(RelativeLayout.BELOW, layoutCover.getId());

		RelativeLayout.LayoutParams paramArticleActions = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramArticleActions.leftMargin = marginLR;
		paramArticleActions.rightMargin = marginLR;
		// The preview and share row is placed under the summary.
		paramArticleActions.addRule(RelativeLayout.BELOW, _articleSummary.getId());

		// Children are positioned by the id rules, not by the order they are added; a view added
		// later is drawn above an earlier one where they overlap.
		_layoutArticleSheet = new RelativeLayout(getContext());
		_layoutArticleSheet.addView(layoutCover, paramArticleCover);
		_layoutArticleSheet.addView(_articleTitle, paramArticleTitle);
		_layoutArticleSheet.addView(_articleAuthors, paramArticleAuthors);
		_layoutArticleSheet.addView(_articleEditors, paramArticleEditors);
		_layoutArticleSheet.addView(_articleRating, paramArticleRating);
		_layoutArticleSheet.addView(_articleLanguage, paramArticleLanguage);
		_layoutArticleSheet.addView(_articleNbrPages, paramArticleNbrePages);
		_layoutArticleSheet.addView(_articleSeparatorPrice,paramArticleSeparatorPrice);
		_layoutArticleSheet.addView(_articlePrice, paramArticlePrice);
		_layoutArticleSheet.addView(_articlePtsAveComics, paramArticlePoints);
		_layoutArticleSheet.addView(layoutBuyButton, paramArticleBuyButton);
		_layoutArticleSheet.addView(_buttonActions, paramArticleButtonActions);
		_layoutArticleSheet.addView(_articleSummary, paramArticleResume);
		// This call creates new preview and share buttons and stores them in the fields. From here
		// on, _buttonPreview and _buttonShare refer to the buttons in this row.
		_layoutArticleSheet.addView(buildLineActions(), paramArticleActions);

		LinearLayout.LayoutParams paramsLayoutArticleSheet = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The bottom margin of 10 is in raw pixels.
		paramsLayoutArticleSheet.bottomMargin = 10;
		
		addView(_layoutArticleSheet, paramsLayoutArticleSheet);
	}
	
	/**
	 * Builds a horizontal row: the preview button, a 10dp spacer and the share button. Each call
	 * creates new buttons and overwrites _buttonPreview and _buttonShare.
	 */
	private LinearLayout buildLineActions() {
		LinearLayout lineArticleActions = new LinearLayout(getContext());
		lineArticleActions.setId(1876960);

		// Both buttons share these params with weight 1 and the same width, so the row divides its
		// width equally between them after the 10dp spacer.
		LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsButton.weight = 1;
		
		_buttonPreview = new Button(getContext());
		// Initial tag for the preview button; enablePreviewButton sets it back to this value.
		_buttonPreview.setTag("ActionDownloadPreview");
		_buttonPreview.setText(getResources().getString(R.string.avecomics_phone_preview));
		_buttonPreview.setTextColor(getResources().getColor(R.color.avecomics_color_dark));
		_buttonPreview.setTextSize(15.0f);
		_buttonPreview.setTypeface(Typeface.create(_buttonPreview.getTypeface(), Typeface.BOLD));
		_buttonPreview.setGravity(Gravity.CENTER);
		_buttonPreview.setBackgroundResource(R.drawable.avecomics_phone_button_white);
		_buttonPreview.setLayoutParams(paramsButton);
		_buttonPreview.setOnClickListener(getProductController());
		_buttonPreview.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		_buttonShare = new Button(getContext());
		_buttonShare.setText(getResources().getString(R.string.avecomics_phone_share));
		_buttonShare.setTextColor(getResources().getColor(R.color.avecomics_color_dark));
		_buttonShare.setTextSize(15.0f);
		_buttonShare.setTypeface(Typeface.create(_buttonShare.getTypeface(), Typeface.BOLD));
		_buttonShare.setGravity(Gravity.CENTER);
		_buttonShare.setBackgroundResource(R.drawable.avecomics_phone_button_white);
		_buttonShare.setLayoutParams(paramsButton);
		_buttonShare.setTag("ActionShare");
		// Share clicks go to _articleController, while the preview button uses
		// getProductController().
		_buttonShare.setOnClickListener(_articleController);
		// Facebook icon from the Facebook SDK resources, drawn to the left of the share label.
		_buttonShare.setCompoundDrawablesWithIntrinsicBounds(com.facebook.android.R.drawable.facebook_icon, 0, 0, 0);
		_buttonShare.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		View viewSeparator = new View(getContext());
		// Fixed 10dp gap that matches the row's height.
		LinearLayout.LayoutParams paramsSeparator = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(10), LinearLayout.LayoutParams.MATCH_PARENT);
		viewSeparator.setLayoutParams(paramsSeparator);

		lineArticleActions.addView(_buttonPreview);
		lineArticleActions.addView(viewSeparator);
		lineArticleActions.addView(_buttonShare);

		return lineArticleActions;
	}


	/**
	 * Reverses unbindAllResources. It reapplies the backgrounds and reloads the cover from _url,
	 * so updateContent must have run before this for the cover to show.
	 */
	public void bindAllResources() {
		setBackgroundDrawable(buildBackgroundDrawable());
		_articleBuyButton
				.setBackgroundResource(R.drawable.avecomics_phone_button_blue);
		_buttonShare.setBackgroundResource(R.drawable.avecomics_phone_button_white);
		_buttonPreview.setBackgroundResource(R.drawable.avecomics_phone_button_white);

		_articleCover.setUrl(_url);
	}

	/**
	 * Clears this view's background and the buttons' backgrounds, and unbinds the cover image;
	 * bindAllResources restores them.
	 */
	public void unbindAllResources() {
		setBackgroundDrawable(null);
		_articleBuyButton.setBackgroundDrawable(null);
		_buttonShare.setBackgroundDrawable(null);
		_buttonPreview.setBackgroundDrawable(null);
		_articleCover.unbind();
	}

	/**
	 * Mettre à jour les différentes informations (image de couverture,
	 * titre,...). Mettre aussi à jour le résumé.
	 * 
	 * @param coverUrl
	 *            URL de l'image de couverture
	 * @param title
	 *            Titre
	 * @param authors
	 *            Liste des auteurs
	 * @param editors
	 * @param language
	 * @param nbrPages
	 * @param price
	 * @param pointsAveComics
	 * @param rating
	 *            Rating
	 * @param summary
	 *            Résumé
	 * @param isFreePrice
	 *            vrai si le produit est gratuit
	 */
	public void updateContent(String coverUrl, String title, String authors,
			String editors, String language, String nbrPages, String price,
			String pointsAveComics, float rating, String summary,
			boolean isFreePrice) {
		// Fills every field first, then sets the summary without animation. summary must not be
		// null, because the summary methods call equals on it.
		updateContent(coverUrl, title, authors, editors, language, nbrPages, price,
				pointsAveComics, rating, isFreePrice);
		updateSummaryWithoutAnimation(summary);
	}

	/**
	 * Mettre à jour les différentes informations (image de couverture,
	 * titre,...)
	 * 
	 * @param coverUrl
	 *            URL de la couverture
	 * @param title
	 *            Titre
	 * @param authors
	 *            Liste des auteurs
	 * @param editors
	 * @param language
	 * @param nbrPages
	 * @param price
	 * @param pointsAveComics
	 * @param rating
	 *            Rating
	 * @param isFreePrice
	 *            vrai si le produit est gratuit
	 */
	public void updateContent(String coverUrl, String title, String authors,
			String editors, String language, String nbrPages, String price,
			String pointsAveComics, float rating, boolean isFreePrice) {
		// Stored before loading so that bindAllResources can load the same URL again later.
		_url = coverUrl;
		_articleCover.setUrl(_url);
		_articleTitle.setText(title);
		_articleRating.setRating(rating);
		_articleAuthors.setText(authors);
		_articleEditors.setText(editors);
		_articleLanguage.setText(language);
		// The page count is joined to a localized label; for example, "48" becomes "48 " followed
		// by the pages string.
		_articleNbrPages.setText(nbrPages + " "+ getResources().getString(R.string.avecomics_phone_pages));
		_articlePrice.setText(price);
		// For example, "120" is shown as "120 Pts"; a null value would show as "null Pts" through
		// string concatenation.
		_articlePtsAveComics.setText(pointsAveComics + " Pts");
		// The label changes only for free products. A false value leaves the current label, even
		// if an earlier call set the free label.
		if (isFreePrice) {
			_articleBuyButton.setText(getResources().getString(R.string.avecomics_free_comics_get_it));
		}

	}

	/**
	 * Mettre à jour le résumé de l'article.
	 * 
	 * @param summary
	 *            Résumé
	 */
	public void updateSummary(String summary) {
		// A summary equal to the literal text "null" is skipped and the previous text stays. A
		// null reference throws NullPointerException here.
		if (!summary.equals("null")) {
			_articleSummary.setTextWithAnimation(summary);
		}
	}

	/**
	 * Same rule as updateSummary, without animation; used when all the content is filled at once.
	 */
	private void updateSummaryWithoutAnimation(String summary) {
		if (!summary.equals("null")) {
			_articleSummary.setTextWithoutAnimation(summary);
		}
	}

	/**
	 * Permet d'activer le bouton d'action 'Jouer le preview ... '
	 */
	public void enableReadPreviewButton() {
		_buttonPreview.setVisibility(View.VISIBLE);
		_buttonPreview
				.setTag("ActionReadPreview");
		_buttonPreview.setTextColor(getResources().getColor(
				R.color.avecomics_color_dark));
		_buttonPreview.setText(getResources()
				.getString(R.string.avecomics_phone_preview)
				+ " - "
				+ getResources().getString(R.string.avecomics_phone_play));

	}

	/**
	 * Permet de masquer et désactiver le bouton d'action du preview.
	 */
	public void disablePreviewButton() {
		// INVISIBLE keeps the button's space, so the share button stays in place. The
		// ActionNothing tag means a click carries no real action.
		_buttonPreview.setVisibility(View.INVISIBLE);
		_buttonPreview.setTag("ActionNothing");
	}
	
	/**
	 * Permet d'activer le bouton d'action 'Download preview'
	 */
	public void enablePreviewButton() {
		_buttonPreview.setVisibility(View.VISIBLE);
		// Returns the button to the state it has when built: the download-preview tag and the
		// plain preview label.
		_buttonPreview.setTag("ActionDownloadPreview");
		_buttonPreview.setTextColor(getResources().getColor(R.color.avecomics_color_dark));
		_buttonPreview.setText(getResources().getString(R.string.avecomics_phone_preview));

	}

	/**
	 * Permet d'activer le bouton d'action 'Jouer'
	 */
	public void enableReadButton() {
		_buttonPreview.setVisibility(View.VISIBLE);
		// Same button, now tagged to read the full item and labeled with the play string.
		_buttonPreview.setTag("ActionRead");
		_buttonPreview.setTextColor(getResources().getColor(R.color.avecomics_color_dark));
		_buttonPreview.setText(getResources()
				.getString(R.string.avecomics_phone_play));

	}

	/**
	 * Permet d'activer le bouton d'action 'Download ...'
	 */
	public void enableDownloadButton() {
		_buttonPreview.setVisibility(View.VISIBLE);
		// Tagged to start a download and labeled with the download string.
		_buttonPreview.setTag("ActionDownload");
		_buttonPreview.setTextColor(getResources().getColor(R.color.avecomics_color_dark));
		_buttonPreview.setText(getResources().getString(R.string.avecomics_phone_download));

	}

	/**
	 * Permet d'activer le bouton d'action 'Downloading ...'
	 */
	public void enableDownloadingButton() {
		_buttonPreview.setVisibility(View.VISIBLE);
		// Stays visible but gray, with the ActionNothing tag, while a download is in progress.
		_buttonPreview.setTag("ActionNothing");
		_buttonPreview.setTextColor(Color.GRAY);
		_buttonPreview.setText(getResources().getString(R.string.avecomics_phone_downloading_label));

	}

	/**
	 * Affiche le label 'Coming soon' sur le bouton d'action, sans action
	 * associée.
	 */
	public void enableCommingSoonButton() {
		// Visibility is left unchanged, so after disablePreviewButton the button stays invisible;
		// gray text and ActionNothing show it as inactive.
		_buttonPreview.setTag("ActionNothing");
		_buttonPreview.setTextColor(Color.GRAY);
		_buttonPreview.setText(getResources().getString(R.string.avecomics_phone_coming_soon));
		
	}
		
	/**
	 * Shows the separator, price, points and buy button, and takes the actions button out of the
	 * layout with GONE.
	 */
	public void enableBuyFeature() {
		_articleSeparatorPrice.setVisibility(View.VISIBLE);
		_articlePrice.setVisibility(View.VISIBLE);
		_articlePtsAveComics.setVisibility(View.VISIBLE);
		_articleBuyButton.setVisibility(View.VISIBLE);
		_buttonActions.setVisibility(View.GONE);
	}
	
	/**
	 * GONE removes the buy group from the layout. With activateActionsButton false, the actions
	 * button keeps its current visibility, which after buildUI is INVISIBLE.
	 */
	public void disableBuyFeature(boolean activateActionsButton) {
		_articleSeparatorPrice.setVisibility(View.GONE);
		_articlePrice.setVisibility(View.GONE);
		_articlePtsAveComics.setVisibility(View.GONE);
		_articleBuyButton.setVisibility(View.GONE);
		if (activateActionsButton) {
			_buttonActions.setVisibility(View.VISIBLE);
		}
	}

}
