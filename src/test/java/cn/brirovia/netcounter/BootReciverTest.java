/*
 * Checks what the boot and shutdown broadcasts do through the app's preferences. Boot should start
 * `NetService` and zero six stored counters. Shutdown should save today's date and usage, which a
 * freshly built traffic tab then shows in megabytes.
 */
package cn.brirovia.netcounter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.brirovia.netcounter.util.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReciverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final PreferenceUtil prefs = new PreferenceUtil(app);

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// Receivers run on the main looper, so it is idled before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootStartsTheServiceAndZeroesTheBaselines() {
		// Every baseline starts non-zero so that zeroing shows in the sum.
		prefs.setyesterdaygprs(1);
		prefs.setyesterdaywifi(2);
		prefs.setlastcvaluegprs(3);
		prefs.setlastcvaluewifi(4);
		prefs.setlastdaygprs(5);
		prefs.setlastdaywifi(6);
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(NetService.class.getName(), shadowOf(app).getNextStartedService()
				.getComponent().getClassName());
		assertEquals(0, prefs.getyesterdaygprs() + prefs.getyesterdaywifi()
				+ prefs.getlastcvaluegprs() + prefs.getlastcvaluewifi() + prefs.getlastdaygprs()
				+ prefs.getlastdaywifi());
	}

	@Test
	public void shutdownKeepsTodaysUseForTheTrafficTab() {
		// The static totals are set directly: 2 MiB mobile and 1 MiB wifi.
		NetService.todaygprs = 2 * 1024 * 1024;
		NetService.todaywifi = 1024 * 1024;
		broadcast(Intent.ACTION_SHUTDOWN);
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), prefs.getboottime());
		assertEquals(NetService.todaygprs, prefs.getbootgprs());
		assertEquals(NetService.todaywifi, prefs.getbootwifi());

		TrafficmontorActivity traffic = Robolectric.buildActivity(TrafficmontorActivity.class)
				.setup().get();
		// 2 × 1024 × 1024 bytes must show as 2.00M, which shows the tab reads the saved shutdown
		// totals.
		assertEquals("2.00M", ((TextView) traffic.findViewById(R.id.total23g)).getText().toString());
		assertEquals("1.00M", ((TextView) traffic.findViewById(R.id.totalwifi)).getText().toString());
	}
}
