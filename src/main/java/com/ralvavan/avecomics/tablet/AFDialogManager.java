/*
 * Builds and shows the app's modal dialogs through one shared instance: star rating, progress
 * spinner, language choice, delete-all confirmation, purchase confirmation, storage limit slider,
 * account login, and numeric code check and creation. Each show method builds an AlertDialog and
 * keeps the result in a field so that its anonymous button callbacks can dismiss it later. Results
 * go back either through the listener interfaces declared here or straight into the user account
 * held by AFAccountManager, which is then saved. Dialogs, listeners and edit fields live in
 * fields, so each new show call replaces the references left by the previous one of the same kind.
 * Long work such as deleting, trimming storage or the Facebook check runs on a worker thread while
 * the spinner shows, and hideSpinner is posted back with runOnUiThread.
 */
package com.ralvavan.avecomics.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout.LayoutParams;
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
import com.ralvavan.utils.share.facebook.LoginButton;

import java.util.Enumeration;

/**
 * Lazily created singleton; callers and this class's own callbacks reach it through getInstance,
 * so they all share the dialog fields below.
 */
public class AFDialogManager {

	private static AFDialogManager _instance = null;

	/**
	 * Listener from the latest showAccountDialog call; the Enter-key handler and the Facebook
	 * login callback read this field, while button clicks use the copy held by
	 * LoginDialogListener.
	 */
	private AFCheckAccountDialogListener _mAccountListener;

	/**
	 * Account dialog from showAccountDialog; LoginDialogListener, hideAccountDialog,
	 * isActivatedAccountDialog and setErrorMessageDialog all act on it.
	 */
	private AlertDialog _dialog;
	/**
	 * Code-check dialog; showAuthCreationDialog cancels it when its own dialog is cancelled.
	 */
	private AlertDialog _authDialog;
	private AlertDialog _authCreateDialog;
	private AFAuthDialogListener _authentificationDialListener;

	private AlertDialog _ratingDialog;
	private AFRatingDialogListener _ratingListener;

	/**
	 * The code entry field of the check dialog; the next two fields are the first and confirm
	 * entries of the creation dialog.
	 */
	private EditText _codeEdit;
	private EditText _codeCreateEdit;
	private EditText _codeEditConfirm;

	private EditText _login;
	private EditText _pswdEdit;
	/**
	 * Reassigned by showAccountDialog, showAuthentificationDialog and showAuthCreationDialog, so
	 * it points into whichever of those was built last.
	 */
	private TextView _errorMsg;

	/**
	 * Single spinner; showSpinner won't stack a second one while it shows, and hideSpinner clears
	 * it to null.
	 */
	private ProgressDialog _mySpinner;

	AlertDialog _langagesDial = null;

	private AlertDialog _storageDial = null;
	private SeekBar _storageBar;
	/**
	 * Limit read when the storage dialog opens; OK compares against it to decide whether stored
	 * content must be trimmed. It stays -1 until the first opening.
	 */
	private float tmpLastMemoryAllowed = -1;
	private TextView storageText;

	/**
	 * Not synchronized; the instance is created on the first call.
	 */
	public static AFDialogManager getInstance() {
		if (_instance == null)
			_instance = new AFDialogManager();

		return _instance;
	}

	/**
	 * Shows a five-star bar preset to userRating; OK reports the chosen whole number, Cancel
	 * reports cancellation. Back-press closes the dialog without calling either method, since no
	 * cancel listener is set.
	 */
	public void showRatingDialog(final Context c, final float userRating, final AFRatingDialogListener ratingListener) {
		_ratingListener = ratingListener;

		final AlertDialog.Builder builder = new AlertDialog.Builder(c);

		builder.setIcon(R.drawable.ic_dialog_rating);
		builder.setTitle(R.string.tablet_rate_it);
		builder.setCancelable(true);

		LinearLayout ratingLayout = new LinearLayout(c);
		ratingLayout.setOrientation(LinearLayout.VERTICAL);
		ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		final RatingBar userRatingBar = new RatingBar(c, null,
				android.R.attr.ratingBarStyle);
		userRatingBar.setMax(5);
		// Whole-star steps, so getRating normally returns values such as 1.0 or 4.0.
		userRatingBar.setStepSize(1.0f);
		userRatingBar.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		userRatingBar.setRating(userRating);
		ratingLayout.addView(userRatingBar);

		builder.setView(ratingLayout);
		builder.setNegativeButton(R.string.tablet_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						_ratingDialog.dismiss();
						_ratingListener.onRatingDialogCanceled();
					}
				});

		builder.setPositiveButton(R.string.tablet_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Rounds up any fraction: 3.0 gives 3, and a value of 2.5 would give 3.
						final int rating = (int) Math.ceil(userRatingBar.getRating());
						_ratingDialog.dismiss();

						_ratingListener.onRatingDialogReturned(rating);
					}
				});

		// Kept in a field because the button callbacks above refer to it to dismiss.
		_ratingDialog = builder.create();
		_ratingDialog.show();
	}

	/**
	 * Shortcut with no title and the default loading message.
	 */
	public void showSpinner(final Context c, final boolean cancelable) {
		showSpinner(c, null, null, cancelable);
	}

	/**
	 * Posts to the UI thread, so it can be called from workers; c is cast to Activity, and any
	 * other Context fails the cast.
	 */
	public void showSpinner(final Context c, final String title,
			final String message, final boolean cancelable) {
		((Activity) c).runOnUiThread(new Runnable() {
			public void run() {
				// If a spinner is already showing, nothing happens; otherwise a new one replaces
				// the stale reference.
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
						// A null message falls back to the generic loading text.
						_mySpinner.setMessage(c.getResources().getString(
								R.string.tablet_loading));
					}

					_mySpinner.setIndeterminate(true);

					_mySpinner.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});

					_mySpinner.show();
				}
			}
		});
	}

	/**
	 * Runs on the calling thread without posting; the workers in this class post it to the UI
	 * thread themselves.
	 */
	public void hideSpinner() {
		if (_mySpinner != null && _mySpinner.isShowing()) {
			_mySpinner.dismiss();

			// Cleared so the next showSpinner builds a fresh dialog.
			_mySpinner = null;
		}
	}

	/**
	 * Lists every known language with a checkbox preset from the user account. Each toggle is
	 * written to the account and saved at once, so OK only closes the dialog.
	 */
	public void showLangagesDialog(final Context c) {
		int i = 0;

		// Three parallel arrays filled in enumeration order, so the list position which maps to
		// finalLanguages[which].
		final boolean[] checkedItems = new boolean[AFStoreDataManager.languages
				.size()];
		final String[] languageNames = new String[AFStoreDataManager.languages
				.size()];
		final String[] finalLanguages = new String[AFStoreDataManager.languages
				.size()];

		Enumeration<AFDBLanguage> languages = AFStoreDataManager.languages
				.elements();

		while (languages.hasMoreElements()) {
			AFDBLanguage language = languages.nextElement();

			checkedItems[i] = AFAccountManager.getInstance().getUserAccount()
					.isActivedLanguage(language.getLanguageID());

			languageNames[i] = language.getName();

			finalLanguages[i] = language.getLanguageID();

			i++;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(c);

		builder.setIcon(R.drawable.ic_dialog_language);

		builder.setTitle(R.string.tablet_prefs_languages);

		builder.setCancelable(true);

		builder.setMultiChoiceItems(languageNames, checkedItems,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						// Checking a row adds that language ID to the account.
						if (isChecked) {
							AFAccountManager.getInstance().getUserAccount()
									.addActivedLanguage(finalLanguages[which]);
						} else {
							// AlertDialog keeps checkedItems in step with the list, so after this
							// uncheck the loop looks for any language still checked. With two
							// checked, unchecking one leaves one true, and the removal proceeds.
							boolean hasCheckItem = false;
							for (int i = 0; i < checkedItems.length
									&& !hasCheckItem; i++)
								if (checkedItems[i])
									hasCheckItem = true;

							if (hasCheckItem) {
								AFAccountManager.getInstance().getUserAccount()
										.removeActivedLanguage(
												finalLanguages[which]);
							} else {
								// Nothing is left checked, so the language is not removed. The
								// dialog is rebuilt from the account, where it is still active, so
								// it reappears checked, and a toast explains why.
								dialog.dismiss();

								AFDialogManager.getInstance().showLangagesDialog(
										c);

								Toast.makeText(c,
										R.string.tablet_at_least_one_language, Toast.LENGTH_LONG).show();
							}
						}

						// Saved after every toggle, including the refused uncheck.
						AFAccountManager.getInstance().saveUserAccount(
								c);
					}

				});

		builder.setNeutralButton(R.string.tablet_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						_langagesDial.dismiss();
					}
				});

		// Stored so the OK callback can dismiss it.
		_langagesDial = builder.create();

		_langagesDial.show();
	}

	/**
	 * Unload All in SD card
	 * 
	 * @param c
	 */
	public void showUnloadAllDial(final Context c) {
		// Yes shows a non-cancelable spinner and deletes on a worker thread; No and back-press
		// only close the dialog.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setTitle(R.string.tablet_unload_confirm_title);
		dialogBuilder.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// Message joined from three strings, with a space only before the last part.
		dialogBuilder.setMessage(c.getResources().getString(
				R.string.tablet_about_to_delete_all)
				+ c.getResources()
						.getString(R.string.tablet_from_your_phone)
				+ " "
				+ c.getResources().getString(R.string.tablet_Wanna_process));
		dialogBuilder.setNegativeButton(R.string.tablet_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialogBuilder.setPositiveButton(R.string.tablet_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Spinner shown before the thread starts, so the UI is blocked for the
						// whole deletion.
						AFDialogManager.getInstance().showSpinner(c, false);

						final Thread deleteThread = new Thread(new Runnable() {
							public void run() {
								// A success toast appears only when unloadAllInSDCard returns
								// true; a false result shows no toast, but the spinner is still
								// hidden below.
								if (AFMemoryManager.getInstance()
										.unloadAllInSDCard(c)) {
									((Activity) c).runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													c,
													R.string.tablet_delete_succeed, Toast.LENGTH_LONG).show();
										}
									});
								}

								((Activity) c).runOnUiThread(new Runnable() {
									public void run() {
										AFDialogManager.getInstance()
												.hideSpinner();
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
	 * Posts to the UI thread. Cancelling removes the last product from the cart; OK validates the
	 * cart in the app's language and then forces an account check on the calling BaseActivity.
	 */
	public void showConfirmPurchaseDial(final Context c,
			final AFPurchaseManager purchaseManager) {
		((Activity) c).runOnUiThread(new Runnable() {
			public void run() {
				String confirmMessage = c.getResources().getString(
						R.string.tablet_shop_confirm_purchase_message);

				// The "AVECOMICS" payment method gets the wording for paying with points.
				if ("AVECOMICS".equals(purchaseManager.getPaymentMethod())) {
					confirmMessage = c.getResources().getString(
							R.string.tablet_shop_confirm_purchase_with_avepoints);
				}

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
				dialogBuilder.setCancelable(true);
				dialogBuilder.setTitle(R.string.tablet_shop_confirm_purchase_title);
				dialogBuilder.setMessage(confirmMessage);
				// The Cancel button calls dialog.cancel, so both it and back-press end up here.
				dialogBuilder.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						try {
							// Remove the last product added to the cart
							final String productId = purchaseManager.getCaddy().get(purchaseManager.getCaddy().size() - 1);
							// Removal runs on its own thread, and the spinner is hidden without
							// waiting for it to finish.
							new Thread() { public void run() { purchaseManager.removeProduct(c, productId); } }.start();
							AFDialogManager.getInstance().hideSpinner();
						} catch (Exception e) {
							Log.w("AveComics", " purchase cancel with error.");
						}
					}
				});
				dialogBuilder.setNegativeButton(R.string.tablet_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				dialogBuilder.setPositiveButton(R.string.tablet_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The tablet_language_id resource equal to "1" selects "fr"; any
								// other value keeps "en".
								String langCode = "en";
								if (c.getResources()
										.getString(R.string.tablet_language_id)
										.equals("1"))
									langCode = "fr";

								// c must be a BaseActivity, since forceCheckAccount is reached
								// through a cast.
								purchaseManager.validCart(langCode);
								((BaseActivity) c).forceCheckAccount();
							}
						});

				// Showing after the activity's window is gone throws BadTokenException; it is
				// logged so the posted Runnable does not crash.
				try {
					dialogBuilder.create();
					dialogBuilder.show();
				} catch (WindowManager.BadTokenException e) {
					Log.e("", "" + e.toString());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Callbacks from the account dialog: the typed email and password for login or creation, a
	 * cancel, and the Facebook user ID.
	 */
	public interface AFCheckAccountDialogListener {
		public abstract void checkAccountShouldPerform(String email,
				String password);

		public abstract void createAccountShouldPerform(String email,
				String password);

		public abstract void onCheckAccountCanceled();

		public abstract void checkFacebookAccountShouldPerform(String uid);
	}

	/**
	 * Called by showRatingDialog with the chosen whole-star rating, or on Cancel.
	 */
	public interface AFRatingDialogListener {
		public abstract void onRatingDialogReturned(int rating);

		public abstract void onRatingDialogCanceled();
	}

	/**
	 * Used by showAuthentificationDialog; in the shown code it passes only true, on a matching
	 * code.
	 */
	public interface AFAuthDialogListener {
		public abstract void onAuthentification(boolean ok);

		public abstract void onAuthentificationCanceled();

	}

	/**
	 * Dispatches account dialog actions by the button tag strings set in showAccountDialog.
	 * Connect leaves the dialog open so a failure can be reported through setErrorMessageDialog,
	 * while cancel and create dismiss it.
	 */
	private class LoginDialogListener implements android.view.View.OnClickListener,
			OnKeyListener {

		private AFCheckAccountDialogListener _listener;

		public LoginDialogListener(AFCheckAccountDialogListener listener) {
			this._listener = listener;
		}

		public void onClick(View v) {
			// A view whose tag matches none of the three strings does nothing.
			if (v.getTag().equals("actionConnectAccount")) {
				if (_listener != null)
					_listener.checkAccountShouldPerform(_login.getText().toString(),
							_pswdEdit.getText().toString());
			} else if (v.getTag().equals("actionCancel")) {
				if (_listener != null)
					_listener.onCheckAccountCanceled();

				_dialog.dismiss();
			} else if (v.getTag().equals("actionCreateAccount")) {
				if (_listener != null)
					_listener.createAccountShouldPerform(_login.getText().toString(),
							_pswdEdit.getText().toString());

				_dialog.dismiss();
			}
		}

		/**
		 * Enter pressed in the password field submits like Connect, but through _mAccountListener,
		 * and cancels the dialog. Only the key-down event is consumed, and any other key returns
		 * false.
		 */
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = false;

			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (_mAccountListener != null)
					_mAccountListener.checkAccountShouldPerform(_login.getText()
							.toString(), _pswdEdit.getText().toString());

				_dialog.cancel();

				handled = true;
			}

			return handled;
		}

	}

	/**
	 * A slider from 0 to 1000 maps linearly onto limits from 100000 to 8000000, in the units the
	 * labels call Ko. Every move writes the limit to the account, and only OK saves it.
	 */
	public void showStorageDialog(final Context c) {
		tmpLastMemoryAllowed = AFAccountManager.getInstance().getUserAccount()
				.getStorageSpaceLimit();

		AlertDialog.Builder builder = new AlertDialog.Builder(c);

		// The temporary Dialog only inflates the layout. Its content is then replaced so
		// storageLayout loses its parent and can be handed to the builder.
		Dialog storageDialog = new Dialog(c);
		storageDialog.setContentView(R.layout.tablet_storage_dialog);
		View storageLayout = storageDialog
				.findViewById(R.id.tablet_storage_dial_lay);
		storageDialog.setContentView(new View(c));

		builder.setView(storageLayout);

		builder.setCancelable(true);
		builder.setTitle(R.string.tablet_prefs_storage_space);

		storageText = (TextView) storageLayout
				.findViewById(R.id.tablet_storage_tv);
		// The label divides by 1000: a limit of 2000000 displays as 2000 Mo.
		storageText.setText(AFAccountManager.getInstance().getUserAccount()
				.getStorageSpaceLimit()
				/ 1000 + "Mo");

		_storageBar = (SeekBar) storageLayout
				.findViewById(R.id.tablet_storage_sb);
		// Inverse of the mapping below: a limit of 4050000 gives (3950000 / 7900000) × 1000 = 500.
		// The change listener is attached afterwards, so this preset writes nothing back.
		_storageBar.setMax(1000);
		_storageBar
		.setProgress(Math.round(((AFAccountManager.getInstance().getUserAccount()
				.getStorageSpaceLimit() - 100000)/7900000f) * 1000));
		_storageBar.setPadding(20, 25, 20, 25);
		_storageBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// 100 to 8000Mo
				float memoryAllowedKo = (progress/1000f)*7900000 + 100000;

				// Written on every change. Closing with back-press leaves the new limit in memory,
				// unsaved.
				AFAccountManager
						.getInstance()
						.getUserAccount()
						.setStorageSpaceLimit(
								memoryAllowedKo);

				String display;
				// Below 1000000 the value shows in Mo, otherwise in Go: 500000 shows as 500 Mo,
				// 4050000 as 4.05 Go.
				if (memoryAllowedKo < 1000000) {
					display = (memoryAllowedKo / 1000) + "Mo";
				} else {
					display = (memoryAllowedKo / 1000000) + "Go";
				}

				storageText.setText(display);
			}
		});

		_storageDial = builder.create();

		// OK saves the limit and trims stored content only when the new limit is lower than at
		// opening.
		builder.setNeutralButton(
				c.getResources().getString(R.string.tablet_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						_storageDial.dismiss();
						AFAccountManager.getInstance().saveUserAccount(c);

						// For example, opening at 4050000 and lowering to 100000 runs
						// checkMemoryUsage, while raising the limit skips it.
						if (tmpLastMemoryAllowed > AFAccountManager
								.getInstance().getUserAccount()
								.getStorageSpaceLimit()) {
							Thread cleaner = new Thread(new Runnable() {
								public void run() {
									AFMemoryManager.getInstance()
											.checkMemoryUsage(c);
									((Activity) c).runOnUiThread(new Runnable() {
										public void run() {
											// Unload finished
											AFDialogManager.getInstance()
													.hideSpinner();
										}
									});
								}
							});

							// Spinner shown before the thread starts, so the hideSpinner it posts
							// finds a dialog to close.
							AFDialogManager.getInstance().showSpinner(c, false);
							cleaner.start();
						}

					}
				});

		builder.show();
	}

	/**
	 * Builds the login dialog from a layout, fills in the stored email when logged in, and routes
	 * the three buttons and the Enter key through a LoginDialogListener. A Facebook login button
	 * is added alongside.
	 */
	public void showAccountDialog(final Context c,
			final AFCheckAccountDialogListener listener) {
		_mAccountListener = listener;

		LoginDialogListener loginDialogListener = new LoginDialogListener(
				listener);

		AlertDialog.Builder builder = new AlertDialog.Builder(c);

		builder.setIcon(R.drawable.ic_dialog_connection);

		builder.setTitle(R.string.tablet_please_check_your_account);

		builder.setCancelable(true);

		LayoutInflater inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.tablet_account_dialog, null);

		builder.setView(layout);

		TextView centerTextView = (TextView) layout
				.findViewById(R.id.tablet_logintext);
		centerTextView.setText(R.string.tablet_prefs_login);

		centerTextView = (TextView) layout.findViewById(R.id.tablet_pwdtext);
		centerTextView.setText(R.string.tablet_prefs_password);

		_login = (EditText) layout.findViewById(R.id.tablet_loginedit);
		_login.setSingleLine();
		_login.setTextSize(14);
		_login.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		_pswdEdit = (EditText) layout.findViewById(R.id.tablet_pwdedit);
		_pswdEdit.setSingleLine();
		_pswdEdit.setTextColor(Color.BLACK);
		_pswdEdit.setTextSize(14);
		_pswdEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		if (AFAccountManager.isLogged()) {
			String loginStr = AFAccountManager.getInstance().getUserAccount()
					.getEmail();

			// The stored email has "*-at*" in place of "@", so "a*-at*b" becomes "a@b". The
			// literal "null" and the empty string are not filled in.
			loginStr = loginStr.replace("*-at*", "@");

			if (loginStr != null && !loginStr.equals("null")
					&& !loginStr.equals(""))
				_login.setText(loginStr);
		}

		TransformationMethod method = new PasswordTransformationMethod();
		_pswdEdit.setTransformationMethod(method);

		// Enter in the password field submits the form through onKey.
		_pswdEdit.setOnKeyListener(loginDialogListener);

		_errorMsg = (TextView) layout.findViewById(R.id.tablet_connectionError);

		Button buttonConnect = (Button) layout.findViewById(R.id.tablet_ok_button);
		// These tags are the strings LoginDialogListener dispatches on.
		buttonConnect.setTag("actionConnectAccount");
		buttonConnect.setText(R.string.tablet_ok);
		buttonConnect.setBackgroundResource(R.drawable.tablet_dialog_login_okbutton);
		buttonConnect.setOnClickListener(loginDialogListener);
		buttonConnect.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		Button buttonCancel = (Button) layout
				.findViewById(R.id.tablet_cancel_button);
		buttonCancel.setTag("actionCancel");
		buttonCancel.setText(R.string.tablet_cancel);
		buttonCancel.setBackgroundResource(R.drawable.tablet_dialog_login_cancelbutton);
		buttonCancel.setOnClickListener(loginDialogListener);
		buttonCancel.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		Button buttonCreate = (Button) layout.findViewById(R.id.tablet_create_button);
		buttonCreate.setTag("actionCreateAccount");
		buttonCreate.setText(R.string.tablet_create_account);
		buttonCreate.setBackgroundResource(R.drawable.tablet_dialog_login_createbutton);
		buttonCreate.setOnClickListener(loginDialogListener);
		buttonCreate.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		/**
		 * FACEBOOK
		 */
		LoginButton buttonFacebook = new LoginButton(c, AFFacebookController.APP_ID);
		// c must be an Activity; the button is bound to the controller's Facebook object.
		buttonFacebook.init((Activity) c,
				AFFacebookController.getInstance((Activity) c).mFacebook);

		buttonFacebook.setBackgroundResource(R.drawable.tablet_dialog_login_fbbutton);
		buttonFacebook.setText(R.string.avecomics_phone_facebook_login);
		buttonFacebook.setTextColor(Color.WHITE);
		buttonFacebook.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		buttonFacebook.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		// After a Facebook login, the UID is passed to the listener on a new thread, so the
		// listener's work runs off the UI thread. The UID is joined with "" to form a String.
		buttonFacebook.setOnLoginRunnable(new Runnable() {

			@Override
			public void run() {
				new Thread(new Runnable() {
					public void run() {
						if (_mAccountListener != null) {
							_mAccountListener
									.checkFacebookAccountShouldPerform(""
											+ AFFacebookController.getInstance(
													(Activity) c).getUid());
						}
					}
				}).start();
			}
		});

		// The Facebook button goes into the container that the layout reserves for it.
		LinearLayout fbLayout = (LinearLayout) layout.findViewById(R.id.tablet_fcConnect_layout);
		fbLayout.addView(buttonFacebook);
		/**
		 * FIN FACEBOOK
		 */

		_dialog = builder.create();

		_dialog.show();
	}

	/**
	 * The dialog has no cancel listener, so this does not call onCheckAccountCanceled.
	 */
	public void hideAccountDialog() {
		if (_dialog != null && _dialog.isShowing())
			_dialog.cancel();
	}

	public boolean isActivatedAccountDialog() {
		return (_dialog != null && _dialog.isShowing()) ? true : false;
	}

	/**
	 * The text appears only while the account dialog shows. It goes to _errorMsg, which is that
	 * dialog's unless a code dialog was built after it.
	 */
	public void setErrorMessageDialog(String errorMsg) {
		if (isActivatedAccountDialog()) {
			_errorMsg.setVisibility(TextView.VISIBLE);
			_errorMsg.setText(errorMsg);
		}
	}

	/**
	 * Use for authentification filter content
	 * 
	 * @param c
	 *            Context
	 * @param sp
	 * @param listener
	 */
	public void showAuthentificationDialog(final Context c, SharedPreferences sp,
			AFAuthDialogListener listener) {
		// Compares the typed code with the account's stored filter code. A match reports true and
		// dismisses; a mismatch shows "error" and leaves the dialog open for another try.
		_authentificationDialListener = listener;

		AlertDialog.Builder builder = new AlertDialog.Builder(c);

		builder.setIcon(R.drawable.ic_dialog_connection);

		builder.setTitle(R.string.tablet_please_check_your_account);

		builder.setCancelable(true);

		LayoutInflater inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(
				R.layout.tablet_authentification_dialog, null);

		builder.setView(layout);

		// EditText for the code
		_codeEdit = (EditText) layout.findViewById(R.id.tablet_code_edit);
		_codeEdit.setSingleLine();
		// Numeric password input, masked again by the transformation method below.
		_codeEdit
				.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_NUMBER);
		_codeEdit.setTextColor(Color.BLACK);
		_codeEdit.setTextSize(14);

		TransformationMethod method = new PasswordTransformationMethod();
		_codeEdit.setTransformationMethod(method);

		_errorMsg = (TextView) layout.findViewById(R.id.tablet_connectionError);

		// HIDDEN ROW
		((TableRow) layout.findViewById(R.id.tablet_confirm_row))
				.setVisibility(View.GONE);

		Button buttonConnect = (Button) layout.findViewById(R.id.tablet_ok_button);
		buttonConnect.setText(R.string.tablet_ok);
		buttonConnect
				.setBackgroundResource(R.drawable.tablet_dialog_login_okbutton);
		buttonConnect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exact string comparison, so leading zeros and length must match.
				if (_codeEdit
						.getText()
						.toString()
						.equals(AFAccountManager.getInstance().getUserAccount()
								.getPasswordAdultFilter())) {
					_authentificationDialListener.onAuthentification(true);
					_authDialog.dismiss();
				} else {
					_errorMsg.setText("error");
					_errorMsg.setVisibility(TextView.VISIBLE);
				}
			}
		});
		buttonConnect.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		Button buttonCancel = (Button) layout
				.findViewById(R.id.tablet_cancel_button);
		buttonCancel.setTag("actionCancel");
		buttonCancel.setText(R.string.tablet_cancel);
		buttonCancel
				.setBackgroundResource(R.drawable.tablet_dialog_login_cancelbutton);
		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_authDialog.cancel();
			}
		});
		buttonCancel.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		_authDialog = builder.create();

		// Set on the created dialog, so both the Cancel button and back-press report
		// onAuthentificationCanceled; dismissing on success does not.
		_authDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				_authentificationDialListener.onAuthentificationCanceled();
			}
		});

		_authDialog.show();
	}
	
	/**
	 * Reuses the code dialog layout with its confirm row left visible. The code is saved only when
	 * both entries are equal.
	 */
	public void showAuthCreationDialog(final Context c, SharedPreferences sp) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(c);

		builder.setIcon(R.drawable.ic_dialog_connection);

		builder.setTitle(R.string.tablet_id_code_create);

		builder.setCancelable(true);

		LayoutInflater inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(
				R.layout.tablet_authentification_dialog, null);

		builder.setView(layout);

		// EditText for 1 create
		_codeCreateEdit = (EditText) layout.findViewById(R.id.tablet_code_edit);
		_codeCreateEdit.setSingleLine();
		_codeCreateEdit
				.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_NUMBER);
		_codeCreateEdit.setTextColor(Color.BLACK);
		_codeCreateEdit.setTextSize(14);

		TransformationMethod method = new PasswordTransformationMethod();
		_codeCreateEdit.setTransformationMethod(method);
		
		// EditText for 2 confirm
		_codeEditConfirm = (EditText) layout.findViewById(R.id.tablet_code_edit_confirm);
		_codeEditConfirm.setSingleLine();
		_codeEditConfirm
				.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_NUMBER);
		_codeEditConfirm.setTextColor(Color.BLACK);
		_codeEditConfirm.setTextSize(14);

		TransformationMethod method2 = new PasswordTransformationMethod();
		_codeEditConfirm.setTransformationMethod(method2);

		_errorMsg = (TextView) layout.findViewById(R.id.tablet_connectionError);

		Button buttonConnect = (Button) layout.findViewById(R.id.tablet_ok_button);
		buttonConnect.setText(R.string.tablet_ok);
		buttonConnect
				.setBackgroundResource(R.drawable.tablet_dialog_login_okbutton);
		buttonConnect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Two equal entries, including two empty ones, count as a match and are saved as
				// the new code.
				if (_codeEditConfirm.getText().toString()
						.equals(_codeCreateEdit.getText().toString())) {
					AFAccountManager.getInstance().getUserAccount()
							.setPasswordAdultFilter(_codeEditConfirm.getText().toString());
					
					// The account is saved before the dialog closes, so the new code persists even
					// if nothing else is saved later.
					AFAccountManager.getInstance().saveUserAccount(c);
					
					_authCreateDialog.dismiss();
				} else {
					_errorMsg.setText(R.string.tablet_confirm_no_match);
					_errorMsg.setVisibility(TextView.VISIBLE);
				}
			}
		});
		buttonConnect.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		Button buttonCancel = (Button) layout.findViewById(R.id.tablet_cancel_button);
		buttonCancel.setTag("actionCancel");
		buttonCancel.setText(R.string.tablet_cancel);
		buttonCancel
				.setBackgroundResource(R.drawable.tablet_dialog_login_cancelbutton);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_authCreateDialog.cancel();
			}
		});
		buttonCancel.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		_authCreateDialog = builder.create();

		// Cancelling here also cancels _authDialog, which fires the last authentication listener's
		// cancel. It depends on showAuthentificationDialog having created _authDialog first.
		_authCreateDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				_authDialog.cancel();
			}
		});

		_authCreateDialog.show();
	}

}
