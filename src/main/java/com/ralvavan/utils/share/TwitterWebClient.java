package com.ralvavan.utils.share;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Watches the authorization pages: when they lead to the callback address, which carries
 * oauth_token and oauth_verifier, the listener gets both and the page is not loaded.
 */
class TwitterWebClient extends WebViewClient {

	private final TwitterListener _listener;

	TwitterWebClient(TwitterListener listener) {
		_listener = listener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		if (uri.isHierarchical()) {
			String verifier = uri.getQueryParameter("oauth_verifier");
			if (verifier != null) {
				_listener.authorizeSuccess(uri.getQueryParameter("oauth_token"), verifier);
				return true;
			}
		}
		return false;
	}
}
