package fi.caltetra.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fi.caltetra.childgps.MyApplication;

/**
 * Shows one web page, whose URL comes in the String extra BUNDLE_KEY_URL. With no URL the page
 * stays empty. Used for the kill link when the app is no longer alive.
 */
public class MyActivityWebView extends Activity {

	private static final String BUNDLE_KEY_URL = "BUNDLE_KEY_URL";

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(MyApplication.getInstance().updateAppLang(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView web = new WebView(this);
		// Without a client, loading a URL would hand it to an outside browser instead of showing
		// it here.
		web.setWebViewClient(new WebViewClient());
		int match = ViewGroup.LayoutParams.MATCH_PARENT;
		this.setContentView(web, new ViewGroup.LayoutParams(match, match));

		String url = getIntent().getStringExtra(BUNDLE_KEY_URL);
		if (url != null) {
			web.loadUrl(url);
		}
	}
}
