/*
 * Builds and shows the app's modal dialogs from one shared instance: star rating, progress
 * spinner, language choice, storage limit, unload confirmations, purchase confirmation, account
 * login, and a numeric code for the adult-content filter. Each show method builds an AlertDialog
 * and keeps it and its input views in fields. Choices go back through a listener interface, or are
 * written straight to the user account held by AFAccountManager and then saved. Slow work such as
 * deleting files or freeing memory runs on a new thread while a spinner shows, and the thread
 * posts hideSpinner back through runOnUiThread. Several methods cast the Context to Activity, so
 * callers must pass an Activity.
 */
package com.ralvavan.avecomics.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.avecomics.dal.AFMemoryManager;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.database.model.AFDBLanguage;
import com.ralvavan.avecomics.dal.facebook.AFFacebookController;
import com.ralvavan.avecomics.dal.web.AFPurchaseManager;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.share.facebook.LoginButton;

import java.util.Enumeration;

public class AFDialogManager {

	/**
	 * The single shared instance, created by the first getInstance call. Its fields hold the
	 * dialogs and views of the most recent show call of each kind, so a new call of the same kind
	 * replaces them.
	 */
	private static AFDialogManager _instance;
	
	// Install Languages dialog
	AlertDialog _langagesDial = null;
	/**
	 * Assigned in showStorageDialog and dismissed by that dialog's OK handler.
	 */
	private AlertDialog _storageDial = null;			//the storage seek bar dialog
	private SeekBar _storageBar = null;
	/**
	 * Updated by the seek bar listener with the current limit, written in Mo or Go.
	 */
	private TextView storageText = null;
	
	//
	// DIALOG USER'S RATING
	//
	
	public interface AFRatingDialogListener {
		/**
		 * Callback for showRatingDialog. One method runs for each OK or Cancel click. A back-key
		 * cancel calls neither, because the rating dialog has no cancel listener.
		 */
		abstract void onRatingDialogCanceled();
		/**
		 * The rating is the bar value rounded up, so it is a whole number from 0 to 5.
		 */
		abstract void onRatingDialogReturned(int rating);
	}
	
	/**
	 * Set by each showRatingDialog call. The button handlers read it when they are clicked, not
	 * when the dialog is built.
	 */
	private AFRatingDialogListener _ratingListener;
	private AlertDialog _ratingDialog = null;

	
	/* Singleton mngmnt */
	public static AFDialogManager getInstance() {
		// Creates the instance on the first call and returns the same one afterwards. The check
		// takes no lock.
		if (_instance == null) {
			_instance = new AFDialogManager();			
		}
		
		return _instance;
	}
	
	/**
	 * Shows a rating bar, preset to userRating, centered in a vertical layout. OK reports the
	 * chosen rating and Cancel reports cancellation, both through the stored listener.
	 */
	public void showRatingDialog(final Context c, float userRating, AFRatingDialogListener ratingListener) {
		
		this._ratingListener = ratingListener;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		
		builder.setIcon(R.drawable.avecomics_phone_ic_dialog_rating);
		builder.setTitle(R.string.avecomics_phone_rate_it);
		builder.setCancelable(true);

		LinearLayout ratingLayout = new LinearLayout(c);
		ratingLayout.setOrientation(LinearLayout.VERTICAL);
		ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		final RatingBar userRatingBar = new RatingBar(c, null, android.R.attr.ratingBarStyle);

		// A maximum of 5 with a step size of 1 limits the user to whole-star values.
		userRatingBar.setMax(5);
		userRatingBar.setStepSize(1);
		userRatingBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		userRatingBar.setRating(userRating);
		
		ratingLayout.addView(userRatingBar);
		
		builder.setView(ratingLayout);

		builder.setNegativeButton(R.string.avecomics_phone_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				_ratingDialog.dismiss();
				_ratingListener.onRatingDialogCanceled();
			}
		});
		
		builder.setPositiveButton(R.string.avecomics_phone_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Math.ceil rounds any fractional value up before it becomes an int, so a bar
				// value of 2.5 is reported as 3.
				int rating = (int)Math.ceil(userRatingBar.getRating());
				
				_ratingDialog.dismiss();
				_ratingListener.onRatingDialogReturned(rating);
			}
		});
		
		// Kept in a field so both button handlers can dismiss it before they call the listener.
		_ratingDialog = builder.create();
		_ratingDialog.show();
	}
	
	
	//
	// SPINNER
	//
	private ProgressDialog _mySpinner;
		
	/**
	 * Show the spinner (Progress Dialog) with indetermined progress
	 * and the default loading message.
	 * 
	 * @param c
	 * @param cancelable
	 */
	public void showSpinner(final Context c, boolean cancelable) {
		// Passes a null title and message, so the spinner has no title and shows the default
		// loading string.
		showSpinner(c, null, null, cancelable);
	}
	
	/**
	 * Posts its work with runOnUiThread, so it can be called from worker threads, and c must be an
	 * Activity. While a spinner is already showing, the call does nothing, and its title, message
	 * and cancelable flag are ignored.
	 */
	public void showSpinner(final Context c, final String title, final String message, final boolean cancelable) {
		
		((Activity) c).runOnUiThread(new Runnable() {
			
			public void run() {
                // A spinner that is null or no longer showing is replaced. This covers one the
                // user cancelled, which stays referenced because the dismiss listener below does
                // nothing.
                if (_mySpinner == null || !_mySpinner.isShowing()) {
                        _mySpinner = new ProgressDialog(c);
                        _mySpinner.setCancelable(cancelable);
                        if (title != null) {
                        	_mySpinner.setTitle(title);
                        }
                        _mySpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        if (message != null) {
                        	_mySpinner.setMessage(message);
                        } else {
                        	_mySpinner.setMessage(c.getResources().getString(R.string.avecomics_phone_loading));
                        }
                        _mySpinner.setIndeterminate(true);
                        _mySpinner.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                }
                        });
                        _mySpinner.show();
                }
			}
		});
	}
	
	/**
	 * Hide the spinner
	 */
	public void hideSpinner() {
		// Unlike showSpinner, this does not post to the UI thread. Every caller here runs it from
		// a UI handler or from a runnable passed to runOnUiThread. Clearing the field lets the
		// next showSpinner build a new dialog.
		if (_mySpinner != null && _mySpinner.isShowing()) {
			_mySpinner.dismiss();
			_mySpinner = null;
		}
	}
	
	//
	// LANGUAGES DIALOG
	//


	public void showLangagesDialog(final Context c) {
		// Builds three parallel arrays in the enumeration order of AFStoreDataManager.languages:
		// the check state, the display name and the id. The index which in the click handler maps
		// back to an id through finalLanguages.
		boolean[] checkedLanguages = new boolean[AFStoreDataManager.languages.size()];
		int i = 0;
		String[] orderByArray = new String[AFStoreDataManager.languages.size()];
		String[] langageIds = new String[AFStoreDataManager.languages.size()];
		
		Enumeration<AFDBLanguage> langages = AFStoreDataManager.languages.elements();
			
		while (langages.hasMoreElements()) {
			AFDBLanguage l = langages.nextElement();		
			// A language starts checked when the user account already has it active.
			checkedLanguages[i] = AFAccountManager.getInstance().getUserAccount().isActivedLanguage(l.getLanguageID());
			orderByArray[i] = l.getName();
			langageIds[i] = l.getLanguageID();
			i++;
		}
		// Copied into a final local so the anonymous click listener can capture it.
		final String[] finalLanguages = langageIds;
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		
		builder.setIcon(R.drawable.avecomics_phone_ic_dialog_language);
		builder.setTitle(R.string.avecomics_phone_prefs_languages);
		builder.setCancelable(true);
		
		// Each click updates the account at once and saves it. Nothing is undone later, and the OK
		// button only closes the dialog.
		builder.setMultiChoiceItems(orderByArray, checkedLanguages, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {
					// Checking an item adds that language to the account's active languages.
					AFAccountManager.getInstance().getUserAccount().addActivedLanguage(finalLanguages[which]);
				} else {
					
					boolean hasCheckItem = false;
					
					// The multi-choice list writes each click into checkedLanguages, so it holds the current
					// checks, with item which already unchecked.
					for (int i=0; i<checkedLanguages.length && !hasCheckItem; i++) {
						
						if (checkedLanguages[i]) {
							hasCheckItem = true;
						}
						
					}
					
					// Removal happens only if another item is still checked. For example, with
					// English and French checked, unchecking French leaves English checked, so
					// French is removed from the account.
					if (hasCheckItem) {
						AFAccountManager.getInstance().getUserAccount().removeActivedLanguage(finalLanguages[which]);
					} else {
						// at least one language must stay selected: reopen the dialog
						dialog.dismiss();
						// The rebuilt dialog reads the account again, where the last language is
						// still active, so that item shows as checked once more.
						AFDialogManager.getInstance().showLangagesDialog(c);
						Toast.makeText(c, R.string.avecomics_phone_at_least_one_language, Toast.LENGTH_LONG).show();
					}
					

				}
				// Runs after every click, including the reopen case where the account did not
				// change.
				AFAccountManager.getInstance().saveUserAccount(c);

				
			}
		});
		
		builder.setNeutralButton(R.string.avecomics_phone_ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only closes the dialog, because each selection was already saved when it was
				// clicked.
				_langagesDial.dismiss();
			}
		});
		
		_langagesDial = builder.create();
		_langagesDial.show();

	}
	
	/**
	 * Asks for confirmation, then calls AFMemoryManager.unloadAllInSDCard on a background thread
	 * while a spinner the user cannot cancel is shown.
	 */
	public void showUnloadAllDial(final Context c) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setTitle(R.string.avecomics_phone_unload_confirm_title);
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});

	     // Joins three resource strings, with a space only before the last one.
	     dialogBuilder.setMessage(c.getResources().getString(R.string.avecomics_phone_about_to_delete_all) + 
	    		 c.getResources().getString(R.string.avecomics_phone_from_your_phone) + " " + 
	    		 c.getResources().getString(R.string.avecomics_phone_Wanna_process));
	     dialogBuilder.setNegativeButton(R.string.avecomics_phone_no, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int id) {
	              // cancel() fires the empty cancel listener, so No closes the dialog and does
	              // nothing else.
	              dialog.cancel();
	         }
	     });
	     dialogBuilder.setPositiveButton(R.string.avecomics_phone_yes, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int id) {

	        	 	// Called from the click handler on the UI thread, so the spinner is up before
	        	 	// the worker thread starts.
	        	 	AFDialogManager.getInstance().showSpinner(c, false);
					
					Thread deleteThread = new Thread(new Runnable() {
						public void run() {
							// The success toast appears only when unloadAllInSDCard returns true.
							// On false the spinner is hidden and no message is shown.
							if (AFMemoryManager.getInstance().unloadAllInSDCard(c)) {
								((Activity) c).runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(c, R.string.avecomics_phone_delete_succeed, Toast.LENGTH_LONG).show();
									}
								});
							}
							
							((Activity) c).runOnUiThread(new Runnable() {
								public void run() {
		        	        	 	// Posted to the UI thread and reached whatever the delete
		        	        	 	// returned, so the spinner always goes away.
		        	        	 	AFDialogManager.getInstance().hideSpinner();
								}
							});
						}
					});
					
					deleteThread.start();

	        	 	
	         }
	     });
	     dialogBuilder.create();
	     dialogBuilder.show();
	}
	
	/**
	 * Uses the same confirmation flow as showUnloadAllDial, but runs the static
	 * AFMemoryManager.erasePreviews. No result is checked, so the success toast always follows the
	 * spinner being hidden.
	 */
	public void showUnloadPreviewsDialog (final Context c) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setTitle(R.string.avecomics_phone_unload_confirm_title);
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
	     
	    dialogBuilder.setMessage(c.getResources().getString(R.string.avecomics_phone_unload_previews_confirmation) +
				 c.getResources().getString(R.string.avecomics_phone_from_your_phone) + " " +
				 c.getResources().getString(R.string.avecomics_phone_Wanna_process));
	     dialogBuilder.setNegativeButton(R.string.avecomics_phone_no, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int id) {
	              dialog.cancel();
	         }
	     });
	     dialogBuilder.setPositiveButton(R.string.avecomics_phone_yes, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int id) {
					AFDialogManager.getInstance().showSpinner(c, false);

					Thread deleteThread = new Thread(new Runnable() {
						public void run() {
							// Runs on the worker thread. The hide and the toast below are posted
							// together to the UI thread.
							AFMemoryManager.erasePreviews();
	        	        	 	((Activity) c).runOnUiThread(new Runnable() {
								public void run() {
									AFDialogManager.getInstance().hideSpinner();
									Toast.makeText(c, R.string.avecomics_phone_unload_previews_succeed, Toast.LENGTH_LONG).show();
								}
	        	        	 	});
						}
					});
					
					deleteThread.start();
	         }
	     });
	     dialogBuilder.create();
	     dialogBuilder.show();
	}
	
	/**
	 * Posts its work to the UI thread and asks the user to confirm the cart held by
	 * purchaseManager. OK validates the cart with a language code and forces an account check. A
	 * cancel, from the back key or the Cancel button, removes the most recently added product.
	 */
	public void showConfirmPurchaseDial(final Context c,final AFPurchaseManager purchaseManager){

		((Activity) c).runOnUiThread(new Runnable() {
			public void run() {

			String confirmMessage = c.getResources().getString(R.string.avecomics_phone_shop_confirm_purchase_message);
			
			// Calling equals on the literal also handles a null payment method, which keeps the
			// default message. "AVECOMICS" switches the text to the avepoints wording.
			if ("AVECOMICS".equals(purchaseManager.getPaymentMethod())) {
				confirmMessage = c.getResources().getString(R.string.avecomics_phone_shop_confirm_purchase_with_avepoints);
			}
				
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
			dialogBuilder.setCancelable(true);
			dialogBuilder.setTitle(R.string.avecomics_phone_shop_confirm_purchase_title);
			dialogBuilder.setMessage(confirmMessage);
			dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					try {
						// Removes the last element of getCaddy(), which is the newest entry. With
						// an empty caddy the index is -1. Any exception from this block is caught
						// below and logged, and hideSpinner is then skipped.
						final String productId = purchaseManager.getCaddy().get(purchaseManager.getCaddy().size() - 1);
						// removeProduct runs on its own thread, so the UI thread does not wait for
						// it, and hideSpinner runs right away.
						new Thread() { public void run() { purchaseManager.removeProduct(c, productId); } }.start();
						AFDialogManager.getInstance().hideSpinner();
					} catch (Exception e2) {
						Log.w("AveComics", " purchase cancel with error.");
						
					}
				}
			});
		     dialogBuilder.setNegativeButton(R.string.avecomics_phone_cancel, new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int id) {
		              // cancel() goes through the same cancel listener as the back key, so both
		              // paths remove the product.
		              dialog.cancel();
		         }
		     });
		     dialogBuilder.setPositiveButton(R.string.avecomics_phone_ok, new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int id) {
		        	// The language code is "en" unless the avecomics_phone_language_id resource
		        	// reads exactly "1", in which case it is "fr".
		        	String langCode = "en";
		        	if(c.getResources().getString(R.string.avecomics_phone_language_id).equals("1")){
		        		langCode ="fr";
		        	}
					// After validCart, the next line casts the context to AFBaseActivity to force
					// an account check, so c must be an instance of that class.
					purchaseManager.validCart(langCode);// set user language code here
					((AFBaseActivity) c).forceCheckAccount();
				}
		     });
			// BadTokenException is thrown when the activity's window is gone before this posted
			// runnable runs. It is logged so the app does not crash.
			try {
				dialogBuilder.create();
				dialogBuilder.show();
			} catch (WindowManager.BadTokenException e){
				Log.e("", "" + e.toString());
				e.printStackTrace();
			}
			}
	        });
	}
	
	
    /**
     * Holds the storage limit from when the dialog opened. The OK handler compares against it to
     * detect a lowered limit. The value is -1 until the first showStorageDialog call.
     */
    private float tmpLastMemoryAllowed = -1;
	
	/**
	 * Lets the user pick a storage limit, in Ko, from 100,000 to 8,000,000 on a seek bar with
	 * 1,000 steps. Each move writes the limit to the account in memory. OK saves it, and if the
	 * limit went down, frees space on a worker thread behind a spinner.
	 */
	public void showStorageDialog(final Context c) {
		tmpLastMemoryAllowed = AFAccountManager.getInstance().getUserAccount().getStorageSpaceLimit();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(c);		
		// The layout is inflated into a throwaway Dialog to reach storage_dial_lay. Replacing that
		// Dialog's content with an empty View detaches tmp from it, so the builder can take tmp as
		// its view.
		Dialog tmpDial = new Dialog(c);
		tmpDial.setContentView(R.layout.avecomics_phone_storage_dialog);
		View tmp = tmpDial.findViewById(R.id.storage_dial_lay);
		tmpDial.setContentView(new View(c));
		builder.setView(tmp);
		builder.setCancelable(true);
		builder.setTitle(R.string.avecomics_phone_prefs_storage_space);
		storageText = (TextView)tmp.findViewById(R.id.storage_tv);

		float memoryAllowedKo = AFAccountManager.getInstance().getUserAccount().getStorageSpaceLimit();
		String display = ""; 
		// Below 1,000,000 Ko the value is divided by 1000 and shown in Mo, otherwise divided by
		// 1,000,000 and shown in Go. For example, 500,000 gives 500 passed to format3digitMax with
		// "Mo", and 2,500,000 gives 2.5 with "Go".
		if (memoryAllowedKo < 1000000)
			display = StringUtils.format3digitMax(memoryAllowedKo/1000) + "Mo";
		else
			display = StringUtils.format3digitMax(memoryAllowedKo/1000000) + "Go";
		storageText.setText(display);

		_storageBar = (SeekBar)tmp.findViewById(R.id.storage_sb);
		_storageBar.setMax(1000);
		// Maps the limit in Ko onto the 0..1000 bar, taking 100,000 Ko as zero and 8,000,000 Ko as
		// the end (a 7,900,000 Ko span). For example, a limit of 500,000 Ko gives
		// (400,000 / 7,900,000) * 1000 = 50.
		_storageBar.setProgress((int) ((AFAccountManager.getInstance().getUserAccount().getStorageSpaceLimit() - 100 * 1000f)/ ( (8000 - 100) * 1000f) * 1000));
		_storageBar.setPadding(20, 25, 20, 25);
		// Gets the same starting value as the primary progress. The listener never changes it, so
		// it keeps marking the limit from when the dialog opened while the thumb moves.
		_storageBar.setSecondaryProgress((int) ((AFAccountManager.getInstance().getUserAccount().getStorageSpaceLimit() - 100 * 1000f)/ ( (8000 - 100) * 1000f) * 1000));
		_storageBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Reverses the mapping used for setProgress. Progress 0 gives 100,000 Ko and 1000
				// gives 8,000,000 Ko. Progress 50 gives 100,000 + 0.05 × 7,900,000 = 495,000 Ko,
				// not the 500,000 that produced 50, because the forward mapping truncates to an
				// int.
				float memoryAllowedKo = 100*1000f + (progress / 1000f) * ( (8000 - 100) * 1000f);
				// Written to the account on every change. A back-key cancel leaves the new value
				// in the account object without saving it, because the dialog has no cancel
				// listener.
				AFAccountManager.getInstance().getUserAccount().setStorageSpaceLimit(memoryAllowedKo);
				String display = ""; 
				if (memoryAllowedKo < 1000000)
					display = StringUtils.format3digitMax(memoryAllowedKo/1000) + "Mo";
				else
					display = StringUtils.format3digitMax(memoryAllowedKo/1000000) + "Go";
				storageText.setText(display);
			}
		});
		
		_storageDial = builder.create();
		
		builder.setNeutralButton(c.getResources().getString(R.string.avecomics_phone_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				_storageDial.dismiss();
				// The account is saved first, and only then is the new limit compared with the
				// opening one.
				AFAccountManager.getInstance().saveUserAccount(c);
				
				
				// the limit was lowered: free space in the background
				if (tmpLastMemoryAllowed > AFAccountManager.getInstance().getUserAccount().getStorageSpaceLimit()) {
					
					Thread cleaner = new Thread(new Runnable() {
						public void run() {
							AFMemoryManager.getInstance().checkMemoryUsage(c);
							
							((Activity) c).runOnUiThread(new Runnable() {
								public void run() {
									AFDialogManager.getInstance().hideSpinner();
								}
							});
						}
					});
					
					// On the UI thread, showSpinner runs its work at once, so the spinner is up
					// before the cleaner starts and before the cleaner posts hideSpinner.
					AFDialogManager.getInstance().showSpinner(c, false);

					cleaner.start();
				}
				
				
			}
		});
		builder.show();
	}
	
	
	//
	// ACCOUNT DIALOG
	//
	private AlertDialog _dialog;
	
	/**
	 * The login and password fields of the latest account dialog. LoginDialogListener reads them
	 * when a button is clicked.
	 */
	private EditText _login;
	private EditText _pswdEdit;
	/**
	 * Shared by the account, authentication and code-creation dialogs, each of which reassigns it.
	 * It always points at the error view of whichever of those was built last.
	 */
	private TextView _errorMsg;    
	/**
	 * The listener from the latest showAccountDialog call. The Enter key and the Facebook login
	 * use it, while the buttons use the copy held inside LoginDialogListener.
	 */
	private AFCheckAccountDialogListener _mAccountListener;
	
	/**
	 * Callbacks from the account dialog. Login and password are passed as the raw text of the
	 * fields.
	 */
	public interface AFCheckAccountDialogListener {
		abstract void checkAccountShouldPerform(String login, String password);
		abstract void checkFacebookAccountShouldPerform(String uniqueId);
        abstract void onCheckAccountCanceled();
        abstract void createAccountShouldPerform(String login, String password);
        abstract void lostPasswordShouldPerform(String login);
	}

	
	/**
	 * Handles clicks and keys for the account dialog. Tagged buttons are dispatched by their tag
	 * string, and an untagged view is checked against the passwordLost id.
	 */
	private class LoginDialogListener implements OnClickListener, OnKeyListener {
		private AFCheckAccountDialogListener _listener;
		
		public LoginDialogListener(AFCheckAccountDialogListener listener) {
			_listener = listener;
		}
		
		/* called when user clicks on button (connect/cancel/creation */
		public void onClick(View v) {
			if (v.getTag() != null) {
			// Connect leaves the dialog open, so the caller can show an error with
			// setErrorMessageDialog or close it with hideAccountDialog. Cancel and create dismiss
			// the dialog after the callback.
			if (v.getTag().equals("actionConnectAccount")) {
				if (_listener != null) {
					_listener.checkAccountShouldPerform(_login.getText().toString(), _pswdEdit.getText().toString());
				}
			}
			else if (v.getTag().equals("actionCancel")) {
				if (_listener != null) {
					_listener.onCheckAccountCanceled();
				}
				_dialog.dismiss();
			}
			else if (v.getTag().equals("actionCreateAccount")) {
				if (_listener != null) {
					_listener.createAccountShouldPerform(_login.getText().toString(), _pswdEdit.getText().toString());
				}
				_dialog.dismiss();
			}
			} else {
				// The login field must look like an email address. Otherwise an error is shown and
				// the dialog stays open. The dialog is dismissed only when a listener is present.
				if (v.getId() == R.id.passwordLost) {
					if (!StringUtils.hasMailAddressFormat(_login.getText().toString())) {
						setErrorMessageDialog(R.string.avecomics_phone_enteryouremail);					
					} else {
						if (_listener != null) {
							_listener.lostPasswordShouldPerform(_login.getText().toString());
							_dialog.dismiss();
						}
					}
				}
			}
		}
		
		/**
		 * Pressing Enter on the password field submits the fields and then cancels the dialog. No
		 * cancel listener is set, so onCheckAccountCanceled is not called. Returning true consumes
		 * the key, and any other key is left to the default handling.
		 */
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (_mAccountListener != null) {
					_mAccountListener.checkAccountShouldPerform(_login.getText().toString(), _pswdEdit.getText().toString());
				}
                _dialog.cancel();
                return(true);
			}
			return(false);
		}
	}
		
	/**
	 * Shows the login dialog with email, password, create-account and Facebook login options. If a
	 * user is logged in, the login field is prefilled with the stored email.
	 */
	public void showAccountDialog(final Context c, AFCheckAccountDialogListener listener) {
		
		((Activity) c).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		_mAccountListener = listener;
		
		LoginDialogListener loginDialogListener = new LoginDialogListener(listener);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setIcon(R.drawable.avecomics_phone_ic_dialog_connection);
		builder.setTitle(R.string.avecomics_phone_please_check_your_account);
		builder.setCancelable(true);

		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.avecomics_phone_account_dialog, null);
		builder.setView(layout);
	
		TextView loginText = (TextView)layout.findViewById(R.id.logintext);
		loginText.setText(R.string.avecomics_phone_prefs_login);
		
		TextView passwordText = (TextView)layout.findViewById(R.id.pwdtext);
		passwordText.setText(R.string.avecomics_phone_prefs_password);

		
		_login = (EditText)layout.findViewById(R.id.loginedit);
		_login.setSingleLine();
		_login.setTextSize(14);
		_login.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		
		_pswdEdit = (EditText)layout.findViewById(R.id.pwdedit);

		_pswdEdit.setSingleLine();
		_pswdEdit.setTextColor(Color.BLACK);
		_pswdEdit.setTextSize(14);
		_pswdEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		if (AFAccountManager.isLogged()) {
			// "*-at*" in the stored email is turned back into "@". A value that reads "null" or is
			// empty is not put into the field.
			String loginStr = AFAccountManager.getInstance().getUserAccount().getEmail().replace("*-at*", "@");
			if (loginStr != null && !loginStr.equals("null") && !loginStr.equals("")) {
				_login.setText(loginStr);
			}
		}

	    TransformationMethod method = new PasswordTransformationMethod();
		
	    _pswdEdit.setTransformationMethod(method);
	    // Enter-key submission is attached only to the password field.
	    _pswdEdit.setOnKeyListener(loginDialogListener);

	    
		_errorMsg = (TextView)layout.findViewById(R.id.connectionError);
		
		TextView passwordLost = (TextView)layout.findViewById(R.id.passwordLost);
		passwordLost.setVisibility(View.GONE);
	     
		Button buttonConnect = (Button)layout.findViewById(R.id.ok_button);
		buttonConnect.setTag("actionConnectAccount");
		buttonConnect.setText(R.string.avecomics_phone_ok);
		buttonConnect.setBackgroundResource(R.drawable.avecomics_phone_dialog_login_okbutton);
		buttonConnect.setOnClickListener(loginDialogListener);
	    buttonConnect.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		Button buttonCancel = (Button)layout.findViewById(R.id.cancel_button);
		buttonCancel.setTag("actionCancel");
		buttonCancel.setText(R.string.avecomics_phone_cancel);
		buttonCancel.setBackgroundResource(R.drawable.avecomics_phone_dialog_login_cancelbutton);
		buttonCancel.setOnClickListener(loginDialogListener);
	    buttonCancel.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		Button buttonCreate = (Button)layout.findViewById(R.id.create_button);
		buttonCreate.setTag("actionCreateAccount");
		buttonCreate.setText(R.string.avecomics_phone_create_account);
		buttonCreate.setBackgroundResource(R.drawable.avecomics_phone_dialog_login_createbutton);

	    buttonCreate.setOnClickListener(loginDialogListener);
	    buttonCreate.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		
	    //Facebook
		AFFacebookController.getInstance((Activity) c); // sets APP_ID, read on the next line
		LoginButton buttonFacebook = new LoginButton(c, AFFacebookController.APP_ID);
		buttonFacebook.init((Activity) c, AFFacebookController.getInstance((Activity) c).mFacebook);
		buttonFacebook.setBackgroundResource(R.drawable.avecomics_phone_dialog_login_fbbutton);
		buttonFacebook.setText(R.string.avecomics_phone_facebook_login);
		buttonFacebook.setTextColor(Color.WHITE);
		buttonFacebook.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonFacebook.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		// Runs after a Facebook login. It starts a thread that passes the Facebook uid, made into
		// a String by the "" prefix, so the listener is called on a worker thread.
		buttonFacebook.setOnLoginRunnable(new Runnable() {
			
			public void run() {
				Thread loginFacebookThread = new Thread(new Runnable() {
					public void run() {
						if (_mAccountListener != null) {
							_mAccountListener.checkFacebookAccountShouldPerform("" + AFFacebookController.getInstance((Activity) c).getUid());
						}
					}
				});
				
				loginFacebookThread.start();
			}
		});
		
		LinearLayout facebookLayout = (LinearLayout) layout.findViewById(R.id.fcConnect_layout);
		facebookLayout.addView(buttonFacebook);
		
		_dialog = builder.create();
		// cancel() also leads to dismiss, so portrait is restored on every way the dialog closes.
		_dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
		    	((Activity) c).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});
		_dialog.show();
	}
	
	/**
	 * Uses cancel, which fires no callback because the account dialog has no cancel listener.
	 */
	public void hideAccountDialog() {
		if (_dialog != null && _dialog.isShowing()) {
			_dialog.cancel();
		}
	}
	
	public boolean isActivatedAccountDialog() {
		// True only while the last account dialog exists and is on screen.
		return(_dialog != null && _dialog.isShowing());
	}
	
	public void setErrorMessageDialog(String errorMsg) {
		// Does nothing unless the account dialog is showing. The text goes into whichever error
		// view _errorMsg points at last.
		if (isActivatedAccountDialog()) {
			_errorMsg.setVisibility(View.VISIBLE);
			_errorMsg.setText(errorMsg);
		}
	}
	
	public void setErrorMessageDialog(int errorMsgResId) {
		if (isActivatedAccountDialog()) {
			_errorMsg.setVisibility(View.VISIBLE);
			_errorMsg.setText(errorMsgResId);
		}
	}
	
	//
	// AUTHENTIFICATION DIALOG - Adult content filtering
	//
	private AlertDialog _authDialog;
	/**
	 * Set by showAuthentificationDialog and called by its OK button and its cancel listener.
	 */
	private AFAuthDialogListener _authentificationDialListener;
	private EditText _codeEdit;

	//
	//AUTHENTIFICATION DIALOG CREATION
	//
	private AlertDialog _authCreateDialog;
	/**
	 * Both code fields of the code-creation dialog. The OK button compares their text.
	 */
	private EditText _codeCreateEdit;
	private EditText _codeEditConfirm;

	
	public interface AFAuthDialogListener {
        /**
         * onAuthentification(true) is called when the typed code matches.
         * onAuthentificationCanceled is called on a Cancel click or the back key.
         */
        abstract void onAuthentification(boolean finish);
        abstract void onAuthentificationCanceled();
	}
	
	public void showAuthentificationDialog(final Context c, SharedPreferences sp, AFAuthDialogListener listener) {

		// Asks for the numeric code that unlocks adult content and compares it with the one stored
		// on the user account.
		_authentificationDialListener = listener;
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setIcon(R.drawable.avecomics_phone_ic_dialog_connection);
		builder.setTitle(R.string.avecomics_phone_please_check_your_account);
		builder.setCancelable(true);

		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.avecomics_phone_authentification_dialog,null);
		builder.setView(layout);
	
		_codeEdit = (EditText)layout.findViewById(R.id.code_edit);
		_codeEdit.setSingleLine();
		// Shows a numeric keyboard. The masking comes from the PasswordTransformationMethod set
		// below.
		_codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		_codeEdit.setTextColor(Color.BLACK);
		_codeEdit.setTextSize(14);		
	    TransformationMethod method = new PasswordTransformationMethod();
	    _codeEdit.setTransformationMethod(method);
		
		_errorMsg = (TextView)layout.findViewById(R.id.connectionError);

		TableRow confirmLayout = (TableRow)layout.findViewById(R.id.confirm_row);
		// The confirmation row is hidden here. The same layout is used by showAuthCreationDialog,
		// which leaves that row visible.
		confirmLayout.setVisibility(View.GONE);

		Button buttonConnect = (Button)layout.findViewById(R.id.ok_button);
		buttonConnect.setText(R.string.avecomics_phone_ok);
		buttonConnect.setBackgroundResource(R.drawable.avecomics_phone_dialog_login_okbutton);
		buttonConnect.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
						// The code is checked with plain string equality. If the stored code is
						// null, equals returns false, so no typed code matches. A wrong code shows
						// the literal "error" and keeps the dialog open.
						if (_codeEdit.getText().toString().equals(AFAccountManager.getInstance().getUserAccount().getPasswordAdultFilter())) {
							_authentificationDialListener.onAuthentification(true);
							// dismiss does not fire the cancel listener, so a success never
							// reports a cancel.
							_authDialog.dismiss();
						} else {
							_errorMsg.setText("error");
							_errorMsg.setVisibility(View.VISIBLE);
						}
					
			}
		});
	    buttonConnect.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		Button buttonCancel = (Button)layout.findViewById(R.id.cancel_button);
		buttonCancel.setTag("actionCancel");
		buttonCancel.setText(R.string.avecomics_phone_cancel);
		buttonCancel.setBackgroundResource(R.drawable.avecomics_phone_dialog_login_cancelbutton);
		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Goes through the cancel listener, the same as the back key, so the listener
				// hears about it.
				_authDialog.cancel();
			}
		});
	    buttonCancel.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		
		_authDialog = builder.create();
		_authDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				_authentificationDialListener.onAuthentificationCanceled();
			}
		});
		_authDialog.show();
	}
	
	/**
	 * Creation part for the 1st time the settings are activated
	 * @param c
	 * @param sp
	 */
	public void showAuthCreationDialog(final Context c, SharedPreferences sp) {
		
		// Sets a new code from two fields that must match. On a match the code is stored on the
		// account and saved. Two empty fields also match, so an empty code can be stored.
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setIcon(R.drawable.avecomics_phone_ic_dialog_connection);
		builder.setTitle(R.string.avecomics_phone_id_code_create);
		builder.setCancelable(true);

		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.avecomics_phone_authentification_dialog,null);
		builder.setView(layout);
		
		_codeCreateEdit = (EditText)layout.findViewById(R.id.code_edit);
		_codeCreateEdit.setSingleLine();
		_codeCreateEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		_codeCreateEdit.setTextColor(Color.BLACK);
		_codeCreateEdit.setTextSize(14);		
	    TransformationMethod method = new PasswordTransformationMethod();
	    _codeCreateEdit.setTransformationMethod(method);

		_codeEditConfirm = (EditText)layout.findViewById(R.id.code_edit_confirm);
		_codeEditConfirm.setSingleLine();
		_codeEditConfirm.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		_codeEditConfirm.setTextColor(Color.BLACK);
		_codeEditConfirm.setTextSize(14);		
	    TransformationMethod method2 = new PasswordTransformationMethod();
	    _codeEditConfirm.setTransformationMethod(method2);
		
		_errorMsg = (TextView)layout.findViewById(R.id.connectionError);

		Button buttonConnect = (Button)layout.findViewById(R.id.ok_button);
		buttonConnect.setText(R.string.avecomics_phone_ok);
		buttonConnect.setBackgroundResource(R.drawable.avecomics_phone_dialog_login_okbutton);
		buttonConnect.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
						if (_codeEditConfirm.getText().toString().equals(_codeCreateEdit.getText().toString())) {
						
						AFAccountManager.getInstance().getUserAccount().setPasswordAdultFilter(_codeEditConfirm.getText().toString());
				        AFAccountManager.getInstance().saveUserAccount(c);
						
						// Only the creation dialog closes. The authentication dialog, if open,
						// stays on screen.
						_authCreateDialog.dismiss();
					} else {
						// A mismatch shows an error and keeps the dialog open so the user can
						// retype.
						_errorMsg.setText(R.string.avecomics_phone_confirm_no_match);
						_errorMsg.setVisibility(View.VISIBLE);
					}
					
			}
		});
	    buttonConnect.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		Button buttonCancel = (Button)layout.findViewById(R.id.cancel_button);
		buttonCancel.setTag("actionCancel");
		buttonCancel.setText(R.string.avecomics_phone_cancel);
		buttonCancel.setBackgroundResource(R.drawable.avecomics_phone_dialog_login_cancelbutton);
		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				_authCreateDialog.cancel();
			}
		});
	    buttonCancel.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		
		_authCreateDialog = builder.create();
		_authCreateDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling the creation dialog also cancels the authentication dialog, whose
				// listener then reports onAuthentificationCanceled. This needs _authDialog to have
				// been set by an earlier showAuthentificationDialog call.
				_authDialog.cancel();
			}
		});
		_authCreateDialog.show();
	}

}
