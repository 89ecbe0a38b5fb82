/*
 * Drives the speed-test screen under Robolectric with fake per-interface byte counters. Setup
 * seeds received and sent bytes for rmnet0 and wlan0, and the test moves the main looper clock
 * forward. It then raises the counters and checks the per-second upload and download text and the
 * static line lists of the two wave graphs. Retest must empty both lists. After a pause, further
 * idling must leave them empty and the static refresh flag false.
 */
package cn.brirovia.netcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import cn.brirovia.netcounter.view.NetdownloadWaveView2;
import cn.brirovia.netcounter.view.NetuploadWaveView2;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFiles.ShadowSystemConfig.class, instrumentedPackages = DeviceFiles.UTIL)
public class NettestActivityTest {

	@Before
	public void setUp() throws Exception {
		// The counters are set through static calls, so each test resets them before seeding its
		// starting bytes.
		DeviceFiles.reset();
		DeviceFiles.counters("rmnet0", 1000, 500);
		DeviceFiles.counters("wlan0", 2000, 700);
	}

	private static void idle(long millis) {
		// Moving the fake clock forward runs every delayed main-looper task that falls due, which
		// is how the activity's timed work gets to run here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static boolean peaks(List<?> lines) {
		for (Object line : lines) {
			// A graph counts as peaked when any stored line starts above y 110, where a smaller y
			// is higher on screen. The field is private, so reflection reads it.
			if ((Integer) ReflectionHelpers.getField(line, "starty") < 110) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void showsEachSecondsTrafficAndPeaksTheGraphsUntilRetest() throws Exception {
		ActivityController<NettestActivity> controller = Robolectric
				.buildActivity(NettestActivity.class).setup();
		TextView upload = controller.get().findViewById(R.id.nowspeed);
		TextView download = controller.get().findViewById(R.id.avgspeed);
		idle(1000);
		assertEquals("0.0KB", upload.getText().toString());
		assertFalse(peaks(NetuploadWaveView2.list));

		// cell and wifi both received 51200 bytes, then both sent 1024
		DeviceFiles.counters("rmnet0", 1000 + 51200, 500);
		DeviceFiles.counters("wlan0", 2000 + 51200, 700);
		idle(1500);
		assertEquals("0.0KB", upload.getText().toString());
		// 51200 new bytes on each of two interfaces gives 102400 bytes, and 102400 / 1024 shows as
		// 100.000KB.
		assertEquals("100.000KB", download.getText().toString());
		assertFalse(peaks(NetuploadWaveView2.list));
		assertTrue(peaks(NetdownloadWaveView2.list));
		DeviceFiles.counters("rmnet0", 1000 + 51200, 500 + 1024);
		DeviceFiles.counters("wlan0", 2000 + 51200, 700 + 1024);
		idle(1000);
		// 1024 sent on each interface gives 2048 bytes, or 2.000KB. No new bytes were received, so
		// download falls back to 0.0KB.
		assertEquals("2.000KB", upload.getText().toString());
		assertEquals("0.0KB", download.getText().toString());
		assertTrue(peaks(NetuploadWaveView2.list));

		controller.get().findViewById(R.id.retest).performClick();
		assertTrue(NetuploadWaveView2.list.isEmpty());
		assertTrue(NetdownloadWaveView2.list.isEmpty());

		controller.pause();
		idle(2000);
		assertTrue(NetdownloadWaveView2.list.isEmpty());
		assertFalse(NettestActivity.refresh);
	}
}
