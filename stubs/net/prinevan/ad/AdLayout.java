// Plain stand-in for the ad SDK's banner view: an empty layout that shows no ad.
package net.prinevan.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onDestroy() {
		Log.i("AdLayout", "onDestroy");
	}
}
