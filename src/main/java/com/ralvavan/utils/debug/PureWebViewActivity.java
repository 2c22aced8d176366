package com.ralvavan.utils.debug;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Debug screen showing a page in a bare web view, outside of any reader code: the url comes in the
 * "extra_url" extra (file:// or http).
 */
public class PureWebViewActivity extends Activity {

	public static final String EXTRA_URL = "extra_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String url = getIntent().getStringExtra(EXTRA_URL);
		if (url != null)
			webView.loadUrl(url);
	}
}
