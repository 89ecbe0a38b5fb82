/*
 * Wraps an ApkExchangeView in the MenueAdBridge contract: getAdView builds the view, passes its
 * listener callbacks to adListener with code 2, and starts a 30-second timer. Receive and failure
 * callbacks set isDied and cancel the timer, so a later timeOut() reports nothing. If neither
 * arrives first, timeOut() reports failure and destroys the view. getAdView must run before
 * getCurrentView or destroy have a view to return or release.
 */
package cn.brirovia.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import cn.brirovia.ad.content.SDKBean;

import fm.menue.apk.exchange.ApkExchangeListener;
import fm.menue.apk.exchange.ApkExchangeView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ApkExchangeBridge extends MenueAdBridge {
    
    private ApkExchangeView apkExchangeView;

    public ApkExchangeBridge(SDKBean sdkBean) {
        super(sdkBean);
    }

    @Override
    public View getAdView(Context context,Map<String, String> targetParams) {
        apkExchangeView = new ApkExchangeView(context);
        RelativeLayout.LayoutParams apkLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        apkExchangeView.setLayoutParams(apkLayoutParams);
        apkExchangeView.setInterval(0);
        apkExchangeView.setApkExchangeListener(new ApkExchangeListener() {
            
            public void onFailedToReceiveApkExchange(ApkExchangeView arg0) {
                if(!timeOut&&adListener!=null){
                    adListener.onFailedToReceiveAd(2);
                }
                // Setting isDied before cancelling means a timer task that is already running
                // finds isDied true in timeOut() and does not report a second failure.
                isDied = true;
                timer.cancel();
            }
            
            public void onClickApkExchange(ApkExchangeView arg0) {
                if(!timeOut&&adListener!=null){
                    adListener.onClickAd(2);
                }
            }
            
            public void onReceiveApkExchange(ApkExchangeView arg0) {
                if(!timeOut&&adListener!=null){
                    adListener.onReceiveAd(2);
                }
                isDied = true;
                timer.cancel();
            }
        });
        // A new Timer is made on each call, and the inherited field is shared with the callbacks
        // above, which cancel it.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timeOut();
            }
        };
        // give up on the ad if no callback arrives within 30 seconds
        timer.schedule(task, 30*1000);
        return apkExchangeView;
    }
    

    @Override
    public View getCurrentView() {
        return apkExchangeView;
    }

    @Override
    void timeOut() {
        // A receive or failure callback has already set isDied, so this branch runs only when
        // neither arrived within 30 seconds.
        if(adListener!=null && !isDied){
            adListener.onFailedToReceiveAd(2);
            destroy();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The view is still null if destroy runs before getAdView.
        if(apkExchangeView != null){
            apkExchangeView.onDestroy();
        }
    }
    
}
