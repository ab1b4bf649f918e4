package com.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.SmsManager;
import android.util.Base64;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private static final String OWN_PACKAGE = "com.elberel.stickmanvstetris";

	private Activity activity;

	@Before
	public void startGame() {
		// rateLater is static and outlives a test in the same JVM, so each test resets it.
		Utils.rateLater = false; // as at a new process
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the button's handlers, which are queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void rateOkStoresTheFlagAndOpensTheOwnStorePage() {
		// Empty text gives the default prompt.
		Utils.rateGame(activity, "");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("If you like this game, rate us on GooglePlay!", shadowOf(prompt).getMessage());
		click(prompt, AlertDialog.BUTTON_POSITIVE);
		assertTrue(Utils.isRated(activity));
		assertEquals("market://details?id=" + OWN_PACKAGE, started().getDataString());

		ShadowAlertDialog.reset();
		Utils.rateGame(activity, "Rate us");
		// Once rated, no prompt shows, whatever the text.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rateLaterHidesThePromptAndNeverStoresTheFlag() {
		Utils.rateGame(activity, "Rate us");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate us", shadowOf(prompt).getMessage());
		// "Later" sets only the in-memory flag: isRated stays false and the prompt stays hidden
		// until rateLater is false again.
		click(prompt, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(Utils.isRated(activity));
		ShadowAlertDialog.reset();
		Utils.rateGame(activity, "Rate us");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Utils.rateLater = false;
		Utils.rateGame(activity, "Rate us");
		// The neutral button stores the flag without opening the store.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(Utils.isRated(activity));
		assertNull(started());
	}

	@Test
	public void appFactsComeFromTheManifest() throws Exception {
		// From the test manifest: version code 1, name "1.0", label "Block Game".
		assertEquals(1, Utils.getVersionCode(activity));
		assertEquals("1.0", Utils.getVersionName(activity));
		assertEquals(OWN_PACKAGE, Utils.getPackageName(activity));
		assertEquals("Block Game", Utils.getGameName(activity));

		byte[] certificate = {1, 2, 3};
		// The package has no signatures until one is set here, and one certificate gives exactly
		// one log line.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(OWN_PACKAGE).signatures =
				new Signature[] {new Signature(certificate)};
		Utils.printKeyHash(activity);
		List<ShadowLog.LogItem> hashes = ShadowLog.getLogsForTag("KeyHash:");
		assertEquals(1, hashes.size());
		// The expected line is the SHA digest of the certificate in Base64.DEFAULT, which includes
		// the trailing newline.
		assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA").digest(certificate), Base64.DEFAULT),
				hashes.get(0).msg);
	}

	@Test
	public void otherAppsAreLaunchedOrSentToTheStore() {
		AppsOnDevice.install(activity, "com.other.game");
		assertTrue(Utils.isAppInstalled(activity, "com.other.game"));
		assertFalse(Utils.isAppInstalled(activity, "com.missing.game"));

		Utils.lauch(activity, "com.other.game");
		Intent launch = started();
		assertEquals("com.other.game", launch.getComponent().getPackageName());
		// The launch must carry FLAG_ACTIVITY_NEW_TASK.
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Utils.lauch(activity, "com.missing.game");
		assertEquals("market://details?id=com.missing.game", started().getDataString());
	}

	@Test
	public void storePageFallsBackToHttpsWithoutAStoreApp() {
		shadowOf(activity.getApplication()).checkActivities(true);
		AppsOnDevice.handle(activity, "https://play.google.com/store/apps/details?id=com.other.game");
		Utils.openMarket(activity, "com.other.game");
		assertEquals("https://play.google.com/store/apps/details?id=com.other.game", started().getDataString());

		// Rating's OK uses the same fallback for the game's own package.
		AppsOnDevice.handle(activity, "https://play.google.com/store/apps/details?id=" + OWN_PACKAGE);
		Utils.rateGame(activity, "");
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("https://play.google.com/store/apps/details?id=" + OWN_PACKAGE, started().getDataString());
	}

	@Test
	public void messagesAreToastsShortUnlessGivenALength() {
		Utils.showMessage(activity, "Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// 0 is the value of Toast.LENGTH_SHORT.
		Utils.toast(activity, "Short", 0);
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		Utils.toast(activity, "Long", Toast.LENGTH_LONG);
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void smsIsComposedOrSent() {
		Utils.composeMessage(activity, "5551234", "Hi");
		Intent compose = started();
		assertEquals("vnd.android-dir/mms-sms", compose.getType());
		assertEquals("5551234", compose.getStringExtra("address"));
		assertEquals("Hi", compose.getStringExtra("sms_body"));

		Utils.sendSMSMessage(activity, "5551234", "Hi");
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5551234", sent.getDestinationAddress());
		assertEquals("Hi", sent.getText());
		assertEquals("Message Sent!", ShadowToast.getTextOfLatestToast());

		Utils.sendSMSMessage(activity, "", "Hi");
		// An empty number gives the failure toast with nothing after "to ".
		assertEquals("Cannot send SMS to ", ShadowToast.getTextOfLatestToast());
	}

	private String pick(String defDate, String format) {
		Picker.showDatePickerDialog(activity, defDate, format, "Calendar", "OnDatePicked", null);
		// OK is pressed on the preset date, so the date passed in is the one sent.
		click((DatePickerDialog) ShadowDialog.getLatestDialog(), DatePickerDialog.BUTTON_POSITIVE);
		// The UnityPlayer stub logs under "Unity", and the last entry is this pick's message.
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Unity");
		return sent.get(sent.size() - 1).msg;
	}

	@Test
	public void pickedDateGoesToTheGameFormatted() {
		// The two-digit year 24 is read as 2024, and the output follows the given pattern.
		assertEquals("Calendar.OnDatePicked(2024-03-07)", pick("24/3/7", "yyyy-MM-dd"));
		// An empty format gives yyyy/MM/dd.
		assertEquals("Calendar.OnDatePicked(2024/03/07)", pick("2024/3/7", ""));
	}

	@Test
	public void anInvalidDateOpensTheDialogAtToday() {
		// Month 13 is not valid, so the dialog opens at today.
		Picker.showDatePickerDialog(activity, "2024/13/7", "", "Calendar", "OnDatePicked", null);
		ShadowDatePickerDialog shown = shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog());
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), shown.getYear());
		// Both count months from 0, so no +1 is needed here.
		assertEquals(today.get(Calendar.MONTH), shown.getMonthOfYear());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), shown.getDayOfMonth());
	}
}
