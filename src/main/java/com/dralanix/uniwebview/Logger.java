package com.dralanix.uniwebview;

import android.util.Log;

public class Logger {

	/**
	 * One shared instance, and every message goes to the tag UniWebView at verbose level.
	 */
	private static final Logger instance = new Logger();

	public static Logger getInstance() {
		return instance;
	}

	public void verbose(String message) {
		Log.v("UniWebView", message);
	}
}
