/*
 * Keeps a chain of Line segments in a static list and scrolls them across a centred background
 * bitmap. run() appends one segment per tick while the view is attached and
 * NettestActivity.refresh is set. onDraw draws each segment and then moves it right by speed. Each
 * new segment runs from startx to the shifted start of the previous newest one. Its start y is
 * random when uploadspeed is positive and normaly otherwise, so consecutive segments form one
 * line. Geometry is chosen once at construction from NettestActivity.dm.density.
 */
package cn.brirovia.netcounter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import cn.brirovia.netcounter.NettestActivity;
import cn.brirovia.netcounter.R;

import java.util.Vector;

/**
 * Upload counterpart of the download wave View, driven by NettestActivity.uploadspeed and ticking
 * every 150 ms through the Handler.
 */
public class NetuploadWaveView2 extends View implements Runnable {
	private boolean flag = false;
	private Paint paint;
	private Bitmap uploadexecel;
	private int clipx, clipendx;
	private Handler handler = new Handler();
	/**
	 * Static: every instance shares this list, and onDetachedFromWindow clears it for all of them.
	 */
	public static Vector<Line> list = new Vector<Line>();
	private static final long delay = 150;
	private int startx = 75, endx = 435, speed = 5;
	Paint paint2;
	private float wavewidth = 0.5f;
	private int normaly = 150, highy = 100, paddingy = 50;

	public NetuploadWaveView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NetuploadWaveView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NetuploadWaveView2(Context context) {
		super(context);
		init();
	}

	private void init() {
		uploadexecel = BitmapFactory.decodeResource(getResources(), R.drawable.flowexecl);
		change();
		// With a 480-px screen and a 360-px bitmap, clipx is 60 and clipendx is 420, the span
		// later used as the clip.
		clipx = (NettestActivity.dm.widthPixels - uploadexecel.getWidth()) / 2;
		clipendx = (NettestActivity.dm.widthPixels - uploadexecel.getWidth()) / 2 + uploadexecel.getWidth();

		paint = new Paint();
		paint2 = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint2.setAntiAlias(true);
		paint2.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.WHITE);
		// Comes after change(), so the stroke width is the density-specific value rather than the
		// 0.5 field default.
		paint.setStrokeWidth(wavewidth);
		paint.setColor(Color.parseColor("#fffc09"));
	}

	/**
	 * Densities other than exactly 1.5, 1 or 0.75 take the last branch, whose values match the
	 * density-1 branch.
	 */
	private void change() {
		if (NettestActivity.dm.density == 1.5f) {// highdpi
			startx = 0;
			normaly = 180;
			highy = 100;
			paddingy = 50;
			endx = 435;
			wavewidth = 2f;
			speed = 5;
		} else if (NettestActivity.dm.density == 1f) {// middpi
			startx = 0;
			normaly = 110;
			highy = 70;
			paddingy = 30;
			endx = 290;
			wavewidth = 1f;
			speed = 3;
		} else if (NettestActivity.dm.density == 0.75f) {// lowdpi
			startx = 0;
			normaly = 70;
			highy = 50;
			paddingy = 30;
			endx = 215;
			wavewidth = 1f;
			speed = 2;
		} else {
			startx = 0;
			normaly = 110;
			highy = 70;
			paddingy = 30;
			endx = 290;
			wavewidth = 1f;
			speed = 3;
		}
	}

	// 处理逻辑
	private void logic() {
		if (list.size() > 0) {// 已经有直线了
			// A positive uploadspeed adds a random peak; zero or less returns to the baseline
			// normaly.
			if (NettestActivity.uploadspeed > 0) {
				// 添加一点波
				Line l = new Line();
				l.setStartx(startx);
				// onDraw has already shifted the newest segment, so its startx equals speed after
				// one draw: at density 1 the stub 0→3 becomes 3→6, and the new segment 0→3 joins
				// it at x 3.
				l.setEndx(list.get(list.size() - 1).getStartx());
				// Peak y lies in [paddingy, paddingy + highy). At density 0.75 that is 30 to 79,
				// against a baseline of 70.
				l.setStarty((int) (Math.random() * highy) + paddingy);// 产生高峰
				l.setEndy(list.get(list.size() - 1).getStarty());
				list.add(l);
			} else {
				// 添加直线
				Line l = new Line();
				l.setStartx(startx);
				l.setEndx(list.get(list.size() - 1).getStartx());
				l.setStarty(normaly);// 趋于平滑
				l.setEndy(list.get(list.size() - 1).getStarty());
				list.add(l);
			}

		} else {
			// 添加一条线
			Line l = new Line();
			l.setStartx(startx);
			// The first segment is a flat stub speed pixels long on the baseline, e.g. x 0 to 3 at
			// y 110 at density 1.
			l.setEndx(startx + speed);
			l.setStarty(normaly);
			l.setEndy(normaly);
			list.add(l);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		flag = true;
		handler.postDelayed(this, delay);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		flag = false;
		// Clearing here makes a reattached view start a new chain through the empty-list branch of
		// logic().
		list.clear();
		handler.removeCallbacks(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(uploadexecel, clipx, 0, paint);
		// The clip is applied after the bitmap is drawn, so it limits only the wave lines to
		// [clipx, clipendx).
		canvas.clipRect(clipx, 0, clipendx, getHeight());
		for (Line l : list) {
			canvas.drawLine(l.getStartx(), l.getStarty(), l.getEndx(), l.getEndy(), paint);
			l.setStartx(l.getStartx() + speed);
			l.setEndx(l.getEndx() + speed);
		}
		super.onDraw(canvas);
	}

	class Line {
		private int startx;
		private int starty;
		private int endx;
		private int endy;

		public int getStartx() {
			return startx;
		}

		public void setStartx(int startx) {
			this.startx = startx;
		}

		public int getStarty() {
			return starty;
		}

		public void setStarty(int starty) {
			this.starty = starty;
		}

		public int getEndx() {
			return endx;
		}

		public void setEndx(int endx) {
			this.endx = endx;
		}

		public int getEndy() {
			return endy;
		}

		public void setEndy(int endy) {
			this.endy = endy;
		}

	}

	@Override
	public void run() {
		// While refresh is false nothing is added or redrawn, so the wave freezes. The repost
		// below keeps the 150 ms loop alive.
		if (NettestActivity.refresh && flag) {
			logic();
			postInvalidate();
		}
		handler.postDelayed(this, delay);
	}
}
