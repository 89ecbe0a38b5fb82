/*
 * Turns wifi on or off through WifiManager for the given context.
 */
package cn.brirovia.netcounter.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetSwitch {
	private WifiManager wifiManager;
	private Context context;

	public NetSwitch(Context context) {
		this.context = context;
	}

	// 开启或关闭wifi
	public void managewifi(boolean flag) {
		// Fetched again on each call, so the field only holds the manager from the last call.
		this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (flag) {
			this.wifiManager.setWifiEnabled(true);
		}else{
			this.wifiManager.setWifiEnabled(false);
		}
	}
}
