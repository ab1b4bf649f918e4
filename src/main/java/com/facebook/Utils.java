/*
 * Static helpers for a game Activity: a rating prompt, a Facebook install report, package and
 * version lookups, Play Store and app launching, toasts and SMS. The rating state lives in the
 * "throllgame" preferences plus one in-memory flag. Methods that touch the UI post their work with
 * runOnUiThread, so they can be called from any thread.
 */
package com.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.gsm.SmsManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.security.MessageDigest;

public class Utils {

	/**
	 * "Later" sets this static flag. It is held in memory only, not in preferences, so it stops
	 * the prompt only until the process restarts.
	 */
	static boolean rateLater = false;

	public static boolean isRated(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("throllgame",
				Context.MODE_PRIVATE);
		return prefs.getBoolean("gameRated", false);
	}

	public static void rateGame(final Activity activity, final String rate) {
		final SharedPreferences prefs = activity.getSharedPreferences("throllgame",
				Context.MODE_PRIVATE);
		boolean result = prefs.getBoolean("gameRated", false);
		// The prompt shows only when the game is not yet marked rated and "Later" has not been
		// chosen in this process.
		if (!result && !rateLater) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							activity);
					// A null or empty text gives the built-in message.
					dialog.setMessage(rate == null || rate.equals("") ? "If you like this game, rate us on GooglePlay!"
							: rate);
					dialog.setNegativeButton("Later",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									rateLater = true;
								}
							});
					// Both "OK" and "Never" set gameRated, so either one stops the prompt for
					// good.
					dialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The flag is committed before opening the store, so the
									// prompt will not return even if the store cannot be opened.
									prefs.edit()
											.putBoolean("gameRated", true)
											.commit();
									openMarket(activity, activity.getPackageName());
								}
							});
					dialog.setNeutralButton("Never",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									prefs.edit()
											.putBoolean("gameRated", true)
											.commit();
								}
							});
					dialog.show();
				}
			});
		}
	}

	public static void initFacebookAsyncTask(final Activity activity, final String fbId) {
		// The install report does a blocking HTTP post, so it runs on a background thread and not
		// on the UI thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				initFacebook(activity, fbId);
				return null;
			}
		}.execute();
	}
	
	public static void initFacebook(final Activity activity, final String fbId) {
		try {
			FacebookHelper.appInstall(activity, getPackageName( activity ), fbId);
			Log.e("Google:", "Submit Facebook");
		} catch (Throwable e) {
			Log.e("Google:", "Error ", e);
		}
	}

	public static void showMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static int getVersionCode(Activity activity) {
		// -1 is returned if the app's own package info can't be found.
		int versionCode = -1;
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public static String getVersionName(Activity activity) {
		// If the lookup fails, the literal "versionName" is returned.
		String versionName = "versionName";
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	public static boolean isAppInstalled(Context appContext, String packageName) {
		PackageManager pm = appContext.getPackageManager();
		boolean installed = false;
		try {
			// Only the exception tells us whether the package exists; the PackageInfo returned is
			// not used.
			pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public static String getPackageName( Activity activity ) {
		return activity.getPackageName();
	}

	public static String getGameName( Activity activity ) {
		// The label is read through its resource id in the application info.
		int stringId = activity.getApplicationInfo().labelRes;
		return activity.getString(stringId);
	}

	public static void openMarket(Activity activity, String appPackageName) {
		try {
			// The market: scheme opens the store app. If no activity handles it, the web page at
			// play.google.com is opened instead; that second start is not caught.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ appPackageName)));
		}
	}

	public static void lauch(Activity activity, String appPackageName) {
		// getLaunchIntentForPackage returns null when the package has no launchable activity or is
		// not installed, and then the store page is opened.
		Intent LaunchIntent = activity.getPackageManager().getLaunchIntentForPackage(appPackageName);
		if(LaunchIntent!=null){
			// NEW_TASK makes the other app start in its own task rather than this game's.
			LaunchIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			activity.startActivity(LaunchIntent);
		}else{
			openMarket(activity, appPackageName);
		}
	}
	
	public static void printKeyHash(Activity activity) {
		try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 
                    PackageManager.GET_SIGNATURES);
            // Each signing certificate's SHA digest is logged in Base64, the form Facebook uses as
            // a key hash. Any error is quietly ignored.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {}
	}
	
	public static void toast(final Activity activity, final String message, final int duration) {
		Log.d("showMessage", "message:  " + message);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// A duration of 0 is shown as LENGTH_SHORT.
				Toast.makeText(activity, message, duration != 0 ? duration : Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static void composeMessage(final Activity activity, final String phoneNumber, final String text) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
			    // Opens the messaging app with the number and text filled in; the user sends the
			    // message.
			    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			    sendIntent.putExtra("sms_body", text); 
			    sendIntent.putExtra("address", phoneNumber);
			    sendIntent.setType("vnd.android-dir/mms-sms");
			    activity.startActivity(sendIntent);
			}
		});
	}
	
	public static void sendSMSMessage(final Activity activity, final String phoneNumber, final String messageBody) { 
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Sends the SMS straight away with no screen for the user, and reports the result
				// in a toast.
				SmsManager smsManager;  
				try  {
					smsManager = SmsManager.getDefault();
					smsManager.sendTextMessage(phoneNumber, null, messageBody, null, null);  
					// toast posts again with runOnUiThread, so the toast appears after this
					// runnable ends.
					toast(activity, "Message Sent!", Toast.LENGTH_SHORT);   
				} catch (Exception exp)   {  
					// On failure, two toasts are queued: the exception message, then the number
					// that could not be reached. The stack trace is logged.
					toast(activity, "Error has been Occurred!\n" + exp.getMessage(), Toast.LENGTH_SHORT);
					toast(activity, "Cannot send SMS to " + phoneNumber, Toast.LENGTH_SHORT);
					Log.d("Unity", Log.getStackTraceString(exp));
				}
			}
		});
	}
}
