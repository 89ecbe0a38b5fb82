/*
 * Checks the main traffic screen under Robolectric. Preferences are seeded through PreferenceUtil
 * on the application context before each activity start. The tests then read the megabyte figures
 * in the text views, follow the detail button's intent, and render the progress bar to a bitmap to
 * count its colours. They also drive the clear-period and pro dialogs. clearDay and stored turn an
 * expected day and a stored millisecond clear day into the same text, so this test and
 * PreferenceSettingTest can compare them.
 */
package cn.brirovia.netcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brirovia.netcounter.util.PreferenceUtil;
import cn.brirovia.netcounter.view.ProDialog;
import cn.brirovia.netcounter.view.Progress;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TrafficmontorActivityTest {
	private static final long MB = 1024 * 1024;
	private final PreferenceUtil prefs = new PreferenceUtil(RuntimeEnvironment.getApplication());
	/**
	 * Gives today in the pattern the boot time is compared against, so a boot figure stamped with
	 * this date counts as today's.
	 */
	private final SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");

	@Before
	public void setUp() {
		// Resetting means getLatestDialog only sees dialogs opened in the current test.
		ShadowDialog.reset();
	}

	private TrafficmontorActivity start() {
		return Robolectric.buildActivity(TrafficmontorActivity.class).setup().get();
	}

	private static String text(TrafficmontorActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsThePeriodAndTodayInMegabytesAndOpensDetail() {
		prefs.settwoflow(5 * MB);
		prefs.setlastdaygprs(10 * MB);
		prefs.setyesterdaygprs(12 * MB);
		prefs.setwififlow(3 * MB);
		prefs.setlastdaywifi(20 * MB);
		prefs.setyesterdaywifi(21 * MB);
		prefs.setboottime(day.format(new Date()));
		prefs.setbootgprs(MB / 2);
		prefs.setbootwifi(MB / 4);
		TrafficmontorActivity activity = start();
		assertEquals("5.00M", text(activity, R.id.rx));
		// The shown figures come from the seeded values. The remaining figure is the 30 MB default
		// minus 5 MB used, which is 25. Today's mobile is 12 − 10 plus the 0.5 boot figure, which
		// is 2.5. Today's wifi is 21 − 20 plus 0.25, which is 1.25.
		assertEquals("25.00M", text(activity, R.id.tx));
		assertEquals("2.50M", text(activity, R.id.total23g));
		assertEquals("3.00M", text(activity, R.id.wifirx));
		assertEquals("1.25M", text(activity, R.id.totalwifi));
		assertTrue(prefs.getfirst());

		activity.findViewById(R.id.detail).performClick();
		// Pops the intent that the click recorded.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
	}

	@Test
	public void figuresKeepTheirBounds() {
		prefs.settwoflow((long) (32.5 * MB));
		prefs.setyesterdaygprs(40 * MB); // today's use 40 MB, capped at the period's 32.5
		prefs.setlastdaywifi(5 * MB); // counter below the day start: today counts 0
		prefs.setboottime("2000.01.01"); // a shutdown figure of another day is left out
		prefs.setbootgprs(MB);
		prefs.setbootwifi(MB);
		TrafficmontorActivity activity = start();
		// 32.5 MB used against the 30 MB default limit would leave a negative remainder, and it is
		// shown as 0.00M instead.
		assertEquals("0.00M", text(activity, R.id.tx));
		assertEquals("32.50M", text(activity, R.id.total23g));
		assertEquals("0.00M", text(activity, R.id.totalwifi));
	}

	@Test
	public void firstRunStoresTheNextClearDay() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		for (int endday : new int[] { 1, today, 28 }) {
			prefs.setendday("" + endday);
			// Clearing the first flag before every start makes each start take the first-run path
			// that stores the clear day.
			prefs.setfirset(false);
			start();
			// Here the end day itself already counts as passed, so on that day the next clear day
			// is in the next month.
			assertEquals(clearDay(endday, today >= endday), stored(prefs.getclearday()));
		}
	}

	/** Midnight of the end day, this month or the next, as the clear day is stored. */
	static String clearDay(int endday, boolean nextMonth) {
		Calendar day = Calendar.getInstance();
		// The calendar moves to day 1 before the month step. For example, on 31 January with
		// nextMonth it goes to 1 February, and then end day 28 gives 28 February.
		day.set(Calendar.DAY_OF_MONTH, 1);
		day.add(Calendar.MONTH, nextMonth ? 1 : 0);
		day.set(Calendar.DAY_OF_MONTH, endday);
		// The time fields are left as they are, and the format drops them and appends a midnight
		// time instead. A stored value therefore only matches if it is midnight.
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 00:00:00";
	}

	static String stored(long clearday) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(clearday);
	}

	private static int pixels(View view, int color) {
		// The view must already be laid out, because a bitmap cannot be created with zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// Only exact colour matches count, so edge pixels in blended shades are left out.
				count += bitmap.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return count;
	}

	private static View progress(View view) {
		if (view instanceof Progress) {
			return view;
		}
		// Searches depth first and returns the first Progress found, or null when the tree has
		// none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = progress(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Native graphics mode makes draw produce real pixels for the colour count.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void barTurnsRedAtTheWarningPercentage() {
		int red = 0xFFE53935;
		int green = 0xFF43A047;
		prefs.settwoflow((long) (23.9 * MB)); // under 80% of 30 MB
		View bar = progress(start().getWindow().getDecorView());
		assertTrue(pixels(bar, green) > 0);
		assertEquals(0, pixels(bar, red));
		// The same bar is drawn again without a restart, so the test expects it to read the new
		// figure when drawing. 24 MB is 80% of the 30 MB default.
		prefs.settwoflow(24 * MB);
		assertTrue(pixels(bar, red) > pixels(bar, green));
	}

	@Test
	public void clearDialogShowsTheLastPeriodUntilYes() {
		prefs.setclear(true);
		prefs.setlastgprs(10 * MB);
		prefs.setlastwifi((long) (2.5 * MB));
		ActivityController<TrafficmontorActivity> controller = Robolectric
				.buildActivity(TrafficmontorActivity.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Both stored byte counts are shown in megabytes with two decimals: 10 MB and 2.5 MB.
		assertEquals("The last period used 10.00M of mobile data and 2.50M of wifi.",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(prefs.getclear());
		assertFalse(dialog.isShowing());
		// Pausing and resuming must not bring the dialog back once the clear flag is off.
		controller.pause().resume();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void proDialogOpensTheProPageOrStaysHidden() {
		TrafficmontorActivity activity = start();
		// Reflection lets the test call this method directly.
		ReflectionHelpers.callInstanceMethod(activity, "showbuydialog");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Net Counter(Pro)", shadowOf(dialog).getTitle().toString());
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("market://details?id=cn.brirovia.netcounter.pro",
				shadowOf(activity).getNextStartedActivity().getDataString());

		ProDialog pro = new ProDialog(activity);
		pro.showDialog(false);
		assertTrue(pro.isshowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.procancel).performClick();
		assertFalse(pro.isshowing());
		// Cancel closes the dialog without starting any activity.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		prefs.setnotip(true);
		pro = new ProDialog(activity);
		pro.showDialog(true);
		// With no-tip set, showDialog(true) keeps the dialog hidden.
		assertFalse(pro.isshowing());
	}
}
