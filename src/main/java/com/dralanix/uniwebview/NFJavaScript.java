package com.dralanix.uniwebview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.facebook.Utils;

import java.io.File;

public class NFJavaScript {

	private Activity activity;
	private UniWebView webView;
	private Handler handler;

	public NFJavaScript(UniWebView web) {
		this.webView = web;
		activity = webView.getActivity();
		handler = new Handler(Looper.getMainLooper());
	}

	public static final String NAME = "nesjs";

	@JavascriptInterface
	public void load(final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	@JavascriptInterface
	public void checkOrOpen(String packageName) {
		if(isAppInstalled(packageName))
			openApp(packageName);
		else
			openMarket(packageName);
	}

	@JavascriptInterface
	public void sendMessage(String message) {
		webView.getClient().getDialog().listener.onSendMessageReceived(webView.getClient()
				.getDialog(), message);
	}
	
	@JavascriptInterface
	public void openFBProfile(String id) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + id)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id)));
		}
	}

	@JavascriptInterface
	public void openFBFPage(String id) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + id)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id)));
		}
	}

	@JavascriptInterface
	public void composeMessage(String number, String message) {
		Utils.composeMessage(activity, number, message);
	}

	@JavascriptInterface
	public void sendSMSMessage(String number, String message) {
		Utils.sendSMSMessage(activity, number, message);
	}

	@JavascriptInterface
	public void rateGame(String url) {
		Utils.rateGame(activity, url);
	}

	@JavascriptInterface
	public void openLink(String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (android.content.ActivityNotFoundException anfe) {
			Logger.getInstance().verbose("Open Link "+ anfe );
		}
	}

	@JavascriptInterface
	public void openMarket(String package_) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + package_)));
		} catch (android.content.ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ package_)));
		}
	}

	public static String APP_PACKAGE;

	@JavascriptInterface
	public void checkOrDownloadApp(final String name, final String packageName,
			final String url) {
		if (isAppInstalled(packageName))
			openApp(packageName);
		else {
			downloadApp(name, packageName, url);
		}

	}

	@JavascriptInterface
	public void downloadApp(final String name, final String packageName,
			final String url) {

		String filePath = DownloadTask.getFullAppPath(activity, packageName);

		Logger.getInstance().verbose(" download name "+name +" |packageName: "+packageName + " " + filePath);

		File mFile = new File(filePath);
		if (mFile.exists()) {
			DownloadTask.installNormal(activity, filePath);

		} else {
			// ask before downloading
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("Do you want to download the " + name + "?");
			builder.setCancelable(false).setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
									new DownloadTask(activity, packageName,
											name).execute(url);
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			builder.create().show();
		}
	}

	@JavascriptInterface
	public void openApp(String packageName) {
		PackageManager manager = activity.getPackageManager();
		try {
			Intent i = manager.getLaunchIntentForPackage(packageName);
			if (i != null) {
				Log.e("Unity", "openApp START...  ");
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				activity.startActivity(i);
			}
		} catch (Exception e) {
			// no op
		}
	}

	@JavascriptInterface
	public boolean isAppInstalled(String packageName) {
		PackageManager packageManager = activity.getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (Exception e) {
		}
		Log.d("Google", packageName + " - " + app_installed);

		return app_installed;
	}

	@JavascriptInterface
	public void showToast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void showToastLong(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

}
