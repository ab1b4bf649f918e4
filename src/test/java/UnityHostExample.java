import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralanix.uniwebview.NFJavaScript;
import com.dralanix.uniwebview.UniWebViewDialog;
import com.facebook.Picker;
import com.facebook.Utils;

import graphapi.GraphApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The game's part at start, as Unity's scripts do it, under Robolectric: reports the install,
 * opens the web view dialog on a page and shows the date picker. An example, not a test:
 * mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // tasks run at once, so the log keeps its order
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get(); // the game's player

		GraphApiStandIn graph = new GraphApiStandIn();
		System.setProperty("facebook.graph.url", graph.url());
		Utils.initFacebookAsyncTask(activity, "1234567890");
		// Stopping here is only possible because the task has already run on the calling thread.
		graph.stop();

		UniWebViewDialog dialog = new UniWebViewDialog(activity,
				(from, message) -> System.out.println("The page sent: " + message));
		dialog.show();
		dialog.load("https://games.example/index.html");
		// The dialog's content holds only the web view.
		WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("Web view dialog showing: " + dialog.isShowing()
				+ ", page loaded: " + shadowOf(webView).getLastLoadedUrl());
		// what the page's script does through nesjs
		((NFJavaScript) shadowOf(webView).getJavascriptInterface(NFJavaScript.NAME)).sendMessage("page ready");

		// The short date "24/3/7" opens the picker at 2024/3/7. The picked date goes to
		// UnitySendMessage with "Calendar" as the game object and "OnDatePicked" as the method.
		Picker.showDatePickerDialog(activity, "24/3/7", "yyyy-MM-dd", "Calendar", "OnDatePicked", null);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		ShadowDatePickerDialog shown = shadowOf(picker);
		System.out.println("Date picker showing: " + picker.isShowing() + ", at " + shown.getYear()
				+ "/" + (shown.getMonthOfYear() + 1) + "/" + shown.getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the click's work queued on the main looper, so the picked date reaches the log
		// before the example ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
