/*
 * Builds a settings screen as a ListView whose rows are AFAvePrefItem objects kept in _items, with
 * PrefAdapter rendering one row per position. buildContentView fills the list: section title rows,
 * rows whose Runnable opens a dialog (account, language, currency, storage, unloading, reading
 * speed), and checkbox rows tied to PlayerSettings or to the user account's adult filter. onResume
 * reloads PlayerSettings and copies its values and the adult filter into the rows. onPause writes
 * them back through saveUserAccount and PlayerSettings.save. refresh inserts the current-account
 * row at index 1 or removes it according to login state, then notifies the adapter. The activity
 * also handles authentication and yes/no dialog callbacks, which update the adult checkbox or
 * disconnect the account.
 */
package com.ralvavan.avecomics.phone.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.account.AFUserAccount;
import com.ralvavan.avecomics.dal.database.AFStoreDBAdapter;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.phone.AFBaseActivity;
import com.ralvavan.avecomics.phone.AFDialogManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.players.PlayerSettings;

import java.util.ArrayList;

/********************************************************************************************************************
 * <b>AFPreferencesActivity class</b>. Activity that handles the preferences user control.
 * ******************************************************************************************************************
 */
public class AFPreferencesActivity extends AFBaseActivity implements AFDialogManager.AFAuthDialogListener,
        DialogUtils.SimpleQuestionListener
{
    // ListView
    private ListView content;

    /**
     * Row identifiers. In the shown code only TITLE_LIBRARY_ID and ACCONT_CURRENT are used as
     * insertion indexes into _items, and isPornEnable reads the list at ACTIVE_PORN_ID. The other
     * rows are appended in order, so their positions move by one depending on whether the account
     * row is present.
     */
    public static final int TITLE_LIBRARY_ID = 0;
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
    public static final int TRACKBALL_ID = 12;

	/**
	 * Player settings singleton. onResume loads it, the reading speed dialog and the swap and
	 * trackball rows change it, and onPause saves it.
	 */
	private PlayerSettings mPlayerPreferences;

	/**
	 * Direct references to the checkbox rows, so their state can be read and set without looking
	 * up list positions.
	 */
	private AFAvePrefItem _swapCheckItem, _trackBallCheckItem, _activePornCheckItem;

	EditText _pswdEdit = null;
	EditText _loginEdit = null;

	/**
	 * Backing list for PrefAdapter. A row's index here is its ListView position, and the item
	 * click listener uses that index to find the row to run.
	 */
	ArrayList<AFAvePrefItem> _items = new ArrayList<AFAvePrefItem>();

    /**
     * Assigned in onCreate. Every AFAvePrefItem constructor taking resource ids reads strings
     * through it, so it must be set before any item is built.
     */
    private Resources _Res = null;
	private PrefAdapter _myAdapter;

    AlertDialog _readingSpeedDial = null;
	private SeekBar _speedBar;
	/**
	 * Reading speed from 1 to 5. It is loaded in onResume, changed by the slider, and returned by
	 * getReadingSpeedFactor.
	 */
	int readingSpeedFactor;

    AFStoreDBAdapter _dbHelper;

    /**
     * Kept outside the list as well, so refresh can add it at ACCONT_CURRENT or remove it as login
     * state changes.
     */
    private AFVariableTextPrefItem _currentAccountItem;
    Dialog _errorDial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before super.onCreate, so they are ready if the base class
        // builds the content during that call.
        _Res = getResources();
        mPlayerPreferences = PlayerSettings.getInstance(this);
        _dbHelper = new AFStoreDBAdapter(this);
        super.onCreate(savedInstanceState);
    }

	@Override
	public void onResume(){
		super.onResume();
        // Reloads stored settings on each resume. The checkbox rows are then synced from them,
        // which requires buildContentView to have created those rows already.
        mPlayerPreferences.load("");
		_trackBallCheckItem.setChecked(mPlayerPreferences.isKeypadActivated());
		_swapCheckItem.setChecked(mPlayerPreferences.isSwapToAnimation());
		readingSpeedFactor = mPlayerPreferences.getReadingSpeed();
        // The adult row shows the inverse of the account flag: the box is checked when the adult
        // filter is not active.
        _activePornCheckItem.setChecked(!AFAccountManager.getInstance().getUserAccount().isActivedAdultFilter());
	}

	@Override
	public void onPause(){
		// Persists the account (currency, adult filter and so on) and the player settings each
		// time the screen pauses.
		AFAccountManager.getInstance().saveUserAccount(this);
		mPlayerPreferences.save();
        AFPreferencesActivity.this.forceRebuildUIFromBack();
		super.onPause();
	}
	
	
	/********************************************************************************************************************
	 * Dialogs
	 * ******************************************************************************************************************
	 */

	/********************************************************************************************************************
	 * Dialog for the reading speed
	 * ******************************************************************************************************************
	 */
	protected void showReadingSpeedDialog()
    {
		// Shows a slider for the reading speed. Changes are written to PlayerSettings on every
		// progress change, without waiting for OK.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(R.string.avecomics_phone_prefs_readingSpeed);

		_speedBar = new SeekBar(this);
		_speedBar.setLayoutParams(new TableRow.LayoutParams(240, 30));
        final int screenWidth = DeviceUtils.getScreenPixelSize(this).width();
		_speedBar.setLayoutParams(new TableRow.LayoutParams(screenWidth-80, 30));
		// The slider has five steps (0 to 4), mapped inversely onto factors 5 to 1.
		_speedBar.setMax(4);
		// Converts the factor to slider progress. For example, a stored factor of 3 gives progress
		// 2, and factor 5 gives progress 0.
		_speedBar.setProgress(5 - readingSpeedFactor);
		_speedBar.setPadding(20, 25, 20, 25);
		_speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
            {
				// Inverse mapping back to a factor. Dragging to progress 4 gives a factor of 1,
				// and progress 0 gives 5.
				readingSpeedFactor = 5 - progress;
				mPlayerPreferences.setReadingSpeed(readingSpeedFactor);
			}
		});
		
		builder.setView(_speedBar);
		_readingSpeedDial = builder.create();
		builder.setNeutralButton(_Res.getString(R.string.avecomics_phone_ok), new DialogInterface.OnClickListener()
        {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				_readingSpeedDial.dismiss();				
			}
		});
		builder.show();		
	}


	/********************************************************************************************************************
	 * Accessors
	 * ******************************************************************************************************************
	 */

	public boolean isSwapEnable() {
		// Reads the swap item directly, so the result does not depend on row positions.
		return _swapCheckItem.isChecked();
	}
	
	/**
	 * Returns false if the row's view has never been built, because isChecked reads the CheckBox
	 * widget.
	 */
	public boolean isTrackpadEnable() {
		return _trackBallCheckItem.isChecked();
	}

	/**
	 * Reads the row at index ACTIVE_PORN_ID of _items.
	 */
	public boolean isPornEnable() {
		return _items.get(ACTIVE_PORN_ID).isChecked();
	}

    public int getReadingSpeedFactor(){
        return readingSpeedFactor;
    }

	/********************************************************************************************************************
	 * ListView Utilities
	 * ******************************************************************************************************************
	 */

	/********************************************************************************************************************
	 * Preferences list view elements.
	 * ******************************************************************************************************************
	 */
	class AFAvePrefItem{
		/**
		 * Replaced on every getView call, so it always points at the most recently built title
		 * widget. AFVariableTextPrefItem depends on this after calling super.getView.
		 */
		TextView titleView;
		/**
		 * Null until the first getView of a checkable row. After that it holds the latest CheckBox
		 * built for this row.
		 */
		CheckBox checkBox;
		String title;
		String description;
		boolean checkable;
		Runnable action;
		/**
		 * Stored state used when a new CheckBox is built. It is updated by setChecked and by
		 * checkbox clicks.
		 */
		boolean checked;
		boolean isSubSectionTitle;
		/**
		 * Hidden rows are still in the list but are drawn collapsed by getView.
		 */
		protected boolean _isVisible = true;
		
		
		/**
		 * Builds a section title row: no description, no checkbox and no action. PrefAdapter
		 * disables it and the click listener skips it.
		 */
		AFAvePrefItem(int ntitle){
			title = _Res.getString(ntitle);
			description = "";
			checkable = false;
			action = null;
			isSubSectionTitle = true;
		}
		
		/**
		 * Builds a regular row from string resource ids. A null action would make onSelected
		 * throw, so every clickable row needs a Runnable.
		 */
		AFAvePrefItem(int ntitle,int ndescription, boolean ncheckable, Runnable naction){
			title = _Res.getString(ntitle);
			description = _Res.getString(ndescription);
			checkable = ncheckable;
			action = naction;
			isSubSectionTitle = false;
		}

        /**
         * Same as the resource-id constructor, but takes already-resolved strings.
         */
        AFAvePrefItem(String ntitle, String ndescription, boolean ncheckable, Runnable naction){
            title = ntitle;
            description = ndescription;
            checkable = ncheckable;
            action = naction;
            isSubSectionTitle = false;
        }
		
		public void setVisible(boolean isVisible) {
			this._isVisible = isVisible;
		}
		
		/**
		 * Builds a new row view on every call, with no reuse of convertView. Regular rows get a
		 * bold title over a description, plus a CheckBox on the right when checkable. Title rows
		 * get a single white text on a tiled background.
		 */
		public View getView() {
			LinearLayout res = new LinearLayout(AFPreferencesActivity.this);
			// Uses AbsListView layout params because the returned view is placed directly inside
			// the ListView.
			res.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			res.setBackgroundColor(Color.WHITE);
			res.setOrientation(LinearLayout.HORIZONTAL);
			res.setGravity(Gravity.CENTER_VERTICAL);

			if(!isSubSectionTitle) {
				res.setPadding(15, 8, 15, 6);
				LinearLayout vertLay = new LinearLayout(AFPreferencesActivity.this);
				// A weight of 1 lets the text column take the remaining width, which pushes the
				// checkbox to the right edge.
				vertLay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				vertLay.setOrientation(LinearLayout.VERTICAL);
				titleView = new TextView(AFPreferencesActivity.this);
				titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				titleView.setTypeface(Typeface.create(titleView.getTypeface(), Typeface.BOLD));
				titleView.setTextColor(getResources().getColor(R.color.avecomics_color_dark));
				titleView.setTextSize(16);
				titleView.setText(title);
				TextView descriptionView = new TextView(AFPreferencesActivity.this);
				descriptionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				descriptionView.setTextColor(getResources().getColor(R.color.avecomics_color_dark));
				descriptionView.setTextSize(14);
				descriptionView.setText(description);
				if(checkable){
				    // The CheckBox comes from a custom layout and is taken out by id. It is given
				    // the stored checked state so a rebuilt row shows the current value.
				    checkBox = (CheckBox)LayoutInflater.from(AFPreferencesActivity.this).inflate(R.layout.avecomics_phone_custom_checkbox, null).findViewById(R.id.CustomCheckbox);
					checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					checkBox.setChecked(checked);
				}
                vertLay.addView(titleView);
				vertLay.addView(descriptionView);
				res.addView(vertLay);
				if(checkable){
					res.addView(checkBox);
				}
	
				// Toggling the box stores its new state first and then runs the row action. The
				// actions read isChecked, which reflects the box that was just clicked.
				if (checkable){
					checkBox.setOnClickListener(new View.OnClickListener(){
	
						public void onClick(View v) {
							checked = ((CheckBox) v).isChecked();
							onSelected();
	
						}
					});
                    if (checkBox.getParent() == null) {
                        res.addView(checkBox);
                    }
				}
			}
			else{
				TextView titleView = new TextView(AFPreferencesActivity.this);
				// Background Drawable
				BitmapDrawable subSectionBackground = new BitmapDrawable(BitmapFactory.decodeResource(AFPreferencesActivity.this.getResources(), R.drawable.avecomics_phone_settings_subsection_background));
				// Repeats the background bitmap horizontally to fill the row width, and clamps it
				// vertically.
				subSectionBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
				titleView.setBackgroundDrawable(subSectionBackground);
				titleView.setTextColor(Color.WHITE);
				titleView.setTextSize(18);
				// Converts 6 dp to pixels so the title padding scales with screen density.
				int titleViewSize = Pixels.convertDipsToPixels(6);
				titleView.setPadding(titleViewSize, titleViewSize, titleViewSize, titleViewSize);
				titleView.setTypeface(null, Typeface.BOLD);
				titleView.setText(title);
				titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                res.addView(titleView);
                res.setFocusable(false);
			}
			
			
			// A hidden row stays in the adapter, so positions stay the same. It is drawn GONE with
			// a height of 1 so it takes almost no space.
			if(!this._isVisible) {
				res.setVisibility(View.GONE);
				res.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
			}
			
			return res;
		}
		
		//INTERFACE APPELS POUR LES TRAITEMENTS :
		public void onSelected(){
			// Runs the row's Runnable. This is called from both the ListView item click and the
			// checkbox click.
			action.run();			
		}
				
		/**
		 * Stores the value for future views, and updates the current CheckBox if one has been
		 * built.
		 */
		public void setChecked(boolean t) {
			checked = t;
			if (checkBox != null){
				checkBox.setChecked(t);
			}
		}
	
		/**
		 * Reports the widget state rather than the checked field, so it is false before the first
		 * getView.
		 */
		public boolean isChecked() {
			return checkBox != null ? checkBox.isChecked() : false;
		}
	}
	
	/********************************************************************************************************************
	 * Adapter for the list view.
	 * ******************************************************************************************************************
	 */
	class PrefAdapter extends BaseAdapter{
		PrefAdapter(Context mcontext){
		}
		/**
		 * Delegates to the item, which builds a fresh view on every call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			return _items.get(position).getView();
		}

		/**
		 * Section titles report as disabled, so the ListView does not treat them as selectable
		 * rows.
		 */
		public boolean isEnabled(int pos){				
			AFAvePrefItem item = (AFAvePrefItem)getItem(pos);
            return item != null && !item.isSubSectionTitle;
		}
		
		/**
		 * Must return false so the ListView consults isEnabled for each position.
		 */
		public boolean areAllItemsEnabled(){
			return false;
		}
		
		public int getCount() {return _items.size();}
		public Object getItem(int position) {return _items.get(position);}
		/**
		 * The position doubles as the id, since rows have no other stable identifier.
		 */
		public long getItemId(int position) {return position;}
	}



	/********************************************************************************************************************
	 * Called when the authentification dialog (handled in the AFDialogManager) returns a result.
	 * ******************************************************************************************************************
	 */
	@Override
	public void onAuthentification(boolean succeed) {
		// After authentication, the box is checked only on success, and the account's adult filter
		// is set to the opposite value.
		_activePornCheckItem.setChecked(succeed);
        AFAccountManager.getInstance().getUserAccount().setActivedAdultFilter(!succeed);
	}

	/********************************************************************************************************************
	 * Called when the authentification dialog (handled in the AFDialogManager) is canceled.
	 * ******************************************************************************************************************
	 */
	@Override
	public void onAuthentificationCanceled() {
		// Cancelling authentication unchecks the adult row. The account flag is left as it was.
		_activePornCheckItem.setChecked(false);
	}

	/********************************************************************************************************************
	 * Called when the disconnection confirmation dialog returns. If positive, disconnect the user.
	 * ******************************************************************************************************************
	 */
	@Override
	public void dialogResponse(boolean positive, Object tag) {
		// The tag is ignored; the only question asked here is the disconnection. On yes, the
		// account is disconnected and refresh removes the account row when no email is left.
		if (positive) {
			AFAccountManager.getInstance().disconnect(this);
			refresh();
		}
	}

	/********************************************************************************************************************
	 * Callback when the disconnection confirmation dialog is canceled.
	 * ******************************************************************************************************************
	 */
	@Override
	public void dialogCancelled(Object tag) {
	}

    @Override
    protected View buildContentView() {
        // Builds the list and its rows. It returns the ListView to the base activity as the
        // screen's content.
        content = new ListView(this);
        content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        content.setBackgroundColor(Color.TRANSPARENT);
        // A transparent cache color hint keeps the transparent background while the list scrolls.
        content.setCacheColorHint(Color.TRANSPARENT);
        content.setDivider(new ColorDrawable(getResources().getColor(R.color.avecomics_color_light)));
        content.setDividerHeight(1);

        _myAdapter = new PrefAdapter(this);
        content.setAdapter(_myAdapter);

        // The library section title is always at position 0.
        _items.add(TITLE_LIBRARY_ID, new AFAvePrefItem(R.string.avecomics_phone_library));

        // Falls back to an empty string when there is no account object. In that case the account
        // row is not inserted.
        String compte = "";
        AFUserAccount ua = AFAccountManager.getInstance().getUserAccount();
        if (ua != null) {
            compte = ua.getEmail();
        }

        // The current-account row shows the account's email after its title. Tapping it asks for
        // disconnection confirmation, and the answer comes back through dialogResponse.
        _currentAccountItem = new AFVariableTextPrefItem(R.string.avecomics_phone_current_account, R.string.avecomics_phone_current_account_desc, false, new Runnable() {
            @Override
            public void run() {
                String deco = getResources().getString(R.string.avecomics_phone_deconection);
                String decoConfirm = getResources().getString(R.string.avecomics_phone_deco_confirm);
                String decoYes = getResources().getString(R.string.avecomics_phone_yes);
                String decoNo = getResources().getString(R.string.avecomics_phone_no);
                DialogUtils.showSimpleQuestionDial(AFPreferencesActivity.this, R.drawable.avecomics_phone_ic_dialog_connection, deco, decoConfirm, decoYes, decoNo, AFPreferencesActivity.this);
            }
        });

        // The account row is inserted at index 1 only when an email is known. Otherwise the
        // account management row takes that position.
        if (!"".equals(compte)) {
            _items.add(ACCONT_CURRENT, _currentAccountItem);
            _currentAccountItem.setVariableText(compte);
        }

        _items.add(new AFAvePrefItem(R.string.avecomics_phone_prefs_account_manage, R.string.avecomics_phone_prefs_account_manage_desc, false, new Runnable() {
            @Override
            public void run() {
                AFDialogManager.getInstance().showAccountDialog(AFPreferencesActivity.this, AFPreferencesActivity.this);
            }
        }));
        _items.add(new AFAvePrefItem(R.string.avecomics_phone_prefs_languages, R.string.avecomics_phone_prefs_languages_desc, false, new Runnable() {
            @Override
            public void run() {
                AFDialogManager.getInstance().showLangagesDialog(AFPreferencesActivity.this);
            }
        }));
        _items.add(new AFAvePrefItem(R.string.avecomics_phone_prefs_currency, R.string.avecomics_phone_prefs_currency_desc, false, new Runnable() {
            @Override
            public void run() {
                // Maps the account currency to the dialog's preselected index: EUR is the default
                // 0, USD is 1, GBP is 2. For an account in GBP, index 2 is checked and the footer
                // ends with GBP.
                int indexSelectedCurrency = 0;
                String currentCurrency = "EUR";
                if (AFAccountManager.getInstance().getUserAccount().getCurrency() == AFUserAccount.AFCurrency.USD) {
                    indexSelectedCurrency = 1;
                    currentCurrency = "USD";
                } else if (AFAccountManager.getInstance().getUserAccount().getCurrency() == AFUserAccount.AFCurrency.GBP) {
                    indexSelectedCurrency = 2;
                    currentCurrency = "GBP";
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(AFPreferencesActivity.this);
                builder.setIcon(R.drawable.avecomics_phone_ic_dialog_payment);
                builder.setTitle(R.string.avecomics_phone_choose_currency);
                // The list entries come from R.array.currency. Their order must match the indexes
                // used here and in the switch below.
                builder.setSingleChoiceItems(R.array.currency, indexSelectedCurrency, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Picking an entry stores the currency on the account and closes the
                        // dialog. The value is persisted later, by onPause.
                        switch (item) {
                            case 0:
                                AFAccountManager.getInstance().getUserAccount().setCurrency(AFUserAccount.AFCurrency.EUR);
                                break;
                            case 1:
                                AFAccountManager.getInstance().getUserAccount().setCurrency(AFUserAccount.AFCurrency.USD);
                                break;
                            case 2:
                                AFAccountManager.getInstance().getUserAccount().setCurrency(AFUserAccount.AFCurrency.GBP);
                                break;
                        }
                        dialog.dismiss();
                    }
                });

                // The dialog is created first so its ListView exists and the footer can be
                // attached before it is shown.
                AlertDialog currencyDialog = builder.create();
                TextView textViewInfo = new TextView(AFPreferencesActivity.this);
                textViewInfo.setText(getResources().getText(R.string.avecomics_phone_current_currency_label) + currentCurrency);
                textViewInfo.setPadding(10, 10, 10, 10);
                textViewInfo.setClickable(false);
                // Adds a non-clickable footer showing the current currency label followed by its
                // code.
                currencyDialog.getListView().addFooterView(textViewInfo);

                currencyDialog.show();
            }
        }));

        /** Erotic Items **/
        _activePornCheckItem = new AFAvePrefItem(_Res.getString(R.string.avecomics_phone_addult_display), _Res.getString(R.string.avecomics_phone_addult_display_desc), true, new Runnable() {
            @Override
            public void run() {
                AFPreferencesActivity.this.forceRebuildUIFromBack();
                // The box has just been toggled by the user. Checking it asks for authentication,
                // whose result arrives in onAuthentification.
                if (_activePornCheckItem.isChecked()) {
                    AFDialogManager.getInstance().showAuthentificationDialog(AFPreferencesActivity.this, null, AFPreferencesActivity.this);
                    // When no adult password has been set yet (empty string), the password
                    // creation dialog is also requested, right after the authentication dialog.
                    if (AFAccountManager.getInstance().getUserAccount().getPasswordAdultFilter().equals("")) {
                        AFDialogManager.getInstance().showAuthCreationDialog(AFPreferencesActivity.this, null);
                    }
                } else {
                    // Unchecking needs no authentication. It turns the account's adult filter on,
                    // since the flag is the inverse of the box.
                    AFAccountManager.getInstance().getUserAccount().setActivedAdultFilter(!_activePornCheckItem.isChecked());
                }
            }
        });

        // For the AveErotix release type, the adult row is hidden but still added, so the later
        // rows keep their positions.
        if(AFAppUtils.getReleaseType() == AFAppUtils.AppReleaseType.AveErotix) {
            _activePornCheckItem.setVisible(false);
        }
        _items.add(_activePornCheckItem);
        /** End Erotic items **/

        _items.add(new AFAvePrefItem(R.string.avecomics_phone_prefs_data_management));
        _items.add(new AFAvePrefItem(R.string.avecomics_phone_prefs_storage_space, R.string.avecomics_phone_prefs_storage_space_desc, false, new Runnable() {
            @Override
            public void run() {
                AFDialogManager.getInstance().showStorageDialog(AFPreferencesActivity.this);
            }
        }));

        _items.add(new AFAvePrefItem(R.string.avecomics_phone_prefs_unload_all, R.string.avecomics_phone_prefs_unload_all_desc, false, new Runnable() {
            @Override
            public void run() {
                AFDialogManager.getInstance().showUnloadAllDial(AFPreferencesActivity.this);
            }
        }));
        _items.add(new AFAvePrefItem(R.string.avecomics_phone_unload_previews, R.string.avecomics_phone_unload_previews_message, false, new Runnable() {
            @Override
            public void run() {
                AFDialogManager.getInstance().showUnloadPreviewsDialog(AFPreferencesActivity.this);
            }
        }));
        _items.add(new AFAvePrefItem(R.string.avecomics_phone_player));
        // Opens the slider dialog that sets readingSpeedFactor and PlayerSettings.
        _items.add(new AFAvePrefItem(R.string.avecomics_phone_prefs_readingSpeed, R.string.avecomics_phone_prefs_readingSpeed_desc, false, new Runnable() {
            @Override
            public void run() {
                showReadingSpeedDialog();
            }
        }));

        // Copies the box state into PlayerSettings each time the action runs. A row click runs it
        // without toggling the box.
        _swapCheckItem = new AFAvePrefItem(R.string.avecomics_phone_prefs_swap_to_anim, R.string.avecomics_phone_prefs_swap_to_anim_desc, true, new Runnable() {
            @Override
            public void run() {
                // Reads the box's current state, so a row click re-applies the existing value.
                mPlayerPreferences.setSwapToAnimation(_swapCheckItem.isChecked());
            }
        });
        _items.add(_swapCheckItem);

        // Same pattern as the swap row, bound to the keypad setting in PlayerSettings.
        _trackBallCheckItem = new AFAvePrefItem(R.string.avecomics_phone_prefs_use_trackball, R.string.avecomics_phone_prefs_use_trackBall_desc, true, new Runnable() {
            @Override
            public void run() {
                mPlayerPreferences.setKeypadActivated(_trackBallCheckItem.isChecked());
            }
        });
        _items.add(_trackBallCheckItem);

        // A row click runs the row action but does not toggle its checkbox; only a click on the
        // box itself toggles it. Section titles are skipped.
        content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (!(_items.get(arg2)).isSubSectionTitle) {
                    _items.get(arg2).onSelected();
                }
            }
        });

        return content;
    }

    @Override
    protected void refresh() {
        String mail = "";

        // When logged in, the account row gets the current email and is re-inserted at index 1 if
        // it is missing.
        if (AFAccountManager.isLogged()){
            mail = AFAccountManager.getInstance().getUserAccount().getEmail();
            _currentAccountItem.setVariableText(mail);
            if (!_items.contains(_currentAccountItem)){
                _items.add(ACCONT_CURRENT, _currentAccountItem);
            }
        }
        // When no email was found (for example after a disconnection), the account row is removed,
        // and the rows after it move up by one.
        if (mail.equals("")){
            if (_items.contains(_currentAccountItem)){
                _items.remove(_currentAccountItem);
            }
        }
        // Notifies the adapter so the list rebuilds its rows from _items, now that the account row
        // may have been added, removed or relabelled.
        _myAdapter.notifyDataSetChanged();
    }

    @Override
    protected void updateUI(AFItemTagged itemTagged) {

    }

    @Override
    protected void freeMemory() {
    }

    /**********************************************************************************************
     * Custom Preference Item, contains a variable field appended to the title
     **********************************************************************************************/
    class AFVariableTextPrefItem extends AFAvePrefItem
    {
        /**
         * Text appended to the title on each getView. It is empty until setVariableText is called.
         */
        private String _variableText="";

        AFVariableTextPrefItem(int ntitle, int ndescription, boolean ncheckable, Runnable naction)
        {
            super(ntitle, ndescription, ncheckable, naction);
        }

        /**
         * Define the var text
         * @param text text appended to the title
         */
        public void setVariableText(String text)
        {
            this._variableText = text;
        }


        @Override
        public View getView()
        {
            // super.getView must run first, since it creates the titleView this method then
            // changes.
            View tmp = super.getView();
            // Appends a space and the variable text to the resource title, so a title X with text
            // Y shows as "X Y". The title is then centered across the full width.
            titleView.setText(titleView.getText()+" "+this._variableText);
            titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            titleView.setGravity(Gravity.CENTER);
            return tmp;
        }
    }

    @Override
    protected void notifyApplicationReady() {

    }

    @Override
    protected void bindAllResources() {

    }

    @Override
    protected void unbindAllResources() {

    }

}
