/*
 * Shows live upload and download speeds once a second from FlowProvider counters while the
 * activity is in the foreground. onResume turns on refresh and posts refreshTask, which compares
 * the current counters with those from its previous run. onPause stops the task, clears the static
 * lists of the two wave views and drops the baseline, so the next resume starts over. The latest
 * speeds are also kept in static fields.
 */
package cn.brirovia.netcounter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.brirovia.netcounter.util.FlowProvider;
import cn.brirovia.netcounter.view.NetdownloadWaveView2;
import cn.brirovia.netcounter.view.NetuploadWaveView2;

import java.text.DecimalFormat;

public class NettestActivity extends Activity implements View.OnClickListener {
	private TextView nowspeed;
	private TextView avgspeed;
	private Button retest;
	private long lastupload = 0;
	private long lastdownload = 0;
	public static boolean refresh = false;
	public static double uploadspeed;
	public static double downloadspeed;
	private boolean hadrecord = false;
	private Handler handler = new Handler();
	private DecimalFormat decialformat = new DecimalFormat("0.000");
	public static DisplayMetrics dm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Picks a layout by screen density: 1.5 uses nettest, 1.0 uses nettestmdpi, and every
		// other density uses nettestldpi.
		if (dm.density == 1.5) {
			setContentView(R.layout.nettest);
		} else if (dm.density == 1.0) {
			setContentView(R.layout.nettestmdpi);
		} else if (dm.density == 0.75) {
			setContentView(R.layout.nettestldpi);
		} else {
			setContentView(R.layout.nettestldpi);
		}
	}

	/**
	 * Runs on every resume, so the views are looked up and the task posted again each time the
	 * activity returns.
	 */
	private void init() {
		nowspeed = (TextView) findViewById(R.id.nowspeed);
		avgspeed = (TextView) findViewById(R.id.avgspeed);
		retest = (Button) findViewById(R.id.retest);
		retest.setOnClickListener(this);
		handler.post(refreshTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh = true;
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		refresh = false;
		hadrecord = false;
		NetdownloadWaveView2.list.clear();
		NetuploadWaveView2.list.clear();
		handler.removeCallbacks(refreshTask);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private Runnable refreshTask = new Runnable() {
		public void run() {
			synchronized (new Object()) {
				// The first run after a resume only records the counters, so it reports 0 instead
				// of the whole accumulated total.
				if (!hadrecord) {
					hadrecord = true;
					lastdownload = FlowProvider.getInstance().getdownload();
					lastupload = FlowProvider.getInstance().getupload();
				}
				// Speed is the change since the last run, divided by 1024; with a one-second
				// period, an increase of 10240 shows as 10.000KB.
				uploadspeed = (FlowProvider.getInstance().getupload() - lastupload) / 1024.0;
				downloadspeed = (FlowProvider.getInstance().getdownload() - lastdownload) / 1024.0;
				// nowspeed shows the upload rate and avgspeed the download rate; a zero rate
				// prints as 0.0.
				nowspeed.setText("" + (uploadspeed == 0 ? 0.0
						: decialformat.format(uploadspeed)) + "KB");
				avgspeed.setText("" + (downloadspeed == 0 ? 0.0
						: decialformat.format(downloadspeed)) + "KB");
				lastdownload = FlowProvider.getInstance().getdownload();
				lastupload = FlowProvider.getInstance().getupload();
				if (refresh) {
					handler.postDelayed(refreshTask, 1000);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retest:
			NetdownloadWaveView2.list.clear();
			NetuploadWaveView2.list.clear();
			break;
		}
	}
}
