/*
 * Builds a horizontal bar with the signed-in user's name on the left and their credit count on the
 * right, split by a one-pixel separator. The constructor builds all child views and then calls
 * update, which reads the current account from AFAccountManager; callers call update again
 * whenever the account changes. Clicks on the points number and its label are routed through
 * onClick by tag and open AvePointsCardActivity. bindAllResources and unbindAllResources set and
 * drop the background drawable, and setMinimized hides most of the bar.
 */
package com.ralvavan.avecomics.tablet.fragments.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.account.AFUserAccount;
import com.ralvavan.avecomics.tablet.BaseActivity;
import com.ralvavan.avecomics.tablet.activities.AvePointsCardActivity;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

public class LibraryInfosUserBarLayout extends LinearLayout implements View.OnClickListener{

	/**
	 * Vertical column holding the fixed library caption above _userTextView.
	 */
	private LinearLayout _welcolmeLayout;

	private TextView _userTextView;

    private ImageView _separatorImageView;
	
	private TextView _pointsTextView;
	
	/**
	 * Tag values that onClick compares with equals to choose an action.
	 */
	public static final String ACTION_SORT = "ActionSort";
    public static final String ACTION_LIBRARY_SEARCH= "ActionLibrarySort";
    public static final String ACTION_PTS_HELP = "ActionSort";


	
	public LibraryInfosUserBarLayout(Context context) {
		super(context);
        buildUI();
	}
	
	private void buildUI(){
		
		setOrientation(HORIZONTAL);
		
		setBackgroundResource(R.drawable.tablet_library_infos_user_background);
		
		setGravity(Gravity.CENTER_VERTICAL);
		
		int paddingLeftRight = Pixels.convertDipsToPixels(8);
		setPadding(paddingLeftRight,0, paddingLeftRight, 0);
	
		// Full width, with the height wrapped to the tallest child.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		
		_welcolmeLayout = new LinearLayout(getContext());
        _welcolmeLayout.setOrientation(VERTICAL);

        // Weight 1 on a WRAP_CONTENT width gives this column its measured width plus all leftover
        // space, which pushes the separator and points block to the right edge.
        LinearLayout.LayoutParams paramsWelcomeLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        _welcolmeLayout.setLayoutParams(paramsWelcomeLayout);

		final TextView welcomeTextView = new TextView(getContext());
		welcomeTextView.setTextColor(Color.WHITE);
		welcomeTextView.setTextSize(12);
		welcomeTextView.setText(R.string.tablet_your_library);
		welcomeTextView.setSingleLine();
		welcomeTextView.setEllipsize(TextUtils.TruncateAt.END);
		welcomeTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		_userTextView = new TextView(getContext());
		_userTextView.setTextColor(Color.WHITE);
		_userTextView.setTextSize(14);
		_userTextView.setSingleLine();
		_userTextView.setEllipsize(TextUtils.TruncateAt.END);
		// Derives a bold variant of the current typeface instead of replacing the font family.
		_userTextView.setTypeface(Typeface.create(_userTextView.getTypeface(), Typeface.BOLD));
		_userTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				
		_welcolmeLayout.addView(welcomeTextView);
		_welcolmeLayout.addView(_userTextView);

        _separatorImageView = new ImageView(getContext());
        _separatorImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        _separatorImageView.setImageResource(R.drawable.tablet_library_infos_user_separator);

        // Exactly 1 pixel wide, not dips, and stretched to the bar's height; the 6-dip margins
        // keep it clear of both neighbours.
        LinearLayout.LayoutParams paramsSeparatorImageView = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
        paramsSeparatorImageView.leftMargin = Pixels.convertDipsToPixels(6);
        paramsSeparatorImageView.rightMargin = Pixels.convertDipsToPixels(6);

        _separatorImageView.setLayoutParams(paramsSeparatorImageView);

		LinearLayout pointAveComicsLayout = new LinearLayout(getContext());
		pointAveComicsLayout.setOrientation(HORIZONTAL);
        pointAveComicsLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams paramsPointAveComicsLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pointAveComicsLayout.setLayoutParams(paramsPointAveComicsLayout);

		_pointsTextView = new TextView(getContext());
		_pointsTextView.setTextColor(getResources().getColor(R.color.avecomics_color_on_same_color));
        // The 100-dip minimum keeps the block from shrinking for short values such as "0", and the
        // right gravity set below pushes the number against the "Pts" label.
        _pointsTextView.setMinimumWidth(Pixels.convertDipsToPixels(100));
		_pointsTextView.setTextSize(30);
		_pointsTextView.setSingleLine();
		_pointsTextView.setEllipsize(TextUtils.TruncateAt.END);
		_pointsTextView.setTag(ACTION_SORT);
		_pointsTextView.setOnClickListener(this);
        _pointsTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		_pointsTextView.setTypeface(Typeface.create(_pointsTextView.getTypeface(), Typeface.BOLD));
        LinearLayout.LayoutParams paramsPointsTextView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 inside pointAveComicsLayout, which wraps its content, so the weight only has an
        // effect if that layout is given extra width.
        paramsPointsTextView.weight = 1;
		_pointsTextView.setLayoutParams(paramsPointsTextView);

        TextView pointsLabelTextView = new TextView(getContext());
        pointsLabelTextView.setTextColor(getResources().getColor(R.color.avecomics_color_on_same_color));
        pointsLabelTextView.setTextSize(14);
        pointsLabelTextView.setText("Pts");
        pointsLabelTextView.setTag(ACTION_SORT);
        pointsLabelTextView.setOnClickListener(this);
        // Built from _pointsTextView's typeface, which is already bold.
        pointsLabelTextView.setTypeface(Typeface.create(_pointsTextView.getTypeface(), Typeface.BOLD));
        LinearLayout.LayoutParams paramsPointLabelTextView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsPointLabelTextView.leftMargin = Pixels.convertDipsToPixels(4);
        paramsPointLabelTextView.rightMargin = Pixels.convertDipsToPixels(8);
        pointsLabelTextView.setLayoutParams(paramsPointLabelTextView);


        ImageView helpPointsImageView = new ImageView(getContext());
        helpPointsImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        helpPointsImageView.setImageResource(R.drawable.tablet_library_infos_user_help_button);
        helpPointsImageView.setTag(ACTION_PTS_HELP);
        helpPointsImageView.setOnClickListener(this);

        LinearLayout.LayoutParams paramsHelpPointsImageView = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(25),Pixels.convertDipsToPixels(25));
        paramsHelpPointsImageView.gravity = Gravity.CENTER;
        helpPointsImageView.setLayoutParams(paramsHelpPointsImageView);

        pointAveComicsLayout.addView(_pointsTextView);
        pointAveComicsLayout.addView(pointsLabelTextView);
        pointAveComicsLayout.addView(helpPointsImageView);

		addView(_welcolmeLayout);
        addView(_separatorImageView);
		addView(pointAveComicsLayout);
		
		// Fills the name and points right away, so the text views hold account data as soon as the
		// bar is built.
		update();
		
	}

	public void bindAllResources(){
		setBackgroundResource(R.drawable.tablet_library_infos_user_background);
	}
	
	public void unbindAllResources(){
		// Drops the background so its bitmap can be released while off screen; bindAllResources
		// sets the same drawable again.
		setBackgroundDrawable(null);
	}

	@Override
	public void onClick(View v) {

		// Only the ACTION_SORT tag is handled; a click on a view whose tag matches no action does
		// nothing.
		if(v.getTag().equals(ACTION_SORT)){
			startAvePointsActivity();
		}
	}
	
	public void startAvePointsActivity(){

		// Requires the view's context to be an Activity, since both the result request and the
		// fade-in transition go through it; the result comes back under
		// BASE_ACTIVITY_ACTIVITY_CODE.
		Intent intent = new Intent(getContext(), AvePointsCardActivity.class);
		((Activity)getContext()).startActivityForResult(intent, BaseActivity.BASE_ACTIVITY_ACTIVITY_CODE);
		((Activity)getContext()).overridePendingTransition (android.R.anim.fade_in, 0);
	}

	/**
	 * Example: an account with nickname "" and an email set shows the email; with no account the
	 * name is empty and the points read "0"; with an account whose credits are null, the points
	 * text is empty.
	 */
	public void update(){
		
		String userString = "";
		
		AFUserAccount userAccount = AFAccountManager.getInstance().getUserAccount();
		
		if(userAccount != null){
			userString = userAccount.getNickname();
		}
		
		// Falls back to the email only when an account exists, so with no account the name stays
		// the empty string.
		if((userString == null || userString.equals("")) && userAccount != null){
			userString = userAccount.getEmail();
		}
		
		_userTextView.setText(userString);
		
		String crd = "0";
		
		AFUserAccount ua = AFAccountManager.getInstance().getUserAccount();
		
		if (ua!=null){
			crd = ua.getNbrCredits();
			if(crd==null)	
				crd="";
		}
		
		_pointsTextView.setText(crd);

	}

    /**
     * Minimizing removes the background and hides the name column, separator and number, but the
     * "Pts" label and the help icon stay visible because no field refers to them.
     */
    public void setMinimized(boolean minimized){

        if(minimized){
            setBackgroundDrawable(null);

            _welcolmeLayout.setVisibility(View.GONE);
            _separatorImageView.setVisibility(View.GONE);
            _pointsTextView.setVisibility(View.GONE);
        }else{
            setBackgroundResource(R.drawable.tablet_library_infos_user_background);

            _welcolmeLayout.setVisibility(View.VISIBLE);
            _separatorImageView.setVisibility(View.VISIBLE);
            _pointsTextView.setVisibility(View.VISIBLE);

        }
    }
}
