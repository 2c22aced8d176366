/*
 * Holds a Facebook SDK client and its AsyncFacebookRunner, built in the constructor from getAppId
 * and replaced in init by the client of any session that Session.restore finds for the activity.
 * init also copies a usable app id into the static APP_ID or, lacking one, shows a warning dialog.
 * onActivityResult forwards the authorization result to the client that
 * Session.wakeupForAuthCallback returns.
 */
package com.ralvavan.utils.share.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.stream.Session;

/**
 * Controller handling Facebook
 */
public class FacebookController
{
	public static String APP_ID = "";
	
	public Facebook mFacebook;
	protected AsyncFacebookRunner mAsyncRunner;
	
	protected FacebookController(Activity c)
	{
		mFacebook = new Facebook(getAppId());
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	}
	
	public void init(Activity c)
	{
		if (getAppId() != null && !getAppId().contentEquals(""))
		{
            APP_ID = getAppId();
        } else 
        {
        	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(c);
            alertBuilder.setTitle("Warning");
            alertBuilder.setMessage("A Facebook Applicaton ID must be " +
                    "specified before running this example: see App.java");
            alertBuilder.create().show();
        }
        /*
         * Get existing access_token if any
         */
        Session session = Session.restore(c);
        if (session != null) {
        	// The runner is rebuilt next so that it wraps the restored client rather than the one
        	// made in the constructor.
        	mFacebook = session.getFb();
        	mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        }
	}
	
	/**
     * You can specify your facebook application id in a static String and get it here.
     * @return Your facebook application id.
     */
    public String getAppId()
    {
    	return "";
    }
    
    public void onActivityResult(int requestCode, int responseCode, Intent intent) 
    {
    	// Without a client registered for the callback, the activity result is only logged and
    	// dropped.
    	Facebook fb = Session.wakeupForAuthCallback();
    	if (fb != null){
    		fb.authorizeCallback(requestCode,responseCode,intent);
    	}else{
    		Log.w("FacebookConnection", "Can't wakeupForAuthCallback !");
    	}
    }
    
    
}
