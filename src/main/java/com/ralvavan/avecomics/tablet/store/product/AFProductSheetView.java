/*
 * Builds and updates a tablet store product sheet. It shows a cover image with a shadow, lines for
 * authors, editors, rating, language and page count, a price block with a buy button, a
 * share/preview action row, and a summary view below. buildUI creates every view in code and
 * places them in one RelativeLayout through rules that refer to view ids; the update methods then
 * fill those views with strings passed in by callers. Clicks on the buy, actions-popup and preview
 * buttons go to the product controller, and the preview-state methods rewrite the preview button's
 * tag and label as the item moves between preview, download, downloading and read.
 * bindAllResources and unbindAllResources are a pair: one drops backgrounds and the cover image,
 * the other restores them using the cover URL stored by updateContent.
 */
package com.ralvavan.avecomics.tablet.store.product;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
 * The view fields are assigned only in buildUI and buildLineActions, so the update, state and bind
 * methods need buildUI to have run before they are called.
 */
public class AFProductSheetView extends AFProductRegionView {

    private AsyncImageView _articleCover;
    private TextView _articleAuthors;
    private TextView _articleEditors;
    private RatingBar _articleRating;
    private TextView _articleLanguage;
    private TextView _articleNbrPages;
    private TextView _articleSizeDownload;
    private View _articleSeparatorPrice;
    private TextView _articlePrice;
    private TextView _articlePtsAveComics;
    private TextView _articleBuyButton;
    private TextView _buttonPreview;
    private TextView _buttonShare;
    private ImageView _buttonActions;
    private RelativeLayout _layoutArticleSheet;
    private AFSummaryView _articleSummary;

    /**
     * Cover URL from the latest updateContent call; bindAllResources reloads the cover from it
     * after unbindAllResources has released the image. It is null until updateContent runs.
     */
    private String _url;

    /**
     * Only forwards to the base class; none of this class's views are created here.
     */
    public AFProductSheetView(Context context, AFProductController productController) {
        super(context, productController);

    }

    @Override
    protected void buildUI() {
        // The base class's build step runs first; this override then builds the sheet and appends
        // it as a single child.
        super.buildUI();

        buildLineActions();

        LinearLayout layoutCover = new LinearLayout(getContext());
        layoutCover.setGravity(Gravity.TOP);
        // Fixed ids like this one let the RelativeLayout rules below refer to views through
        // getId(). Each id must be set before any rule that reads it is built, because addRule
        // copies the id value at the moment it is called.
        layoutCover.setId(0x001CA3D2);
        _articleCover = new AsyncImageView(getContext());
        _articleCover.setDefaultImageResource(R.drawable.tablet_cover_wait);
        _articleCover.setScaleType(ScaleType.FIT_CENTER);
        _articleCover.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ShadowImageProcessor imageProcessor = new ShadowImageProcessor();
        // Shadow of size 8 in semi-transparent black (alpha 120 of 255, about 47 percent opacity),
        // handed to the async image view as its image processor.
        imageProcessor.setShadowSize(8);
        imageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));
        _articleCover.setImageProcessor(imageProcessor);
        layoutCover.addView(_articleCover);

        _articleAuthors = new TextView(getContext());
        _articleAuthors.setId(0x001CA3D4);
        _articleAuthors.setTextColor(getResources().getColor(R.color.avecomics_color));
        _articleAuthors.setTextSize(22.0f);
        _articleAuthors.setShadowLayer(0.2f, 0.0f, 1.0f, Color.WHITE);
        // Typeface.create on the current typeface keeps its family and only switches the style to
        // bold; the other bold labels use the same pattern.
        _articleAuthors.setTypeface(Typeface.create(_articleAuthors.getTypeface(), Typeface.BOLD));
        // One line with an end ellipsis, so a long author list is cut to fit beside the cover
        // instead of wrapping and pushing the lines below it down.
        _articleAuthors.setMaxLines(1);
        _articleAuthors.setEllipsize(TextUtils.TruncateAt.END);

        _articleEditors = new TextView(getContext());
        _articleEditors.setId(0x001CA3D5);
        _articleEditors.setTextColor(getResources().getColor(R.color.avecomics_color_light));
        _articleEditors.setTextSize(22.0f);
        _articleEditors.setMaxLines(1);
        _articleEditors.setTypeface(Typeface.create(_articleEditors.getTypeface(), Typeface.BOLD));
        _articleEditors.setEllipsize(TextUtils.TruncateAt.END);

        _articleRating = new RatingBar(getContext(), null, android.R.attr.ratingBarStyleSmall);
        _articleRating.setId(0x001CA3D8);
        _articleRating.setMax(5);
        // With a maximum of 5 and a step of 0.5, the bar can show half stars, so a rating of 3.5
        // appears as three and a half stars.
        _articleRating.setStepSize(0.5f);
        _articleRating.setPadding(0, 5, 0, 5);

        _articleLanguage = new TextView(getContext());
        _articleLanguage.setId(0x001CA3D9);
        _articleLanguage.setTextColor(Color.BLACK);
        _articleLanguage.setTextSize(20.0f);
        _articleLanguage.setMaxLines(1);
        _articleLanguage.setEllipsize(TextUtils.TruncateAt.END);

        _articleNbrPages = new TextView(getContext());
        _articleNbrPages.setId(0x001CA3DB);
        _articleNbrPages.setTextColor(Color.BLACK);
        _articleNbrPages.setTextSize(20.0f);
        _articleNbrPages.setMaxLines(1);
        _articleNbrPages.setEllipsize(TextUtils.TruncateAt.END);

        _articleSizeDownload = new TextView(getContext());
        _articleSizeDownload.setId(0x001CA3DC);
        _articleSizeDownload.setTextColor(Color.BLACK);
        _articleSizeDownload.setTextSize(13.0f);
        _articleSizeDownload.setMaxLines(1);
        _articleSizeDownload.setEllipsize(TextUtils.TruncateAt.END);

        _articleSeparatorPrice = new View(getContext());
        _articleSeparatorPrice.setId(0x001CA3DF);
        _articleSeparatorPrice.setBackgroundColor(getResources().getColor(R.color.avecomics_color));

        _articlePrice = new TextView(getContext());
        _articlePrice.setId(0x001CA3D7);
        _articlePrice.setTextColor(getResources().getColor(R.color.avecomics_color));
        _articlePrice.setTextSize(18.0f);
        _articlePrice.setTypeface(Typeface.create(_articlePrice.getTypeface(), Typeface.BOLD));
        _articlePrice.setMaxLines(1);

        _articlePtsAveComics = new TextView(getContext());
        _articlePtsAveComics.setId(0x001CA3DE);
        _articlePtsAveComics.setTextColor(getResources().getColor(R.color.avecomics_color));
        _articlePtsAveComics.setTextSize(18.0f);
        _articlePtsAveComics.setTypeface(Typeface.create(_articlePtsAveComics.getTypeface(), Typeface.BOLD));
        _articlePtsAveComics.setMaxLines(1);
        // Right padding of 8 dips keeps the points text clear of whatever sits to its right.
        _articlePtsAveComics.setPadding(0, 0, Pixels.convertDipsToPixels(8), 0);

        // This vertical container, not the button itself, is the child placed in the sheet, so the
        // buy button's position comes from the container's rules further down.
        LinearLayout _articleBuyLinearContainer = new LinearLayout(getContext());
        _articleBuyLinearContainer.setOrientation(LinearLayout.VERTICAL);
        _articleBuyLinearContainer.setGravity(Gravity.CENTER_VERTICAL);
        _articleBuyLinearContainer.setId(0x001CA3DD);

        _articleBuyButton = new TextView(getContext());
        // 200 dips wide, the same width the container gets in the sheet.
        _articleBuyButton.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(200), LayoutParams.WRAP_CONTENT));

        _articleBuyButton.setBackgroundResource(R.drawable.tablet_button_blue);
        _articleBuyButton.setText(getResources().getString(R.string.tablet_buy));
        _articleBuyButton.setTextSize(15.0f);
        _articleBuyButton.setTypeface(Typeface.create(_articleBuyButton.getTypeface(), Typeface.BOLD));
        int paddingBuyButton = Pixels.convertDipsToPixels(3);
        _articleBuyButton.setPadding(paddingBuyButton, paddingBuyButton, paddingBuyButton, paddingBuyButton);
        _articleBuyButton.setGravity(Gravity.CENTER);
        _articleBuyButton.setShadowLayer(1.2f, 1.2f, 1.2f, Color.BLACK);
        // Buy clicks go to the product controller; the view passed to it carries the "ActionBuy"
        // tag set below.
        _articleBuyButton.setOnClickListener(getProductController());

        // State sets are matched in order and the first match wins. Pressed gives the link color;
        // the empty set matches any state and gives white. The empty set must stay last, or it
        // would hide the pressed entry.
        ColorStateList colorsTxt = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} }, new int[] {
            getResources().getColor(R.color.avecomics_link_color), Color.WHITE });

        _articleBuyButton.setTextColor(colorsTxt);

        _articleBuyButton.setTag("ActionBuy");
        _articleBuyLinearContainer.addView(_articleBuyButton);

        _buttonActions = new ImageView(getContext());
        _buttonActions.setTag("ActionsPopup");
        _buttonActions.setImageResource(R.drawable.tablet_popupmenu_button_selector);
        // INVISIBLE still reserves the button's space. disableBuyFeature can show the button, and
        // enableBuyFeature removes it with GONE.
        _buttonActions.setVisibility(View.INVISIBLE);
        _buttonActions.setOnClickListener(getProductController());

        _articleSummary = new AFSummaryView(getContext());
        _articleSummary.setId(0x001CA3D6);

        // Base margins in pixels from 16 and 8 dips; the params below use halves and multiples of
        // them.
        int marginLR = Pixels.convertDipsToPixels(16);
        int marginTB = Pixels.convertDipsToPixels(8);

        RelativeLayout.LayoutParams paramArticleTitle = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(45));
        paramArticleTitle.topMargin = marginTB;
        paramArticleTitle.leftMargin = marginLR;
        paramArticleTitle.rightMargin = marginLR;

        // The cover frame is a fixed 200 by 300 dips, a 2:3 portrait box. The image inside uses
        // FIT_CENTER, so a cover of another shape is scaled to fit whole and leaves empty bands.
        RelativeLayout.LayoutParams paramArticleCover = new RelativeLayout.LayoutParams(Pixels.convertDipsToPixels(200), Pixels.convertDipsToPixels(300));
        paramArticleCover.topMargin = marginTB;
        paramArticleCover.leftMargin = marginLR;
        paramArticleCover.rightMargin = marginLR;

        RelativeLayout.LayoutParams paramArticleAuthors = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramArticleAuthors.addRule(RelativeLayout.RIGHT_OF, layoutCover.getId());
        // Integer halves of the vertical margin: a marginTB of 12 px gives 6 above and 6 below,
        // and an odd 13 would also give 6.
        paramArticleAuthors.topMargin = marginTB / 2;
        paramArticleAuthors.bottomMargin = marginTB / 2;

        // From here each line sits right of the cover and below the one before it, forming a
        // column: authors, editors, rating, language, page count, then the separator.
        RelativeLayout.LayoutParams paramArticleEditors = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramArticleEditors.addRule(RelativeLayout.RIGHT_OF, layoutCover.getId());
        paramArticleEditors.addRule(RelativeLayout.BELOW, _articleAuthors.getId());

        RelativeLayout.LayoutParams paramArticleRating = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramArticleRating.addRule(RelativeLayout.RIGHT_OF, layoutCover.getId());
        paramArticleRating.addRule(RelativeLayout.BELOW, _articleEditors.getId());

        RelativeLayout.LayoutParams paramArticleLanguage = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramArticleLanguage.addRule(RelativeLayout.RIGHT_OF, layoutCover.getId());
        paramArticleLanguage.addRule(RelativeLayout.BELOW, _articleRating.getId());

        RelativeLayout.LayoutParams paramArticleNbrePages = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramArticleNbrePages.addRule(RelativeLayout.RIGHT_OF, layoutCover.getId());
        paramArticleNbrePages.addRule(RelativeLayout.BELOW, _articleLanguage.getId());

        // A line one raw pixel high (not dips). It runs from the page-count line's left edge to
        // the parent's right edge, inset by twice and three times the horizontal margin; if
        // marginLR were 24 px, the insets are 48 px on the left and 72 px on the right.
        RelativeLayout.LayoutParams paramArticleSeparatorPrice = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        paramArticleSeparatorPrice.addRule(RelativeLayout.ALIGN_LEFT, _articleNbrPages.getId());
        paramArticleSeparatorPrice.addRule(RelativeLayout.BELOW, _articleNbrPages.getId());
        paramArticleSeparatorPrice.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramArticleSeparatorPrice.leftMargin = marginLR * 2;
        paramArticleSeparatorPrice.rightMargin = marginLR * 3;
        paramArticleSeparatorPrice.topMargin = marginTB;
        paramArticleSeparatorPrice.bottomMargin = marginTB;

        // Same anchor as the price: right of the cover and below the separator. The buy-feature
        // methods show one or the other, so the two take that slot in turn.
        RelativeLayout.LayoutParams paramArticleButtonActions = new RelativeLayout.LayoutParams(Pixels.convertDipsToPixels(60),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramArticleButtonActions.addRule(RelativeLayout.RIGHT_OF, layoutCover.getId());
        paramArticleButtonActions.addRule(RelativeLayout.BELOW, _articleSeparatorPrice.getId());

        RelativeLayout.LayoutParams paramArticlePrice = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramArticlePrice.addRule(RelativeLayout.RIGHT_OF, layoutCover.getId());
        paramArticlePrice.addRule(RelativeLayout.BELOW, _articleSeparatorPrice.getId());

        RelativeLayout.LayoutParams paramArticlePoints = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramArticlePoints.addRule(RelativeLayout.RIGHT_OF, layoutCover.getId());
        paramArticlePoints.addRule(RelativeLayout.BELOW, _articlePrice.getId());

        // ALIGN_TOP to the price and ALIGN_BOTTOM to the points override the MATCH_PARENT height,
        // so the buy container spans exactly those two lines. ALIGN_PARENT_RIGHT pins it to the
        // right edge.
        RelativeLayout.LayoutParams paramArticleBuyButton = new RelativeLayout.LayoutParams(Pixels.convertDipsToPixels(200), LayoutParams.MATCH_PARENT);
        paramArticleBuyButton.addRule(RelativeLayout.ALIGN_TOP, _articlePrice.getId());
        paramArticleBuyButton.addRule(RelativeLayout.ALIGN_BOTTOM, _articlePtsAveComics.getId());
        paramArticleBuyButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramArticleBuyButton.leftMargin = marginLR;
        paramArticleBuyButton.rightMargin = marginLR;
        paramArticleBuyButton.topMargin = marginTB;

        RelativeLayout.LayoutParams paramArticleResume = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramArticleResume.setMargins(0, marginTB, 0, 0);
        // The summary spans the full width below the cover box, with an 8-dip gap above it.
        paramArticleResume.addRule(RelativeLayout.BELOW, layoutCover.getId());

        // The share/preview row runs from the authors' left edge to the parent's right edge. It
        // hangs just above the summary rather than following the text column beside the cover.
        RelativeLayout.LayoutParams paramArticleActions = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramArticleActions.bottomMargin = marginTB;
        paramArticleActions.rightMargin = marginLR;
        paramArticleActions.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramArticleActions.addRule(RelativeLayout.ALIGN_LEFT, _articleAuthors.getId());
        paramArticleActions.addRule(RelativeLayout.ABOVE, _articleSummary.getId());

        // Apart from drawing order, the order of addView calls does not affect placement.
        // RelativeLayout resolves every rule by id at layout time, so a rule may name a view added
        // later, as the actions row does with the summary.
        _layoutArticleSheet = new RelativeLayout(getContext());
        _layoutArticleSheet.addView(layoutCover, paramArticleCover);
        _layoutArticleSheet.addView(_articleAuthors, paramArticleAuthors);
        _layoutArticleSheet.addView(_articleEditors, paramArticleEditors);
        _layoutArticleSheet.addView(_articleRating, paramArticleRating);
        _layoutArticleSheet.addView(_articleLanguage, paramArticleLanguage);
        _layoutArticleSheet.addView(_articleNbrPages, paramArticleNbrePages);
        _layoutArticleSheet.addView(_articleSeparatorPrice, paramArticleSeparatorPrice);
        _layoutArticleSheet.addView(_articlePrice, paramArticlePrice);
        _layoutArticleSheet.addView(_articlePtsAveComics, paramArticlePoints);
        _layoutArticleSheet.addView(_articleBuyLinearContainer, paramArticleBuyButton);
        _layoutArticleSheet.addView(_buttonActions, paramArticleButtonActions);
        // Each call to buildLineActions creates new buttons and reassigns _buttonPreview and
        // _buttonShare. The fields therefore refer to the buttons in the row added here, which are
        // the ones the preview-state and bind methods act on.
        _layoutArticleSheet.addView(buildLineActions(), paramArticleActions);
        _layoutArticleSheet.addView(_articleSummary, paramArticleResume);

        // The whole sheet becomes one child of this view: full width, with height wrapping its
        // content.
        LinearLayout.LayoutParams paramsLayoutArticleSheet = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(_layoutArticleSheet, paramsLayoutArticleSheet);

    }

    /**
     * Builds the horizontal row of share and preview buttons with a 10-dip spacer between them.
     * The preview button starts with the "ActionDownloadPreview" tag, which the preview-state
     * methods later rewrite.
     */
    private LinearLayout buildLineActions() {
        LinearLayout lineArticleActions = new LinearLayout(getContext());
        lineArticleActions.setId(0x001CA3E0);
        lineArticleActions.setOrientation(LinearLayout.HORIZONTAL);
        lineArticleActions.setGravity(Gravity.CENTER);

        // One params object is shared by both buttons. Each has weight 1, so after the spacer they
        // split the remaining width equally.
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

        _buttonPreview = new Button(getContext());
        _buttonPreview.setTag("ActionDownloadPreview");
        _buttonPreview.setText(getResources().getString(R.string.tablet_preview));
        _buttonPreview.setTextColor(getResources().getColor(R.color.avecomics_color_dark));
        _buttonPreview.setTextSize(15.0f);
        _buttonPreview.setTypeface(Typeface.create(_buttonPreview.getTypeface(), Typeface.BOLD));
        _buttonPreview.setGravity(Gravity.CENTER);
        _buttonPreview.setBackgroundResource(R.drawable.tablet_button_white);
        _buttonPreview.setLayoutParams(paramsButton);
        _buttonPreview.setOnClickListener(getProductController());
        _buttonPreview.setOnTouchListener(ButtonUtils.getFilterTouchListener());

        _buttonShare = new Button(getContext());
        _buttonShare.setText(getResources().getString(R.string.tablet_share));
        _buttonShare.setTextColor(getResources().getColor(R.color.avecomics_color_dark));
        _buttonShare.setTextSize(15.0f);
        _buttonShare.setTypeface(Typeface.create(_buttonShare.getTypeface(), Typeface.BOLD));
        _buttonShare.setGravity(Gravity.CENTER);
        _buttonShare.setBackgroundResource(R.drawable.tablet_button_white);
        _buttonShare.setLayoutParams(paramsButton);
        _buttonShare.setTag("ActionShare");
        _buttonShare.setOnClickListener(_articleController);
        // Facebook SDK icon drawn at the left of the label at its own size; the zeros leave the
        // top, right and bottom positions empty.
        _buttonShare.setCompoundDrawablesWithIntrinsicBounds(com.facebook.android.R.drawable.facebook_icon, 0, 0, 0);
        _buttonShare.setOnTouchListener(ButtonUtils.getFilterTouchListener());

        View viewSeparator = new View(getContext());
        LinearLayout.LayoutParams paramsSeparator = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(10), LayoutParams.MATCH_PARENT);

        viewSeparator.setLayoutParams(paramsSeparator);

        // Share goes on the left, then the spacer, then preview.
        lineArticleActions.addView(_buttonShare);
        lineArticleActions.addView(viewSeparator);
        lineArticleActions.addView(_buttonPreview);

        return lineArticleActions;
    }

    /**
     * Restores what unbindAllResources released: a white background, the three button backgrounds,
     * and the cover reloaded from _url. Each background resource here has to match the one set in
     * buildUI, or a rebind changes the look.
     */
    public void bindAllResources() {

        setBackgroundColor(Color.WHITE);
        _articleBuyButton.setBackgroundResource(R.drawable.tablet_button_blue);
        _buttonShare.setBackgroundResource(R.drawable.tablet_button_white);
        _buttonPreview.setBackgroundResource(R.drawable.tablet_button_white);
        _articleCover.setUrl(_url);
    }

    /**
     * Clears the background of this view and of the three buttons and tells the cover to unbind
     * its image. The sheet has no backgrounds until bindAllResources puts them back.
     */
    public void unbindAllResources() {
        setBackgroundDrawable(null);
        _articleBuyButton.setBackgroundDrawable(null);
        _buttonShare.setBackgroundDrawable(null);
        _buttonPreview.setBackgroundDrawable(null);
        _articleCover.unbind();
    }

    public void updateContent(String coverUrl, String title, String authors, String editors, String language, String nbrPages, String price,
            String pointsAveComics, float rating, String summary, boolean isFreePrice) {
        // Sets every field through the shorter overload, then replaces the summary at once with no
        // animation; the title argument is not used by either overload.
        updateContent(coverUrl, title, authors, editors, language, nbrPages, price, pointsAveComics, rating, isFreePrice);
        updateSummaryWithoutAnimation(summary);
    }

    public void updateContent(String coverUrl, String title, String authors, String editors, String language, String nbrPages, String price,
            String pointsAveComics, float rating, boolean isFreePrice) {

        // Stored before use, so a later bindAllResources reloads the same cover.
        _url = coverUrl;

        _articleCover.setUrl(_url);
        _articleRating.setRating(rating);
        _articleAuthors.setText(authors);
        _articleEditors.setText(editors);
        _articleLanguage.setText(language);
        // The page count gets a space and the localized pages word, so "48" becomes "48 " followed
        // by that word. A null count would appear as the text "null", since string concatenation
        // turns null into that text.
        _articleNbrPages.setText(nbrPages + " " + getResources().getString(R.string.tablet_pages));
        _articlePrice.setText(price);
        // Points get a literal " Pts" suffix that is not localized: "120" shows as "120 Pts".
        _articlePtsAveComics.setText(pointsAveComics + " Pts");

        // A false flag puts back the buy label, replacing a free label set earlier.
        if (isFreePrice)
            _articleBuyButton.setText(getResources().getString(R.string.avecomics_free_comics_get_it));
        else
            _articleBuyButton.setText(getResources().getString(R.string.tablet_buy));

    }

    /**
     * Animated summary change. Only the exact string "null" is skipped, and it leaves the old text
     * in place. An empty string is passed on, and an actual null summary throws
     * NullPointerException at equals.
     */
    public void updateSummary(String summary) {
        if (!summary.equals("null")) {
            _articleSummary.setTextWithAnimation(summary);
        }
    }

    /**
     * Same guard on the "null" string as updateSummary, but the text is set without animation; the
     * longer updateContent overload is its only caller.
     */
    private void updateSummaryWithoutAnimation(String summary) {
        if (!summary.equals("null")) {
            _articleSummary.setTextWithoutAnimation(summary);
        }
    }

    /**
     * Display the "also like" trajectory buttons
     */
    public void showAlsoLike() {
        _articleSummary.showAlsoLike();
    }

    /**
     * Hide the "also like" trajectory buttons
     */
    public void hideAlsoLike() {
        _articleSummary.hideAlsoLike();
    }

    // region Preview Button State
    /**
     * Update Button to Read Preview
     */
    public void enableReadPreviewButton() {
        // Each enabling state resets visibility and the dark text color, because the downloading
        // and coming-soon states turn the text gray and disablePreviewButton hides the button.
        // This label joins the preview and play strings with " - ".
        _buttonPreview.setVisibility(View.VISIBLE);
        _buttonPreview.setTag("ActionReadPreview");
        _buttonPreview.setTextColor(getResources().getColor(R.color.avecomics_color_dark));
        _buttonPreview.setText(getResources().getString(R.string.tablet_preview) + " - " + getResources().getString(R.string.tablet_play));
    }

    public void disablePreviewButton() {
        // INVISIBLE keeps the button's weighted share of the row, so the share button does not
        // widen. Text and color are left unchanged.
        _buttonPreview.setVisibility(View.INVISIBLE);
        _buttonPreview.setTag("ActionNothing");
    }

    /**
     * Update bottom button to Play Issue
     */
    public void enableReadButton() {
        _buttonPreview.setVisibility(View.VISIBLE);
        _buttonPreview.setTag("ActionRead");
        _buttonPreview.setTextColor(getResources().getColor(R.color.avecomics_color_dark));
        _buttonPreview.setText(getResources().getString(R.string.tablet_play));
    }

    /**
     * Update bottom button to Download
     */
    public void enableDownloadButton() {
        _buttonPreview.setVisibility(View.VISIBLE);
        _buttonPreview.setTag("ActionDownload");
        _buttonPreview.setTextColor(getResources().getColor(R.color.avecomics_color_dark));
        _buttonPreview.setText(getResources().getString(R.string.tablet_download));
    }

    /**
     * Update bottom button to Downloading
     */
    public void enableDownloadingButton() {
        // The button stays visible but turns gray and takes the same "ActionNothing" tag as the
        // disabled state; a click still reaches the product controller with that tag.
        _buttonPreview.setVisibility(View.VISIBLE);
        _buttonPreview.setTag("ActionNothing");
        _buttonPreview.setTextColor(Color.GRAY);
        _buttonPreview.setText(getResources().getString(R.string.tablet_downloading_label));
    }

    // endregion

    /**
     * Update bottom button to Coming Soon
     */
    public void enableCommingSoonButton() {
        // Unlike the other states, this does not touch visibility, so after disablePreviewButton
        // the button stays invisible with this text.
        _buttonPreview.setTag("ActionNothing");
        _buttonPreview.setTextColor(Color.GRAY);
        _buttonPreview.setText(getResources().getString(R.string.tablet_coming_soon));
    }

    /**
     * Enable Buy Feature.
     */
    public void enableBuyFeature() {
        // Brings back the separator, price, points and buy button. It removes the actions button
        // with GONE, so the price alone holds the slot the two share below the separator.
        _articleSeparatorPrice.setVisibility(View.VISIBLE);
        _articlePrice.setVisibility(View.VISIBLE);
        _articlePtsAveComics.setVisibility(View.VISIBLE);
        _articleBuyButton.setVisibility(View.VISIBLE);
        _buttonActions.setVisibility(View.GONE);
    }

    /**
     * Disable Buy Feature.
     */
    public void disableBuyFeature(boolean activateActionsButton) {
        // GONE takes the price block out of layout entirely. The actions button is shown only when
        // the flag is true; otherwise its visibility is left as it was, which is INVISIBLE from
        // buildUI or GONE after enableBuyFeature.
        _articleSeparatorPrice.setVisibility(View.GONE);
        _articlePrice.setVisibility(View.GONE);
        _articlePtsAveComics.setVisibility(View.GONE);
        _articleBuyButton.setVisibility(View.GONE);
        if (activateActionsButton) {
            _buttonActions.setVisibility(View.VISIBLE);
        }
    }

}
