/*
 * Reports byte counts for the cellular and wifi interfaces picked by Device, returning 0 for a
 * side whose slot is "none". getInstance must run first, since it fills the static name array that
 * every counter reads.
 */
package cn.brirovia.netcounter.util;

public final class FlowProvider {
	private static FlowProvider instance = null;
	/**
	 * Static, so each getInstance call replaces the names seen by all existing instances.
	 */
	private static String[] s;

	private FlowProvider() {

	}

	public static synchronized FlowProvider getInstance() {
		instance = new FlowProvider();
		Device device = Device.getInstance();
		s = device.getDevicelist();
		return instance;
	}

	public long getgprs() {
		if (!s[0].equals("none")) {
			return SystemConfig.getRxBytes(s[0])
					+ SystemConfig.getTxBytes(s[0]);
		} else {
			return 0;
		}

	}

	public long getupload() {
		long gprsflow = 0;
		long wififlow = 0;
		if (!s[0].equals("none")) {
			gprsflow = SystemConfig.getTxBytes(s[0]);
		} else {
			gprsflow = 0;

		}
		if (!s[1].equals("none")) {
			wififlow = SystemConfig.getTxBytes(s[1]);
		} else {
			wififlow = 0;
		}
		return gprsflow + wififlow;
	}

	public long getdownload() {
		long gprsflow = 0;
		long wififlow = 0;
		if (!s[0].equals("none")) {
			gprsflow = SystemConfig.getRxBytes(s[0]);
		} else {
			gprsflow = 0;

		}
		if (!s[1].equals("none")) {
			wififlow = SystemConfig.getRxBytes(s[1]);
		} else {
			wififlow = 0;
		}
		return gprsflow + wififlow;
	}

	public long getwifi() {
		if (!s[1].equals("none")) {
			return SystemConfig.getRxBytes(s[1])
					+ SystemConfig.getTxBytes(s[1]);
		} else {
			return 0;
		}
	}

	/**
	 * Equals getupload plus getdownload. With cellular rx 100, tx 20 and wifi "none", this returns
	 * 120.
	 */
	public long gettotal() {
		return getgprs() + getwifi();
	}

}
