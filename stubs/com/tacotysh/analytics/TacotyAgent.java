// Plain stand-in for the analytics SDK's agent: it sends nothing and only logs each call.
package com.tacotysh.analytics;

import android.content.Context;
import android.util.Log;

public class TacotyAgent {
	private static final String TAG = "TacotyAgent";

	public static void onResume(Context context, String appKey) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context, String appKey) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
