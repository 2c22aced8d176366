/*
 * Builds a two-part bar for the library screen: a top strip with a greeting, the signed-in user's
 * name and their point balance, and a bottom strip with a sort button and a search view. buildUI
 * stacks the two strips vertically and keeps references to them. unbindAllResources can then drop
 * their backgrounds, and bindAllResources restores them. Account data is read from
 * AFAccountManager only while the top strip is built, and nothing in this class updates the shown
 * name or points afterwards. Clicks on the point views come back to onClick and open the points
 * activity, while the sort button's click handler is supplied from outside through
 * propagateOnClickListener.
 */
package com.ralvavan.avecomics.phone.store.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.account.AFUserAccount;
import com.ralvavan.avecomics.phone.AFBaseActivity;
import com.ralvavan.avecomics.phone.activities.AFAvePointsActivity;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.ButtonUtils;

/**
 * Define the bar for the library
 * 
 * 
 */
public class AFLibraryBar extends LinearLayout implements View.OnClickListener
{

    /**
     * Kept as fields so their background drawables can be cleared and reset, and so the bottom
     * strip can be removed later.
     */
    private LinearLayout _topBarLayout;
    private LinearLayout _bottomBarLayout;

    private AFSearchView _searchView;

    /**
     * Its click listener is not set here; the owner provides it through propagateOnClickListener.
     */
    private Button _sortButton;

    public AFLibraryBar(Context context)
    {
        super(context);

        // Everything is created in the constructor, so getSearchView and the bind methods work
        // right after construction.
        buildUI();
    }

    /**
     * Create the content
     */
    protected void buildUI()
    {
        setOrientation(LinearLayout.VERTICAL);

        // The top strip is added first, so it sits above the bottom strip in this vertical layout.
        addView(buildTopBar());

        addView(buildBottomBar());
    }

    /**
     * Create the top bar with the current user info and AveComics points info
     */
    private LinearLayout buildTopBar()
    {
        _topBarLayout = new LinearLayout(getContext());
        _topBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        _topBarLayout.setBackgroundResource(R.drawable.avecomics_phone_library_top_bar_background);
        _topBarLayout.setGravity(Gravity.CENTER_VERTICAL);

        int paddingTopBottom = Pixels.convertDipsToPixels(5);
        int paddingLeftRight = Pixels.convertDipsToPixels(8);
        _topBarLayout.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        // Fixed height of 60 dp; the bottom strip uses the same height.
        _topBarLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(60)));

        // ************************************
        // Welcome
        // ************************************

        LinearLayout welcolmeLayout = new LinearLayout(getContext());
        welcolmeLayout.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 lets the greeting column take the width left after the 1-pixel separator and
        // the points group, with the 200 dp minimum set below.
        LinearLayout.LayoutParams paramsWelcomeLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        welcolmeLayout.setLayoutParams(paramsWelcomeLayout);
        welcolmeLayout.setMinimumWidth(Pixels.convertDipsToPixels(200));

        TextView welcomeTextView = new TextView(getContext());
        welcomeTextView.setTextColor(Color.WHITE);
        welcomeTextView.setTextSize(12);
        welcomeTextView.setText(R.string.avecomics_phone_your_library);
        welcomeTextView.setSingleLine();
        welcomeTextView.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams paramsWelcomeLabelTextView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        welcomeTextView.setLayoutParams(paramsWelcomeLabelTextView);

        TextView userTextView = new TextView(getContext());
        userTextView.setTextColor(Color.WHITE);
        userTextView.setTextSize(14);
        userTextView.setSingleLine();
        userTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Bold is derived from the view's current typeface, so the default font family is kept.
        userTextView.setTypeface(Typeface.create(userTextView.getTypeface(), Typeface.BOLD));

        String userString = "";
        AFUserAccount userAccount = AFAccountManager.getInstance().getUserAccount();
        // With no account (null), the name stays the empty string set above.
        if (userAccount != null)
        {
            userString = userAccount.getNickname();
        }
        // Falls back to the email when the nickname is null or empty; for example, a nickname of
        // "" with an email set shows the email.
        if ((userString == null || userString.equals("")) && userAccount != null)
        {
            userString = userAccount.getEmail();
        }
        userTextView.setText(userString);

        LinearLayout.LayoutParams paramsUserTextView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        userTextView.setLayoutParams(paramsUserTextView);

        welcolmeLayout.addView(welcomeTextView);
        welcolmeLayout.addView(userTextView);

        // ************************************
        // Separator
        // ************************************

        ImageView separatorImageView = new ImageView(getContext());
        separatorImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        separatorImageView.setImageResource(R.drawable.avecomics_phone_library_bottom_bar_sort_button_separator);

        // One pixel wide and as tall as the strip, with 6 dp on each side, acting as a thin
        // vertical divider.
        LinearLayout.LayoutParams paramsSeparatorImageView = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsSeparatorImageView.leftMargin = Pixels.convertDipsToPixels(6);
        paramsSeparatorImageView.rightMargin = Pixels.convertDipsToPixels(6);
        separatorImageView.setLayoutParams(paramsSeparatorImageView);

        // ************************************
        // AveComics Points
        // ************************************

        LinearLayout pointAveComicsLayout = new LinearLayout(getContext());
        pointAveComicsLayout.setOrientation(LinearLayout.HORIZONTAL);
        pointAveComicsLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams paramsPointAveComicsLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pointAveComicsLayout.setLayoutParams(paramsPointAveComicsLayout);

        // Number of points
        TextView pointsTextView = new TextView(getContext());
        pointsTextView.setTextColor(getResources().getColor(R.color.avecomics_color_on_same_color));
        pointsTextView.setTextSize(34);

        // Shows "0" when there is no account; an account whose credit value is null shows an empty
        // string instead.
        String crd = "0";
        AFUserAccount ua = AFAccountManager.getInstance().getUserAccount();
        if (ua != null)
        {
            crd = ua.getNbrCredits();
            if (crd == null)
            {
                crd = "";
            }
        }
        pointsTextView.setText(crd);
        pointsTextView.setSingleLine();
        pointsTextView.setEllipsize(TextUtils.TruncateAt.END);
       
        // onClick checks this tag; the number, the "Pts" label and the help icon all carry it, so
        // tapping any of them opens the points activity.
        pointsTextView.setTag("ActionSort");
        pointsTextView.setOnClickListener(this);
        
        pointsTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        pointsTextView.setTypeface(Typeface.create(pointsTextView.getTypeface(), Typeface.BOLD));

        LinearLayout.LayoutParams paramsPointsTextView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsPointsTextView.weight = 1;
        pointsTextView.setLayoutParams(paramsPointsTextView);

        // Label 'Points'
        TextView pointsLabelTextView = new TextView(getContext());
        pointsLabelTextView.setTextColor(getResources().getColor(R.color.avecomics_color_on_same_color));
        pointsLabelTextView.setTextSize(14);
        pointsLabelTextView.setText("Pts");
        pointsLabelTextView.setTag("ActionSort");
        pointsLabelTextView.setOnClickListener(this);

        // Builds the bold style from the number view's typeface, not from this label's own.
        pointsLabelTextView.setTypeface(Typeface.create(pointsTextView.getTypeface(), Typeface.BOLD));

        LinearLayout.LayoutParams paramsPointLabelTextView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsPointLabelTextView.leftMargin = Pixels.convertDipsToPixels(4);
        paramsPointLabelTextView.rightMargin = Pixels.convertDipsToPixels(8);
        pointsLabelTextView.setLayoutParams(paramsPointLabelTextView);


        // Help Icon
        ImageView helpPointsImageView = new ImageView(getContext());
        helpPointsImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        helpPointsImageView.setImageResource(R.drawable.avecomics_phone_library_top_bar_help_button);
        
        helpPointsImageView.setTag("ActionSort");
        helpPointsImageView.setOnClickListener(this);
        // Adds touch feedback from ButtonUtils on top of the click handling.
        helpPointsImageView.setOnTouchListener(ButtonUtils.getFilterTouchListener());

        LinearLayout.LayoutParams paramsHelpPointsImageView = 
                new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(25),Pixels.convertDipsToPixels(25));
        paramsHelpPointsImageView.gravity = Gravity.CENTER;
        helpPointsImageView.setLayoutParams(paramsHelpPointsImageView);

        pointAveComicsLayout.addView(pointsTextView);
        pointAveComicsLayout.addView(pointsLabelTextView);
        pointAveComicsLayout.addView(helpPointsImageView);

        _topBarLayout.addView(welcolmeLayout);
        _topBarLayout.addView(separatorImageView);
        _topBarLayout.addView(pointAveComicsLayout);

        return _topBarLayout;
    }

    /**
     * Creates the bottom bar with the Sort and Search Bar
     */
    private LinearLayout buildBottomBar()
    {
        _bottomBarLayout = new LinearLayout(getContext());
        _bottomBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        _bottomBarLayout.setBackgroundResource(R.drawable.avecomics_phone_library_bottom_bar_background_v2);
        _bottomBarLayout.setGravity(Gravity.CENTER_VERTICAL);

        int paddingTopBottom = Pixels.convertDipsToPixels(8);
        int paddingLeftRight = Pixels.convertDipsToPixels(8);
        _bottomBarLayout.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        _bottomBarLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(60)));

        // ************************************
        // Sort button
        // ************************************

        // Layout of the button to have the same height of the search view
        FrameLayout sortButtonLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams paramsSortButtonLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The sort area and the search view each get weight 0.5, splitting the width evenly; the 8
        // dp margins on their facing sides leave a 16 dp gap.
        paramsSortButtonLayout.weight = 0.5f;
        paramsSortButtonLayout.rightMargin = Pixels.convertDipsToPixels(8);
        sortButtonLayout.setLayoutParams(paramsSortButtonLayout);

        // 40 dp serves as the icon's width and height, the button's height, the button's left
        // padding and the search view's height.
        int iconSortSize = Pixels.convertDipsToPixels(40);

        _sortButton = new Button(getContext());
        _sortButton.setBackgroundResource(R.drawable.avecomics_phone_library_bottom_bar_background_sort_button);
        _sortButton.setTextColor(Color.WHITE);
        _sortButton.setTypeface(Typeface.create(_sortButton.getTypeface(), Typeface.BOLD));
        _sortButton.setTextColor(getResources().getColor(R.color.avecomics_color_on_same_color));
        _sortButton.setText(R.string.avecomics_phone_sort_by);
        // Left padding equal to the icon size keeps the label clear of the icon drawn over the
        // button's left edge.
        _sortButton.setPadding(iconSortSize, 0, 0, 0);        
        
        // Tagged like the point views, but this class never registers itself as the button's click
        // listener, so onClick does not handle it.
        _sortButton.setTag("ActionSort");
        _sortButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        
        _sortButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, iconSortSize));

        ImageView iconSortImageView = new ImageView(getContext());
        iconSortImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconSortImageView.setImageResource(R.drawable.avecomics_phone_library_bottom_bar_sort_button_v2);
        FrameLayout.LayoutParams paramsIconSortImageView = new FrameLayout.LayoutParams(iconSortSize, iconSortSize);
        // Added after the button, so the FrameLayout draws the icon on top of it, vertically
        // centered at the left.
        paramsIconSortImageView.gravity = Gravity.CENTER_VERTICAL;
        iconSortImageView.setLayoutParams(paramsIconSortImageView);

        sortButtonLayout.addView(_sortButton);
        sortButtonLayout.addView(iconSortImageView);

        // ************************************
        // Research view
        // ************************************

        _searchView = new AFSearchView(getContext());
        LinearLayout.LayoutParams paramsSearchView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, iconSortSize);
        paramsSearchView.weight = 0.5f;
        paramsSearchView.leftMargin = Pixels.convertDipsToPixels(8);
        _searchView.setLayoutParams(paramsSearchView);

        _bottomBarLayout.addView(sortButtonLayout);
        _bottomBarLayout.addView(_searchView);

        return _bottomBarLayout;
    }

    /**
     * Bind the resources
     */
    public void bindAllResources()
    {
        // Restores the same background resources that buildUI set, undoing unbindAllResources.
        _searchView.bindAllResources();

        _sortButton.setBackgroundResource(R.drawable.avecomics_phone_library_bottom_bar_background_sort_button);
        _bottomBarLayout.setBackgroundResource(R.drawable.avecomics_phone_library_bottom_bar_background_v2);
        _topBarLayout.setBackgroundResource(R.drawable.avecomics_phone_library_top_bar_background);
    }

    /**
     * Unbind the resources
     */
    public void unbindAllResources()
    {
        _searchView.unbindAllResources();

        // Null backgrounds drop the references to the drawables while the views themselves stay in
        // place.
        _sortButton.setBackgroundDrawable(null);
        _bottomBarLayout.setBackgroundDrawable(null);
        _topBarLayout.setBackgroundDrawable(null);
    }

    /**
     * Propagate the onClickListener to the Views of the action bar
     * 
     * @param onClickListener the {@link OnClickListener}
     */
    public void propagateOnClickListener(OnClickListener onClickListener)
    {
        // Replaces whatever click listener the sort button had; the point views keep this class as
        // their listener.
        _sortButton.setOnClickListener(onClickListener);
    }

    /**
     * Get the {@link AFSearchView}
     * 
     * @return the {@link AFSearchView}
     */
    public AFSearchView getSearchView()
    {
        return _searchView;
    }
    
    /**
     * Set the text of the sort button
     * 
     * @param criterion the criterion
     */
    public void setTextSortButton(String criterion)
    {
        // criterion must not be null; a value that matches none of the keys leaves the current
        // label unchanged.
        if (criterion.equals("CategorieLastRead"))
        {
            _sortButton.setText(R.string.avecomics_phone_last_read);
        }
        else if (criterion.equals("CategorieRecentDownload"))
        {
            _sortButton.setText(R.string.avecomics_phone_recent_download);
        }
        else if (criterion.equals("CategorieRecentPurchase"))
        {
            _sortButton.setText(R.string.avecomics_phone_recent_purchase);
        }
        else if (criterion.equals("CategorieTitle"))
        {
            _sortButton.setText(R.string.avecomics_phone_title);
        }
        else if (criterion.equals("CategorieArtist"))
        {
            _sortButton.setText(R.string.avecomics_phone_artist);
        }
        else if (criterion.equals("CategorieKeyword"))
        {
            _sortButton.setText(R.string.avecomics_phone_category);
        }
        else if (criterion.equals("CategoriePublisher"))
        {
            _sortButton.setText(R.string.avecomics_phone_publisher);
        }
        else if (criterion.equals("CategorieCollection"))
        {
            _sortButton.setText(R.string.avecomics_phone_collection);
        }
    }  
    
    //
    // Listener
    //
    // -------------------------------------------------------------------------------

    @Override
    public void onClick(View v)
    {
        // Every view that registers this listener has its tag set, so getTag is not null here.
        if (v.getTag().equals("ActionSort"))
        {
            startAvePointsActivity();
        }
    }   
    
    /**
     * Start the AvePoints activity
     */
    public void startAvePointsActivity()
    {
        // The context must be an Activity, because the launch below casts it to one to call
        // startActivityForResult with the base request code.
        Intent intent = new Intent(getContext(), AFAvePointsActivity.class);
        // SINGLE_TOP reuses the points activity if it is already on top of the stack instead of
        // starting another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ((Activity) getContext()).startActivityForResult(intent, AFBaseActivity.BASE_ACTIVITY_ACTIVITY_CODE);
    }

    /**
     * Remove the bottom bar from the layout
     */
    public void removeBottomBar()
    {
        // Only detaches the view, which also takes the search view off screen; the field still
        // refers to it, so bind and unbind keep working on it.
        removeView(_bottomBarLayout);

    }
}
