/*
 * Reacts to two system broadcasts. After boot it starts NetService and zeroes the stored
 * yesterday, last-value and last-day counters for both mobile data and Wi-Fi. At shutdown it saves
 * the date and the service's current daily totals through PreferenceUtil.
 */
package cn.brirovia.netcounter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.brirovia.netcounter.util.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BootReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			
			Intent ServiceRun = new Intent(context, NetService.class);
			ServiceRun.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(ServiceRun);
			
			// Zeroing these six stored values makes each boot start its counts from nothing. The
			// values saved at shutdown below are left as they are.
			PreferenceUtil p = new PreferenceUtil(context);
			p.setyesterdaygprs(0);
			p.setyesterdaywifi(0);
			p.setlastcvaluegprs(0);
			p.setlastcvaluewifi(0);
			p.setlastdaygprs(0);
			p.setlastdaywifi(0);
			
		}
		
		// Shutdown is matched by its literal action string. The date is stored as yyyy.MM.dd
		// together with the service's current todaygprs and todaywifi.
		if(intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")){//监听到关机广播
			
			PreferenceUtil p = new PreferenceUtil(context);
			SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
			p.setboottime(format.format(new Date()));
			p.setbootgprs(NetService.todaygprs);
			p.setbootwifi(NetService.todaywifi);
			
		}
		
	}

}
