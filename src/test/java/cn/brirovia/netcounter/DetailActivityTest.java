/*
 * Tests the per-app traffic list against fake device files and a shadowed process list. `setUp`
 * gives each test a new file root and three running apps. Mail and Maps have traffic, and Idle has
 * no counter files. The first test follows the screen through its order, row text, asynchronous
 * icon, select-all, kill and periodic refresh. The second calls `getalldata` directly to check
 * which processes are left out and how ties are ordered.
 */
package cn.brirovia.netcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brirovia.netcounter.db.ProcessBean;
import cn.brirovia.netcounter.util.ProcTrafficutil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceFiles.ShadowProcTrafficutil.class, instrumentedPackages = DeviceFiles.UTIL)
public class DetailActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ActivityManager am = (ActivityManager) app
			.getSystemService(Context.ACTIVITY_SERVICE);
	private final List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
	/**
	 * A distinct drawable, so `assertSame` proves the loader's callback set the row's icon.
	 */
	private final Drawable mapsIcon = new ColorDrawable(0xFF00FF00);

	@Before
	public void setUp() throws Exception {
		DeviceFiles.reset();
		// The list starts with this app's own process, which the rows are expected to leave out.
		running.addAll(am.getRunningAppProcesses()); // this app's own process
		run("com.example.mail", "Mail", 10101, 100, 50);
		run("com.example.maps", "Maps", 10102, 4000, 1000);
		// Traffic -1 writes no counter files, so this row must show zero.
		run("com.example.idle", "Idle", 10103, -1, -1); // no traffic files
		shadowOf(app.getPackageManager()).setApplicationIcon("com.example.maps", mapsIcon);
	}

	/** A running, installed app; traffic below 0 leaves its uid_stat files out. */
	private void run(String name, String label, int uid, long rcv, long snd) throws Exception {
		// A null label installs no package, which gives a process that no installed package
		// matches.
		if (label != null) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			info.applicationInfo.nonLocalizedLabel = label;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		if (rcv >= 0) {
			DeviceFiles.write("/proc/uid_stat/" + uid + "/tcp_rcv", rcv);
			DeviceFiles.write("/proc/uid_stat/" + uid + "/tcp_snd", snd);
		}
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				name, uid, null);
		// The constructor's second argument is the pid, so the uid that names the counter folder
		// is set separately.
		process.uid = uid;
		running.add(process);
		// Set again after every addition, so the shadow always holds the full list.
		shadowOf(am).setProcesses(running);
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static boolean ticked(ListView list, int row) {
		return ((CheckBox) list.getChildAt(row).findViewById(R.id.check)).isChecked();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsOtherAppsLargestFirstAndKillsTheTicked() throws Exception {
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
		ListView list = detail.findViewById(R.id.detaillist);
		// Three rows: the app's own process is not listed.
		assertEquals(3, list.getChildCount());
		assertEquals("Maps", text(list, 0, R.id.applicationname));
		// Maps is first with 4000 + 1000 = 5000 bytes, ahead of Mail's 150.
		assertEquals(Formatter.formatFileSize(detail, 4000), text(list, 0, R.id.recivedata));
		assertEquals(Formatter.formatFileSize(detail, 1000), text(list, 0, R.id.senddata));
		assertEquals("Mail", text(list, 1, R.id.applicationname));
		assertEquals("Idle", text(list, 2, R.id.applicationname));
		assertEquals(Formatter.formatFileSize(detail, 0), text(list, 2, R.id.recivedata));
		ImageView icon = list.getChildAt(0).findViewById(R.id.processhead);
		// The icon loads on a background thread and arrives through a posted callback. The loop
		// waits up to 200 × 10 ms, about two seconds, and idles so the callback can run.
		for (int i = 0; i < 200 && icon.getDrawable() != mapsIcon; i++) {
			Thread.sleep(10);
			idle();
		}
		assertSame(mapsIcon, icon.getDrawable());

		// The select-all button toggles: the first press ticks every row and the second unticks
		// them.
		detail.findViewById(R.id.selectall).performClick();
		idle();
		assertTrue(ticked(list, 0) && ticked(list, 1) && ticked(list, 2));
		detail.findViewById(R.id.selectall).performClick();
		idle();
		assertFalse(ticked(list, 0) || ticked(list, 1) || ticked(list, 2));

		list.performItemClick(list.getChildAt(1), 1, 0);
		idle();
		assertTrue(ticked(list, 1));
		// Kill acts on the ticked row only, passing Mail's package to `killBackgroundProcesses`,
		// and then clears its tick.
		detail.findViewById(R.id.kill).performClick();
		idle();
		assertEquals("com.example.mail", shadowOf(am).getBackgroundPackage());
		assertFalse(ticked(list, 1));

		DeviceFiles.write("/proc/uid_stat/10101/tcp_rcv", 2000);
		// The test expects the list to re-read the counters within ten seconds of main-looper
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(Formatter.formatFileSize(detail, 2000), text(list, 1, R.id.recivedata));
	}

	@Test
	public void rowsLeaveOutThisAppAndProcessesThatAreNoPackageAndKeepTiesInOrder()
			throws Exception {
		// Sync's 3000 + 2000 equals Maps' 5000, and it is added later, so a stable order puts it
		// second.
		run("com.example.sync", "Sync", 10104, 3000, 2000); // ties with Maps, listed after it
		// Not installed and given the largest traffic, so leaving it out cannot be a matter of
		// ranking.
		run("system_server_helper", null, 1000, 99999, 99999);
		List<ProcessBean> rows = new ProcTrafficutil(app).getalldata();
		List<String> names = new ArrayList<>();
		for (ProcessBean row : rows) {
			names.add(row.getProcessname());
		}
		assertEquals(List.of("com.example.maps", "com.example.sync", "com.example.mail",
				"com.example.idle"), names);
		// Maps totals 4000 + 1000; Idle, with no files, totals 0.
		assertEquals(5000, rows.get(0).getTotalflow());
		assertEquals(0, rows.get(3).getTotalflow());
	}
}
