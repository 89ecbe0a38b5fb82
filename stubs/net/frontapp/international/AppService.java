// Plain stand-in for the ad SDK's start-up service: it contacts no server and only logs the call.
package net.frontapp.international;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class AppService {

	public static void initSDK(Context context, Handler handler) {
		Log.i("AppService", "initSDK " + context.getPackageName());
	}
}
