/*
 * Drives the app under Robolectric for one run configured by system properties. It builds
 * `MainActivity`, clicks the tab buttons and sends broadcasts in the order the `tab` property
 * lists them, then applies `set`, `menu` and `press`. It finally prints the shown views, dialog
 * and notifications as text and saves PNGs. Every step ends in `idle`, which advances the main
 * looper in 50 ms slices and redraws each view in `windows`, so animations and timers move as on a
 * device. Services the app asks for are created by `startServices`, and `running` keeps any of
 * them from being created twice.
 */
package cn.brirovia.netcounter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the app from MainActivity under Robolectric, which stands in for the device.
 * It does only the host's part that Robolectric leaves out, from the app's own intents: it
 * creates the service that the app starts and the activity that the chosen tab or a started
 * intent names. Not part of the test run; see the README for its properties.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Decor views that `idle` redraws each step; a tab's view is removed while the tab is paused
	 * and added back on resume.
	 */
	private final List<View> windows = new ArrayList<>();
	/**
	 * Components of services already created, so repeated start requests for one service create it
	 * only once.
	 */
	private final Set<ComponentName> running = new HashSet<>();
	/** The 50 ms steps that the app has run, for the minute tick. */
	private long steps;
	/**
	 * Log tags whose messages are echoed near the end of the run.
	 */
	private static final Set<String> STAND_INS = Set.of("TacotyAgent", "AdLayout", "AdManager",
			"AppService");

	@Test
	public void start() throws Exception {
		// Fake processes go in before `MainActivity` is built, so the first read of the running
		// processes already sees them.
		deviceApps(System.getProperty("apps", ""));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		windows.add(main.getWindow().getDecorView());
		// `MainActivity` asks for its service during setup, so it has to be created here before
		// any tab runs.
		startServices(main);

		// Each tab button in turn; leaving a tab pauses its activity, coming back resumes it. An
		// entry with a dot is a system broadcast, sent at that point of the sequence.
		int seconds = Integer.parseInt(System.getProperty("seconds", "1"));
		Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
		ActivityController<? extends Activity> shown = null;
		// For example, `tab=nettest,android.intent.action.BOOT_COMPLETED,traffic` shows a tab,
		// sends boot, then switches back.
		for (String tab : list(System.getProperty("tab", "traffic"))) {
			if (tab.contains(".")) {
				broadcast(tab);
				idle(1);
				// A receiver may have started a service, such as boot starting one, so the start
				// queue is drained again.
				startServices(main);
				continue;
			}
			main.findViewById(idOf(tab)).performClick();
			String tag = main.getTabHost().getCurrentTabTag();
			ActivityController<? extends Activity> next = tabs.get(tag);
			// Clicking the tab that is already shown changes nothing here; only a real switch
			// pauses the old activity.
			if (next == null || next != shown) {
				if (shown != null) {
					shown.pause();
					windows.remove(shown.get().getWindow().getDecorView());
				}
				if (next == null) {
					// Robolectric does not run a tab's activity itself, so it is built from the
					// intent stored in the current tab spec.
					next = controller(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec())
							.getContentAsIntent());
					tabs.put(tag, next);
					// The settings are changed when their tab is first shown, so that later tabs
					// show their effect.
					if (next.get() instanceof PreferenceActivity) {
						// Each entry is key:value, for example `set=endday:5`.
						for (String value : list(System.getProperty("set", ""))) {
							change((PreferenceActivity) next.get(), value);
						}
					}
				} else {
					// A tab seen before is resumed rather than rebuilt, so its state from the
					// earlier visit remains.
					next.resume();
					windows.add(next.get().getWindow().getDecorView());
				}
				shown = next;
			}
			idle(seconds);
		}
		// The last tab shown is the screen that `press` works on.
		Activity screen = shown.get();

		String menu = System.getProperty("menu", "");
		if (!menu.isEmpty()) {
			shadowOf(main).clickMenuItem(idOf(menu));
			idle(1);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				// The dialog is printed before its positive button is pressed, because pressing it
				// may dismiss it.
				print("dialog", d.getWindow().getDecorView());
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				idle(1);
			}
			Intent started = shadowOf(main).getNextStartedActivity();
			System.out.println("menu " + menu + " started: " + started.getAction() + " "
					+ started.getDataString() + " " + started.getExtras());
		}
		for (String press : list(System.getProperty("press", ""))) {
			// A press that starts an activity returns that activity, so the next press acts on the
			// new screen.
			screen = press(screen, press);
		}
		idle(2);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow keeps the last package passed to `killBackgroundProcesses`; a non-null value
		// means the app ended one.
		if (shadowOf(am).getBackgroundPackage() != null) {
			System.out.println("background processes ended, last: "
					+ shadowOf(am).getBackgroundPackage());
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (STAND_INS.contains(item.tag)) {
				System.out.println("stand-in " + item.tag + ": " + item.msg);
			}
		}
		print("tab bar (" + main.getTabHost().getCurrentTabTag() + ")", main.findViewById(R.id.root));
		print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			print("dialog", d.getWindow().getDecorView());
		}
		NotificationManager nm = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each notification's remote views are applied to build real views, so their text can be
		// printed like a screen.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			print("notification " + app.getResources().getResourceEntryName(n.icon),
					n.contentView.apply(app, null));
		}
		png(main.getWindow().getDecorView(), "start-tabbar.png");
		png(screen.getWindow().getDecorView(), "start-" + screen.getClass().getSimpleName() + ".png");
	}

	private void broadcast(String action) {
		System.out.println("broadcast " + action);
		app.sendBroadcast(new Intent(action));
	}

	/** The device's other running apps, which Robolectric's shadows leave out. */
	private void deviceApps(String names) {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(
				am.getRunningAppProcesses());
		// Uids start at 10100 and count up by one, so `apps=a,b` gets 10100 and 10101, and each
		// fake app has its own uid.
		int uid = Process.FIRST_APPLICATION_UID + 100;
		for (String name : list(names)) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(info);
			// A gray icon, so the app's icon loader finds one for every fake package.
			shadowOf(app.getPackageManager()).setApplicationIcon(name, new ColorDrawable(Color.GRAY));
			// The second constructor argument is the pid; it takes the uid value as well.
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
					name, uid, null);
			process.uid = uid++;
			processes.add(process);
		}
		// The list starts from the current processes, so this app's own process stays in it.
		shadowOf(am).setProcesses(processes);
	}

	/** Creates the services that the app started and the host does not run yet. */
	private void startServices(Activity main) throws Exception {
		// Drains the shadow's queue of started services, printing every request, including repeats
		// for a service already created.
		for (Intent service; (service = shadowOf(main.getApplication())
				.getNextStartedService()) != null;) {
			System.out.println("service started: " + service.getComponent().getShortClassName());
			if (!running.contains(service.getComponent())) {
				running.add(service.getComponent());
				// `startCommand(0, 1)` passes no flags and start id 1, as for a first start.
				Robolectric.buildService(classOf(service).asSubclass(Service.class), service)
						.create().startCommand(0, 1);
			}
		}
	}

	/**
	 * Builds the activity from the intent's explicit component and runs it through setup. It also
	 * registers its window so `idle` draws it.
	 */
	private ActivityController<? extends Activity> controller(Intent intent) throws Exception {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				classOf(intent).asSubclass(Activity.class), intent).setup();
		windows.add(controller.get().getWindow().getDecorView());
		return controller;
	}

	/**
	 * Also gives the new screen one second to settle before it is used.
	 */
	private Activity show(Intent intent) throws Exception {
		Activity activity = controller(intent).get();
		idle(1);
		return activity;
	}

	/** Presses a view by its id name, or row N of the shown list as rowN. */
	private Activity press(Activity screen, String name) throws Exception {
		if (name.startsWith("row")) {
			ListView list = findList(screen.getWindow().getDecorView());
			// For example, `row2` clicks position 2; `getChildAt` counts visible rows, so this
			// matches the adapter position only while the list is scrolled to the top.
			int position = Integer.parseInt(name.substring(3));
			list.performItemClick(list.getChildAt(position), position, 0);
		} else {
			screen.findViewById(idOf(name)).performClick();
		}
		idle(1);
		Intent started = shadowOf(screen).getNextStartedActivity();
		// The previous screen's window stays in `windows` and keeps being drawn.
		return started == null ? screen : show(started);
	}

	/** Changes a preference as a user does: key:value, through its row and its dialog. */
	private void change(PreferenceActivity screen, String keyValue) throws Exception {
		// The limit of 2 keeps colons in the value: `a:b:c` gives key `a` and value `b:c`.
		String[] kv = keyValue.split(":", 2);
		Preference preference = screen.findPreference(kv[0]);
		ListView list = screen.getListView();
		int position = 0;
		// Finds the row by identity with the preference object, as a user would locate it on
		// screen.
		while (list.getItemAtPosition(position) != preference) {
			position++;
		}
		// Cleared so that the toast reported below can only come from this change.
		ShadowToast.reset();
		// The row click opens the preference's dialog; other preference types get only this click.
		list.performItemClick(null, position, 0);
		idle(1);
		// Text preferences get their text typed and OK pressed; list preferences get the choice
		// whose value matches.
		if (preference instanceof EditTextPreference) {
			((EditTextPreference) preference).getEditText().setText(kv[1]);
			((AlertDialog) ShadowDialog.getLatestDialog())
					.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else if (preference instanceof ListPreference) {
			ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			int choice = ((ListPreference) preference).findIndexOfValue(kv[1]);
			choices.performItemClick(null, choice, 0);
		}
		idle(1);
		String toast = ShadowToast.getTextOfLatestToast();
		System.out.println("set " + keyValue + (toast == null ? "" : ": toast \"" + toast + "\""));
	}

	/**
	 * Searches depth first in child order and returns the first `ListView`, or null if the tree
	 * has none.
	 */
	private ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void print(String title, View view) {
		System.out.println("== " + title);
		walk(view, "");
	}

	private void walk(View view, String indent) {
		// A hidden view and its whole subtree are left out, as they are off screen.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The `CheckBox` test must come first because a `CheckBox` is also a `TextView`, and its
		// state matters more than its label.
		if (view instanceof CheckBox) {
			System.out.println(indent + (((CheckBox) view).isChecked() ? "[x]" : "[ ]"));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Rows of a list are indented two spaces more, and a nested list indents again.
				walk(((ViewGroup) view).getChildAt(i),
						view instanceof ListView ? indent + "  " : indent);
			}
		}
	}

	private void png(View view, String name) throws Exception {
		// The view must already be laid out; a zero width or height makes `createBitmap` throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Written relative to the working directory, into a `target` folder that must already
		// exist.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}

	/**
	 * Lets the main looper run for the given seconds, in real time too, and draws a frame of each
	 * shown window every 50 ms, as the device's display does. Each full minute of run time sends
	 * the system's minute tick.
	 */
	private void idle(int seconds) throws InterruptedException {
		// Twenty 50 ms steps per second; 1200 steps are 60 s, so each full minute sends one
		// `ACTION_TIME_TICK`.
		for (int i = 0; i < seconds * 20; i++) {
			Thread.sleep(50);
			if (++steps % 1200 == 0) {
				// Sent before the looper runs for this step, so the receiver handles the tick
				// within the same step.
				broadcast(Intent.ACTION_TIME_TICK);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (View window : windows) {
				Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
				// The drawing time is set to the current uptime so that animations advance on each
				// frame; without it, a drawn view would stay on its first frame.
				ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
				// The frame is drawn into a throwaway bitmap only to drive animation and
				// invalidation.
				window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(),
						Bitmap.Config.ARGB_8888)));
			}
		}
	}

	private int idOf(String name) {
		// `getIdentifier` returns 0 for an unknown name.
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private Class<?> classOf(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component; the app's classes load from the test class
		// path.
		return Class.forName(intent.getComponent().getClassName());
	}

	/**
	 * Splits on commas, trims each entry and drops blank ones, so `" a, ,b"` gives `[a, b]` and an
	 * empty string gives an empty list.
	 */
	private List<String> list(String values) {
		List<String> list = new ArrayList<>();
		for (String value : values.split(",")) {
			if (!value.trim().isEmpty()) {
				list.add(value.trim());
			}
		}
		return list;
	}
}
