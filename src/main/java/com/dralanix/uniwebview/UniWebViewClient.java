package com.dralanix.uniwebview;

import android.webkit.WebViewClient;

public class UniWebViewClient extends WebViewClient {

	/**
	 * Kept so the client can reach the dialog whose web view it serves.
	 */
	private UniWebViewDialog dialog;

	public UniWebViewClient(UniWebViewDialog dialog) {
		this.dialog = dialog;
	}

	public UniWebViewDialog getDialog() {
		return dialog;
	}
}
