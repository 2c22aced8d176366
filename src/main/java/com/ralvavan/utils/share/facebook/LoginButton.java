package com.ralvavan.utils.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.stream.Session;

/**
 * Button that starts Facebook authorization on click and reports login and logout through
 * SessionEvents. init must be called before the first click, because the click handler uses the
 * Activity, Facebook object and permissions stored there.
 */
public class LoginButton extends Button {

	public static int FACEBOOK_AUTH_ACTIVITY_CODE = 4536;
	
	private Facebook mFb;
	private Handler mHandler;
	private Activity mActivity;
	private String[] mPermissions;
	private Runnable onLoginRunnable;
	private SessionListener mSessionListener = new SessionListener();

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		onLoginRunnable = null;
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onLoginRunnable = null;
	}

	public LoginButton(Context context, String appID) {
		super(context);
		onLoginRunnable = null;
	}

	/**
	 * Initialize the LoginButton
	 * 
	 * @param activity
	 *            The Activity that is creating this instance
	 * @param fb
	 *            The Facebook Object. You can create your own or get the
	 *            current one from the main App instance
	 */
	public void init(Activity activity, Facebook fb) {
		// No extended permissions are requested.
		init(activity, fb, new String[0]);
	}

	/**
	 * Initialize the LoginButton
	 * 
	 * @param activity
	 *            The Activity that is creating this instance
	 * @param fb
	 *            The Facebook Object. You can create your own or get the
	 *            current one from the main App instance
	 * @param permissions
	 *            An array of extended permissions
	 */
	public void init(Activity activity, Facebook fb, String[] permissions) {
		mActivity = activity;
		mFb = fb;
		mPermissions = permissions;
		mHandler = new Handler();

		super.setBackgroundColor(Color.TRANSPARENT);

		drawableStateChanged();
		
		// The logout listener is registered once per init call. The auth listener is registered on
		// each click instead.
		SessionEvents.addLogoutListener(mSessionListener);

		super.setOnClickListener(new ButtonOnClickListener());
	}
	
	public void setOnLoginRunnable(Runnable onLoginRunnable){
		this.onLoginRunnable = onLoginRunnable;
	}
	
	public Runnable getOnLoginRunnable(){
		return onLoginRunnable;
	}

	/**
	 * Define the listener to deal with successful log in or fail log in
	 * listener
	 */
	private class SessionListener implements SessionEvents.AuthListener,
			SessionEvents.LogoutListener {

		@Override
		public void onAuthSucceed() {
			// The session is saved before the login runnable runs, so the runnable sees the stored
			// session.
			SessionStore.save(mFb, getContext());
			
			// getContext() must be an Activity for this cast; the runnable is posted to its UI
			// thread.
			if (onLoginRunnable!=null)
				((Activity)getContext()).runOnUiThread(onLoginRunnable);

			// The auth listener is removed on both success and failure and added again on the next
			// click, so it is attached only while one authorization is pending.
			SessionEvents.removeAuthListener(mSessionListener);
		}

		@Override
		public void onAuthFail(String error) {
			SessionEvents.removeAuthListener(mSessionListener);
		}

		@Override
		public void onLogoutBegin() {
		}

		@Override
		public void onLogoutFinish() {
			// The listener detaches after clearing the store, so a later logout is only heard
			// after init is called again.
			SessionStore.clear(getContext());

			SessionEvents.removeLogoutListener(mSessionListener);
		}
	}

	/**
	 * A Listener for the Logout request. It will fire the logout listeners.
	 */
	private class LogoutRequestListener extends BaseRequestListener {
		public void onComplete(String response, final Object state) {
			// callback should be run in the original thread, not the background
			// thread
			mHandler.post(new Runnable() {
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}

	/**
	 * The Callback interface for login response. It is the same as the
	 * listener in the Facebook Class. The LoginButton class will pass its own
	 * listener to the Facebook object.
	 * When the response returns successfully it will fire the custom
	 * SessionEvent.onLoginSuccess() that will execute the appropriate listeners
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			// Cancellation goes through the same error path as a failed login.
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	/**
	 * OnClickListener for the login button. The listener is set to the
	 * button. It will call the login action when the button is pressed
	 * 
	 */
	public final class ButtonOnClickListener implements OnClickListener {
		public void onClick(View arg0) {
			// The listener and the pending Facebook object are set up before authorize starts.
			// This lets the result, which arrives through FacebookController.onActivityResult,
			// find them.
			SessionEvents.addAuthListener(mSessionListener);
			Session.waitForAuthCallback(mFb);
			// FACEBOOK_AUTH_ACTIVITY_CODE is the request code the Activity receives in
			// onActivityResult.
			mFb.authorize(mActivity, mPermissions, FACEBOOK_AUTH_ACTIVITY_CODE, new LoginDialogListener());
		}
	}
	
}
