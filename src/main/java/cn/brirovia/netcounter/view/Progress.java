/*
 * Draws a data-usage bar: a background bitmap, a red or green fill cropped to the used share of
 * the limit, the percentage at the left and the formatted limit at the right. onDraw calls init()
 * every time, which re-reads the preferences, decodes the bitmaps and rebuilds the crop before
 * anything is drawn. Text size and offsets come from TrafficmontorActivity.dm.density.
 */
package cn.brirovia.netcounter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;

import cn.brirovia.netcounter.R;
import cn.brirovia.netcounter.TrafficmontorActivity;
import cn.brirovia.netcounter.util.PreferenceUtil;

import java.text.DecimalFormat;

public class Progress extends View {
	Context context;
	DecimalFormat decialformat = new DecimalFormat("0.0");
	private Bitmap progressbag;
	private Bitmap progress;
	private Bitmap realprogress;// 真实进度条图片
	private PreferenceUtil preferenceUtil;
	Paint paint;

	private int textsize = 20, percentx = 50, limitx = 200, padding = 5,
			paddingx = 2, progresspaddingy = 20, paddingy = 30;

	public Progress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public Progress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public Progress(Context context) {
		super(context);
		this.context = context;
	}

	private void init() {
		preferenceUtil = new PreferenceUtil(getContext());

		progressbag = BitmapFactory.decodeResource(getResources(),
				R.drawable.progressbg);
		double used = preferenceUtil.gettwoflow();
		// Scales the limit preference by 1024 * 1024 and truncates it, so a limit of 30 gives
		// 31,457,280.
		double limit = (long) (preferenceUtil.getflowlimit() * 1024 * 1024);
		double scale = used / limit;

		// Clamping keeps the crop inside the bitmap. The percentage text in onDraw is computed
		// separately and is not clamped, so it can exceed 100.
		if (scale > 1) {
			scale = 1;
		}
		// The warning setting is a percentage string: "80" gives 0.8, so a share of 0.8 or more
		// picks the red bitmap.
		if (scale >= Double.parseDouble(preferenceUtil.getwarnsetting()) / 100) {
			progress = BitmapFactory.decodeResource(getResources(),
					R.drawable.progressred);
		} else {
			progress = BitmapFactory.decodeResource(getResources(),
					R.drawable.progressgreen);
		}
		// A 300-px fill at scale 0.25 gives 75 px. A width of 0, from zero use, is raised to 1
		// because createBitmap rejects a zero width.
		int reallwidth = (int) (progress.getWidth() * scale);

		realprogress = Bitmap.createBitmap(progress, 0, 0,
				reallwidth > 0 ? reallwidth : 1, progress.getHeight());

		change();
		paint = new Paint();
		paint.setTextSize(textsize);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
	}

	/**
	 * Fields a branch does not set keep their earlier values: at density 0.75 paddingx stays 2,
	 * and at 1.5 progresspaddingy stays 20.
	 */
	private void change() {
		if (TrafficmontorActivity.dm.density == 1.5f) {// highdpi
			textsize = 20;
			percentx = 30;
			limitx = TrafficmontorActivity.dm.widthPixels - 120;
			padding = 3;
			paddingx = 4;
			paddingy = 25;
		} else if (TrafficmontorActivity.dm.density == 1f) {// middpi
			textsize = 15;
			percentx = 28;
			limitx = TrafficmontorActivity.dm.widthPixels - 90;
			padding = 1;
			paddingx = 2;
			paddingy = 15;
			progresspaddingy = 10;
		} else if (TrafficmontorActivity.dm.density == 0.75f) {// lowdpi
			textsize = 10;
			percentx = 20;
			limitx = TrafficmontorActivity.dm.widthPixels - 60;
			padding = 1;
			paddingy = 10;
			progresspaddingy = 5;
		} else {
			textsize = 15;
			percentx = 28;
			limitx = TrafficmontorActivity.dm.widthPixels - 90;
			padding = 1;
			paddingx = 2;
			paddingy = 15;
			progresspaddingy = 10;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		init();// 每次刷新都应该初始化数据，因为流量是一直变化的
		double used = preferenceUtil.gettwoflow();
		double limit = (long) (preferenceUtil.getflowlimit() * 1024 * 1024);
		double progressvalue = (used / limit) * 100;

		canvas.drawBitmap(progressbag, (getWidth() - progressbag.getWidth()) / 2,
				progresspaddingy, null);
		// The crop is placed from the full fill bitmap's centred left edge plus paddingx, so a
		// smaller share shortens the bar from the right only.
		canvas.drawBitmap(realprogress,
				(getWidth() - progress.getWidth()) / 2 + paddingx,
				progresspaddingy, null);

		// For example, used 15,728,640 against a limit of 30 gives 50.0%.
		canvas.drawText(decialformat.format(progressvalue) + "%", percentx,
				getHeight() / 2 + paddingy, paint);
		canvas.drawText(Formatter.formatFileSize(context,
				(long) (preferenceUtil.getflowlimit() * 1024 * 1024)),
				limitx, getHeight() / 2 + paddingy, paint);

		super.onDraw(canvas);
	}
}
