/*
 * Reports ad launch and click events to an optional BI analytics library and uploads show and
 * click logs to the ad server. adClick and adLunche first check by reflection that the analytics
 * class can be loaded, and skip the event when it cannot. getAdType builds the ad type code these
 * events carry. The three upload wrappers funnel into uploadAnalysisLog, which sends one JSON
 * record per call on its own thread.
 */
package net.prinevan.ad.util;

import android.util.Log;

import com.menue.sh.adlayoutbi.analytics.AdLayoutBiEvent;

import java.util.Date;

import net.prinevan.ad.http.HttpHandler;
import net.prinevan.ad.manager.AdManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BIInterface {

	/**
	 * 插屏广告类型
	 */
	public static final int POPUPTYPE_JUMP = 0;
	public static final int POPUPTYPE_POPUP_AD1 = 1;
	public static final int POPUPTYPE_POPUP_AD2 = 2;
	public static final int POPUPTYPE_POPUP_APP_LIST = 3;

	/**
	 * These are display channels; getAdType pairs each with a popup type.
	 */
	public static final int SHOWTYPE_BANNER = 0;
	public static final int SHOWTYPE_ICON = 1;
	public static final int SHOWTYPE_PUSH = 2;

	
	/**
	 * Parameters are logged at info level before forwarding, which Logger's default WARN level
	 * hides.
	 */
	public static void adClick(Date date , String clickUrl, String adId,
		                String adType, int step, String activityName) {
		if (existClassName()) {
			Logger.getLogger().i("clickUrl: " + clickUrl);
			Logger.getLogger().i("adId: " + adId);
			Logger.getLogger().i("adType: " + adType);
			Logger.getLogger().i("step: " + step);
			Logger.getLogger().i("activityName: " + activityName);
			
			AdLayoutBiEvent.adClick(date, clickUrl, adId, adType, step, activityName);
		}
	}

	public static void adLunche(Date date , int viewResult, String adId,
            String adType, int step, String activityName) {
		
		if (existClassName()) {
			Logger.getLogger().i("launchResult: " + viewResult);
			Logger.getLogger().i("adId: " + adId);
			Logger.getLogger().i("adType: " + adType);
			Logger.getLogger().i("step: " + step);
			Logger.getLogger().i("activityName: " + activityName);
			
			AdLayoutBiEvent.adLaunch(date, viewResult, adId, adType, step, activityName);
		}
		
	}

	/**
	 * Class.forName runs on every call. If the class is absent, the exception is printed and false
	 * is returned, so no event is sent.
	 */
	private static boolean existClassName() {
		boolean isExist = true;
		try {
			Class.forName("com.menue.sh.adlayoutbi.analytics.AdLayoutBiEvent");
		} catch (Exception e) {
			isExist = false;
			e.printStackTrace();
		}
		return isExist;
	}

	/**
	 * For example, (SHOWTYPE_PUSH, POPUPTYPE_POPUP_AD2) gives "PP2G" and (SHOWTYPE_ICON,
	 * POPUPTYPE_JUMP) gives "IG". Pairs outside the ten listed return null, such as
	 * (SHOWTYPE_PUSH, POPUPTYPE_JUMP) or (SHOWTYPE_BANNER, POPUPTYPE_POPUP_APP_LIST).
	 */
	public static String getAdType(int showType, int popupType) {
		String adType = null;
		if (showType == SHOWTYPE_BANNER && popupType == POPUPTYPE_JUMP) {
			adType = "BG";
		} else if (showType == SHOWTYPE_BANNER && popupType == POPUPTYPE_POPUP_AD1) {
			adType = "BP1G";
		} else if (showType == SHOWTYPE_BANNER && popupType == POPUPTYPE_POPUP_AD2) {
			adType = "BP2G";
		} else if (showType == SHOWTYPE_ICON && popupType == POPUPTYPE_JUMP) {
			adType = "IG";
		} else if (showType == SHOWTYPE_ICON && popupType == POPUPTYPE_POPUP_AD1) {
			adType = "IP1G";
		} else if (showType == SHOWTYPE_ICON && popupType == POPUPTYPE_POPUP_AD2) {
			adType = "IP2G";
		} else if (showType == SHOWTYPE_ICON && popupType == POPUPTYPE_POPUP_APP_LIST) {
			adType = "IPLG";
		} else if (showType == SHOWTYPE_PUSH && popupType == POPUPTYPE_POPUP_AD1) {
			adType = "PP1G";
		} else if (showType == SHOWTYPE_PUSH && popupType == POPUPTYPE_POPUP_AD2) {
			adType = "PP2G";
		} else if (showType == SHOWTYPE_PUSH && popupType == POPUPTYPE_POPUP_APP_LIST) {
			adType = "PPLG";
		} 
		return adType;
	}

	/**
	 * Unparsable input, including null, "" or "12a", gives 0 instead of throwing, so a bad id is
	 * uploaded as 0.
	 */
	public static int stringToInt(String str) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			Logger.getLogger().e("NumberFormatException");
			return 0;
		}
	}

	private static void uploadAnalysisLog(String adId, String adGroupId,
			String target, boolean isClick, boolean isSuccess, String channel,
			String clickUrl) {

		JSONObject json = new JSONObject();
		try {
			// A session id of "-1" is only logged; the record is still sent with it.
			if (AdManager.getSessionId().equals("-1")) {
				Log.e("sessionid", "sessionid: -1");
			}
			json.put("sessionId", AdManager.getSessionId());
			// Ids travel as numbers, so they pass through stringToInt first.
			json.put("adId", stringToInt(adId));
			json.put("adGroupId", stringToInt(adGroupId));
			json.put("target", target);
			json.put("isClick", isClick);
			json.put("isSuccess", isSuccess);
			// A null channel or clickUrl is sent as an empty string, so both keys are present in
			// every record.
			json.put("channel", channel == null ? "" : channel);
			json.put("clickUrl", clickUrl == null ? "" : clickUrl);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Each call starts a new thread to post the record, and the caller neither waits for nor
		// learns the outcome.
		HttpHandler httpHandler = new HttpHandler(
				"https://ads.adnetwork.example/bbmf_boss/ad_saveAdLog.action", json.toString(), null);
		Thread httpThread = new Thread(httpHandler);
		httpThread.start();
	}

	/**
	 * Click records are always flagged successful and carry no channel or click URL.
	 */
	public static void uploadAnalysisLogClick(String adId, String adGroupId,
			String target) {
		 uploadAnalysisLog(adId, adGroupId, target, true, true, null, null);
	}

	/**
	 * Show records are non-click records whose success flag comes from the caller; the push
	 * handler passes true.
	 */
	public static void uploadAnalysisLogShow(String adId, String adGroupId,
			String target, boolean isSuccess) {
		 uploadAnalysisLog(adId, adGroupId, target, false, isSuccess, null,
		 null);
	}

	/**
	 * Same as a click record, but it also carries the channel and click URL.
	 */
	public static void uploadThreePartAnalysisLogClick(String adId,
			String adGroupId, String target, String channel, String clickUrl) {
		 uploadAnalysisLog(adId, adGroupId, target, true, true, channel,
		 clickUrl);
	}
}
