/*
 * Holds one shared, lazily created ImageCache and one fixed pool of five worker threads, both
 * reached through getInstance. Each is built on its first request and then reused; shutdown stops
 * the pool only if it exists and is still running.
 */
package net.prinevan.ad.view;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.prinevan.ad.util.Logger;

public class Controller {
	private ImageCache mImageCache;
	private ExecutorService mExecutorService;
	private static Controller instance = null;
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			return new Thread(runnable);
		}
	};
	private static final int CORE_POOL_SIZE = 5;

	private Controller() {
		super();
	}

	public static Controller getInstance() {
		if (instance == null) {
			instance = new Controller();
		}
		return instance;
	}

	public ExecutorService getExecutor() {
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE,
					sThreadFactory);
		}
		return mExecutorService;
	}

	public ImageCache getImageCache() {
		if (mImageCache == null) {
			mImageCache = new ImageCache();
		}
		return mImageCache;
	}

	/**
	 * Tasks already submitted still run after shutdown; only new submissions are refused by the
	 * pool.
	 */
	public void shutdown() {
		if (mExecutorService != null && !mExecutorService.isShutdown()) {
			Logger.getLogger().i("Showdown Thread pool");
			mExecutorService.shutdown();
		}
	}
}
