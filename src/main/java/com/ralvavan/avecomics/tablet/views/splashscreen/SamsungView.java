/*
 * Shows a full-screen dim overlay with a fixed-height image panel whose two image buttons lead to
 * account creation or sign-in. It extends LinearLayout directly and removes itself through
 * hideView, not through a tag-based click handler. Each button first removes the overlay and then
 * opens its dialog, passing the context cast to AveComicsTabletActivity. The view must therefore
 * be built with that activity as its context.
 */
package com.ralvavan.avecomics.tablet.views.splashscreen;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.avecomics.tablet.AFDialogCreateAccount;
import com.ralvavan.avecomics.tablet.AFDialogManager;
import com.ralvavan.avecomics.tablet.activities.AveComicsTabletActivity;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

public class SamsungView extends LinearLayout
{
	private TextView _createAccountTV;
	private TextView _signInTV;

	public SamsungView(Context context)
	{
		super(context);

		buildUI();
	}

	public void buildUI()
	{
		setGravity(Gravity.CENTER);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Alpha 191 of 255 dims the screen behind; the backdrop has no click listener, so tapping
		// it does not dismiss the overlay.
		setBackgroundColor(Color.argb(191, 0, 0, 0));

		FrameLayout backgroundImageContener = new FrameLayout(getContext());
		// Fixed at 703 dips high; the button offsets below are placed relative to this panel.
		backgroundImageContener.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, Pixels.convertDipsToPixels(703)));
		backgroundImageContener.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Consumes clicks on the panel
			}
		});

		ImageView back = new ImageView(getContext());
		back.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		back.setImageResource(R.drawable.tablet_game_over_page);

		LinearLayout paddingButtonContener = new LinearLayout(getContext());
		paddingButtonContener.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The 297-dip left and 531-dip top padding place the button row over the matching area of
		// the background image, which is added before the row and so drawn beneath it.
		paddingButtonContener.setPadding(Pixels.convertDipsToPixels(297), Pixels.convertDipsToPixels(531), 0, 0);

		_createAccountTV = new TextView(getContext());
		_createAccountTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		_createAccountTV.setBackgroundResource(R.drawable.tablet_game_over_inscription_selector);
		_createAccountTV.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The overlay is removed before the dialog is shown, so the dialog does not appear
				// on top of the dim layer.
				hideView();
				// The cast throws ClassCastException unless the context is an
				// AveComicsTabletActivity.
				AFDialogCreateAccount.getDialog(getContext(), "", "", (AveComicsTabletActivity) getContext()).show();
			}
		});

		View separatorView = new View(getContext());
		// An empty 30-dip-wide view that only spaces the two buttons apart.
		separatorView.setLayoutParams(new LayoutParams(Pixels.convertDipsToPixels(30), LayoutParams.WRAP_CONTENT));

		_signInTV = new TextView(getContext());
		_signInTV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		_signInTV.setBackgroundResource(R.drawable.tablet_game_over_connexion_selector);
		_signInTV.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				hideView();
				// Same order as for account creation: the overlay is removed first, then the
				// account dialog opens with the same activity cast.
				AFDialogManager.getInstance().showAccountDialog(getContext(), (AveComicsTabletActivity) getContext());
			}
		});

		paddingButtonContener.addView(_createAccountTV);
		paddingButtonContener.addView(separatorView);
		paddingButtonContener.addView(_signInTV);

		backgroundImageContener.addView(back);
		backgroundImageContener.addView(paddingButtonContener);

		addView(backgroundImageContener);
	}

	public void hideView()
	{
		// Calling hideView on an overlay that has no parent does nothing, so repeated taps do not
		// fail here.
		if (getParent() != null)
		{
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
