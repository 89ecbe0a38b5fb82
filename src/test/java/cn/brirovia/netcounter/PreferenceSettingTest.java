/*
 * Exercises the settings screen under Robolectric. Each test opens a preference's dialog, enters
 * or picks a value, and reads back the value stored through PreferenceUtil. It also checks the
 * summary, toast and status-bar notification the screen produces. The change helper does the
 * clicking and idles the main looper on both sides, so dialogs and their listeners have run before
 * any assertion. The expected clear day comes from TrafficmontorActivityTest.clearDay.
 */
package cn.brirovia.netcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import cn.brirovia.netcounter.util.PreferenceUtil;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferenceSettingTest {
	private PreferenceSetting screen;
	private PreferenceUtil prefs;
	private NotificationManager nm;

	@Before
	public void setUp() {
		screen = Robolectric.buildActivity(PreferenceSetting.class).setup().get();
		prefs = new PreferenceUtil(screen);
		nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Types the text into the preference's dialog and presses OK, or picks it from the list. */
	private void change(String key, String text) {
		// Toasts are cleared first so that getTextOfLatestToast only sees what this change raised,
		// and a toast from an earlier step cannot satisfy a check.
		ShadowToast.reset();
		DialogPreference preference = (DialogPreference) screen.findPreference(key);
		preference.performClick(screen.getPreferenceScreen());
		// The dialog is shown through the main looper, so the looper is idled before getDialog is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) preference.getDialog();
		if (preference instanceof ListPreference) {
			// List preferences are chosen by the index of their entry value rather than by typed
			// text.
			int index = ((ListPreference) preference).findIndexOfValue(text);
			dialog.getListView().performItemClick(null, index, 0);
		} else {
			((EditTextPreference) preference).getEditText().setText(text);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Idling afterwards lets the change listener update the summary, notification and toast
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void toggleNotification() {
		// Each click flips the stored switch, so two calls restore it.
		screen.findPreference("notifyswitch").performClick(screen.getPreferenceScreen());
	}

	private String summary(String key) {
		return screen.findPreference(key).getSummary().toString();
	}

	private Notification notification() {
		// Returns null when nothing is posted under this id.
		return shadowOf(nm).getNotification(179023);
	}

	@Test
	public void eachPreferenceStoresItsValueAndShowsIt() {
		assertEquals("Data limit: 30.0MB", summary("flowlimit"));
		change("flowlimit", "500");
		change("enddate", "5");
		change("warnsetting", "70");
		change("resetflow", "420");
		assertEquals(500.0, prefs.getflowlimit(), 0);
		// The summary shows the text as typed (500MB), while the stored limit is the double 500.0.
		assertEquals("Data limit: 500MB", summary("flowlimit"));
		assertEquals(5, prefs.getendday());
		assertEquals("Period starts on day 5", summary("enddate"));
		// The warning level is stored as a float's text, so "70" comes back as "70.0".
		assertEquals("70.0", prefs.getwarnsetting());
		assertEquals("Warn at 70.0% of the limit", summary("warnsetting"));
		assertEquals(420L * 1024 * 1024, prefs.gettwoflow());
		// 420 MB is 84% of the new 500 MB limit, which is past the 70% warning, so the warning
		// layout is posted.
		assertEquals(R.layout.notify, notification().contentView.getLayoutId());

		toggleNotification();
		assertFalse(prefs.getnotifyswitch());
		assertNull(notification());
		toggleNotification();
		assertTrue(prefs.getnotifyswitch());
		assertEquals(R.drawable.notifyred, notification().icon);
	}

	@Test
	public void patternsRejectTextWithTheCheckToastAndStoreNothing() {
		for (String good : new String[] { "5", "10", "1.5", "30" }) {
			change("flowlimit", good);
			assertEquals(Double.parseDouble(good), prefs.getflowlimit(), 0);
		}
		// Each rejected entry leaves the last accepted value in place, which is 30 from the loop
		// above.
		for (String bad : new String[] { "0.5", "abc", "" }) {
			change("flowlimit", bad);
			assertEquals("Please enter a valid number", ShadowToast.getTextOfLatestToast());
			assertEquals(30.0, prefs.getflowlimit(), 0);
		}
		// Fractions below one and a missing leading zero are accepted here, so ".5" is stored as
		// "0.5".
		for (String good : new String[] { "5", "0.5", ".5" }) {
			change("warnsetting", good);
			assertEquals("" + Float.parseFloat(good), prefs.getwarnsetting());
		}
		for (String bad : new String[] { "-1", "8o", "" }) {
			change("warnsetting", bad);
			assertEquals("Please enter a valid number", ShadowToast.getTextOfLatestToast());
			change("resetflow", bad);
			assertEquals("Please enter a valid number", ShadowToast.getTextOfLatestToast());
		}
		// The warning level is still "0.5" from ".5". The correction stays 0 because no value was
		// ever accepted for it.
		assertEquals("0.5", prefs.getwarnsetting());
		assertEquals(0, prefs.gettwoflow());
	}

	@Test
	public void correctionTurnsMegabytesIntoBytesAndPicksTheNotification() {
		change("resetflow", "1.5");
		// 1.5 MB becomes 1.5 × 1048576 = 1572864 bytes. That is well under the warning against the
		// 30 MB default, so the green layout and icon are used.
		assertEquals(1572864, prefs.gettwoflow());
		Notification green = notification();
		assertEquals(R.layout.notify_green, green.contentView.getLayoutId());
		assertEquals(R.drawable.notifygreen, green.icon);

		change("resetflow", "24"); // 80% of 30 MB: the warning
		// Reaching exactly the threshold already counts as a warning.
		assertEquals(R.layout.notify, notification().contentView.getLayoutId());
		assertEquals(R.drawable.notifyred, notification().icon);

		// With the switch off, a value below the warning posts nothing, yet reaching 24 MB still
		// posts the warning notification.
		toggleNotification();
		change("resetflow", "23.9");
		assertNull(notification());
		change("resetflow", "24");
		assertEquals(R.layout.notify, notification().contentView.getLayoutId());
	}

	@Test
	public void settlementDayStoresTheNextClearDay() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		for (int endday : new int[] { 1, today, 28 }) {
			change("enddate", "" + endday);
			// Here the clear day moves to next month only when today is past the end day; on the
			// end day itself it stays in this month.
			assertEquals(TrafficmontorActivityTest.clearDay(endday, today > endday),
					TrafficmontorActivityTest.stored(prefs.getclearday()));
		}
	}
}
