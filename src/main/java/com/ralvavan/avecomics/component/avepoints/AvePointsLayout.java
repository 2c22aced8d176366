/*
 * Builds the AvePoints purchase screen in code: a vertical ScrollView holding a title, the user's
 * current point balance, a help text, a web-shop button and four point cards. The constructor runs
 * buildUI, so every view field exists before AvePointsController calls setController to attach
 * itself as the click listener for the five buttons. Each button's tag is the action string the
 * controller switches on. The controller's bindAllResources and unbindAllResources set and release
 * the images and background. refreshUI rewrites only the balance line from the current user
 * account.
 */
package com.ralvavan.avecomics.component.avepoints;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.Html;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.account.AFUserAccount;
import com.ralvavan.avecomics.dal.inapp.InAppValidatorFactory;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.inappgeneric.AFInAppManager;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.widgets.TextViewReadMore;

import java.util.Locale;

/**
 * This class defines the AvePoints layout
 *
 */
public class AvePointsLayout extends LinearLayout {
	
	/** The layout root **/
	protected LinearLayout _rootLayout;
	/**
	 * This is the single child of the outer layout, so the whole content scrolls as one column.
	 */
	protected ScrollView _scrollView;
	
		/** Layout components **/
	protected TextView _titleTextView;
	protected TextView _infoPointsTextView;
	protected TextViewReadMore _infoTextView;
	protected ImageView _cbOrPaypalImageView;
	protected ImageView _card1000ImageView;
	protected ImageView _card2500ImageView;
	protected ImageView _card5000ImageView;
	protected ImageView _card10000ImageView;
	
	
	/** Resources bounds through this class **/
	protected AvePointsController _aveptsController;
	
	/**
	 * Allocates a new AvePointsLayout object to display the AvePoints
	 * 
	 * @param context
	 *            The Activity context needed to inflate the views
	 */
	public AvePointsLayout(Context context) {
		// buildUI runs here, so every field is set before a subclass constructor or setController
		// uses it.
		super(context);
		
		buildUI();
	}
	
	/**
	 * Build the layout
	 */
	public void buildUI() {
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		
		_rootLayout = new LinearLayout(getContext());
		_rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		_rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		// 8 dips of padding on all four sides of the scrolled content.
		int padding = Pixels.convertDipsToPixels(8);
		_rootLayout.setPadding(padding, padding, padding, padding);
		
		/** Title **/
		_titleTextView = new TextView(getContext());
		_titleTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		_titleTextView.setGravity(Gravity.CENTER);
		_titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
		_titleTextView.setTextColor(getResources().getColor(R.color.avecomics_color));
		_titleTextView.setTextSize(18.0f);
		_titleTextView.setShadowLayer(0.2f, 0.0f, 1.0f, Color.WHITE);
		_titleTextView.setText(R.string.avecomics_points_title);
		
		// 12 dips, used above and below the balance line and above the two section titles.
		int paddingTopTitle = Pixels.convertDipsToPixels(12);
		
		/** Info points **/
		_infoPointsTextView = new TextView(getContext());
		_infoPointsTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		_infoPointsTextView.setPadding(0, paddingTopTitle, 0, paddingTopTitle);
		_infoPointsTextView.setTypeface(Typeface.DEFAULT_BOLD);
		_infoPointsTextView.setTextColor(getResources().getColor(R.color.avecomics_color));
		_infoPointsTextView.setTextSize(16.0f);
		_infoPointsTextView.setShadowLayer(0.2f, 0.0f, 1.0f, Color.WHITE);
		_infoPointsTextView.setGravity(Gravity.CENTER);
		
		/** Info AvePoints **/
		_infoTextView = new TextViewReadMore(getContext());
		_infoTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		_infoTextView.setGravity(Gravity.LEFT);
		_infoTextView.setText(getResources().getString(R.string.avecomics_phone_avecomics_points_help));
		_infoTextView.setBackString(getResources().getString(R.string.avecomics_phone_back));
		_infoTextView.setReadMoreString(getResources().getString(R.string.avecomics_phone_see_more));
		
		/** Title CB Or Paypal **/
		TextView titleCbOrPaypalTextView = new TextView(getContext());
		titleCbOrPaypalTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		titleCbOrPaypalTextView.setPadding(0, paddingTopTitle, 0, 0);
		titleCbOrPaypalTextView.setTypeface(Typeface.DEFAULT_BOLD);
		titleCbOrPaypalTextView.setTextColor(getResources().getColor(R.color.avecomics_color));
		titleCbOrPaypalTextView.setTextSize(16.0f);
		titleCbOrPaypalTextView.setShadowLayer(0.2f, 0.0f, 1.0f, Color.WHITE);
		titleCbOrPaypalTextView.setGravity(Gravity.CENTER);
		titleCbOrPaypalTextView.setText(R.string.avecomics_points_paypal_title);
		
		/** CB Or Paypal **/
		_cbOrPaypalImageView = new ImageView(getContext());
		_cbOrPaypalImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		_cbOrPaypalImageView.setScaleType(ScaleType.CENTER_INSIDE);
		
		int paddingButton = Pixels.convertDipsToPixels(8);
		_cbOrPaypalImageView.setPadding(paddingButton, paddingButton, paddingButton, paddingButton);
		// This tag routes a click to the web shop in AvePointsController.onClick.
		_cbOrPaypalImageView.setTag("ActionBuyPtsFromAveComics");
		// The shared touch listener from ButtonUtils gives the image its pressed feedback. Clicks
		// are wired separately in setController.
		_cbOrPaypalImageView.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		
		/** Title Market**/
		TextView titleMarketTextView = new TextView(getContext());
		titleMarketTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		titleMarketTextView.setPadding(0, paddingTopTitle, 0, 0);
		titleMarketTextView.setTypeface(Typeface.DEFAULT_BOLD);
		titleMarketTextView.setTextColor(getResources().getColor(R.color.avecomics_color));
		titleMarketTextView.setTextSize(16.0f);
		titleMarketTextView.setShadowLayer(0.2f, 0.0f, 1.0f, Color.WHITE);
		titleMarketTextView.setGravity(Gravity.CENTER);
		titleMarketTextView.setText(R.string.avecomics_points_market_title);
		
		// Each card image gets 8 dips of padding on every side.
		int paddingCard = Pixels.convertDipsToPixels(8);
		
		/** Card 1000 **/
		_card1000ImageView = new ImageView(getContext());
		_card1000ImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		_card1000ImageView.setScaleType(ScaleType.CENTER_INSIDE);
		_card1000ImageView.setPadding(paddingCard, paddingCard, paddingCard, paddingCard);
		// The four card tags map one-to-one to the four SKU strings in the controller.
		_card1000ImageView.setTag("ActionBuyPts1000");
		_card1000ImageView.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		
		TextView titleCard1000TextView = new TextView(getContext());
		titleCard1000TextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		titleCard1000TextView.setGravity(Gravity.CENTER_HORIZONTAL);
		// The caption is rendered from HTML: the points amount in black, then a line break, then
		// the bonus text in bold green.
		titleCard1000TextView.setText(Html.fromHtml("<font color='#000000'>" + getResources().getString(R.string.avecomics_points_card_1000)+ "</font><br /><b> <font color='#5CB140'>"+getResources().getString(R.string.avecomics_points_card_1000_bonus)+"</font></b>"));

		
		/** Card 2500 **/
		_card2500ImageView = new ImageView(getContext());
		_card2500ImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		_card2500ImageView.setScaleType(ScaleType.CENTER_INSIDE);
		_card2500ImageView.setPadding(paddingCard, paddingCard, paddingCard, paddingCard);
		_card2500ImageView.setTag("ActionBuyPts2500");
		_card2500ImageView.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		
		TextView titleCard2500TextView = new TextView(getContext());
		titleCard2500TextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		titleCard2500TextView.setGravity(Gravity.CENTER_HORIZONTAL);
		// The same two-line caption pattern is used here, with the bonus text in purple.
		titleCard2500TextView.setText(Html.fromHtml("<font color='#000000'>" + getResources().getString(R.string.avecomics_points_card_2500) + "</font><br /></br><b> <font color='#AF3D99'>"+getResources().getString(R.string.avecomics_points_card_2500_bonus)+"</font></b>"));
	
		/** Card 5000 **/
		_card5000ImageView = new ImageView(getContext());
		_card5000ImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		_card5000ImageView.setScaleType(ScaleType.CENTER_INSIDE);
		_card5000ImageView.setPadding(paddingCard, paddingCard, paddingCard, paddingCard);
		_card5000ImageView.setTag("ActionBuyPts5000");
		_card5000ImageView.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		
		TextView titleCard5000TextView = new TextView(getContext());
		titleCard5000TextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		titleCard5000TextView.setGravity(Gravity.CENTER_HORIZONTAL);
		// The bonus text here is blue.
		titleCard5000TextView.setText(Html.fromHtml("<font color='#000000'>"+ getResources().getString(R.string.avecomics_points_card_5000) + "</font><br /></br><b> <font color='#0096DD'>"+getResources().getString(R.string.avecomics_points_card_5000_bonus)+"</font></b>"));
		
		/** Card 10000 **/
		_card10000ImageView = new ImageView(getContext());
		_card10000ImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		_card10000ImageView.setScaleType(ScaleType.CENTER_INSIDE);
		_card10000ImageView.setPadding(paddingCard, paddingCard, paddingCard, paddingCard);
		_card10000ImageView.setTag("ActionBuyPts10000");
		_card10000ImageView.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		TextView titleCard10000TextView = new TextView(getContext());
		titleCard10000TextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		titleCard10000TextView.setGravity(Gravity.CENTER_HORIZONTAL);
		// The bonus text here is orange.
		titleCard10000TextView.setText(Html.fromHtml("<font color='#000000'>" + getResources().getString(R.string.avecomics_points_card_10000) + "</font><br /></br><b> <font color='#FF7512'>"+getResources().getString(R.string.avecomics_points_card_10000_bonus)+"</font></b>"));
		
		// A null manager means in-app billing is unavailable, so only the web-shop option is
		// shown.
		AFInAppManager inAppBillManager = AFInAppManagerFactory.getInstance().instantiateInAppManager(getContext(), new InAppValidatorFactory());
		boolean inAppBillingSupported = (inAppBillManager != null);
		
		/**
		 * Add views to rootView
		 */
		_rootLayout.addView(_titleTextView);
		_rootLayout.addView(_infoPointsTextView);
		_rootLayout.addView(_infoTextView);
		_rootLayout.addView(titleCbOrPaypalTextView);
		_rootLayout.addView(_cbOrPaypalImageView);
		
		// When billing is unsupported, the market title and cards are created but never attached.
		// setController still attaches listeners to them, but the user cannot reach them.
		if(inAppBillingSupported){
			_rootLayout.addView(titleMarketTextView);
			_rootLayout.addView(_card1000ImageView);
			_rootLayout.addView(titleCard1000TextView);
			_rootLayout.addView(_card2500ImageView);
			_rootLayout.addView(titleCard2500TextView);
			_rootLayout.addView(_card5000ImageView);
			_rootLayout.addView(titleCard5000TextView);
			_rootLayout.addView(_card10000ImageView);
			_rootLayout.addView(titleCard10000TextView);
		}

		// The ScrollView fills its parent and holds the root layout.
		_scrollView = new ScrollView(getContext());
		_scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_scrollView.addView(_rootLayout);
		
		addView(_scrollView);
		
		/** Refresh UI **/
		refreshUI();
	}

	/**
	 * Rebuilds the balance line from the current account. It is called at the end of buildUI and
	 * can be called again later.
	 */
	public void refreshUI(){
		// With no account the text shows "0". If the account has no credit count, the text shows
		// an empty string instead.
		String crd = "0";
		AFUserAccount ua = AFAccountManager.getInstance().getUserAccount();
		if(ua != null){
			crd = ua.getNbrCredits();
			if(crd == null){
				crd = "";
			}
		}
		// The resource prefix is joined to the count; for example, a count of "250" ends with "250
		// points.".
		final String pointsString = getResources().getString(R.string.you_currently_own) + crd + " points.";
		_infoPointsTextView.setText(pointsString);
	}
	
	/**
	 * Set all resources
	 */
	public void bindAllResources() {
		// A two-stop gradient from near-white to a pale grey, drawn from right to left.
		AQViewUtils.setBackgroundDrawable(_rootLayout, new GradientDrawable(Orientation.RIGHT_LEFT, new int [] {0xFFFDFDFD,0xFFE9E9F3}));
		_cbOrPaypalImageView.setImageResource(R.drawable.avecomics_phone_avepoints_button_cborpaypal);

		//Use the french points images only for french locales
		if(Locale.getDefault().equals(Locale.FRANCE) || Locale.getDefault().equals(Locale.FRENCH)){
			_card1000ImageView.setImageResource(R.drawable.avecomics_phone_avepoints_1000);
			_card2500ImageView.setImageResource(R.drawable.avecomics_phone_avepoints_2500);
			_card5000ImageView.setImageResource(R.drawable.avecomics_phone_avepoints_5000);
			_card10000ImageView.setImageResource(R.drawable.avecomics_phone_avepoints_10000);
		}else{
			//Use the english points images
			_card1000ImageView.setImageResource(R.drawable.avecomics_phone_avepoints_1000_en);
			_card2500ImageView.setImageResource(R.drawable.avecomics_phone_avepoints_2500_en);
			_card5000ImageView.setImageResource(R.drawable.avecomics_phone_avepoints_5000_en);
			_card10000ImageView.setImageResource(R.drawable.avecomics_phone_avepoints_10000_en);
		}
	}

	/**
	 * Unset all resources
	 */
	public void unbindAllResources() {
		// Clears the background and every image set in bindAllResources, so their drawables can be
		// released while the screen is not shown.
		_rootLayout.setBackgroundDrawable(null);
		_cbOrPaypalImageView.setImageDrawable(null);
		_card1000ImageView.setImageDrawable(null);
		_card2500ImageView.setImageDrawable(null);
		_card5000ImageView.setImageDrawable(null);
		_card10000ImageView.setImageDrawable(null);
	}
	
	/**
	 * Set the controller of the AvePoints layout
	 * 
	 * @param aveptsController the controller
	 */
	public void setController(AvePointsController aveptsController) {
		// This must run after buildUI. The AvePointsController constructor calls it.
		_aveptsController = aveptsController;
		
		_cbOrPaypalImageView.setOnClickListener(_aveptsController);
		_card1000ImageView.setOnClickListener(_aveptsController);
		_card2500ImageView.setOnClickListener(_aveptsController);
		_card5000ImageView.setOnClickListener(_aveptsController);
		_card10000ImageView.setOnClickListener(_aveptsController); 
	}
}
