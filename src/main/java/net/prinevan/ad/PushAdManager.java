/*
 * Fetches either a push ad or a list of recommended apps from the ad server and shows the result
 * as a dialog. getAdOrRecommendAppsForPush first obtains an AdManager. Both its init callbacks
 * call requestAd_Apps, which posts the request with this object as the callback. A successful
 * reply reaches onReceivePushAdOrApp and is passed to updateHandler, which picks the dialog,
 * notifies the registered AdLayoutNewListener and records BI launch and show logs. A failure is
 * forwarded to the listener. The listener field is the state shared between the callbacks, the
 * handler and the dialogs, which report dismissal back through dismissPop.
 */
package net.prinevan.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import net.prinevan.ad.bean.AdLayoutBean;
import net.prinevan.ad.bean.AdOrAppsBean;
import net.prinevan.ad.bean.AppBean;
import net.prinevan.ad.bean.ExpandBannerAdBean;
import net.prinevan.ad.constant.AdLayoutConstant.AdType;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.manager.AdManager.AdManagerListener;
import net.prinevan.ad.util.BIInterface;
import net.prinevan.ad.util.GetCloudAdInterface;
import net.prinevan.ad.util.GetCloudAdUtil;
import net.prinevan.ad.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushAdManager implements AdLayoutNewListener, GetCloudAdInterface {

	public static final String PUSH_TYPE_PAUSE = "pause";
	public static final String PUSH_TYPE_START = "start";
	public static final String PUSH_TYPE_QUIT = "quit";
	public static final String PUSH_TYPE_LOADING = "loading";

	public static final int UPDATE_ID = 1;
	public static final int APPS_LIST_ID = 2;
	public static final int AD_OR_APPSLIST_ID = 3;

	AdLayoutNewListener mAdLayoutNewListener;
	Object mAdapterListenerLock = new Object();
	Context context;
	private AdManager mAdManager;

	public PushAdManager(Context context) {
		this.context = context;
	}

	/**
	 * remote request push banner or popup app list
	 */
	final void requestAd_Apps(int requestType, String eventName) {
		String paramData = "";
		// The body holds sessionId, eventName and, only when requestType is 1, 2 or 3, popupType.
		// For example, 3 is sent as popupType 3, while 0 or 4 leaves the key out. A JSONException
		// is printed, and whatever was already put is still sent.
		JSONObject json = new JSONObject();
		try {
			json.put("sessionId", AdManager.getSessionId());
			if (requestType > 0 && requestType < 4) {
				json.put("popupType", requestType);
			}
			json.put("eventName", eventName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		paramData = json.toString();

		// The reply comes back through this object's GetCloudAdInterface callbacks,
		// onReceivePushAdOrApp or onFailedToReceiveAd.
		GetCloudAdUtil getAd = new GetCloudAdUtil(context);
		getAd.setInterfaceName(4);
		getAd.getAdLayoutCloudAd(this,
				"https://ads.adnetwork.example/bbmf_boss/ad_geAdOrRecommendAppsForPush.action", paramData);
	}

	/**
	 * Gives the class name of the held context, such as an Activity's fully qualified name, or
	 * null when there is no context. The push handler passes it as the activity name in BI launch
	 * events.
	 */
	protected String getActvityName() {
		String componentNameStr = null;
		if (context != null) {
			componentNameStr = context.getClass().getName();
		}

		return componentNameStr;
	}

	public void getAdOrRecommendAppsForPush(final int requestType,
			final String eventName) {

		Log.e("AdLayout",
				"getAdOrRecommendAppsForPush interface version 2.1");

		// Both callbacks issue the same request, so the push request goes out whether AdManager
		// initialisation succeeds or fails.
		mAdManager = AdManager.getAdManager(context, new AdManagerListener() {

			@Override
			public void initFinish() {
				requestAd_Apps(requestType, eventName);
			}

			@Override
			public void initFailed() {
				requestAd_Apps(requestType, eventName);
			}
		});
		mAdManager.getHeadFile();
	}

	@Override
	public void onReceiveBanner() {

	}

	@Override
	public void onFailedToReceiveBanner(Exception e) {

	}

	@Override
	public void onClickBanner() {

	}

	/**
	 * This object is the dismiss listener of both dialogs the handler shows, so closing a push
	 * dialog is passed on to the registered listener.
	 */
	@Override
	public void dismissPop() {
		if (mAdLayoutNewListener != null) {
			mAdLayoutNewListener.dismissPop();
		}
	}

	@Override
	public void showPop() {

	}

	/**
	 * Written under mAdapterListenerLock, the lock the handler also holds around its
	 * onReceiveBanner calls.
	 */
	public void setAdListener(AdLayoutNewListener adListener) {
		synchronized (mAdapterListenerLock) {
			this.mAdLayoutNewListener = adListener;
		}
	}

	/**
	 * The original exception is only logged. The listener receives a banner failure carrying a
	 * fixed message instead.
	 */
	@Override
	public void onFailedToReceiveAd(Exception e) {
		Logger.getLogger().e(e);
		if (mAdLayoutNewListener != null) {
			mAdLayoutNewListener.onFailedToReceiveBanner(new Exception(
					"AdBean is null."));
		}
	}

	@Override
	public void onReceiveMenueAd(AdLayoutBean mAdlayoutBean) {

	}

	@Override
	public void onReceiveMenueApp(ArrayList arrayList) {

	}

	/**
	 * The bean is handed to updateHandler so that choosing and showing a dialog happens on the
	 * handler's thread rather than the callback's.
	 */
	@Override
	public void onReceivePushAdOrApp(AdOrAppsBean adOrAppsBean) {
		Logger.getLogger().e("obtain push ad data succeed");
		Message message = updateHandler.obtainMessage(AD_OR_APPSLIST_ID);
		message.obj = adOrAppsBean;
		updateHandler.sendMessage(message);
	}

	/**
	 * push ad and appslist handler
	 */
	Handler updateHandler = new Handler() {
		// new Handler() binds to the Looper of the thread that constructs PushAdManager, so that
		// thread must have one. A reply first arrives as AD_OR_APPSLIST_ID and is re-posted as
		// UPDATE_ID for an expanded banner or APPS_LIST_ID for an app list. A banner wins when
		// both are present, and when neither is present no dialog appears.
		@SuppressWarnings({ "unchecked", "deprecation" })
		@Override
		public void handleMessage(Message message) {
			if (message.what == UPDATE_ID) {
				if (message == null) {
					return;
				}
				synchronized (mAdapterListenerLock) {
					if (mAdLayoutNewListener != null) {
						mAdLayoutNewListener.onReceiveBanner();
					}
				}
				// The order is: the listener hears onReceiveBanner, the banner is marked as push
				// and shown, then showPop is called, then a BI launch event and a show log flagged
				// successful are recorded.
				ExpandBannerAdBean bean = (ExpandBannerAdBean) message.obj;
				bean.setPush(true);
				AdDialog dialog = new AdDialog(context, bean, 2);
				dialog.setDismissListener(PushAdManager.this);
				dialog.show();
				if (mAdLayoutNewListener != null) {
					mAdLayoutNewListener.showPop();
				}
				// A popupType that getAdType does not pair with SHOWTYPE_PUSH, such as 0, makes
				// the ad type string null.
				BIInterface.adLunche(new Date(), 1, bean.getAdId(),
						BIInterface.getAdType(
								BIInterface.SHOWTYPE_PUSH,
								bean.getPopupType()), 1, getActvityName());
				BIInterface.uploadAnalysisLogShow(bean.getAdId(), bean.getPlanId(), AdType
						.getTarget(BIInterface.SHOWTYPE_PUSH,
								bean.getPopupType(), 1), true);

			} else if (message.what == APPS_LIST_ID) {
				if (message.obj == null) {
					return;
				}
				synchronized (mAdapterListenerLock) {
					if (mAdLayoutNewListener != null) {
						mAdLayoutNewListener.onReceiveBanner();
					}
				}
				// Every app is marked as push. An empty list still triggers onReceiveBanner but
				// shows no dialog and records nothing.
				ArrayList<AppBean> beanList = (ArrayList<AppBean>) message.obj;

				for (AppBean appBean : beanList) {
					appBean.setPush(true);
				}
				if (beanList.size() > 0) {
					AppListDialog dialog = new AppListDialog(context,
							beanList, 2);
					dialog.setDismissListener(PushAdManager.this);
					dialog.show();
					if (mAdLayoutNewListener != null) {
						mAdLayoutNewListener.showPop();
					}

					// One dialog covers the whole list, so the BI records use only the first app's
					// ad and plan ids, with ad type "PPLG".
					BIInterface.adLunche(new Date(), 1,
							beanList.get(0).getAdId(), BIInterface.getAdType(
									BIInterface.SHOWTYPE_PUSH,
									BIInterface.POPUPTYPE_POPUP_APP_LIST), 1,
							getActvityName());

					BIInterface.uploadAnalysisLogShow(
							beanList.get(0).getAdId(), beanList.get(0).getPlanId(), AdType.getTarget(
									BIInterface.SHOWTYPE_PUSH,
									BIInterface.POPUPTYPE_POPUP_APP_LIST,
									1), true);

				}
			} else if (message.what == AD_OR_APPSLIST_ID) {
				if (message.obj == null) {
					return;
				}
				AdOrAppsBean bean = (AdOrAppsBean) message.obj;
				if (bean.getmExpandBannerAdBean() != null) {
					// Re-posting reuses the UPDATE_ID and APPS_LIST_ID branches. The new message
					// is queued behind any already pending ones.
					Message msg = updateHandler.obtainMessage(UPDATE_ID);
					msg.obj = bean.getmExpandBannerAdBean();
					updateHandler.sendMessage(msg);
				} else if (bean.getRecomApps() != null) {
					Message msg = updateHandler.obtainMessage(APPS_LIST_ID);
					msg.obj = bean.getRecomApps();
					updateHandler.sendMessage(msg);
				}
			}
		}
	};
}
