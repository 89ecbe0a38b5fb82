/*
 * Reads and writes the app's settings and counter snapshots in SharedPreferences, with one getter
 * and one setter per value. User settings such as the plan limit, end day, warning level and
 * notify switch live in one shared file and are kept as strings, parsed on read. Most other values
 * sit alone in their own private file. In each pair the ...KEY constant names the file and the
 * ...VALUE constant the entry inside it, so a getter and its setter must keep using the same two
 * constants or stored data is no longer found.
 */
package cn.brirovia.netcounter.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PreferenceUtil {
	private static final String BOOTGPRSVALUE = "bootgprsvalue";
	private static final String BOOTGPRSKKEY = "bootgprskey";
	private static final String BOOTWIFIVALUE = "bootwifivalue";
	private static final String BOOTWIFIKEY = "bootwifikey";
	private static final String BOOTTIME = "boottimekey";
	private static final String BOOTVALUE = "boottimevalue";
	/**
	 * This is a different flag from the "firststart" file used by setfirset and getfirst; the two
	 * are stored apart and have opposite defaults.
	 */
	private static final String FIRSTSTARTVALUE = "FIRSTSTARTVALUE";
	private static final String FIRSTSTARTKEY = "FIRSTSTART";
	private static final String LASTGPRSVALUE = "lastgprsvalue";
	private static final String LASTGPRSKEY = "lastgprskey";
	private static final String LASTWIFIVALUE = "lastwifivalue";
	private static final String LASTWIFIKEY = "lastwifikey";
	private static final String CLEARKEY = "clearkey";
	private static final String CLEARVALUE = "clearvalue";
	private static final String ENDDAYKEY = "enddaykey";
	private static final String ENDDAYVALUE = "enddayvalue";
	private static final String TWOFLOWKEY = "twoflowkey";
	private static final String TWOFLOWVALUE = "twoflowvalue";
	private static final String WIFIFLOWKEY = "wififlowkey";
	private static final String WIFIFLOWVALUE = "wififlowvalue";
	private static final String WARNSETTING = "warnsetting";
	private static final String NOTIFYSWITCH = "notifyswitch";
	private static final String ENDDATE = "enddate";
	private static final String FLOWLIMIT = "flowlimit";
	private static final String YESTREDAYGPRSFLOW = "yesterdaygprs";
	private static final String YESTERDAYWIFIFLOW = "yesterdaywifi";
	private static final String YESTERDAYGPRSFLOWVALUE = "yesterdaygprsvalue";
	private static final String YESTERDAYWIFIFLOWVALUE = "yesterdaywifivalue";
	private static final String LASTDAYGPRS = "lastdaygprs";
	private static final String LASTDAYWIFI = "lastdaywifi";
	private static final String LASTDAYGPRSVALUE = "lastdaygprsvalue";
	private static final String LASTDAYWIFIVALUE = "lastdaywifivalue";
	private static final String LASTCVALUEGPRSVALUE = "lastcvaluegprsvalue";
	private static final String LASTCVALUEGPRSKEY = "lastcvaluegprskey";
	private static final String LASTCVALUEWIFIVALUE = "lastcvaluewifivalue";
	private static final String LASTCVALUEWIFIKEY = "lastcvaluewifikey";
	private static final String LASTBUYDAYKEY = "lastbuydaykey";
	private static final String LASTBUYDAYVALUE = "lastbuydayvalue";
	private static final String STARTCOUNTKEY = "startcountkey";
	private static final String STARTCOUNTVALUE = "startcountvalue";
	private static final String NOTIPKEY = "NOTIPKEY";
	private static final String NOTIPVALUE = "NOTIPVALUE";
	/**
	 * Matches the name Android gives the default shared preferences of this package, which is the
	 * package name plus "_preferences". Values written through the default preferences are
	 * therefore read here.
	 */
	private static final String PACKAGENAME = "cn.brirovia.netcounter_preferences";
	/**
	 * Every method opens its file from this context on each call; the object caches nothing.
	 */
	private Context context;

	public PreferenceUtil(Context context) {
		this.context = context;
	}
	
	
	public boolean getnotip(){
		
		// Kept in its own NOTIPKEY file; reads false until setnotip stores a value.
		SharedPreferences shard = context.getSharedPreferences(NOTIPKEY,Context.MODE_PRIVATE);
		return shard.getBoolean(NOTIPVALUE,false);
	}
	
	public void setnotip(boolean flag){
		SharedPreferences shard = context.getSharedPreferences(NOTIPKEY,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putBoolean(NOTIPVALUE, flag);
		// commit() finishes the write before returning. Its boolean success result is not checked,
		// here or in the other setters.
		edit.commit();
	}

	// 获取套餐总量
	public double getflowlimit() {

		SharedPreferences shard = context.getSharedPreferences(PACKAGENAME, Context.MODE_PRIVATE);
		// Stored as text, which is why the setter takes a String. With nothing stored the limit is
		// 30; text that is not a number makes parseDouble throw NumberFormatException.
		return Double.parseDouble(shard.getString(FLOWLIMIT, "30"));
	}

	/**
	 * The value is not checked here; a string that does not parse only fails later, in
	 * getflowlimit.
	 */
	public void setflowlimit(String value) {

		SharedPreferences shard = context.getSharedPreferences(PACKAGENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putString(FLOWLIMIT, value);
		edit.commit();
	}

	// 获取结算日
	public int getendday() {
		SharedPreferences shard = context.getSharedPreferences(PACKAGENAME, Context.MODE_PRIVATE);
		// Defaults to day 1; non-numeric text throws NumberFormatException. getclearday calls this
		// to build its default.
		return Integer.parseInt(shard.getString(ENDDATE, "1"));

	}

	public void setendday(String value) {
		SharedPreferences shard = context.getSharedPreferences(PACKAGENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putString(ENDDATE, value);
		edit.commit();
	}

	// 获取通知设置
	public boolean getnotifyswitch() {
		SharedPreferences shard = context.getSharedPreferences(PACKAGENAME, Context.MODE_PRIVATE);
		// Has no setter in this class; reads true until something writes this key in the shared
		// file.
		return shard.getBoolean(NOTIFYSWITCH, true);
	}

	// 获取警戒设置
	public String getwarnsetting() {
		SharedPreferences shard = context.getSharedPreferences(PACKAGENAME, Context.MODE_PRIVATE);

		// Unlike the limit and end day, this is returned as unparsed text; it defaults to "80".
		return shard.getString(WARNSETTING, "80");
	}

	public void setwarnsetting(String value) {
		SharedPreferences shard = context.getSharedPreferences(PACKAGENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putString(WARNSETTING, value);
		edit.commit();
	}

	public long gettwoflow() {
		SharedPreferences shard = context.getSharedPreferences(TWOFLOWKEY, Context.MODE_PRIVATE);
		// Reads 0 when nothing is stored, as do the other long counters in this class.
		return shard.getLong(TWOFLOWVALUE, 0);
	}

	public void settwoflow(long value) {
		SharedPreferences shard = context.getSharedPreferences(TWOFLOWKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putLong(TWOFLOWVALUE, value);
		edit.commit();
	}

	public long getwififlow() {
		SharedPreferences shard = context.getSharedPreferences(WIFIFLOWKEY, Context.MODE_PRIVATE);
		return shard.getLong(WIFIFLOWVALUE, 0);
	}

	public void setwififlow(long value) {
		SharedPreferences shard = context.getSharedPreferences(WIFIFLOWKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putLong(WIFIFLOWVALUE, value);
		edit.commit();
	}

	/**
	 * Holds a time in milliseconds; once set, it replaces the computed default in getclearday.
	 */
	public void setclearday(long value) {
		SharedPreferences shard = context
				.getSharedPreferences(ENDDAYKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putLong(ENDDAYVALUE, value);
		edit.commit();
	}

	/**
	 * With nothing stored, returns midnight of the end day in the month after the current one.
	 */
	public long getclearday() {
		SharedPreferences shard = context
				.getSharedPreferences(ENDDAYKEY, Context.MODE_PRIVATE);
		Calendar c = Calendar.getInstance();
		Calendar newc = Calendar.getInstance();
		// December rolls into January of the next year. On 15 December with end day 5, the
		// default is 5 January.
		if (c.get(Calendar.MONTH) == Calendar.DECEMBER) {
			newc.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);
			newc.set(Calendar.MONTH, Calendar.JANUARY);
			newc.set(Calendar.DAY_OF_MONTH, this.getendday());
		} else {
			newc.set(Calendar.YEAR, c.get(Calendar.YEAR));
			// Calendar is lenient by default, so a day past the month's end rolls forward. In
			// January with end day 31, February 31 resolves to early March.
			newc.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
			newc.set(Calendar.DAY_OF_MONTH, this.getendday());
		}
		// Hour, minute and second are zeroed, but milliseconds keep the value taken from the
		// current time.
		newc.set(Calendar.HOUR_OF_DAY, 0);
		newc.set(Calendar.MINUTE, 0);
		newc.set(Calendar.SECOND, 0);
		// The default is computed on every call, even when a value is stored.
		return shard.getLong(ENDDAYVALUE, newc.getTimeInMillis());
	}

	public boolean getclear() {
		SharedPreferences shard = context.getSharedPreferences(CLEARKEY, Context.MODE_PRIVATE);
		return shard.getBoolean(CLEARVALUE, false);
	}

	public void setclear(boolean value) {
		SharedPreferences shard = context.getSharedPreferences(CLEARKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putBoolean(CLEARVALUE, value);
		edit.commit();
	}

	public long getlastgprs() {
		SharedPreferences shard = context
				.getSharedPreferences(LASTGPRSKEY, Context.MODE_PRIVATE);
		return shard.getLong(LASTGPRSVALUE, 0);
	}

	public void setlastgprs(long value) {
		SharedPreferences shard = context
				.getSharedPreferences(LASTGPRSKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putLong(LASTGPRSVALUE, value);
		edit.commit();
	}

	public long getlastwifi() {
		SharedPreferences shard = context
				.getSharedPreferences(LASTWIFIKEY, Context.MODE_PRIVATE);
		return shard.getLong(LASTWIFIVALUE, 0);
	}

	public void setlastwifi(long value) {
		SharedPreferences shard = context
				.getSharedPreferences(LASTWIFIKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putLong(LASTWIFIVALUE, value);
		edit.commit();
	}

	/**
	 * Pairs with getfirst through the "firststart" file and its "firststartkey" entry, written as
	 * literals rather than constants.
	 */
	public void setfirset(boolean value) {
		SharedPreferences shard = context.getSharedPreferences(
				"firststart", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putBoolean("firststartkey", value);
		edit.commit();
	}

	public boolean getfirst() {
		SharedPreferences shard = context.getSharedPreferences(
				"firststart", Context.MODE_PRIVATE);
		// Defaults to false, the opposite of getfirststart's default.
		return shard.getBoolean("firststartkey", false);
	}

	/**
	 * Stores any string as given; getboottime returns it unchanged.
	 */
	public void setboottime(String value) {
		SharedPreferences shard = context.getSharedPreferences(BOOTTIME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putString(BOOTVALUE, value);
		edit.commit();
	}

	public String getboottime() {
		SharedPreferences shard = context.getSharedPreferences(BOOTTIME, Context.MODE_PRIVATE);
		SimpleDateFormat formaat = new SimpleDateFormat("yyyy.MM.dd");
		// With nothing stored, returns today's date in yyyy.MM.dd form without saving it, so the
		// default moves with the calendar.
		return shard.getString(BOOTVALUE, formaat.format(new Date()));
	}

	public void setbootgprs(long value) {
		// The cellular and wifi boot values sit in separate files, so saving both takes two
		// separate commits.
		SharedPreferences shard = context.getSharedPreferences(BOOTGPRSKKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putLong(BOOTGPRSVALUE, value);
		edit.commit();
	}

	public long getbootgprs() {
		SharedPreferences shard = context.getSharedPreferences(BOOTGPRSKKEY, Context.MODE_PRIVATE);
		return shard.getLong(BOOTGPRSVALUE, 0);
	}

	public void setbootwifi(long value) {
		SharedPreferences shard = context.getSharedPreferences(BOOTWIFIKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putLong(BOOTWIFIVALUE, value);
		edit.commit();
	}

	public long getbootwifi() {
		SharedPreferences shard = context.getSharedPreferences(BOOTWIFIKEY, Context.MODE_PRIVATE);
		return shard.getLong(BOOTWIFIVALUE, 0);
	}

	public void setyesterdaygprs(long value) {
		SharedPreferences shard = context
				.getSharedPreferences(YESTREDAYGPRSFLOW, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putLong(YESTERDAYGPRSFLOWVALUE, value);
		edit.commit();
	}

	public long getyesterdaygprs() {
		SharedPreferences shard = context
				.getSharedPreferences(YESTREDAYGPRSFLOW, Context.MODE_PRIVATE);
		return shard.getLong(YESTERDAYGPRSFLOWVALUE, 0);
	}

	public void setyesterdaywifi(long value) {
		SharedPreferences shard = context
				.getSharedPreferences(YESTERDAYWIFIFLOW, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putLong(YESTERDAYWIFIFLOWVALUE, value);
		edit.commit();
	}

	public long getyesterdaywifi() {
		SharedPreferences shard = context
				.getSharedPreferences(YESTERDAYWIFIFLOW, Context.MODE_PRIVATE);
		return shard.getLong(YESTERDAYWIFIFLOWVALUE, 0);
	}

	public void setlastdaygprs(long value) {
		SharedPreferences shard = context.getSharedPreferences(LASTDAYGPRS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putLong(LASTDAYGPRSVALUE, value);
		edit.commit();
	}

	public long getlastdaygprs() {
		SharedPreferences shard = context.getSharedPreferences(LASTDAYGPRS, Context.MODE_PRIVATE);
		return shard.getLong(LASTDAYGPRSVALUE, 0);
	}

	public void setlastdaywifi(long value) {
		SharedPreferences shard = context.getSharedPreferences(LASTDAYWIFI, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putLong(LASTDAYWIFIVALUE, value);
		edit.commit();
	}

	public long getlastdaywifi() {
		SharedPreferences shard = context.getSharedPreferences(LASTDAYWIFI, Context.MODE_PRIVATE);
		return shard.getLong(LASTDAYWIFIVALUE, 0);
	}

	public void setlastcvaluegprs(long value) {
		SharedPreferences shard = context.getSharedPreferences(
				LASTCVALUEGPRSKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putLong(LASTCVALUEGPRSVALUE, value);
		edit.commit();
	}

	public long getlastcvaluegprs() {
		SharedPreferences shard = context.getSharedPreferences(
				LASTCVALUEGPRSKEY, Context.MODE_PRIVATE);
		return shard.getLong(LASTCVALUEGPRSVALUE, 0);
	}

	public void setlastcvaluewifi(long value) {
		SharedPreferences shard = context.getSharedPreferences(
				LASTCVALUEWIFIKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putLong(LASTCVALUEWIFIVALUE, value);
		edit.commit();
	}

	public long getlastcvaluewifi() {
		SharedPreferences shard = context.getSharedPreferences(
				LASTCVALUEWIFIKEY, Context.MODE_PRIVATE);
		return shard.getLong(LASTCVALUEWIFIVALUE, 0);
	}

	public boolean getfirststart() {
		SharedPreferences shard = context.getSharedPreferences(FIRSTSTARTKEY, Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install reads as a first start until setfirststart(false)
		// is stored.
		return shard.getBoolean(FIRSTSTARTVALUE, true);
	}

	public void setfirststart(boolean flag) {
		SharedPreferences shard = context.getSharedPreferences(FIRSTSTARTKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putBoolean(FIRSTSTARTVALUE, flag);
		edit.commit();
	}

	public long getlastbuy() {
		SharedPreferences shard = context.getSharedPreferences(LASTBUYDAYKEY,
				Context.MODE_PRIVATE);
		// With nothing stored, returns the current time, so the default differs on each call.
		return shard.getLong(LASTBUYDAYVALUE, Calendar.getInstance()
				.getTimeInMillis());
	}

	/**
	 * Expects milliseconds, the same unit as the Calendar default in getlastbuy.
	 */
	public void setlastbuy(long time) {
		SharedPreferences shard = context.getSharedPreferences(LASTBUYDAYKEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putLong(LASTBUYDAYVALUE, time);
		edit.commit();
	}
	
	/**
	 * Overwrites the stored count; no method in this class increments it.
	 */
	public void setstartcount(int count){
		SharedPreferences shard = context.getSharedPreferences(STARTCOUNTKEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putInt(STARTCOUNTVALUE, count);
		edit.commit();
	}
	
	public int getstartcount(){
		SharedPreferences shard = context.getSharedPreferences(STARTCOUNTKEY,
				Context.MODE_PRIVATE);
		 // Defaults to 1, not 0, when no count has been stored.
		 return shard.getInt(STARTCOUNTVALUE, 1);
	}

}
