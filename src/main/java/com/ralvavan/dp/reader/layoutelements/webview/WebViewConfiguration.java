package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings shared by the web views of layout elements.
 */
public class WebViewConfiguration {

	/**
	 * Turns on what HTML5 content needs: JavaScript, DOM and database storage, local file access,
	 * media without a gesture.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void applyHTML5Configuration(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
	}
}
