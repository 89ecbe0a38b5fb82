/*
 * Static helpers for ad display: opening an ad's link, scaling bitmaps drawn for density 2 to the
 * device density, and shortening titles by display width.
 */
package net.prinevan.ad.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class Utils {
	/**
	 * Returns true only when an activity was started. Links starting with "market" first try two
	 * Play Store activities by explicit class. If both fail, they fall through to a plain
	 * ACTION_VIEW, as http and https links do. An empty or null url, any other scheme, or a failed
	 * start returns false.
	 */
	public static boolean enterPage(String url, Context context) {
		boolean flag = false;
		if (TextUtils.isEmpty(url)) {
			Log.e("AdLayout", "Get url is error");
		} else {
			if (url.startsWith("market")) {
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setClassName("com.android.vending",
							"com.google.android.finsky.activities.MainActivity");
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					Log.e("AdLayout",
							"com.google.android.finsky.activities.MainActivity Not Found");
					try {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.setClassName("com.android.vending",
								"com.android.vending.AssetInfoActivity");
						context.startActivity(intent);
						return true;
					} catch (ActivityNotFoundException e1) {
						Log.e("AdLayout",
								"com.android.vending.AssetInfoActivity Not Found");
					}
				}
			}

			// The "http" prefix already matches https links. A market link reaches here only after
			// both Play Store attempts failed.
			if (url.startsWith("http") || url.startsWith("market") || url.startsWith("https")) {
				try {
					Uri uri = Uri.parse(url);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(i);
					flag = true;
				} catch (Exception e) {
				}
			}

		}

		return flag;
	}

	/**
	 * The scale factor is density/2: density 3 scales by 1.5 and density 1.5 by 0.75. Exactly 2
	 * returns the same bitmap untouched. Null is returned if the scaled copy cannot be allocated.
	 */
	public static Bitmap scaleImage(float density, Bitmap bitmap) {
		if (density != 2) {
			Bitmap bMapScale = bitmap;
			try {
				Matrix matrix = new Matrix();
				matrix.setScale(density / 2, density / 2);
				bMapScale = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			} catch (OutOfMemoryError e) {
				Logger.getLogger().e("image scale OutOfMemoryError");
				return null;
			}
			return bMapScale;
		} else {
			return bitmap;
		}
	}

	/**
	 * Cuts a title to a width of type units and appends "...". Characters in the CJK ideograph,
	 * katakana and bopomofo ranges count 2, others count 1. For example, "abcdef" with type 4
	 * gives "abcd...", while five ideographs with type 4 stop after two at width 4. The check
	 * compares char count, so a title no longer than type is returned whole whatever its width.
	 */
	public static String stringformat(String title, int type) {
		StringBuilder sb = new StringBuilder();
		int w = 0;
		if (title.length() > type) {
			char[] cs = title.toCharArray();
			for (int i = 0; i < cs.length; i++) {
				if (w >= type) {
					break;
				} else if ((cs[i] >= 0x4E00 && cs[i] <= 0X9FA5)
						|| (cs[i] >= 0x30A0 && cs[i] <= 0X30FF)
						|| (cs[i] >= 0x3100 && cs[i] <= 0X312F)) {
					sb.append(cs[i]);
					w = w + 2;
				} else {
					sb.append(cs[i]);
					w++;
				}
			}
			sb.append("...");
			return sb.toString();
		} else {
			return title;
		}

	}
}
