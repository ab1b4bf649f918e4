package com.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import graphapi.GraphApiStandIn;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {

	/** The Facebook app's provider of the attribution id. */
	public static class AttributionIdProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The column is named "aid", and its one row comes back as the report's attribution
			// field.
			MatrixCursor cursor = new MatrixCursor(new String[] {"aid"});
			cursor.addRow(new Object[] {"aid-42"});
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private GraphApiStandIn graph;
	private Activity activity;

	@Before
	public void startGraph() throws Exception {
		graph = new GraphApiStandIn();
		System.setProperty("facebook.graph.url", graph.url());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With the task run on the calling thread, the report is already queued when poll looks.
		// poll does not wait.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the report's task runs to its end at once
	}

	@After
	public void stopGraph() {
		System.clearProperty("facebook.graph.url");
		graph.stop();
	}

	private Map<String, String> report() throws InterruptedException {
		Utils.initFacebookAsyncTask(activity, "1234");
		// If no report arrived, poll gives null and the next line fails the test.
		Map<String, String> form = graph.reports.poll();
		assertEquals("MOBILE_APP_INSTALL", form.get("event"));
		// The app's own package from the test manifest, as in UtilsTest.
		assertEquals("com.elberel.stickmanvstetris", form.get("application_package_name"));
		return form;
	}

	@Test
	public void installIsReportedWithTheAttributionIdAndTheAnswerLogged() throws Exception {
		// A provider under this authority stands for the Facebook app being installed.
		ShadowContentResolver.registerProviderInternal(
				"com.facebook.katana.provider.AttributionIdProvider", new AttributionIdProvider());
		assertEquals("aid-42", report().get("attribution"));
		List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Facebook");
		assertEquals("{\"success\":true,\"event\":\"MOBILE_APP_INSTALL\",\"app_id\":\"1234\"}",
				logged.get(logged.size() - 1).msg);
	}

	@Test
	public void installIsReportedWithoutTheFacebookApp() throws Exception {
		Map<String, String> form = report();
		assertTrue(form.containsKey("attribution"));
		assertNull(form.get("attribution"));
	}
}
