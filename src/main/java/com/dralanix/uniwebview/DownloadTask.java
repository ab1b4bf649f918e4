package com.dralanix.uniwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an app's APK to getFullAppPath and starts the installer on it.
 */
public class DownloadTask extends AsyncTask<String, Void, Boolean> {

	private Activity activity;
	private String packageName;
	private String name;

	public DownloadTask(Activity activity, String packageName, String name) {
		this.activity = activity;
		this.packageName = packageName;
		this.name = name;
	}

	/**
	 * One file per package in the app's external files dir, so a later download of the same
	 * package overwrites it.
	 */
	public static String getFullAppPath(Context context, String packageName) {
		return new File(context.getExternalFilesDir(null), packageName + ".apk").getPath();
	}

	public static void installNormal(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		// The context need not be an Activity, and starting an activity from any other context
		// needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		// Built before the try so the catch can delete it.
		File file = new File(getFullAppPath(activity, packageName));
		try {
			// Only the first URL is used; any others are ignored.
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			// An error status such as 404 makes getInputStream throw before the output file is
			// opened, so the catch runs and removes any APK left from before.
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				connection.disconnect();
			}
			return true;
		} catch (IOException e) {
			// a partial file would be taken for the APK next time
			file.delete();
			Logger.getInstance().verbose("Download " + name + " " + e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean downloaded) {
		// Runs on the main thread, which the toast and the installer need. The value is never null
		// because doInBackground returns only true or false.
		if (downloaded) {
			installNormal(activity, getFullAppPath(activity, packageName));
		} else {
			Toast.makeText(activity, "Could not download the " + name, Toast.LENGTH_LONG).show();
		}
	}
}
