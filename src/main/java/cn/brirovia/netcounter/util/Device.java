/*
 * Finds the cellular and wifi interface names through the DiscoverDevice subclass and caches them
 * as a two-slot array.
 */
package cn.brirovia.netcounter.util;

import java.util.ArrayList;
import java.util.List;

public abstract class Device {
	private static Device instance = null;
	private String[] devicelist = null;

	/**
	 * Builds a fresh DiscoverDevice on every call, so each caller gets its own cache.
	 */
	public static synchronized Device getInstance() {
		instance = new DiscoverDevice();
		return instance;
	}

	public abstract String getcellphone();

	public abstract String getwifi();

	/**
	 * Slot 0 is cellular and slot 1 wifi, with "none" when an interface is not found; FlowProvider
	 * indexes by that order. The array is computed once per object.
	 */
	public synchronized String[] getDevicelist() {
		if (this.devicelist == null) {
			List<String> list = new ArrayList<String>();

			if (this.getcellphone() != null) {
				list.add(this.getcellphone());
			} else {
				list.add("none");
			}
			if (this.getwifi() != null) {
				list.add(this.getwifi());
			} else {
				list.add("none");
			}
			this.devicelist = list.toArray(new String[list.size()]);
		}
		return this.devicelist;
	}

}
