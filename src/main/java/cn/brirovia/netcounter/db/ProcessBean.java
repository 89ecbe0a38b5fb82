/*
 * Carries one running process's labels and byte counts between the util classes. ActivityUtil
 * fills in the application label, process name, uid and checked flag. ProcTrafficutil then adds
 * upload and download counts and sets the total to their sum.
 */
package cn.brirovia.netcounter.db;

import android.graphics.drawable.Drawable;

public class ProcessBean {

	private Drawable icon;
	private String applicationname;
	/**
	 * Below API level 8, ActivityUtil stores the pid here instead; ProcTrafficutil uses this value
	 * to build the /proc/uid_stat path.
	 */
	private int uid;
	private String processname;
	private long uploadflow;
	private long downloadflow;
	private long totalflow;
	/**
	 * An int flag rather than a boolean; ActivityUtil starts every entry at 0.
	 */
	private int ischecked;

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getApplicationname() {
		return applicationname;
	}

	public void setApplicationname(String applicationname) {
		this.applicationname = applicationname;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getProcessname() {
		return processname;
	}

	public void setProcessname(String processname) {
		this.processname = processname;
	}

	public long getUploadflow() {
		return uploadflow;
	}

	public void setUploadflow(long uploadflow) {
		this.uploadflow = uploadflow;
	}

	public long getDownloadflow() {
		return downloadflow;
	}

	public void setDownloadflow(long downloadflow) {
		this.downloadflow = downloadflow;
	}

	public long getTotalflow() {
		return totalflow;
	}

	public void setTotalflow(long totalflow) {
		this.totalflow = totalflow;
	}

	public int getIschecked() {
		return ischecked;
	}

	public void setIschecked(int ischecked) {
		this.ischecked = ischecked;
	}

}
