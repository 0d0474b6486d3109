/*
 * Loads the URL from the "action" extra in a WebView and uses the URL as the title.
 */
package com.galmelia.zyy_home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the page the chatbot answered with (extra "action", a URL). */
public class VoiceWebView extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		// With a WebViewClient set, links open in this view instead of being handed to a browser.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		mActionBarRight.setVisibility(View.GONE);
		String url = getIntent().getStringExtra("action");
		mActionBarTitle.setText(url);
		web.loadUrl(url);
	}
}
