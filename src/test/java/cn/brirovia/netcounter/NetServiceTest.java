/*
 * Tests `NetService` with counter files from `DeviceFiles`. Mobile is `rmnet0` and wifi is
 * `wlan0`, both starting at 1000 and 5000 received bytes. Each test starts the service, changes
 * the counters, then advances the main looper for a sample or sends a minute tick. The assertions
 * check stored baselines and period totals, the static day totals, the notification and the
 * clear-day rollover. Stored values are traced through the counter growth, such as 1000 → 3000
 * adding 2000.
 */
package cn.brirovia.netcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.brirovia.netcounter.util.PreferenceUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFiles.ShadowSystemConfig.class, instrumentedPackages = DeviceFiles.UTIL)
public class NetServiceTest {
	/**
	 * One MiB, so 45 * MB shows as 45.00MB.
	 */
	private static final long MB = 1024 * 1024;
	private final Application app = RuntimeEnvironment.getApplication();
	private final PreferenceUtil prefs = new PreferenceUtil(app);
	private final NotificationManager nm = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() throws Exception {
		DeviceFiles.reset();
		counters(1000, 5000);
	}

	/** Mobile (rmnet0) and wifi (wlan0) totals, all received. */
	private static void counters(long mobile, long wifi) throws Exception {
		DeviceFiles.counters("rmnet0", mobile, 0);
		DeviceFiles.counters("wlan0", wifi, 0);
	}

	private static void sample() {
		// Fifteen seconds of main-looper time is expected to take at least one sample.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
	}

	private ServiceController<NetService> start() {
		ServiceController<NetService> service = Robolectric.buildService(NetService.class).create();
		// Idled so the work the service posts when created runs before the test reads baselines.
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	private void tick() {
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the refresh thread's first notification. */
	private Notification notification() throws InterruptedException {
		// The notification comes from another thread, so this polls up to 300 × 10 ms; 179023 is
		// the id the service posts under.
		for (int i = 0; i < 300 && shadowOf(nm).getNotification(179023) == null; i++) {
			Thread.sleep(10);
		}
		return shadowOf(nm).getNotification(179023);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void addsCounterGrowthToThePeriodAndNotifies() throws Exception {
		ServiceController<NetService> service = start();
		// At creation the current readings become the baselines and the period is still 0.
		assertEquals(1000, prefs.getyesterdaygprs());
		assertEquals(5000, prefs.getlastdaywifi());
		assertEquals(0, prefs.gettwoflow());

		counters(3000, 8000);
		sample();
		// Growth since the baselines, 3000 − 1000 and 8000 − 5000, is added to both the period
		// totals and today's totals.
		assertEquals(2000, prefs.gettwoflow());
		assertEquals(3000, prefs.getwififlow());
		assertEquals(2000, NetService.todaygprs);
		assertEquals(3000, NetService.todaywifi);

		Notification green = notification();
		assertEquals(R.layout.notify_green, green.contentView.getLayoutId());
		assertEquals(MainActivity.class.getName(), shadowOf(green.contentIntent).getSavedIntent()
				.getComponent().getClassName());

		// Destroying the service makes it ask to be started again.
		service.destroy();
		assertEquals(NetService.class.getName(), shadowOf(app).getNextStartedService()
				.getComponent().getClassName());
	}

	@Test
	public void counterBelowItsBaselineCountsFromTheLastSample() throws Exception {
		start(); // baselines 1000 and 5000
		// 600 is below the 1000 baseline, so only 600 is added and not 600 − 1000.
		counters(600, 400); // the counters were reset: growth from the last sample
		sample();
		counters(0, 0); // a zero reading resets the last sample
		sample();
		counters(250, 100);
		sample();
		// Mobile adds 600 + 0 + 250 = 850 and wifi adds 400 + 0 + 100 = 500; the baseline ends at
		// 1000 + 850 = 1850.
		assertEquals(850, prefs.gettwoflow());
		assertEquals(500, prefs.getwififlow());
		assertEquals(1850, prefs.getyesterdaygprs());
		assertEquals(250, prefs.getlastcvaluegprs());
	}

	@Test
	public void newDayRollsTheDailyBaseline() throws Exception {
		start();
		counters(3000, 6000);
		sample();
		counters(3500, 6100);
		// Zero in the static `reset` makes the tick treat the last tick as yesterday's.
		ReflectionHelpers.setStaticField(NetService.class, "reset", 0); // yesterday's tick
		tick();
		// The new day's baselines are the previous sample, 3000 and 6000, not the new 3500
		// reading.
		assertEquals(3000, prefs.getlastdaygprs());
		assertEquals(6000, prefs.getlastdaywifi());
		// Today counts from those baselines, so 3500 − 3000 = 500 and 6100 − 6000 = 100, while the
		// period becomes 2000 + 500.
		assertEquals(500, NetService.todaygprs);
		assertEquals(100, NetService.todaywifi);
		assertEquals(2500, prefs.gettwoflow());
	}

	@Test
	public void clearDayMovesTheTotalsToTheLastPeriod() throws Exception {
		// 45 MB against the 30 MB limit is 150%, so the red layout and icon are expected.
		prefs.settwoflow(45 * MB); // 150% of 30 MB
		prefs.setwififlow(7 * MB);
		prefs.setendday("5");
		start();
		Notification red = notification();
		assertEquals(R.layout.notify, red.contentView.getLayoutId());
		assertEquals(R.drawable.notifyred, red.icon);
		View shown = red.contentView.apply(app, null);
		assertEquals("Used: 45.00MB", text(shown, R.id.usedflow));
		assertEquals("Limit: 30.00MB", text(shown, R.id.surplusflow));
		// The progress bar is capped at 100 although usage is 150%.
		assertEquals(100, ((ProgressBar) shown.findViewById(R.id.progress)).getProgress());

		// A clear day one second in the past makes the next tick roll the period over.
		prefs.setclearday(System.currentTimeMillis() - 1000);
		// With notifications switched off, the rollover also removes the notification.
		app.getSharedPreferences("cn.brirovia.netcounter_preferences", 0).edit()
				.putBoolean("notifyswitch", false).commit();
		tick();
		assertTrue(prefs.getclear());
		assertEquals(45 * MB, prefs.getlastgprs());
		assertEquals(7 * MB, prefs.getlastwifi());
		assertEquals(0, prefs.gettwoflow());
		assertEquals(0, prefs.getwififlow());
		assertNull(shadowOf(nm).getNotification(179023));
		// The new clear day must equal the one `TrafficmontorActivityTest.clearDay` gives for day
		// 5.
		assertEquals(TrafficmontorActivityTest.clearDay(5, true),
				TrafficmontorActivityTest.stored(prefs.getclearday()));

		tick(); // the next clear day lies ahead: nothing more moves
		assertEquals(45 * MB, prefs.getlastgprs());
		// The stored clear day now lies ahead, so the second tick moved nothing.
		assertFalse(prefs.getclearday() < System.currentTimeMillis());
	}
}
