/*
 * Loads one image on a worker thread: it downloads the bytes for the URL through GetCloudAdUtil,
 * decodes them with the given options, optionally passes the bitmap through an ImageProcessor, and
 * reports progress to an ImageHandler built for the same loader, URL and callback. Every run sends
 * the start message first and then exactly one of the failure or finish messages.
 */
package net.prinevan.ad.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import net.prinevan.ad.util.GetCloudAdUtil;
import net.prinevan.ad.util.Logger;
import net.prinevan.ad.view.ImageLoader.ImageHandler;
import net.prinevan.ad.view.ImageLoader.ImageLoaderCallback;

class ImageFetcher implements Runnable {

	private String mUrl;
	private ImageHandler mHandler;

	final ImageLoader imageLoader;

	private ImageProcessor mBitmapProcessor;

	private BitmapFactory.Options mOptions;

	public ImageFetcher(ImageLoader imageLoader, String url,
			ImageLoaderCallback callback, ImageProcessor bitmapProcessor,
			BitmapFactory.Options options) {
		this.imageLoader = imageLoader;
		this.mUrl = url;
		this.mHandler = new ImageHandler(imageLoader, mUrl, callback);
		this.mBitmapProcessor = bitmapProcessor;
		this.mOptions = options;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		Bitmap bmp = null;
		Exception ex = null;
		// 256: loading started, 257: loading failed, 258: loading finished
		mHandler.sendMessage(Message.obtain(mHandler, 256));
		try {
			if (TextUtils.isEmpty(mUrl))
				throw new Exception("The given URL cannot be null or empty");
			byte[] imageBytes = new GetCloudAdUtil(imageLoader.context)
					.getCloudAdImage(mUrl);
			if (imageBytes == null)
				throw new Exception("The given image cannot be null");
			bmp = BitmapFactory.decodeByteArray(imageBytes, 0,
					imageBytes.length, mOptions);

			if (bmp != null) {
				Logger.getLogger().i("bitmap width: " +bmp.getWidth());
				Logger.getLogger().i("bitmap height: "+bmp.getHeight());
			}

			// The processor's result replaces the decoded bitmap only when it is non-null, so a
			// processor returning null keeps the original bitmap.
			if (mBitmapProcessor != null && bmp != null) {
				Bitmap processedBitmap = mBitmapProcessor.processImage(bmp);
				if (processedBitmap != null)
					bmp = processedBitmap;
			}
		} catch (Exception e) {
			ex = e;
			Log.e(ImageLoader.LOG_TAG, "Error while fetching image", ex);
		}
		// A null bitmap with no caught exception means decoding itself returned null, so a generic
		// exception is created to go with the failure message.
		if (bmp == null) {
			if (ex == null)
				ex = new Exception("Skia image decoding failed");
			mHandler.sendMessage(Message.obtain(mHandler, 257, ex));
		} else
			mHandler.sendMessage(Message.obtain(mHandler, 258, bmp));
	}
}
