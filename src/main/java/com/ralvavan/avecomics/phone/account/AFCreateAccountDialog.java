/*
 * Builds an account-creation dialog entirely in code. It collects a nickname, an email, a
 * password, a gender and a mailing opt-in, then passes them to a listener. The static getDialog
 * dismisses any dialog that is showing and records the new one in the shared static _instance.
 * onStart sets that field when it is empty and onStop clears it when it points at this dialog, and
 * hideDialog and setErrorMessageDialog act only through it. onCreate appends views to one vertical
 * layout in a fixed order: title, error box, form, then button bar. onClick checks that nickname,
 * email and password are not empty before calling the listener, and a valid submission does not
 * dismiss the dialog.
 */
package com.ralvavan.avecomics.phone.account;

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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

public class AFCreateAccountDialog extends Dialog implements View.OnClickListener {

    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    static float[] DIMENSIONS_LANDSCAPE = new float[]{460, 260};
    static float[] DIMENSIONS_PORTRAIT = new float[]{280, 420};

    // The root layout holding all the dialog views
    private LinearLayout mContent;
    // The title bar
    private TextView mTitle;

    /**
     * Created in setUpFormulaireView, so they are null until onCreate has run; onClick reads them
     * and the dismiss listener clears them.
     */
    private EditText passwordEdit, emailEdit, nickNameEdit;
    private CheckBox allowSpamCheckItem;
    private RadioGroup genreGroup;

    /**
     * Copied into the email and password fields once, when onCreate builds the form.
     */
    private String mEmail = "", mPassword = "";

    /**
     * Called without a null check in onClick, so it must be non-null before either button is
     * pressed.
     */
    private CreateAccountDialogListener mListener;
    /**
     * Starts as GONE and is shown only by setErrorMessage while the dialog is showing.
     */
    private TextView _errorMsg;

    /**
     * The one dialog the static helpers act on; getDialog and onStart set it, and onStop clears
     * it.
     */
    private static AFCreateAccountDialog _instance;

    /**
     * Dismisses the current dialog first, then registers the new one before it is shown, so an
     * immediate hideDialog or setErrorMessageDialog targets the new, not-yet-showing dialog and
     * does nothing; the caller must still call show().
     */
    public static AFCreateAccountDialog getDialog(Context context, String mail, String password, CreateAccountDialogListener listener){
        hideDialog();
        AFCreateAccountDialog dialogLogin =  new AFCreateAccountDialog(context, mail, password, listener);
        _instance = dialogLogin;
        return dialogLogin;
    }

    /**
     * Does nothing when no dialog is registered or it is not showing; dismissing leads to onStop,
     * which clears _instance.
     */
    public static void hideDialog(){
        if(_instance != null && _instance.isShowing()){
            _instance.dismiss();
        }
    }

    /**
     * Only stores the arguments; no views exist until onCreate.
     */
    public AFCreateAccountDialog(Context context, String mail, String password, CreateAccountDialogListener listener) {
            super(context);
            mEmail = mail;
            mPassword = password;
            mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mContent = new LinearLayout(getContext());
            mContent.setOrientation(LinearLayout.VERTICAL);

            // Clears all three fields on dismiss; since onCreate runs once per dialog, showing the
            // same dialog again shows empty fields rather than mEmail and mPassword.
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    hideError();

                    passwordEdit.setText("");
                    emailEdit.setText("");
                    nickNameEdit.setText("");
                }
            });

            // Each setUp method appends to mContent, so this call order is the on-screen
            // top-to-bottom order; setUpTitle also requests the window feature, which must happen
            // before addContentView.
            setUpTitle();
            setUpErrorBox();
            setUpFormulaireView();
            setUpValidBar();

            addContentView(mContent, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            mContent.setBackgroundColor(0xFF333333);
    }

    /**
     * Registers a dialog shown without getDialog, but never replaces one that is already
     * registered.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (_instance == null) {
            _instance = this;
        }
    }

    /**
     * Clears the shared reference only when it still points here, so a newer dialog registered by
     * getDialog is kept.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (_instance == this) {
            _instance = null;
        }
    }

    private void setUpTitle(){
        // Removes the window's own title bar so the custom title view below is the only one; this
        // has to come before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable icon = getContext().getResources().getDrawable(R.drawable.avecomics_phone_ic_dialog_connection);

        // Create the 'title' view
        mTitle = new TextView(getContext());
        mTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mTitle.setText(R.string.avecomics_phone_prefs_create_account);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(16);
        mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        mTitle.setCompoundDrawablePadding(8);
        mTitle.setPadding(10,10,10,10);

        // A 1-pixel grey line under the title.
        View separator = new View(getContext());
        separator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
        separator.setBackgroundColor(0xFF5B5B5B);

        // Add the title and its separator
        mContent.addView(mTitle);
        mContent.addView(separator);
    }

    protected void setUpErrorBox(){
        _errorMsg = new TextView(getContext());
        // Margins of 10 left, 5 top and 10 right keep the error box inset from the dialog edges.
        ViewGroup.MarginLayoutParams mlp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mlp.setMargins(10, 5, 10, 0);
        _errorMsg.setLayoutParams(mlp);
        _errorMsg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        _errorMsg.setTextColor(0xFFB22507);
        _errorMsg.setTypeface(Typeface.DEFAULT_BOLD);
        _errorMsg.setPadding(2, 4, 2, 4);
        _errorMsg.setBackgroundResource(R.drawable.avecomics_phone_account_error_background);
        _errorMsg.setVisibility(View.GONE);

        mContent.addView(_errorMsg);
    }

    /**
     * Builds four label/field rows inside a scroll view, then the opt-in checkbox, a separator and
     * a mandatory-fields note below it.
     */
    protected void setUpFormulaireView(){

        ScrollView mFormulaire = new ScrollView(getContext());
        // Weight 1 gives the scroll view any spare height in the vertical mContent.
        mFormulaire.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
        mFormulaire.setVerticalScrollBarEnabled(true);

        TableLayout table = new TableLayout(getContext());
        table.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        table.setPadding(10, 10, 10, 10);

        TableRow line1 = new TableRow(getContext());
        line1.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        line1.setGravity(Gravity.CENTER_VERTICAL);

        TextView emailLabel = new TextView(getContext());
        emailLabel.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        emailLabel.setText(R.string.avecomics_phone_account_email);
        emailLabel.setTextColor(Color.WHITE);
        emailLabel.setTextSize(14);
        emailLabel.setSingleLine();
        emailLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        emailEdit = new EditText(getContext());
        // Weight 1 lets the field take the row's remaining width beside its label.
        emailEdit.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
        emailEdit.setText(mEmail);
        emailEdit.setSingleLine();
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailEdit.setTextSize(14);

        line1.addView(emailLabel);
        line1.addView(emailEdit);

        TableRow line2 = new TableRow(getContext());
        line2.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        line2.setGravity(Gravity.CENTER_VERTICAL);

        TextView passwordLabel = new TextView(getContext());
        passwordLabel.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        passwordLabel.setText(R.string.avecomics_phone_account_password);
        passwordLabel.setTextColor(Color.WHITE);
        passwordLabel.setTextSize(14);
        passwordLabel.setSingleLine();
        passwordLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        passwordEdit = new EditText(getContext());
        passwordEdit.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
        passwordEdit.setText(mPassword);
        passwordEdit.setSingleLine();
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setTextColor(Color.BLACK);
        passwordEdit.setTextSize(14);

        // Masks typed characters in addition to the password input type.
        TransformationMethod method = new PasswordTransformationMethod();
        passwordEdit.setTransformationMethod(method);

        line2.addView(passwordLabel);
        line2.addView(passwordEdit);

        TableRow line3 = new TableRow(getContext());
        line3.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        line3.setGravity(Gravity.CENTER_VERTICAL);

        TextView nickNameLabel = new TextView(getContext());
        nickNameLabel.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        nickNameLabel.setText(R.string.avecomics_phone_account_nickname);
        nickNameLabel.setTextColor(Color.WHITE);
        nickNameLabel.setSingleLine();
        nickNameLabel.setTextSize(14);
        nickNameLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        nickNameEdit = new EditText(getContext());
        nickNameEdit.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
        nickNameEdit.setTextColor(Color.BLACK);
        nickNameEdit.setTextSize(14);
        nickNameEdit.setSingleLine();

        line3.addView(nickNameLabel);
        line3.addView(nickNameEdit);

        TableRow line4 = new TableRow(getContext());
        line4.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        line4.setGravity(Gravity.CENTER_VERTICAL);

        TextView genreLabel = new TextView(getContext());
        genreLabel.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        genreLabel.setText(R.string.avecomics_phone_account_gender);
        genreLabel.setTextColor(Color.WHITE);
        genreLabel.setSingleLine();
        genreLabel.setTextSize(14);
        genreLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        // No button is checked initially, so getCheckedRadioButtonId returns -1 and onClick then
        // reports "F".
        genreGroup = new RadioGroup(getContext());
        genreGroup.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
        genreGroup.setOrientation(RadioGroup.HORIZONTAL);

        RadioButton genreM = new RadioButton(getContext());
        genreM.setLayoutParams(new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        genreM.setText("M");
        // Id 1 is the value onClick tests to choose "M"; the F button gets no explicit id, so "F"
        // results whenever M is not checked.
        genreM.setId(1);

        // A 10-pixel-wide spacer between the two radio buttons.
        View separator = new View(getContext());
        separator.setLayoutParams(new LinearLayout.LayoutParams(10, LayoutParams.FILL_PARENT));

        RadioButton genreF = new RadioButton(getContext());
        genreF.setLayoutParams(new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        genreF.setText("F");

        // F is placed before M in the group.
        genreGroup.addView(genreF);
        genreGroup.addView(separator);
        genreGroup.addView(genreM);

        line4.addView(genreLabel);
        line4.addView(genreGroup);

        // Rows are added in a different order from their creation, so the nickname row appears
        // first, then email, password and gender.
        table.addView(line3);
        table.addView(line1);
        table.addView(line2);
        table.addView(line4);

        mFormulaire.addView(table);

        mContent.addView(mFormulaire);

        // Added to mContent rather than the table, so the checkbox stays below the scroll view and
        // does not scroll with the fields.
        allowSpamCheckItem = new CheckBox(getContext());
        ViewGroup.MarginLayoutParams mlp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mlp.setMargins(10, 0, 10, 10);
        allowSpamCheckItem.setLayoutParams(mlp);
        allowSpamCheckItem.setText(R.string.avecomics_phone_account_allow_spam);

        mContent.addView(allowSpamCheckItem);

        View separator2 = new View(getContext());
        separator2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
        separator2.setBackgroundColor(0xFF5B5B5B);

        mContent.addView(separator2);

        TextView mandatoryField = new TextView(getContext());
        mandatoryField.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mandatoryField.setText(R.string.avecomics_phone_account_mandatory_fields);
        mandatoryField.setTextColor(Color.WHITE);
        mandatoryField.setSingleLine();
        mandatoryField.setTextSize(14);
        mandatoryField.setGravity(Gravity.LEFT);
        mandatoryField.setPadding(10,2,10,2);

        mContent.addView(mandatoryField);

    }

    /**
     * Builds a light grey bar holding Cancel and OK; both share this dialog's click handler and
     * the press-darkening touch listener.
     */
    private void setUpValidBar(){
        LinearLayout validBar = new LinearLayout(getContext());
        validBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        validBar.setOrientation(LinearLayout.HORIZONTAL);
        validBar.setGravity(Gravity.CENTER);
        validBar.setPadding(10, 10, 10, 10);
        validBar.setBackgroundColor(0xFFDDDDDD);

        Button buttonCancel = new Button(getContext());
        // Both buttons use weight 1 with a 50 dp height converted to pixels, so they split the
        // bar's width equally.
        buttonCancel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(50), 1));
        // onClick tells the buttons apart by these exact tag strings, so a tag change must be
        // matched there.
        buttonCancel.setTag("cancel_buton_clicked");
        buttonCancel.setText(R.string.avecomics_phone_cancel);
        buttonCancel.setTextColor(Color.WHITE);
        buttonCancel.setBackgroundResource(R.drawable.avecomics_phone_dialog_login_cancelbutton);
        buttonCancel.setOnClickListener(this);
        buttonCancel.setOnTouchListener(buttonCustomTouchListener);

        Button buttonConnect = new Button(getContext());
        buttonConnect.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(50), 1));
        buttonConnect.setTag("valid_buton_clicked");
        buttonConnect.setTextColor(Color.WHITE);
        buttonConnect.setText(R.string.avecomics_phone_ok);
        buttonConnect.setBackgroundResource(R.drawable.avecomics_phone_dialog_login_okbutton);
        buttonConnect.setOnClickListener(this);
        buttonConnect.setOnTouchListener(buttonCustomTouchListener);

        validBar.addView(buttonCancel);
        validBar.addView(buttonConnect);

        mContent.addView(validBar);
    }

    @Override
    public void onClick(View v) {
            // Assumes a non-null tag; only the two bar buttons are given this listener.
            if (v.getTag().equals("valid_buton_clicked")) {
                    // 0 means no error, since it is replaced by a string resource id; fields are
                    // checked in order nickname, email, password, so with both nickname and email
                    // empty only the nickname message is shown.
                    int error = 0;

                    if (nickNameEdit.getText().toString().equals("")) {
                        error = R.string.avecomics_phone_nickname_missing;
                    } else if (emailEdit.getText().toString().equals("")) {
                        error = R.string.avecomics_phone_login_missing;
                    } else if (passwordEdit.getText().toString().equals("")) {
                        error = R.string.avecomics_phone_password_missing;
                    }

                    // On success the dialog stays open and any earlier error box stays visible;
                    // results such as server errors can be shown later through
                    // setErrorMessageDialog.
                    if(error == 0){
                        String gender = "F";

                        // Example: with M checked the id is 1 and gender is "M"; with F checked or
                        // nothing checked it stays "F".
                        if(genreGroup.getCheckedRadioButtonId() == 1)
                            gender = "M";

                        // Values are passed untrimmed, so a field holding only spaces passes the
                        // emptiness checks.
                        mListener.onCreateAccountValidated(emailEdit.getText().toString(), passwordEdit.getText().toString(), nickNameEdit.getText().toString(), gender, allowSpamCheckItem.isChecked());
                    } else {
                        // Shows nothing when the dialog is not showing, because setErrorMessage
                        // checks isShowing.
                        setErrorMessage(getContext().getResources().getString(error));
                    }
            } else if (v.getTag().equals("cancel_buton_clicked")) {
                // The listener hears of the cancel before dismiss, which then triggers the
                // field-clearing dismiss listener.
                mListener.onCreateAccountCanceled();
                dismiss();
            }
    }

    /**
     * Hide the error message
     */
    public void hideError() {
        // Called from the dismiss listener, so a reopened dialog starts without the old error.
        _errorMsg.setVisibility(View.GONE);
    }

    /**
     * Show the error message while the dialog is showing
     */
    public void setErrorMessage(String errorMsg) {
        // Both the visibility and the text are left unchanged when the dialog is not showing.
        if(isShowing()) {
            _errorMsg.setVisibility(View.VISIBLE);
            _errorMsg.setText(errorMsg);
        }
    }

    /**
     * Show the error message on the current dialog, if it is showing
     */
    public static void setErrorMessageDialog(String errorMsg) {
        // Acts only on the registered dialog, and only while it is showing.
        if(_instance != null && _instance.isShowing()) {
            _instance.setErrorMessage(errorMsg);
        }
    }

    /**
     * Darkens a pressed view and restores it on release; views with a background get the filter on
     * that drawable, and ImageViews without one get it on their image.
     */
    public View.OnTouchListener buttonCustomTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (v.getBackground() != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A translucent black overlay drawn with SRC_ATOP darkens only the drawable's
                    // opaque pixels; setting the same background again makes the view pick up the
                    // change.
                    v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    v.setBackgroundDrawable(v.getBackground());
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // The filter is removed on release, cancel or outside touch, so a press that
                    // slides off the button does not stay dark.
                    v.getBackground().setColorFilter(null);
                    v.setBackgroundDrawable(v.getBackground());
                }
            } else if(v instanceof ImageView) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageView)v).setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    ((ImageView)v).setColorFilter(null);
                }
            }

            // Returning false leaves the event unconsumed, so normal press handling and onClick
            // still run.
            return false;
        }
    };

    // Listener associated with the dialog
    public interface CreateAccountDialogListener {
            /**
             * Gender is "M" or "F" as chosen in onClick; email, password and nickname are
             * non-empty but may contain only whitespace.
             */
            public void onCreateAccountValidated(String email, String password, String nickname, String gender, boolean allowSpam);
            public void onCreateAccountCanceled();
    }
}
