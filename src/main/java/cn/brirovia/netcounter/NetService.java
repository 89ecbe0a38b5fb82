/*
 * Runs as a background service that keeps running totals of Wi-Fi and mobile data use in
 * preferences and shows a persistent notification comparing the mobile total with a monthly limit.
 * A handler task calls datafunction every 15 seconds to fold new FlowProvider readings into the
 * stored totals and into today's counts. A separate thread re-evaluates the notification every 100
 * seconds. A broadcast receiver, woken at least by each minute's time tick, rolls the daily
 * baselines when the day changes and clears the monthly totals once the stored clear time is
 * reached. The receiver and datafunction update preferences under one shared lock object.
 */
package cn.brirovia.netcounter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import cn.brirovia.netcounter.util.Commonvalue;
import cn.brirovia.netcounter.util.FlowProvider;
import cn.brirovia.netcounter.util.PreferenceUtil;

import java.text.DecimalFormat;
import java.util.Calendar;

public class NetService extends Service {
	private NotificationManager notificationManager;
	/**
	 * Same id as PreferenceSetting uses, so both screens post, replace and cancel one shared
	 * notification.
	 */
	private static final int notifyid = 179023;
	private static final String DATE_CHANGED_ACTION = "android.intent.action.DATE_CHANGED";
	private DecimalFormat decimalformat = new DecimalFormat("0.00");
	private PreferenceUtil preferenceUtil = null;
	Handler handler = new Handler();
	private static final long delaywait = 15000;
	/**
	 * Lock held by both the receiver and datafunction, so a day or month rollover cannot
	 * interleave with a counter update.
	 */
	private Object object = new Object();
	private Thread refreshthread;
	/**
	 * True while the service is alive; refreshTask reschedules itself only while this stays true,
	 * and onDestroy sets it false.
	 */
	public static boolean flag = false;
	/**
	 * Day of year of the last processed day; the receiver compares it with the current day to
	 * detect a day change.
	 */
	private static int reset = 0;
	/**
	 * Use since the start of the day, in the units of the FlowProvider readings, recomputed by
	 * datafunction as the running baseline minus the day-start value.
	 */
	public static long todaywifi = 0;
	public static long todaygprs = 0;

	private BroadcastReceiver change = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			synchronized (object) {
				Calendar c = Calendar.getInstance();
				int z = c.get(Calendar.DAY_OF_YEAR);
				// Example: the first tick on day 41 with reset at 40 rolls the day once, and later
				// ticks that day see 41 and skip this block.
				if (reset != z) {
					reset = z;
					// Copying the running baselines into the day-start values makes todaywifi and
					// todaygprs count from zero for the new day.
					preferenceUtil.setlastdaywifi(preferenceUtil
							.getyesterdaywifi());
					preferenceUtil.setlastdaygprs(preferenceUtil
							.getyesterdaygprs());
					datafunction();
				}

				Calendar newc = Calendar.getInstance();

				// Once the stored clear time has passed, the current totals move into the
				// last-period fields and restart at zero. The next clear time is then set to the
				// end day of the following month at midnight, so end day 5 reached on 5 March
				// gives 5 April 00:00:00.
				if (newc.getTimeInMillis() >= preferenceUtil.getclearday()) {// 当前时间已到清零日期
					preferenceUtil.setclear(true);
					preferenceUtil.setlastgprs(preferenceUtil.gettwoflow());
					preferenceUtil.setlastwifi(preferenceUtil.getwififlow());
					preferenceUtil.settwoflow(0);
					preferenceUtil.setwififlow(0);
					Calendar c1 = Calendar.getInstance();
					Calendar newc1 = Calendar.getInstance();
					// In December the next clear day falls in January of the next year.
					if (c1.get(Calendar.MONTH) == Calendar.DECEMBER) {
						newc1.set(Calendar.YEAR, c1.get(Calendar.YEAR) + 1);
						newc1.set(Calendar.MONTH, Calendar.JANUARY);
						newc1.set(Calendar.DAY_OF_MONTH, preferenceUtil
								.getendday());
					} else {
						newc1.set(Calendar.YEAR, c1.get(Calendar.YEAR));
						newc1.set(Calendar.MONTH, c1.get(Calendar.MONTH) + 1);
						newc1.set(Calendar.DAY_OF_MONTH, preferenceUtil
								.getendday());
					}
					newc1.set(Calendar.HOUR_OF_DAY, 0);
					newc1.set(Calendar.MINUTE, 0);
					newc1.set(Calendar.SECOND, 0);
					preferenceUtil.setclearday(newc1.getTimeInMillis());
					// After clearing, the notification is redrawn showing zero use if the switch
					// is on; otherwise it is removed.
					if (preferenceUtil.getnotifyswitch()) {
						shownotify();
					} else {
						if (notificationManager != null) {
							notificationManager.cancel(notifyid);
						}
					}
				}
			}

		}

	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		preferenceUtil = new PreferenceUtil(this);
		Commonvalue.nootify = preferenceUtil.getnotifyswitch();
		Calendar c = Calendar.getInstance();
		flag = true;
		// Seeding with today's day of year keeps the first tick from treating the service start as
		// a day change.
		reset = c.get(Calendar.DAY_OF_YEAR);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(DATE_CHANGED_ACTION);
		// Registered on the application context and unregistered there in onDestroy; TIME_TICK
		// makes the receiver run every minute.
		getApplicationContext().registerReceiver(change, filter);
		notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);
		refreshthread = new Thread(new MyrefreshThread());
		refreshthread.start();
		// Runs the first update at once; the task then repeats every delaywait (15 s).
		handler.post(refreshTask);
		super.onCreate();
	}

	/**
	 * Folds the latest FlowProvider readings into the stored totals. For each network, the
	 * yesterday value is a running baseline. A reading at or above it adds the difference to the
	 * monthly total and becomes the new baseline: baseline 5000 and reading 5300 add 300. A
	 * reading below the baseline is counted from lastcvalue instead: with lastcvalue 0, a reading
	 * of 200 adds 200 and lifts the baseline to 5200, and a later 350 adds 150. A zero reading
	 * only resets lastcvalue to 0.
	 */
	private void datafunction() {
		synchronized (object) {
			// On the very first run, all four baselines start at the current readings, so earlier
			// traffic is never counted.
			if (preferenceUtil.getfirststart()) {
				preferenceUtil.setfirststart(false);
				preferenceUtil.setyesterdaygprs(FlowProvider.getInstance()
						.getgprs());
				preferenceUtil.setyesterdaywifi(FlowProvider.getInstance()
						.getwifi());
				preferenceUtil.setlastdaygprs(FlowProvider.getInstance()
						.getgprs());
				preferenceUtil.setlastdaywifi(FlowProvider.getInstance()
						.getwifi());
			}
			// wifi流量
			if (FlowProvider.getInstance().getwifi() == 0) {
				preferenceUtil.setlastcvaluewifi(0l);
			} else {
				long cvalue = FlowProvider.getInstance().getwifi();
				if (cvalue < preferenceUtil.getyesterdaywifi()) {
					System.out.println("-------i am low-----");
					preferenceUtil.setwififlow(preferenceUtil.getwififlow()
							+ cvalue - preferenceUtil.getlastcvaluewifi());
					preferenceUtil.setyesterdaywifi(preferenceUtil
							.getyesterdaywifi()
							+ cvalue - preferenceUtil.getlastcvaluewifi());
					preferenceUtil.setlastcvaluewifi(cvalue);
				} else {
					preferenceUtil.setwififlow(preferenceUtil.getwififlow()
							+ cvalue - preferenceUtil.getyesterdaywifi());
					preferenceUtil.setyesterdaywifi(cvalue);
				}
			}
			// Today's figure is the baseline minus the day-start value; if the baseline is lower,
			// the previous figure is kept.
			if (preferenceUtil.getyesterdaywifi() >= preferenceUtil
					.getlastdaywifi()) {
				todaywifi = preferenceUtil.getyesterdaywifi()
						- preferenceUtil.getlastdaywifi();
			}
			// gprs流量
			if (FlowProvider.getInstance().getgprs() == 0) {
				preferenceUtil.setlastcvaluegprs(0l);
			} else {
				long cvalue = FlowProvider.getInstance().getgprs();
				if (cvalue < preferenceUtil.getyesterdaygprs()) {
					preferenceUtil.settwoflow(preferenceUtil.gettwoflow()
							+ cvalue - preferenceUtil.getlastcvaluegprs());
					preferenceUtil
							.setyesterdaygprs(preferenceUtil.getyesterdaygprs()
									+ cvalue
									- preferenceUtil.getlastcvaluegprs());
					preferenceUtil.setlastcvaluegprs(cvalue);
				} else {
					preferenceUtil
							.settwoflow(preferenceUtil.gettwoflow()
									+ cvalue
									- preferenceUtil.getyesterdaygprs());
					preferenceUtil.setyesterdaygprs(cvalue);
				}
			}
			if (preferenceUtil.getyesterdaygprs() >= preferenceUtil
					.getlastdaygprs()) {
				todaygprs = preferenceUtil.getyesterdaygprs()
						- preferenceUtil.getlastdaygprs();
			}
		}
	}

	private Runnable refreshTask = new Runnable() {
		public void run() {
			if (flag) {
				datafunction();
				handler.postDelayed(this, delaywait);
			}
		}
	};

	class MyrefreshThread implements Runnable {
		@Override
		public void run() {
			// The loop ends on interrupt: onDestroy interrupts the thread, sleep throws, and the
			// catch sets the interrupt flag again so the loop test sees it.
			while (!Thread.interrupted()) {

				double used = preferenceUtil.gettwoflow();
				double limit = (preferenceUtil.getflowlimit() * 1024 * 1024);
				// Example: with a 500 MB limit and a warn setting of 80, the notification is shown
				// once the mobile total reaches 400 MB, even if the switch is off.
				if ((used / limit) >= Double.parseDouble(preferenceUtil
						.getwarnsetting()) / 100) {
					shownotify();
				} else if (preferenceUtil.getnotifyswitch()) {
					shownotify();
				} else {
					if (notificationManager != null) {
						notificationManager.cancel(notifyid);
					}
				}
				try {
					Thread.sleep(100000);
				} catch (Exception e) {
					Thread.currentThread().interrupt();
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void shownotify() {
		Notification notifycation = new Notification();
		double used = preferenceUtil.gettwoflow();
		double limit = (preferenceUtil.getflowlimit() * 1024 * 1024);
		if ((used / limit) >= Double.parseDouble(preferenceUtil.getwarnsetting()) / 100) {
			notifycation.contentView = new RemoteViews(getPackageName(),
					R.layout.notify);
			notifycation.icon = R.drawable.notifyred;
		} else {
			notifycation.contentView = new RemoteViews(getPackageName(),
					R.layout.notify_green);
			notifycation.icon = R.drawable.notifygreen;
		}

		notifycation.contentView.setTextViewText(R.id.usedflow, getString(R.string.n1)+ decimalformat.format(used / (1024 * 1024)) +  "MB");

		notifycation.contentView.setTextViewText(R.id.surplusflow,
				getString(R.string.n2)
						+ decimalformat.format(preferenceUtil.getflowlimit())
						+ "MB");
		// Example: 450 MB used of 500 MB gives 90; use beyond the limit is capped at 100.
		int progress = (int) Math.round((used / limit) * 100);
		if (progress > 100) {
			progress = 100;
		}
		notifycation.contentView.setProgressBar(R.id.progress, 100, progress,
				false);
		notifycation.tickerText = getText(R.string.app_name);
		notifycation.defaults = Notification.DEFAULT_LIGHTS;
		// FLAG_NO_CLEAR keeps the notification from being removed by the clear-all action.
		notifycation.flags = Notification.FLAG_NO_CLEAR;
		Intent i = new Intent();
		i.setClass(this, MainActivity.class);
		// Tapping opens MainActivity; SINGLE_TOP reuses the existing instance if it is already on
		// top.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pt = PendingIntent.getActivity(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notifycation.contentIntent = pt;

		notificationManager.notify(notifyid, notifycation);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		flag = false;
		handler.removeCallbacks(refreshTask);
		refreshthread.interrupt();
		try {
			getApplicationContext().unregisterReceiver(change);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After tearing down, the service starts itself again, so counting resumes in a fresh
		// onCreate.
		startService(new Intent(getApplicationContext(), NetService.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
