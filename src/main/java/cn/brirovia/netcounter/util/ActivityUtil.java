/*
 * Builds the list of running processes, leaving out this app itself, as ProcessBean entries with
 * label, process name and uid, ready for ProcTrafficutil to add traffic counts. The process
 * snapshot is taken once in the constructor, and each getbasicdata call rebuilds the same list
 * object from it.
 */
package cn.brirovia.netcounter.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.brirovia.netcounter.db.ProcessBean;

import java.util.ArrayList;
import java.util.List;

public class ActivityUtil {

	private ActivityManager activityManager;
	private PackageManager pm;
	private List<ActivityManager.RunningAppProcessInfo> runlist = new ArrayList<ActivityManager.RunningAppProcessInfo>();
	private List<ProcessBean> processliat = new ArrayList<ProcessBean>();

	public ActivityUtil(Context context) {
		this.activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		this.pm = context.getApplicationContext().getPackageManager();
		// Only this one snapshot is read, so later getbasicdata calls see processes as they were
		// at construction.
		this.runlist = this.activityManager.getRunningAppProcesses();
	}

	public List<ProcessBean> getbasicdata() {
		// Clears and refills the one processliat instance, so a list returned by an earlier call
		// changes too.
		processliat.clear();
		for (int i = 0; i < runlist.size(); i++) {

			if (!runlist.get(i).processName
					.equals(Commonvalue.SELFPACKAGE)) {
				try {
					ProcessBean p = new ProcessBean();
					// The process name is looked up as a package name; a name with no matching
					// package makes getApplicationInfo throw, and the catch below drops that
					// entry. Concatenating with the empty string turns the label CharSequence into
					// a String.
					p.setApplicationname("" + this.pm.getApplicationLabel(
							this.pm.getApplicationInfo(
									this.runlist.get(i).processName,
									PackageManager.GET_META_DATA)));
					p.setProcessname(this.runlist.get(i).processName);
					// uid is read by reflection, so this builds against SDKs without that field.
					// Below level 8, which added that field, the pid is stored in its place.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						p.setUid(this.runlist.get(i).getClass()
								.getField("uid").getInt(this.runlist.get(i)));
					} else {
						p.setUid(this.runlist.get(i).pid);
					}
					p.setIschecked(0);

					processliat.add(p);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return processliat;
	}
}
