package cn.brirovia.netcounter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.brirovia.netcounter.NettestActivity;
import cn.brirovia.netcounter.R;

import java.util.Vector;

/**
 * Wave graph on a SurfaceView, drawn by its own thread from surfaceCreated until surfaceDestroyed
 * clears flag and waits for that thread to end.
 */
public class NetuploadWaveView extends SurfaceView implements SurfaceHolder.Callback ,Runnable {

	private SurfaceHolder holder;
	private boolean flag = false;
	private Thread thread;
	private Paint paint;
	private Canvas canvas;
	/**
	 * Per instance here. It is written by the drawing thread and cleared from the surface
	 * callback once that thread has ended.
	 */
	private Vector<Line> list = new Vector<Line>();
	private Bitmap uploadexecel;
	private static final long delay = 150;

	public NetuploadWaveView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs, defStyle);
		init();
	}
	
	public NetuploadWaveView(Context context,AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	public NetuploadWaveView(Context context) {
		super(context);
		init();
	}
	private void init(){
		holder = getHolder();
		// A translucent surface, together with the CLEAR in draw(), lets whatever is behind the
		// view show around the bitmap and lines.
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
		paint = new Paint();
		paint.setDither(true);
		paint.setColor(Color.WHITE);
		uploadexecel = BitmapFactory.decodeResource(getResources(), R.drawable.flowexecl);
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		flag = true;
		// A new thread starts on each surfaceCreated. surfaceDestroyed has ended the previous one.
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		flag = false;
		thread.interrupt();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		list.clear();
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

	// 处理逻辑
	private void logic() {
		if (list.size() > 0) {// 已经有直线了
			// A positive NettestActivity.uploadspeed draws a random peak; otherwise the line
			// flattens to y 100.
			if (NettestActivity.uploadspeed > 0) {
				// 添加一点波
				Line l = new Line();
				l.setStartx(0);
				// logic() and draw() alternate on one thread, so the previous start has moved
				// exactly 5 px and every segment is 5 px wide, e.g. 0..5 then shifted to 5..10.
				l.setEndx(list.get(list.size() - 1).getStartx());
				// y in [0, 100): a peak rises at most 100 px above the baseline at y 100.
				l.setStarty((int) (Math.random() * 100));// 产生高峰
				l.setEndy(list.get(list.size() - 1).getStarty());
				list.add(l);
			} else {
				// 添加直线
				Line l = new Line();
				l.setStartx(0);
				l.setEndx(list.get(list.size() - 1).getStartx());
				l.setStarty(100);// 趋于平滑
				l.setEndy(list.get(list.size() - 1).getStarty());
				list.add(l);
			}

		} else {
			// 添加一条线
			Line l = new Line();
			l.setStartx(0);
			l.setEndx(5);
			l.setStarty(100);
			l.setEndy(100);
			list.add(l);
		}
	}

	// 画布
	private void draw() {
		try {
			canvas = holder.lockCanvas(null);
			if (canvas == null) {
				// the surface is not available (e.g. already destroyed)
				return;
			}
			synchronized (canvas) {
				canvas.drawColor(Color.BLACK);
				// CLEAR resets every pixel to transparent, so the previous frame does not remain
				// under the new one.
				canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(uploadexecel, 0, 0, null);
				for (Line l : list) {
					canvas.drawLine(l.getStartx(), l.getStarty(), l.getEndx(), l.getEndy(), paint);
					l.setStartx(l.getStartx() + 5);
					l.setEndx(l.getEndx() + 5);
				}
			}

		} finally {
			// Posts only a canvas that was actually locked; the finally also posts it if drawing
			// throws.
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}


	@Override
	public void run() {
		while (flag && !Thread.currentThread().isInterrupted()) {
			logic();
			draw();
			try {
				Thread.sleep(delay);
			} catch (Exception e) {
				e.printStackTrace();
				// Sets the interrupt flag again so the while condition stops the loop.
				Thread.currentThread().interrupt();
			}
		}
	}
}
