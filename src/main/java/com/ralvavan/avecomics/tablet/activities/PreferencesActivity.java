/*
 * Builds a tablet settings screen as a list of preference rows, each an AFAvePrefItem that draws
 * its own row view and runs a Runnable when tapped. buildContentView fills _items in display order
 * (section titles, account, language, currency, adult display, storage, player options) and hands
 * the list to PrefAdapter, which asks each item for its view. onResume copies stored player and
 * account values into the check items, the row actions and dialogs change the in-memory
 * PlayerSettings and user account, and onPause saves both. Authentication and yes/no dialogs
 * report back through the two listener interfaces, which update the adult-display row or
 * disconnect the account and refresh the list.
 */
package com.ralvavan.avecomics.tablet.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.account.AFUserAccount;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.tablet.AFDialogManager;
import com.ralvavan.avecomics.tablet.BaseActivity;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.players.PlayerSettings;

import java.util.ArrayList;

/**
 * Acts as its own listener for authentication results (onAuthentification,
 * onAuthentificationCanceled) and for the disconnect question (dialogResponse, dialogCancelled).
 */
public class PreferencesActivity extends BaseActivity implements AFDialogManager.AFAuthDialogListener, DialogUtils.SimpleQuestionListener
{

    // Positions of the items in the settings list
    public static final int TITLE_LIBRARY_ID = 0;

    /**
     * Index 1 is also where refresh inserts the current-account row; that row is present only
     * while the account has a non-empty email, so the rows after it sit one place lower while it
     * is shown.
     */
    public static final int ACCONT_CURRENT = 1;

    public static final int ACCONT_MANAGEMENT_ID = 2;

    public static final int LANGUAGE_ID = 3;

    public static final int CURRENCY_ID = 4;

    public static final int ACTIVE_PORN_ID = 5;

    public static final int TITLE_DATAMANAGE_ID = 6;

    public static final int DATA_SPACE_ID = 7;

    public static final int UNLOAD_ALL_ID = 8;

    public static final int TITLE_PLAYER_ID = 9;

    public static final int READING_SPEED_ID = 10;

    public static final int SWAP_ID = 11;


    EditText _pswdEdit = null;
    EditText _loginEdit = null;
	/**
	 * Order in this list is the display order, and adapter positions index it directly.
	 */
	ArrayList<AFAvePrefItem> _items = new ArrayList<AFAvePrefItem>();
	private ListView settingsList;
	private PrefAdapter _myAdapter;
	private Resources _Res = null;
	/**
	 * Built in buildContentView but never added to _items, so it has no visible row; onResume
	 * still sets its checked state.
	 */
	private AFAvePrefItem _trackBallCheckItem;
	private AFAvePrefItem _swapCheckItem;
	private AFAvePrefItem _activePornCheckItem;
	Dialog _errorDial;
    AlertDialog _readingSpeedDial = null;
	private SeekBar _speedBar;
    private PlayerSettings mPlayerPreferences;

	/**
	 * Takes values 1 to 5 when set from the speed dialog, and is reloaded from PlayerSettings on
	 * each onResume.
	 */
	int readingSpeedFactor;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before content is added to the window, so this runs
		// ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.tablet_settings_icon);
		// _Res and mPlayerPreferences are assigned before super.onCreate so they are ready for
		// anything it triggers; every AFAvePrefItem constructor reads strings through _Res.
		_Res = this.getResources();
        mPlayerPreferences = PlayerSettings.getInstance(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();

        // Needs buildContentView to have run already, because the item fields used next are only
        // created there.
        mPlayerPreferences.load("");
        _trackBallCheckItem.setChecked(mPlayerPreferences.isKeypadActivated());
        _swapCheckItem.setChecked(mPlayerPreferences.isSwapToAnimation());
        readingSpeedFactor = mPlayerPreferences.getReadingSpeed();


		// Checked means adult content is shown, which is the inverse of the account's adult-filter
		// flag.
		_activePornCheckItem.setChecked(!AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter());

	}

	@Override
	public void onPause()
	{
		// Saves the account and player values that the rows and dialogs changed in memory while
		// the screen was open.
		AFAccountManager.getInstance().saveUserAccount(this);
        mPlayerPreferences.save();

		super.onPause();
	}

	protected void showReadingSpeedDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(true);
		builder.setTitle(R.string.tablet_prefs_readingSpeed);

		_speedBar = new SeekBar(this);

		_speedBar.setLayoutParams(new TableRow.LayoutParams(240, 30));
        int width = DeviceUtils.getScreenPixelSize(this).width();
		// This second call replaces the fixed 240 pixel width with the screen width minus 80
		// pixels.
		_speedBar.setLayoutParams(new TableRow.LayoutParams(width - 80, 30));
		// Max 4 gives five positions, and progress is inverted from the factor: factor = 5 -
		// progress, so progress 0 gives factor 5 and progress 4 gives factor 1; a stored factor of
		// 3 opens the bar at progress 2.
		_speedBar.setMax(4);
		_speedBar.setProgress(5 - readingSpeedFactor);

		_speedBar.setPadding(20, 25, 20, 25);
		_speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
			{
				// The setting is updated on every move of the bar rather than on OK, and reaches
				// storage when onPause saves.
				readingSpeedFactor = 5 - progress;
                mPlayerPreferences.setReadingSpeed(readingSpeedFactor);

			}
		});
		builder.setView(_speedBar);

		_readingSpeedDial = builder.create();

		builder.setNeutralButton(_Res.getString(R.string.tablet_ok), new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				_readingSpeedDial.dismiss();
			}
		});

		builder.show();
	}


	/**
	 * One row of the settings list: either a section title (the one-argument constructor, with no
	 * action) or a selectable row with title, description, optional checkbox and a Runnable run on
	 * selection.
	 */
	class AFAvePrefItem
	{
		TextView titleView;
		CheckBox checkBox;
		/**
		 * A hidden item keeps its place in _items; getView still builds its row but collapses it.
		 */
		protected boolean _isVisible = true;

		String title;
		String description;
		boolean checkable;
		/**
		 * Checked state kept by the item itself, separate from the CheckBox widget; setChecked
		 * writes both, and a checkbox click flips this field before running the action.
		 */
		boolean checked;
		Runnable action;
		boolean isSubSectionTitle;

		AFAvePrefItem(int ntitle)
		{
			title = _Res.getString(ntitle);
			description = "";
			checkable = false;
			action = null;
			isSubSectionTitle = true;
		}

		/**
		 * Takes string resource ids and resolves them through _Res.
		 */
		AFAvePrefItem(int ntitle, int ndescription, boolean ncheckable, Runnable naction)
		{
			title = _Res.getString(ntitle);
			description = _Res.getString(ndescription);
			checkable = ncheckable;
			action = naction;
			isSubSectionTitle = false;
		}

		/**
		 * Takes already-resolved strings; used for the adult-display row.
		 */
		AFAvePrefItem(String ntitle, String ndescription, boolean ncheckable, Runnable naction)
		{
			title = ntitle;
			description = ndescription;
			checkable = ncheckable;
			action = naction;
			isSubSectionTitle = false;
		}

        public void setVisible(boolean isVisible)
        {
            _isVisible = isVisible;
        }

		/**
		 * Builds a new row on every call, so titleView and checkBox always point at the most
		 * recently built row, and setChecked or isChecked only reach that one.
		 */
		public View getView()
		{

			LinearLayout res = new LinearLayout(PreferencesActivity.this);
			res.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			res.setBackgroundColor(Color.WHITE);
			res.setOrientation(LinearLayout.HORIZONTAL);
			res.setGravity(Gravity.CENTER_VERTICAL);
			if (!this.isSubSectionTitle)
			{
				// Normal row: a vertical title and description block with weight 1 that takes the
				// spare width and pushes the checkbox to the right edge.
				res.setPadding(15, 8, 15, 6);
				LinearLayout vertLay = new LinearLayout(PreferencesActivity.this);
				vertLay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				vertLay.setOrientation(LinearLayout.VERTICAL);

				titleView = new TextView(PreferencesActivity.this);
				titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				titleView.setTypeface(Typeface.create(titleView.getTypeface(), Typeface.BOLD));
				titleView.setTextColor(getResources().getColor(R.color.avecomics_color_dark));
				titleView.setTextSize(16);
				titleView.setText(title);

				TextView descriptionView = new TextView(PreferencesActivity.this);
				descriptionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				descriptionView.setTextColor(getResources().getColor(R.color.avecomics_color_dark));
				descriptionView.setTextSize(14);
				descriptionView.setText(description);

				if (checkable)
				{
					LayoutInflater inflator = LayoutInflater.from(PreferencesActivity.this);
					// The checkbox is taken from an inflated layout so it gets that layout's
					// styling; only the CheckBox itself is added to the row.
					View v = inflator.inflate(R.layout.tablet_custom_checkbox, null);
					this.checkBox = (CheckBox) v.findViewById(R.id.tabletCustomCheckbox);
					this.checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					this.checkBox.setChecked(checked);
				}

				vertLay.addView(this.titleView);
				vertLay.addView(descriptionView);
				res.addView(vertLay);
				if (checkable)
					res.addView(this.checkBox);

				if (checkable)
				{

					// Clicks on the box itself go here instead of through the list's item click
					// listener.
					this.checkBox.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							// The CheckBox widget has already flipped its own state, so this keeps
							// the field in step before the action reads either value.
							AFAvePrefItem.this.checked = !AFAvePrefItem.this.checked;
							onSelected();
						}
					});

					// The box was already attached just above, so this guard keeps it from being
					// added a second time.
					if (this.checkBox.getParent() == null)
						res.addView(this.checkBox);
				}

			}
			else
			{
				TextView titleView = new TextView(PreferencesActivity.this);
				titleView.setTextColor(Color.WHITE);
				titleView.setTextSize(18);
                int titleViewSize = Pixels.convertDipsToPixels(6);
				titleView.setPadding(titleViewSize, titleViewSize, titleViewSize, titleViewSize);
				titleView.setTypeface(null, Typeface.BOLD);
				titleView.setText(title);
				titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				res.addView(titleView);
				res.setBackgroundColor(getResources().getColor(R.color.avecomics_color_dark));
				res.setFocusable(false);

			}

			// Hidden rows are drawn GONE with a 1 pixel height instead of being removed, so
			// positions in _items do not change.
			if(!_isVisible)
			{
				res.setVisibility(View.GONE);
				res.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 1));
			}
			return res;
		}

		public void onSelected()
		{
			// action is null for section titles; onItemClick skips titles and only checkable rows
			// attach a click listener, so it is only run for rows that have one.
			action.run();
		}

		public void setChecked(boolean value)
		{
			this.checked = value;
			if (checkBox != null)
				checkBox.setChecked(value);
		}

		public boolean isChecked()
		{
			// Reads the widget, so it returns false until getView has built a checkbox for this
			// item.
			return this.checkBox != null ? checkBox.isChecked() : false;
		}

		public boolean isCheckedCheckBox()
		{
			// Returns the item's own field, which is set even when no row has been built yet.
			return checked;
		}
	}

	/**
	 * Row whose title gets extra text appended at draw time, used for the current-account row to
	 * show the email.
	 */
	class AFVariableTextPrefItem extends AFAvePrefItem
	{
		private String _variableText = "";

		AFVariableTextPrefItem(int ntitle, int ndescription, boolean ncheckable, Runnable naction)
		{
			super(ntitle, ndescription, ncheckable, naction);
		}

		public void setVariableText(String text)
		{
			_variableText = text;
		}

		@Override
		public View getView()
		{
			View tmp = super.getView();
			// The shown title is the resource title, a space, then the variable text, for example
			// the account email set in buildContentView or refresh.
			titleView.setText(titleView.getText() + " " + _variableText);
			titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			titleView.setGravity(Gravity.CENTER);
			return tmp;
		}
	}

	class PrefAdapter extends BaseAdapter
	{
		PrefAdapter(Context mcontext)
		{
		}

		/**
		 * convertView is ignored, so each call rebuilds the row from the item.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return _items.get(position).getView();
		}

		@Override
		public boolean isEnabled(int pos)
		{
			// Section titles report disabled so the list does not treat them as selectable.
			AFAvePrefItem item = (AFAvePrefItem) getItem(pos);
			return item != null && !item.isSubSectionTitle;
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			// Must be false because isEnabled differs between rows.
			return false;
		}

		public int getCount()
		{
			return _items.size();
		}

		public Object getItem(int position)
		{
			return _items.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}
	};

    @Override
    protected View buildContentView()
    {
        /**
         * MAIN LAYOUT
         */
        LinearLayout contentView = new LinearLayout(this);

        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER);

        /*
        MAIN BOX
         */
        LinearLayout mainBox = new LinearLayout(this);
        // The settings box is a fixed 600 dp wide, converted to pixels, and as tall as its
        // content.
        mainBox.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(600), LinearLayout.LayoutParams.WRAP_CONTENT));

        mainBox.setOrientation(LinearLayout.VERTICAL);

        mainBox.setBackgroundResource(R.drawable.tablet_settings_background);

        /**
         * TITLE SETTINGS
          */
        TextView titleTextView = new TextView(this);
        titleTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleTextView.setText(R.string.tablet_settings);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(26);

        /**
         * TITLE SEPARATOR
          */
        View separatorView = new View(this);
        LinearLayout.LayoutParams paramsSeparatorView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2);
        int paddingLR = Pixels.convertDipsToPixels(25);
        int paddingT = Pixels.convertDipsToPixels(8);
        paramsSeparatorView.setMargins(paddingLR, paddingT, paddingLR, 0);

        separatorView.setLayoutParams(paramsSeparatorView);
        separatorView.setBackgroundResource(R.drawable.tablet_settings_title_separator);

        /*
            SETTINGS LIST
         */
        settingsList  = new ListView(this);
        settingsList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        settingsList.setDivider(new ColorDrawable(getResources().getColor(R.color.avecomics_color_light)));
        settingsList.setDividerHeight(1);

        _myAdapter = new PrefAdapter(this);
        settingsList.setAdapter(_myAdapter);

        _items.add(TITLE_LIBRARY_ID, new AFAvePrefItem(R.string.tablet_library));

        String compte = "";

        AFUserAccount ua = AFAccountManager.getInstance().getUserAccount();
        if (ua != null)
        {
            compte = ua.getEmail();
        }
        // Created even when nobody is logged in, so refresh can insert it later.
        _currentAccountItem = new AFVariableTextPrefItem(R.string.tablet_current_account, R.string.tablet_current_account_desc, false, new Runnable()
        {
            public void run()
            {
                String deco = getResources().getString(R.string.tablet_deconection);
                String decoConfirm = getResources().getString(R.string.tablet_deco_confirm);
                String decoYes = getResources().getString(R.string.tablet_yes);
                String decoNo = getResources().getString(R.string.tablet_no);
                // The user's answer comes back through dialogResponse or dialogCancelled on this
                // activity.
                DialogUtils.showSimpleQuestionDial(PreferencesActivity.this, R.drawable.ic_dialog_connection, deco, decoConfirm, decoYes, decoNo, PreferencesActivity.this);
                forceRebuildUIFromBack();
            }
        });

        // The account row is only listed when the account has a non-empty email.
        if (!"".equals(compte))
        {
            _items.add(ACCONT_CURRENT, _currentAccountItem);
            _currentAccountItem.setVariableText(compte);
        }

        _items.add(new AFAvePrefItem(R.string.tablet_prefs_account_manage, R.string.tablet_prefs_account_manage_desc, false, new Runnable()
        {
            public void run()
            {
                AFDialogManager.getInstance().showAccountDialog(PreferencesActivity.this, PreferencesActivity.this);
                forceRebuildUIFromBack();
            }
        }));

        _items.add(new AFAvePrefItem(R.string.tablet_prefs_languages, R.string.tablet_prefs_languages_desc, false, new Runnable()
        {
            public void run()
            {

                AFDialogManager.getInstance().showLangagesDialog(PreferencesActivity.this);

                forceRebuildUIFromBack();
            }

        }));


        _items.add(new AFAvePrefItem(R.string.tablet_prefs_currency, R.string.tablet_prefs_currency_desc, false, new Runnable()
        {
            public void run()
            {
                forceRebuildUIFromBack();
                int indexSelectedCurrency = 0;
                // Any currency other than USD or GBP falls back to EUR at index 0.
                String currentCurrency = "EUR";
                if (AFAccountManager.getInstance().getUserAccount().getCurrency() == AFUserAccount.AFCurrency.USD)
                {
                    indexSelectedCurrency = 1;
                    currentCurrency = "USD";
                }
                else if (AFAccountManager.getInstance().getUserAccount().getCurrency() == AFUserAccount.AFCurrency.GBP)
                {
                    indexSelectedCurrency = 2;
                    currentCurrency = "GBP";
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesActivity.this);
                builder.setIcon(R.drawable.ic_dialog_payment);
                builder.setTitle(R.string.tablet_choose_currency);
                // The indexes 0, 1, 2 must follow the order of entries in R.array.currency, since
                // the selected index is mapped to EUR, USD or GBP below.
                builder.setSingleChoiceItems(R.array.currency, indexSelectedCurrency, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        switch (item)
                        {
                            case 0:
                                AFAccountManager.getInstance().getUserAccount().setCurrency(AFUserAccount.AFCurrency.EUR);
                                break;
                            case 1:
                                AFAccountManager.getInstance().getUserAccount().setCurrency(AFUserAccount.AFCurrency.USD);
                                break;
                            case 2:
                                AFAccountManager.getInstance().getUserAccount().setCurrency(AFUserAccount.AFCurrency.GBP);
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                AlertDialog currencyDialog = builder.create();
                TextView textViewInfo = new TextView(PreferencesActivity.this);
                // Footer shows the currency label followed by the code found above, such as USD.
                textViewInfo.setText(getResources().getText(R.string.tablet_current_currency_label) + currentCurrency);
                textViewInfo.setPadding(10, 10, 10, 10);
                textViewInfo.setClickable(false);
                currencyDialog.getListView().addFooterView(textViewInfo);
                currencyDialog.show();

            }
        }));

        _activePornCheckItem = new AFAvePrefItem(_Res.getString(R.string.tablet_addult_display), _Res.getString(R.string.tablet_addult_display_desc), true, new Runnable()
        {
            public void run()
            {
                // should ask the password
                forceRebuildUIFromBack();
                // The field has already been flipped by the click, so true means the user just
                // asked to show adult content and must authenticate first; the result arrives in
                // onAuthentification or onAuthentificationCanceled.
                if (_activePornCheckItem.isCheckedCheckBox())
                {
                    AFDialogManager.getInstance().showAuthentificationDialog(PreferencesActivity.this, null, PreferencesActivity.this);
                    // When no adult-filter password exists yet, the dialog to create one is shown
                    // as well.
                    if (AFAccountManager.getInstance().getUserAccount().getPasswordAdultFilter().equals(""))
                    {
                        AFDialogManager.getInstance().showAuthCreationDialog(PreferencesActivity.this, null);
                    }
                }
                else
                {
                    // Unchecking needs no password: the field is false here, so the filter is
                    // switched on.
                    AFAccountManager.getInstance().getUserAccount().setActivedAdultFilter(!_activePornCheckItem.isCheckedCheckBox());
                }
            }
        });
        // The AveErotix release hides this row, though it stays in _items.
        if (AFAppUtils.getReleaseType() == AFAppUtils.AppReleaseType.AveErotix)
            _activePornCheckItem.setVisible(false);
        _items.add(_activePornCheckItem);

        _items.add(new AFAvePrefItem(R.string.tablet_prefs_data_management));

        _items.add(new AFAvePrefItem(R.string.tablet_prefs_storage_space, R.string.tablet_prefs_storage_space_desc, false, new Runnable()
        {
            public void run()
            {
                AFDialogManager.getInstance().showStorageDialog(PreferencesActivity.this);
            }
        }));

        _items.add(new AFAvePrefItem(R.string.tablet_prefs_unload_all, R.string.tablet_prefs_unload_all_desc, false, new Runnable()
        {
            public void run()
            {

                AFDialogManager.getInstance().showUnloadAllDial(PreferencesActivity.this);

            }
        }));

        _items.add(new AFAvePrefItem(R.string.tablet_player));

        _items.add(new AFAvePrefItem(R.string.tablet_prefs_readingSpeed, R.string.tablet_prefs_readingSpeed_desc, false, new Runnable()
        {
            public void run()
            {
                showReadingSpeedDialog();
            }
        }));
        _swapCheckItem = new AFAvePrefItem(R.string.tablet_prefs_swap_to_anim, R.string.tablet_prefs_swap_to_anim_desc, true, new Runnable()
        {
            public void run()
            {
                // Reads the widget state, which the CheckBox has already toggled when the action
                // runs.
                mPlayerPreferences.setSwapToAnimation(_swapCheckItem.isChecked());
            }
        });

        _items.add(_swapCheckItem);

        // kept out of the list, only its stored setting is loaded in onResume
        _trackBallCheckItem = new AFAvePrefItem(R.string.tablet_prefs_use_trackball, R.string.tablet_prefs_use_trackBall_desc, true, new Runnable()
        {
            public void run()
            {
                mPlayerPreferences.setKeypadActivated(_trackBallCheckItem.isChecked());
            }
        });
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Section title rows are ignored; other rows run their action.
                if (_items.get(position).isSubSectionTitle == false)
                    _items.get(position).onSelected();
            }
        });


        mainBox.addView(titleTextView);
        mainBox.addView(separatorView);
        mainBox.addView(settingsList);

        contentView.addView(mainBox);


        return contentView;
    }

    /**
     * Success checks the row and turns the adult filter off; failure unchecks it and turns the
     * filter on.
     */
    public void onAuthentification(boolean succeed)
    {
        _activePornCheckItem.setChecked(succeed);
        AFAccountManager.getInstance().getUserAccount().setActivedAdultFilter(!succeed);
    }

    /**
     * Cancelling only unchecks the row and leaves the account's filter flag as it was.
     */
    public void onAuthentificationCanceled()
    {
        _activePornCheckItem.setChecked(false);
    }

    private AFVariableTextPrefItem _currentAccountItem;

    @Override
    protected void refresh()
    {
        // Stays empty when nobody is logged in, which leads to the row being removed below.
        String mail = "";
        if(AFAccountManager.isLogged())
        {
            mail = AFAccountManager.getInstance().getUserAccount().getEmail();
            _currentAccountItem.setVariableText(mail);
            // Inserts at index 1, right after the library title, and only once.
            if(!_items.contains(_currentAccountItem))
                _items.add(1, _currentAccountItem);
        }
        // Removes the account row whenever no email is available, whether from logging out or from
        // an empty email.
        if (mail.equals("") && _items.contains(_currentAccountItem))
            _items.remove(_currentAccountItem);

        // Tells the list to ask for its rows again, so the new text and the added or removed row
        // show up.
        _myAdapter.notifyDataSetChanged();
    }

    @Override
    public void dialogCancelled(Object tag)
    {
    }

    /**
     * Answer to the disconnect question: on OK the account is disconnected and refresh then drops
     * the account row.
     */
    public void dialogResponse(boolean OKPressed,Object tag)
    {
        if (OKPressed)
        {
            AFAccountManager.getInstance().disconnect(this);
            refresh();
        }
    }

    public boolean isSwapEnable()
    {
        return _swapCheckItem.isChecked();
    }

    public boolean isTrackpadEnable()
    {
        // Returns true whatever the trackball item's state is.
        return true;
    }

    public boolean isPornEnable()
    {
        // Reads the widget, so it is false until the adult-display row has been built.
        return _activePornCheckItem.isChecked();
    }

    public int getReadingSpeedFactor()
    {
        return readingSpeedFactor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A touch release reaching the activity, meaning no view consumed it, closes the settings
        // screen.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            finish();
            return true;
        }
        else
        {
            return super.onTouchEvent(event);
        }
    }

    /**
     * No work is needed for these BaseActivity hooks on this screen.
     */
    @Override
    protected void freeMemory()
    {
    }

    @Override
    protected void notifyApplicationReady()
    {
    }

    @Override
    public void updateUI(AFItemTagged itemTagged)
    {
    }

    @Override
    protected void bindAllResources()
    {
    }

    @Override
    protected void unbindAllResources()
    {
    }

    @Override
    protected void rebuildLayout()
    {
    }
}
