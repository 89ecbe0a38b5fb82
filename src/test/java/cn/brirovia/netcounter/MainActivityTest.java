/*
 * Tests the tab host of `MainActivity`: it starts `NetService` unless the static flag says it
 * runs, and its buttons switch tabs. Each button's background changes from pressed to normal art,
 * and a highlight animation runs on each switch. The options menu opens the market search and,
 * after a confirm dialog, a feedback mail.
 */
package cn.brirovia.netcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		// The flag is static and outlives a test, so it is cleared before each test.
		NetService.flag = false;
	}

	private static int background(MainActivity main, int id) {
		// The resource id a background was created from tells which drawable, pressed or normal,
		// is set.
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void startsTheServiceAndSwitchesTabsWithTheButtons() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(NetService.class.getName(), service.getComponent().getClassName());
		TabHost tabs = main.getTabHost();
		assertEquals("tab1", tabs.getCurrentTabTag());
		// On start the first tab is current and only its button shows the pressed drawable.
		assertEquals(R.drawable.trafficmonitor_press, background(main, R.id.traffic));

		main.findViewById(R.id.nettest).performClick();
		assertEquals("tab2", tabs.getCurrentTabTag());
		assertEquals(NettestActivity.class.getName(), shadowOf(shadowOf(tabs).getCurrentTabSpec())
				.getContentAsIntent().getComponent().getClassName());
		assertEquals(R.drawable.nettest_press, background(main, R.id.nettest));
		assertEquals(R.drawable.trafficmonitor_normal, background(main, R.id.traffic));
		// After a switch the view tagged `move` must be animating, and tab1 must no longer hold
		// the view tagged `first`.
		View highlight = main.findViewById(R.id.root).findViewWithTag("move");
		assertNotNull(highlight.getAnimation());
		assertNull(main.findViewById(R.id.tab1).findViewWithTag("first"));

		main.findViewById(R.id.setting).performClick();
		assertEquals("tab3", tabs.getCurrentTabTag());
		assertEquals(R.drawable.setting_press, background(main, R.id.setting));
	}

	@Test
	public void runningServiceIsNotStartedAgain() {
		// With the flag set, creating the activity must not ask for the service.
		NetService.flag = true;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(main).getNextStartedService());
	}

	@Test
	public void menuOpensTheMarketAndTheFeedbackMail() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.more);
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market://search?q=pub:\"Sample Publisher\"", more.getDataString());

		shadowOf(main).clickMenuItem(R.id.feedback);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button only dismisses the dialog and starts no mail.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		shadowOf(main).clickMenuItem(R.id.feedback);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@mail.example", mail.getDataString());
		assertEquals("Traffic feedback", mail.getStringExtra("subject"));
		// The body starts with the model, SDK and release joined by underscores, then a newline
		// and the declaration string.
		assertEquals(Build.MODEL + "_" + Build.VERSION.SDK + "_" + Build.VERSION.RELEASE + "\n"
				+ main.getString(R.string.feedback_declaration), mail.getStringExtra("body"));
	}
}
