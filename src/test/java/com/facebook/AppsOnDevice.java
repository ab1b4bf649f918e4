package com.facebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.shadows.ShadowPackageManager;

/** What the tests put on the device: other apps with a launcher activity, and a handler of a link. */
public class AppsOnDevice {

	public static void install(Activity activity, String packageName) {
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		// The class name is made up; only the package matters to the lookups.
		ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
		packageManager.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// This filter is what lets a launch intent for the package resolve to the activity.
		packageManager.addIntentFilterForActivity(launcher, filter);
	}

	public static void handle(Activity activity, String uri) {
		// The browser's names are made up. This entry only makes an ACTION_VIEW of exactly this
		// uri resolvable, which matters once checkActivities(true) is on.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.android.browser";
		browser.activityInfo.name = "com.android.browser.Browser";
		shadowOf(activity.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), browser);
	}
}
