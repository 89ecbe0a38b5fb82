/*
 * Settings screen for the monthly data limit, the warning percentage, the clear day, a manual
 * reset of the mobile total and the notification switch. Each change goes through
 * onPreferenceChange, which checks the text against p1 or p2 and writes the value through
 * PreferenceUtil. It also updates the summary and, where needed, recomputes the next clear time or
 * redraws or cancels the shared notification. init must run before any change arrives, since it
 * creates the helper and the patterns and fills the summaries and edit texts from stored values.
 */
package cn.brirovia.netcounter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.brirovia.netcounter.util.Commonvalue;
import cn.brirovia.netcounter.util.PreferenceUtil;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

public class PreferenceSetting extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	private NotificationManager nm;
	/**
	 * Same id as NetService, so this screen updates or removes the notification the service posts.
	 */
	private final static int notifyid = 179023;
	private PreferenceUtil preferenceutil;
	private DecimalFormat decimalformat = new DecimalFormat("0.00");
	private ListPreference endday;
	private EditTextPreference flowlimit;
	private EditTextPreference warnsetting;
	private EditTextPreference resetflow;
	private CheckBoxPreference notifyswitch;
	public Pattern p1, p2;
	public static DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		addPreferencesFromResource(R.xml.preference);
		setContentView(R.layout.titleview);
		// At density 0.75 the list gets 40 pixels of bottom padding.
		if (dm.density == 0.75) {
			getListView().setPadding(0, 0, 0, 40);
		}
		getListView().setBackgroundColor(Color.TRANSPARENT);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		init();
	}

	private void init() {
		preferenceutil = new PreferenceUtil(this);
		nm = (NotificationManager) getApplicationContext().getSystemService(
				NOTIFICATION_SERVICE);
		flowlimit = (EditTextPreference) findPreference("flowlimit");
		endday = (ListPreference) findPreference("enddate");
		warnsetting = (EditTextPreference) findPreference("warnsetting");
		resetflow = (EditTextPreference) findPreference("resetflow");
		notifyswitch = (CheckBoxPreference) findPreference("notifyswitch");
		warnsetting.setOnPreferenceChangeListener(this);
		flowlimit.setOnPreferenceChangeListener(this);
		endday.setOnPreferenceChangeListener(this);
		resetflow.setOnPreferenceChangeListener(this);
		notifyswitch.setOnPreferenceChangeListener(this);
		flowlimit.setSummary(String.format(getResources().getString(
				R.string.flow_limit_summery), preferenceutil.getflowlimit()));
		endday.setSummary(String.format(getResources().getString(
				R.string.end_date_summery), preferenceutil.getendday()));
		flowlimit.setText("" + preferenceutil.getflowlimit());
		warnsetting.setSummary(String.format(getResources().getString(
				R.string.warn_setting_summery), preferenceutil
				.getwarnsetting()
				+ "%"));
		warnsetting.setText("" + preferenceutil.getwarnsetting());
		// Accepts 5, 10, 1.5 or 30. It rejects 0.5.
		p1 = Pattern.compile("^[1-9][0-9]*([.][0-9]+)?$");
		// Accepts digits with at most one dot and at least one digit after it, such as 80, 12.5 or
		// .5; it rejects 5. and the empty string.
		p2 = Pattern.compile("^[0-9]*[.]?[0-9]+$");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if (key.equals("flowlimit")) {
			if (!p1.matcher((String) newValue).matches()) {
				Toast.makeText(this, R.string.check, Toast.LENGTH_SHORT).show();
				return false;
			} else {
				flowlimit.setSummary(String.format(getResources().getString(
						R.string.flow_limit_summery), (String) newValue));
				preferenceutil.setflowlimit((String) newValue);
			}
		} else if (key.equals("enddate")) {
			endday.setSummary(String.format(getResources().getString(
					R.string.end_date_summery), Integer
					.parseInt((String) newValue)));
			preferenceutil.setendday((String) newValue);
			// The next clear time is midnight on the end day: in this month if today is not past
			// that day, otherwise next month. End day 5 set on the 20th gives the 5th of next
			// month, and on the 3rd gives the 5th of this month. On the 5th itself it gives
			// today's midnight, already past, so NetService clears on its next tick.
			int endday = preferenceutil.getendday();
			Calendar c = Calendar.getInstance();
			Calendar newc = Calendar.getInstance();
			if (c.get(Calendar.DATE) > endday) {
				if (c.get(Calendar.MONTH) == Calendar.DECEMBER) {
					newc.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);
					newc.set(Calendar.MONTH, Calendar.JANUARY);
					newc.set(Calendar.DAY_OF_MONTH, endday);
					newc.set(Calendar.HOUR_OF_DAY, 0);
					newc.set(Calendar.MINUTE, 0);
					newc.set(Calendar.SECOND, 0);
				} else {
					newc.set(Calendar.YEAR, c.get(Calendar.YEAR));
					newc.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
					newc.set(Calendar.DAY_OF_MONTH, endday);
					newc.set(Calendar.HOUR_OF_DAY, 0);
					newc.set(Calendar.MINUTE, 0);
					newc.set(Calendar.SECOND, 0);
				}
			} else {
				newc.set(Calendar.YEAR, c.get(Calendar.YEAR));
				newc.set(Calendar.MONTH, c.get(Calendar.MONTH));
				newc.set(Calendar.DAY_OF_MONTH, endday);
				newc.set(Calendar.HOUR_OF_DAY, 0);
				newc.set(Calendar.MINUTE, 0);
				newc.set(Calendar.SECOND, 0);
			}
			preferenceutil.setclearday(newc.getTimeInMillis());
			return true;
		} else if (key.equals("warnsetting")) {
			if (!p2.matcher((String) newValue).matches()) {
				Toast.makeText(this, R.string.check, Toast.LENGTH_SHORT).show();
				return false;
			} else {
				// Starts from the stored value so that a failed parse keeps it; the saved text is
				// the float form, so 80 is stored as 80.0.
				float f = Float.parseFloat(preferenceutil.getwarnsetting());
				try {
					f = Float.parseFloat((String) newValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				warnsetting.setSummary(String.format(getResources().getString(
						R.string.warn_setting_summery), "" + f + "%"));
				System.out.println("------*****newvalue save is:" + f);
				preferenceutil.setwarnsetting("" + f);
			}
		} else if (key.equals("resetflow")) {
			if (!p2.matcher((String) newValue).matches()) {
				Toast.makeText(this, R.string.check, Toast.LENGTH_SHORT).show();
				return false;
			} else {
				long s = preferenceutil.gettwoflow();
				try {
					// The input is in MB and is stored in bytes as the new monthly mobile total,
					// so 1.5 becomes 1572864.
					s = (long) ((Double.parseDouble((String) newValue)) * 1024 * 1024);
				} catch (Exception e) {
					e.printStackTrace();
				}
				preferenceutil.settwoflow(s);
				double used = preferenceutil.gettwoflow();
				double limit = (preferenceutil.getflowlimit() * 1024 * 1024);
				// Same rule as NetService's refresh thread: show the notification when past the
				// warn share or when the switch is on, otherwise cancel it.
				if ((used / limit) >= Double.parseDouble(preferenceutil
						.getwarnsetting()) / 100) {
					shownotify();
				} else if (preferenceutil.getnotifyswitch()) {
					shownotify();
				} else {
					if (nm != null) {
						nm.cancel(notifyid);
					}
				}
			}
		} else if (key.equals("notifyswitch")) {
			// Turning the switch on posts the notification at once; turning it off cancels it.
			if ((Boolean) newValue) {
				shownotify();
				Commonvalue.nootify = true;
			} else {
				nm.cancel(notifyid);
				Commonvalue.nootify = false;
			}
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	private void shownotify() {
		Notification notifycation = new Notification();
		double used = preferenceutil.gettwoflow();
		double limit = (preferenceutil.getflowlimit() * 1024 * 1024);
		if ((used / limit) >= Double.parseDouble(preferenceutil.getwarnsetting()) / 100) {
			notifycation.contentView = new RemoteViews(getPackageName(),
					R.layout.notify);
			notifycation.icon = R.drawable.notifyred;
		} else {
			notifycation.contentView = new RemoteViews(getPackageName(),
					R.layout.notify_green);
			notifycation.icon = R.drawable.notifygreen;
		}
		notifycation.contentView.setTextViewText(R.id.usedflow,
				getString(R.string.n1) + decimalformat.format(used / (1024 * 1024))
						+ "MB");
		notifycation.contentView.setTextViewText(R.id.surplusflow,
				getString(R.string.n2)
						+ decimalformat.format(preferenceutil.getflowlimit())
						+ "MB");
		int progress = (int) Math.round(used / limit * 100);
		notifycation.contentView.setProgressBar(R.id.progress, 100, progress,
				false);
		notifycation.tickerText = getText(R.string.app_name);
		notifycation.defaults = Notification.DEFAULT_LIGHTS;
		notifycation.flags = Notification.FLAG_NO_CLEAR;
		Intent i = new Intent();
		i.setClass(this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pt = PendingIntent.getActivity(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notifycation.contentIntent = pt;
		nm.notify(notifyid, notifycation);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// For the two text settings, this refills the edit field with the stored value and returns
		// false; other preferences get the default handling.
		boolean flag = false;
		if (preference == flowlimit) {
			flowlimit.getEditText().setText("" + preferenceutil.getflowlimit());
		} else if (preference == warnsetting) {
			warnsetting.getEditText().setText(
					"" + preferenceutil.getwarnsetting());
		} else {
			flag = super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		return flag;
	}
}
