package com.dralanix.uniwebview;

import android.app.Activity;
import android.webkit.WebView;

public class UniWebView extends WebView {

	private Activity activity;
	private UniWebViewClient client;

	public UniWebView(Activity activity, UniWebViewDialog dialog) {
		super(activity);
		this.activity = activity;
		client = new UniWebViewClient(dialog);
		// Without JavaScript the page's script could not call the interface added below.
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(client);
		addJavascriptInterface(new NFJavaScript(this), NFJavaScript.NAME);
	}

	public Activity getActivity() {
		return activity;
	}

	public UniWebViewClient getClient() {
		return client;
	}
}
