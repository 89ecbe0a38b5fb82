// Plain stand-in for the ad SDK's manager: it holds no ads and only logs the call.
package net.prinevan.ad.manager;

import android.util.Log;

public class AdManager {

	public static void onDestroy() {
		Log.i("AdManager", "onDestroy");
	}
}
