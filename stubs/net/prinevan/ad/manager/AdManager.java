package net.prinevan.ad.manager;

import android.util.Log;

/**
 * Plain stand-in for the ad SDK's manager: it holds no ads and only logs the call.
 */
public class AdManager {

	public static void onDestroy() {
		Log.i("AdManager", "onDestroy");
	}
}
