package com.dralanix.uniwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.AppsOnDevice;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UniWebViewDialogTest {

	/**
	 * The test only checks that these bytes reach the file unchanged, so any content would do.
	 */
	private static final byte[] APK = {'P', 'K', 3, 4, 42};

	private Activity activity;
	private UniWebViewDialog dialog;
	private UniWebView webView;
	private NFJavaScript nesjs;
	private final List<String> sent = new ArrayList<>();
	private HttpServer server;
	private int downloads;

	@Before
	public void openPage() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A message from any other dialog is recorded as null, so the check on sent also proves
		// who sent it.
		dialog = new UniWebViewDialog(activity, (from, message) -> sent.add(from == dialog ? message : null));
		dialog.show();
		webView = (UniWebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// what the page's script finds as nesjs
		nesjs = (NFJavaScript) shadowOf(webView).getJavascriptInterface(NFJavaScript.NAME);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // downloads run to their end at once

		// Port 0 lets the system choose a free port on loopback. url() reads back the port it got.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/game.apk", exchange -> {
			// Counts the requests so a test can prove that a second call downloaded nothing.
			downloads++;
			// Only /game.apk is served. Any other path gets a 404 from the server, and the
			// download fails on it.
			exchange.sendResponseHeaders(200, APK.length);
			exchange.getResponseBody().write(APK);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void answer(int button) {
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// The question is built from the name passed in, here "Other Game".
		assertEquals("Do you want to download the Other Game?", shadowOf(question).getMessage());
		question.getButton(button).performClick();
		// Idling runs the button's handler, and with the executor set in openPage also the whole
		// download and its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started() {
		// Each call takes the next started intent and gives null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void pageLoadsInTheSameViewAndSendsMessagesToTheGame() {
		dialog.load("https://games.example/page.html");
		assertEquals("https://games.example/page.html", shadowOf(webView).getLastLoadedUrl());
		nesjs.load("https://games.example/next.html");
		// Idling first lets anything the call queued on the main looper run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://games.example/next.html", shadowOf(webView).getLastLoadedUrl());

		nesjs.sendMessage("score=10");
		assertEquals(List.of("score=10"), sent);
	}

	@Test
	public void linksOpenAndFacebookFallsBackToTheWeb() {
		nesjs.openLink("https://games.example/");
		assertEquals("https://games.example/", started().getDataString());
		nesjs.openFBProfile("42");
		assertEquals("fb://profile/42", started().getDataString());

		shadowOf(activity.getApplication()).checkActivities(true);
		AppsOnDevice.handle(activity, "https://www.facebook.com/42");
		nesjs.openFBProfile("42");
		assertEquals("https://www.facebook.com/42", started().getDataString());
		nesjs.openFBFPage("42");
		assertEquals("https://www.facebook.com/42", started().getDataString());
	}

	@Test
	public void checkOrOpenOpensAnInstalledAppOrTheStore() {
		// Gives the package a launcher activity, so it counts as installed and can be started.
		AppsOnDevice.install(activity, "com.other.game");
		nesjs.checkOrOpen("com.other.game");
		assertEquals("com.other.game", started().getComponent().getPackageName());
		nesjs.checkOrOpen("com.missing.game");
		// A package with no launcher is sent to the store by its id.
		assertEquals("market://details?id=com.missing.game", started().getDataString());
	}

	@Test
	public void downloadAfterYesIsInstalledAndADownloadedApkIsInstalledWithoutAsking() throws Exception {
		nesjs.checkOrDownloadApp("Other Game", "com.other.game", url("/game.apk"));
		answer(AlertDialog.BUTTON_POSITIVE);
		File apk = new File(DownloadTask.getFullAppPath(activity, "com.other.game"));
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		Intent install = started();
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// Clears the earlier question, so the null below proves that no new one was asked.
		ShadowAlertDialog.reset();
		nesjs.downloadApp("Other Game", "com.other.game", url("/game.apk"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Uri.fromFile(apk), started().getData());
		// One request in all: the second call installed the file already on disk.
		assertEquals(1, downloads);
	}

	@Test
	public void noDownloadsNothingAndAFailedDownloadLeavesNoFile() {
		File apk = new File(DownloadTask.getFullAppPath(activity, "com.other.game"));
		nesjs.downloadApp("Other Game", "com.other.game", url("/game.apk"));
		// After No, the server is never asked.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, downloads);

		// This path answers 404, so the download fails. The file is deleted, no installer starts
		// and a toast says so.
		nesjs.downloadApp("Other Game", "com.other.game", url("/missing.apk"));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(apk.exists());
		assertNull(started());
		assertEquals("Could not download the Other Game", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsAndRatingPassThroughToTheGamesActivity() {
		nesjs.composeMessage("5551234", "Hi");
		assertEquals("5551234", started().getStringExtra("address"));
		nesjs.sendSMSMessage("5551234", "Hi");
		assertEquals("Message Sent!", ShadowToast.getTextOfLatestToast());
		nesjs.rateGame("Rate us");
		assertEquals("Rate us", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void toastsAreShortOrLong() {
		nesjs.showToast("Hi");
		assertEquals("Hi", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		nesjs.showToastLong("Bye");
		assertEquals("Bye", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
