package com.dralanix.uniwebview;

import android.app.Activity;
import android.app.Dialog;

public class UniWebViewDialog extends Dialog {

	/**
	 * Handed in by the game, which receives what the page sends through nesjs.sendMessage.
	 */
	public interface DialogListener {
		void onSendMessageReceived(UniWebViewDialog dialog, String message);
	}

	/**
	 * Public and not final, so it can be swapped after construction.
	 */
	public DialogListener listener;
	private UniWebView webView;

	public UniWebViewDialog(Activity activity, DialogListener listener) {
		super(activity);
		this.listener = listener;
		webView = new UniWebView(activity, this);
		// The web view is the only content, which is how the tests find it as the first child of
		// android.R.id.content.
		setContentView(webView);
	}

	public void load(String url) {
		webView.loadUrl(url);
	}
}
