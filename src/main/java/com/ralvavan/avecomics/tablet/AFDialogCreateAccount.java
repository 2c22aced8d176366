/*
 * Shows a modal form that collects e-mail, password, nickname, gender and a mailing opt-in for
 * account creation, built in code in onCreate from a title, a hidden error box, a scrolling form
 * and a button bar. A static _instance tracks the latest dialog: getDialog dismisses any showing
 * one before creating a new instance, and setErrorMessageDialog lets callers post an error to it
 * while it is showing. On OK, onClick checks the required fields and either shows an error or
 * passes the values to the listener without closing. Cancel notifies the listener and then
 * dismisses. Each dismissal clears the error box and the three text fields through a dismiss
 * listener.
 */
package com.ralvavan.avecomics.tablet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;

public class AFDialogCreateAccount extends Dialog implements View.OnClickListener {

	/**
	 * Holds the dialog most recently made by getDialog. The reference survives dismissal until the
	 * next getDialog replaces it.
	 */
	private static AFDialogCreateAccount _instance = null;

	/**
	 * The new instance is returned without being shown. The caller must call show(), which runs
	 * onCreate and builds the views.
	 */
	public static AFDialogCreateAccount getDialog(Context context, String mailAdress, String password, CreateAccountDialogListener listener) {
		// On ferme l'éventuelle ancienne instance :
		hideDialog();
		// On crée une nouvelle instance :
		_instance = new AFDialogCreateAccount(context, mailAdress, password, listener);
		return _instance;
	}

	/**
	 * Ferme l'éventuelle instance du dialog si ouverte
	 */
	public static void hideDialog() {
		// Dismisses the dialog only when it is showing, and leaves _instance pointing at the
		// dismissed dialog.
		if (_instance != null && _instance.isShowing())
			_instance.dismiss();
	}

	 static float[] DIMENSIONS_LANDSCAPE = {460, 260};
	 static float[] DIMENSIONS_PORTRAIT = {280, 420};
	 
	 static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    /**
	     * Callbacks for the two buttons. The validated callback receives gender as "M" or "F" and
	     * the checkbox state as allowSpam.
	     */
	    public interface CreateAccountDialogListener {
			void onCreateAcountValidated(String mail, String password, String nickName, String gender, boolean allowSpam);

			void onCreateAcountCanceled();
		}

	private CreateAccountDialogListener mListener;
	private LinearLayout mContent;
	private TextView mTitle;
	/**
	 * These are the initial values copied into the e-mail and password fields when onCreate builds
	 * the form.
	 */
	private String mEmail = "";
	private String mPassword = "";

	private EditText emailEdit;
	private EditText passwordEdit;
	private EditText nickNameEdit;
	private RadioGroup genreGroup;
	private CheckBox allowSpamCheckItem;

	/**
	 * Stays GONE, taking no space, until setErrorMessage shows it. hideError hides it again.
	 */
	private TextView _errorMsg;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param mailAdress
	 * @param password
	 * @param listener
	 */
	public AFDialogCreateAccount(Context context, String mailAdress, String password, CreateAccountDialogListener listener) {
		// Only stores values here; no views exist until onCreate runs on first show. hideError
		// must therefore not be called before then, because _errorMsg is still null.
		super(context);
		mEmail = mailAdress;
		mPassword = password;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			mContent = new LinearLayout(getContext());
			mContent.setOrientation(LinearLayout.VERTICAL);
			// Runs on every dismissal, whether from Cancel, hideDialog or the system. It blanks
			// the error and all three text fields but leaves the gender and checkbox choices.
			// Because onCreate runs only once per instance, reshowing the same instance does not
			// refill the constructor's e-mail and password.
			OnDismissListener dismissListener = new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					hideError();
					passwordEdit.setText("");
					emailEdit.setText("");
					nickNameEdit.setText("");
				}
			};
			setOnDismissListener(dismissListener);
		
		
		
		// Each step appends to mContent, so this call order is the on-screen order from top to
		// bottom. setUpTitle must come first because it requests a window feature, which has to
		// happen before any content is added.
		setUpTitle();
		setUpErrorBox();
		setUpFormulaireView();
		setUpValidBar();

		addContentView(mContent, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mContent.setBackgroundColor(0xFF333333);
	}

	/**
	 * Titre du Dialog
	 */
	private void setUpTitle() {
		// Android rejects a window feature request made after content has been added, so this must
		// precede addContentView in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide the ugly title bar.

		Drawable icon = getContext().getResources().getDrawable(R.drawable.ic_dialog_connection);

		// Composant d'affichage du titre
		mTitle = new TextView(getContext());
		mTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mTitle.setText(R.string.tablet_prefs_create_account);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(22);
		mTitle.setGravity(Gravity.LEFT | Gravity.CENTER);
		mTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		mTitle.setCompoundDrawablePadding(8);
		mTitle.setPadding(10, 10, 10, 10);

		// Separateur
		View separateur = new View(getContext());
		separateur.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		separateur.setBackgroundColor(0xFF5B5B5B);

		mContent.addView(mTitle);
		mContent.addView(separateur);
	}

	protected void setUpErrorBox() {

		_errorMsg = new TextView(getContext());
		MarginLayoutParams mlp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mlp.setMargins(10, 5, 10, 0);
		_errorMsg.setLayoutParams(mlp);
		_errorMsg.setGravity(Gravity.CENTER);
		_errorMsg.setTextColor(0xFFB22507);
		_errorMsg.setTypeface(Typeface.DEFAULT_BOLD);
		_errorMsg.setPadding(2, 4, 2, 4);
		_errorMsg.setBackgroundResource(R.drawable.tablet_account_error_background);
		// GONE rather than INVISIBLE, so the box reserves no height until an error appears.
		_errorMsg.setVisibility(View.GONE);
		mContent.addView(_errorMsg);
	}

	/**
	 * Corps du Dialog
	 */
	protected void setUpFormulaireView() {

		// Formulaire attaché dans un scrollView
		ScrollView mFormulaire = new ScrollView(getContext());
		// Weight 1 gives the scrolling form any spare height in the vertical content column, and
		// the rows scroll when they need more.
		mFormulaire.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
		mFormulaire.setVerticalScrollBarEnabled(true);

		// Le layout principal du dialog, contenant les autres layouts
		final TableLayout table = new TableLayout(getContext());
		table.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		table.setPadding(10, 10, 10, 10);

		// Layout première ligne
		TableRow line1 = new TableRow(getContext());
		line1.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		line1.setGravity(Gravity.CENTER_VERTICAL);

		// Elements de la première ligne
		TextView emailLabel = new TextView(getContext());
		emailLabel.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		emailLabel.setText(R.string.tablet_account_email);
		emailLabel.setTextColor(Color.WHITE);
		emailLabel.setTextSize(14);
		emailLabel.setSingleLine();
		emailLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		emailEdit = new EditText(getContext());
		// Weight 1 stretches the input column across the width the label leaves in the row. The
		// other rows use the same pattern.
		emailEdit.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		emailEdit.setText(mEmail);
		emailEdit.setSingleLine();
		// The e-mail address variation asks the keyboard for an address-friendly layout; it does
		// not validate the text.
		emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailEdit.setTextSize(14);

		line1.addView(emailLabel);
		line1.addView(emailEdit);

		// Layout deuzième ligne
		TableRow line2 = new TableRow(getContext());
		line2.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		line2.setGravity(Gravity.CENTER_VERTICAL);

		// Elements de la ligne 2
		TextView passwordLabel = new TextView(getContext());
		passwordLabel.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		passwordLabel.setText(R.string.tablet_account_password);
		passwordLabel.setTextColor(Color.WHITE);
		passwordLabel.setTextSize(14);
		passwordLabel.setSingleLine();
		passwordLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		passwordEdit = new EditText(getContext());
		passwordEdit.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		passwordEdit.setText(mPassword);
		passwordEdit.setSingleLine();
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEdit.setTextColor(Color.BLACK);
		passwordEdit.setTextSize(14);
		// Masks the typed characters on screen. getText() still returns the plain password that
		// onClick passes on.
		TransformationMethod method = new PasswordTransformationMethod();
		passwordEdit.setTransformationMethod(method);

		line2.addView(passwordLabel);
		line2.addView(passwordEdit);

		// Layout pour la ligne 3
		TableRow line3 = new TableRow(getContext());
		line3.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		line3.setGravity(Gravity.CENTER_VERTICAL);

		// Elements de la ligne 3
		TextView nickNameLabel = new TextView(getContext());
		nickNameLabel.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		nickNameLabel.setText(R.string.tablet_account_nickname);
		nickNameLabel.setTextColor(Color.WHITE);
		nickNameLabel.setSingleLine();
		nickNameLabel.setTextSize(14);
		nickNameLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		nickNameEdit = new EditText(getContext());
		nickNameEdit.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		nickNameEdit.setTextColor(Color.BLACK);
		nickNameEdit.setTextSize(14);
		nickNameEdit.setSingleLine();

		line3.addView(nickNameLabel);
		line3.addView(nickNameEdit);

		// Layout pour la ligne 4
		TableRow line4 = new TableRow(getContext());
		line4.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		line4.setGravity(Gravity.CENTER_VERTICAL);

		// Elements de la ligne 4
		TextView genreLabel = new TextView(getContext());
		genreLabel.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		genreLabel.setText(R.string.tablet_account_gender);
		genreLabel.setTextColor(Color.WHITE);
		genreLabel.setSingleLine();
		genreLabel.setTextSize(14);
		genreLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		genreGroup = new RadioGroup(getContext());
		genreGroup.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		genreGroup.setOrientation(RadioGroup.HORIZONTAL);
		RadioButton genreM = new RadioButton(getContext());
		genreM.setLayoutParams(new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		genreM.setText("M");
		// Ids 1 and 2 are read back in onClick. Id 1 maps to "M", and any other result, including
		// no selection (-1), maps to "F".
		genreM.setId(1);
		View separateur = new View(getContext());
		separateur.setLayoutParams(new LinearLayout.LayoutParams(10, LayoutParams.FILL_PARENT));
		RadioButton genreF = new RadioButton(getContext());
		genreF.setLayoutParams(new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		genreF.setText("F");
		genreF.setId(2);
		// F is added first, then a 10-pixel spacer, then M, so F appears on the left.
		genreGroup.addView(genreF);
		genreGroup.addView(separateur);
		genreGroup.addView(genreM);

		line4.addView(genreLabel);
		line4.addView(genreGroup);

		// On attache tout au Layout principal
		table.addView(line3);
		table.addView(line1);
		table.addView(line2);
		table.addView(line4);

		mFormulaire.addView(table);

		mContent.addView(mFormulaire);

		// CheckBox allow Spam
		allowSpamCheckItem = new CheckBox(getContext());
		MarginLayoutParams mlp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mlp.setMargins(10, 0, 10, 10);
		allowSpamCheckItem.setLayoutParams(mlp);
		allowSpamCheckItem.setText(R.string.tablet_account_allow_spam);

		mContent.addView(allowSpamCheckItem);

		// Separateur
		View separateur2 = new View(getContext());
		separateur2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
		separateur2.setBackgroundColor(0xFF5B5B5B);

		mContent.addView(separateur2);

		// Texte * mandatory
		TextView mandatoryField = new TextView(getContext());
		mandatoryField.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mandatoryField.setText(R.string.tablet_account_mandatory_fields);
		mandatoryField.setTextColor(Color.WHITE);
		mandatoryField.setSingleLine();
		mandatoryField.setTextSize(14);
		mandatoryField.setGravity(Gravity.LEFT);
		mandatoryField.setPadding(10, 2, 10, 2);

		mContent.addView(mandatoryField);
	}

	/**
	 * Barre de boutons
	 */
	private void setUpValidBar() {

		// Holds Cancel and OK side by side. Each has weight 1 and a height of 50 dp, so they split
		// the width equally.
		final LinearLayout validBar = new LinearLayout(getContext());
		validBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		validBar.setOrientation(LinearLayout.HORIZONTAL);
		validBar.setGravity(Gravity.CENTER);
		validBar.setPadding(10, 10, 10, 10);
		validBar.setBackgroundColor(0xFFDDDDDD);

		// Bouton d'annulation
		final Button buttonCancel = new Button(getContext());
		buttonCancel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(50), 1));
		// onClick dispatches on these tag strings, so they must match exactly.
		buttonCancel.setTag("cancel_buton_clicked");
		buttonCancel.setText(R.string.tablet_cancel);
		buttonCancel.setTextColor(Color.WHITE);
		buttonCancel.setBackgroundResource(R.drawable.tablet_dialog_login_cancelbutton);
		buttonCancel.setOnClickListener(this);
		// The shared touch listener darkens the button while it is pressed and returns false, so
		// the click still reaches onClick.
		buttonCancel.setOnTouchListener(buttonCustomTouchListener);

		// Bouton de validation
		final Button buttonConnect = new Button(getContext());
		buttonConnect.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(50), 1));
		buttonConnect.setTag("valid_buton_clicked");
		buttonConnect.setTextColor(Color.WHITE);
		buttonConnect.setText(R.string.tablet_ok);
		buttonConnect.setBackgroundResource(R.drawable.tablet_dialog_login_okbutton);
		buttonConnect.setOnClickListener(this);
		buttonConnect.setOnTouchListener(buttonCustomTouchListener);

		validBar.addView(buttonCancel);
		validBar.addView(buttonConnect);

		mContent.addView(validBar);
	}

	@Override
	public void onClick(View v) {
		// Validation only tests for empty strings, in the order nickname, e-mail, password, and
		// reports the first one missing. For example, with the nickname filled and the other two
		// empty, the message is tablet_login_missing.
		if (v.getTag().equals("valid_buton_clicked")) {
			// 0 means no error, since a generated resource id is never 0.
			int error = 0;
			if (nickNameEdit.getText().toString().equals("")) {
				error = R.string.tablet_nickname_missing;
			} else if (emailEdit.getText().toString().equals("")) {
				error = R.string.tablet_login_missing;
			} else if (passwordEdit.getText().toString().equals("")) {
				error = R.string.tablet_password_missing;
			}

			if (error == 0) {
				String gender = "F";
				// The radio button ids set in setUpFormulaireView are 1 for M and 2 for F.
				if (genreGroup.getCheckedRadioButtonId() == 1) {
					gender = "M";
				}
				// The dialog stays open after a valid submit, so the caller can close it with
				// hideDialog or report a failure with setErrorMessageDialog.
				mListener.onCreateAcountValidated(emailEdit.getText().toString(), passwordEdit.getText().toString(), nickNameEdit.getText().toString(),
						gender, allowSpamCheckItem.isChecked());
			} else {
				setErrorMessage(getContext().getResources().getString(error));
			}

		} else if (v.getTag().equals("cancel_buton_clicked")) {
			// The listener is told before dismiss, so the fields are cleared only after the
			// callback returns.
			mListener.onCreateAcountCanceled();
			this.dismiss();
		}
	}

	public void hideError() {
		_errorMsg.setVisibility(View.GONE);

	}

	public void setErrorMessage(String errorMsg) {
		// Does nothing when the dialog is not showing, so a message sent before show() or after
		// dismissal is dropped rather than kept.
		if (isShowing()) {
			_errorMsg.setVisibility(View.VISIBLE);
			_errorMsg.setText(errorMsg);
		}
	}

	/**
	 * Static route to the current instance for callers that hold no reference. It has no effect
	 * when no dialog was made or the dialog is hidden.
	 */
	public static void setErrorMessageDialog(String errorMsg) {
		if (_instance != null) {
			if (_instance.isShowing()) {
				_instance.setErrorMessage(errorMsg);
			}
		}
	}

	/**
	 * Listener personalisé générique pour gérer le
	 * changement d'état de tous les boutons
	 */
	public View.OnTouchListener buttonCustomTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A view with a background gets a black tint at alpha 0x77 (119 of 255, about 47%)
			// drawn over its background on press. The tint is removed on release, cancel or
			// outside. A view with no background is tinted only if it is an ImageView.
			if (v.getBackground() != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					v.setBackgroundDrawable(v.getBackground());
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.getBackground().setColorFilter(null);
					v.setBackgroundDrawable(v.getBackground());
				}
			} else {
				if (v instanceof ImageView) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView) v).setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						((ImageView) v).setColorFilter(null);
					}
				}
			}
			// Returning false leaves the event unconsumed, so the button's own press and click
			// handling, and with it onClick, still run.
			return false;
		}
	};
}
