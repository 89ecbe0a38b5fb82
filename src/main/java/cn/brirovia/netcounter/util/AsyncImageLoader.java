/*
 * Fetches an installed package's icon on a new background thread and keeps it in a map keyed by
 * process name, so a second request for the same name returns at once. The worker fills the map
 * under a lock, then posts the callback to the main looper, so `imageLoaded` always runs on the
 * main thread.
 */
package cn.brirovia.netcounter.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the icon of an installed package off the main thread and caches it by process name.
 */
public class AsyncImageLoader {
	private final PackageManager pm;
	/**
	 * Guarded by its own monitor, because worker threads write it while the caller reads it.
	 */
	private final Map<String, Drawable> imageCache = new HashMap<String, Drawable>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
		this.pm = context.getApplicationContext().getPackageManager();
	}

	/**
	 * Returns the cached icon, or null while it loads; the callback then gets it on the main
	 * thread.
	 */
	public Drawable loadDrawable(final String processName, final ImageCallback imageCallback) {
		// A name whose lookup failed is never stored, so every later call starts a new attempt.
		synchronized (imageCache) {
			if (imageCache.containsKey(processName)) {
				return imageCache.get(processName);
			}
		}
		new Thread() {
			@Override
			public void run() {
				try {
					final Drawable drawable = pm.getApplicationIcon(processName);
					synchronized (imageCache) {
						imageCache.put(processName, drawable);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageCallback.imageLoaded(drawable, processName);
						}
					});
				} catch (PackageManager.NameNotFoundException e) {
					// On an unknown package nothing is cached and the callback is never called, so
					// the caller keeps whatever it showed while waiting.
					e.printStackTrace();
				}
			}
		}.start();
		// Null means the icon is on its way; the caller gets it through the callback.
		return null;
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
