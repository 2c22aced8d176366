/*
 * Validates an in-app purchase by posting the session token, the URL-encoded receipt and
 * signature, and the app id to a remote shop endpoint. It then reads the whole response body and
 * reports RESULT_OK to the listener only when that body is exactly "OK". The listener is called
 * synchronously, before requestShouldBeValidated returns, and the method itself returns true on
 * every path. shouldSupportInnApp turns purchases off for two specific release types.
 */
package com.ralvavan.avecomics.dal.inapp;

import android.content.Context;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.web.AFPHPAdapter;
import com.ralvavan.inappgeneric.AFInAppValidator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Dictionary;
import java.util.Hashtable;

public class AveGoogleInAppValidator extends AFInAppValidator
{
	static private final String TAG = "GooglePlayValidator";
	
	public AveGoogleInAppValidator(Context context)
	{
		super(context);
	}

	@Override
	public boolean requestShouldBeValidated(String productId, String receipt, String signature)
	{
		String result = "";
		Dictionary<String, String> paramsPost = new Hashtable<String, String>();
		// The request is built only for a non-null, non-empty session id; otherwise phpConect
		// stays null and result stays the empty string.
		String tokenSession = AFAccountManager.getInstance().getUserAccount().getSessionID();
		AFPHPAdapter phpConect = null;
		
		if (tokenSession != null && !tokenSession.equals("")) {
			try {
				paramsPost.put("token", tokenSession);
				paramsPost.put("receipt", URLEncoder.encode(receipt, "UTF-8"));
				paramsPost.put("signature", URLEncoder.encode(signature, "UTF-8"));
				paramsPost.put("app_id", AFAppUtils.getAppIDForReleaseType());
				
				// Any exception thrown while encoding or connecting is printed and leaves
				// phpConect null, so no body is read.
				phpConect = new AFPHPAdapter("https://service.vendor.example/ShopComplex/ShopASAndroid.php", false, "POST", paramsPost);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The body is read only when the connection is ready and its response message equals "OK";
		// the body itself must also be "OK" further down.
		if (phpConect != null && phpConect.isReady() && phpConect.getResponseMessage().equals("OK")) 
		{
			InputStream inputStream = phpConect.getResInputStream();
			
			if(inputStream != null) {

		        final int bufferSize = 1024;
		        final char[] buffer = new char[bufferSize];
		        final StringWriter out = new StringWriter();
		        
		        Reader reader;
				try {
					reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
					int rsz = 0;
					// Copies the stream 1024 chars at a time until read returns -1; a 2500-char
					// body takes reads of 1024, 1024 and 452.
					while ((rsz = reader.read(buffer)) != -1) {
			            out.write(buffer, 0, rsz);
			        }
					
					result = out.toString();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		ValidationResponse response = ValidationResponse.RESULT_SERVICE_UNAVAILABLE;
		// An empty result (no session, failed connection or failed read) and any other text both
		// end as RESULT_NOT_OK.
		if (result.equals("OK"))
			response = ValidationResponse.RESULT_OK;
		else
			response = ValidationResponse.RESULT_NOT_OK;
			
		getListener().onResquestValidated(productId, receipt, signature, response);
		
		return true;
	}

	@Override
	public boolean shouldSupportInnApp()
	{
		// Purchases are supported for every release type except AveComicsOldVersionTablet and
		// AveComicsSamsungPartner.
		return (AFAppUtils.getReleaseType() != AFAppUtils.AppReleaseType.AveComicsOldVersionTablet) &&
			   (AFAppUtils.getReleaseType() != AFAppUtils.AppReleaseType.AveComicsSamsungPartner);
	}
}
