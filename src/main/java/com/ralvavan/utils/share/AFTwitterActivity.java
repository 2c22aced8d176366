/*
 * Runs an OAuth sign-in and a single status post inside one activity, through a Scribe
 * OAuthService built from the apiKey, apiSecret and callback intent extras. onCreate fetches a
 * request token in the background, then shows the authorize page in a WebView whose client
 * receives this activity as its TwitterListener. authorizeSuccess starts the access-token exchange
 * and swaps the WebView for a text editor, a remaining-characters counter and a send button.
 * onClick signs and sends the text as a POST in the background, then closes the activity.
 */
package com.ralvavan.utils.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class AFTwitterActivity extends Activity implements OnClickListener,
		TwitterListener {

	private static final String TWITTER_AUTHORIZE_URL = "https://twitter.com/oauth/authorize?oauth_token=";
	private OAuthService oAuthService;

	private WebView authorizeWebView;
	private ProgressDialog progressDialog;

	private Token requestToken;
	private Token accessToken;
	private EditText twitterEditText;
	private TextView twitterTextView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		String apiKey = bundle.getString("apiKey");
		String apiSecret = bundle.getString("apiSecret");
		String callBack = bundle.getString("callback");

		// If any of the three extras is missing, the activity closes at once, before any dialog or
		// service is created.
		if (apiKey == null || apiSecret == null || callBack == null) {
			finish();
		} else {

			// Indeterminate and cancelable; it stays up until the request token arrives and is
			// dismissed in onPostExecute.
			progressDialog = ProgressDialog.show(AFTwitterActivity.this,
					"Twitter", "Veuillez patientez...", true, true);

			oAuthService = new ServiceBuilder().provider(TwitterApi.class)
					.apiKey(apiKey).apiSecret(apiSecret).callback(callBack)
					.build();

			// The request token is fetched off the UI thread; the sign-in page is shown once it
			// has arrived.
			new AsyncTask<Void, Void, Token>() {
				@Override
				protected Token doInBackground(Void... params) {
					return oAuthService.getRequestToken();
				}

				@Override
				protected void onPostExecute(Token token) {
					requestToken = token;
					// The authorize page is built only here because its URL needs the request
					// token appended to it.
					String twitterToken = requestToken.getToken();

					authorizeWebView = new WebView(AFTwitterActivity.this);
					authorizeWebView.setBackgroundColor(Color.BLACK);
					authorizeWebView.getSettings().setJavaScriptEnabled(true);
					authorizeWebView.loadUrl(TWITTER_AUTHORIZE_URL + twitterToken);
					authorizeWebView.setWebViewClient(new TwitterWebClient(AFTwitterActivity.this));
					progressDialog.dismiss();
					// Replaces the progress state with the sign-in page.
					setContentView(authorizeWebView);
				}
			}.execute();
		}

	}

	@Override
	public void authorizeSuccess(final String token, final String authVerifier) {
		// The request token for the exchange comes from the field set in onCreate.
		final Verifier verifier = new Verifier(authVerifier);
		// The access token signs every later request, including the post in onClick. It is fetched
		// off the UI thread; AsyncTask runs its tasks one at a time, so the post's task starts after
		// this one has set the field.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				accessToken = oAuthService.getAccessToken(requestToken, verifier);
				return null;
			}
		}.execute();
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// A five-line, multi-line editor with text anchored at the top.
		twitterEditText = new EditText(this);
		twitterEditText.setLines(5);
		twitterEditText.setSingleLine(false);
		twitterEditText.setGravity(Gravity.TOP);
		Bundle bundle = getIntent().getExtras();
		// The optional defaultMessage extra pre-fills the editor.
		String defaultMessage = bundle.getString("defaultMessage");
		if (defaultMessage != null) {
			twitterEditText.setText(defaultMessage);
		}
		twitterEditText.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(final View v, final int keyCode,
					final KeyEvent event) {
				// Runs on each key event: the counter shows 140 minus the length, so 150
				// characters shows -10 in red and 100 shows 40 in white.
				EditText twitterEditText = (EditText) v;
				twitterTextView.setText(""
						+ (140 - twitterEditText.getText().length()));
				if (twitterEditText.getText().length() > 140) {
					twitterTextView.setTextColor(Color.RED);
				} else {
					twitterTextView.setTextColor(Color.WHITE);
				}
				// Returning false lets the EditText handle the key normally.
				return false;
			}
		});

		// Created after the key listener is attached; that is fine because the listener only reads
		// this field when a key event arrives, after this method has returned.
		twitterTextView = new TextView(this);
		twitterTextView.setText(""
				+ (140 - twitterEditText.getText().length()));

		linearLayout.addView(twitterTextView);

		Button validateButton = new Button(this);
		validateButton.setText("Envoyer");
		validateButton.setOnClickListener(this);

		linearLayout.addView(twitterEditText);
		linearLayout.addView(validateButton);
		setContentView(linearLayout);
		// The WebView is no longer shown, so its reference is dropped.
		authorizeWebView = null;
	}

	@Override
	public void onClick(final View v) {
		// An empty message does nothing, and the activity stays open.
		if (twitterEditText.getText().length() > 0) {
			final OAuthRequest oAuthRequest = new OAuthRequest(Verb.POST,
					"https://api.twitter.com/1/statuses/update.json");
			// The whole editor text goes in the status body parameter, whatever its length.
			oAuthRequest.addBodyParameter("status", twitterEditText.getText()
					.toString());
			// Signed and sent off the UI thread, after the access token's task.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					oAuthService.signRequest(accessToken, oAuthRequest);
					oAuthRequest.send();
					return null;
				}
			}.execute();

			new AlertDialog.Builder(this)
					.setTitle("Twitter")
					.setMessage("Tweet envoyé !")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNeutralButton("Fermer",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});

			// Closes right after queueing the post; the background task keeps running after the
			// activity finishes.
			finish();
		}
	}

}
