/*
 * Shows mobile-data and Wi-Fi traffic totals, in megabytes, from counters kept in PreferenceUtil.
 * onCreate only picks a density-specific layout. onResume runs init, which binds the views,
 * records the next clearing date on first run, fills in the totals and wires the detail button.
 * When the stored clear flag is set, onResume then shows a dialog, built in onCreateDialog, with
 * the last period's usage. That dialog reads the formatter and preferences that init sets up, so
 * init must run before it.
 */
package cn.brirovia.netcounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.brirovia.netcounter.util.Device;
import cn.brirovia.netcounter.util.PreferenceUtil;
import cn.brirovia.netcounter.view.ProDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TrafficmontorActivity extends Activity {
	private TextView rx, tx, total23g, wifirx, totalwifi;
	private PreferenceUtil p;

	private static final int DIALONGID = 1234;
	private Button detail;

	private DecimalFormat decimalformat;
	/**
	 * Filled in onCreate with this display's metrics; being static, it holds the values of the
	 * most recently created instance.
	 */
	public static DisplayMetrics dm;
    /**
     * Today's date in this pattern is compared with the stored boot date string to decide whether
     * boot-time counts belong to today.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm=new DisplayMetrics(); 
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// pick the layout matching the screen density
		if (dm.density == 1.5) {
			setContentView(R.layout.mainhdpi);
		} else if (dm.density == 1) {
			setContentView(R.layout.main);
		} else if (dm.density == 0.75) {
			setContentView(R.layout.mainldpi);
		} else {
			setContentView(R.layout.main);
		}
	}
	private void showbuydialog() {
		ProDialog pro=new ProDialog(this);
			pro.showDialog(false);

	}
	/**
	 * Runs on every resume, so views, formatter and displayed totals are rebuilt from current
	 * preferences each time.
	 */
	private void init() {
       decimalformat=new DecimalFormat("0.00");
		p = new PreferenceUtil(this);
		rx = (TextView) findViewById(R.id.rx);
		tx = (TextView) findViewById(R.id.tx);
		total23g = (TextView) findViewById(R.id.total23g);
		wifirx = (TextView) findViewById(R.id.wifirx);
		totalwifi = (TextView) findViewById(R.id.totalwifi);
		detail = (Button) findViewById(R.id.detail);

		// on first run, compute the next clearing date from the configured end day
		if (!p.getfirst()) {
			int endday = p.getendday();
			Calendar c = Calendar.getInstance();
			Calendar newc = Calendar.getInstance();
			// A day equal to the end day counts as already reached; with end day 15, the 20th of
			// March gives 15 April 00:00:00 and the 10th gives 15 March. December rolls over to
			// January of the next year.
			if (c.get(Calendar.DAY_OF_MONTH) >= endday) {
				if (c.get(Calendar.MONTH) == Calendar.DECEMBER) {
					newc.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);
					newc.set(Calendar.MONTH, Calendar.JANUARY);
					newc.set(Calendar.DAY_OF_MONTH, endday);
					newc.set(Calendar.HOUR_OF_DAY, 0);
					newc.set(Calendar.MINUTE, 0);
					newc.set(Calendar.SECOND, 0);
				} else {
					newc.set(Calendar.YEAR, c.get(Calendar.YEAR));
					newc.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
					newc.set(Calendar.DAY_OF_MONTH, endday);
					newc.set(Calendar.HOUR_OF_DAY, 0);
					newc.set(Calendar.MINUTE, 0);
					newc.set(Calendar.SECOND, 0);
				}
			} else {
				newc.set(Calendar.YEAR, c.get(Calendar.YEAR));
				newc.set(Calendar.MONTH, c.get(Calendar.MONTH));
				newc.set(Calendar.DAY_OF_MONTH, endday);
				newc.set(Calendar.HOUR_OF_DAY, 0);
				newc.set(Calendar.MINUTE, 0);
				newc.set(Calendar.SECOND, 0);
			}
			// Setting the first-run flag afterwards makes this date calculation happen only once.
			p.setclearday(newc.getTimeInMillis());
			p.setfirset(true);
		}
		String[] s = Device.getInstance().getDevicelist();
		long bootgprs=0;
		long bootwifi=0;
		// Boot-time counts are added to today's figures only when they were recorded today;
		// otherwise they stay 0.
		if(p.getboottime().equals(format.format(new Date()))){
			bootgprs=p.getbootgprs();
			bootwifi=p.getbootwifi();
		}
		if (!s[0].equals("none")) {
			long todayuse = 0;
			// Today's use is the difference of the two stored counters, e.g. 5,000,000 - 3,000,000
			// = 2,000,000 bytes, left at 0 if the counter went backwards and then capped at the
			// period total.
			if (p.getyesterdaygprs() >= p.getlastdaygprs()) {
				todayuse = p.getyesterdaygprs() - p.getlastdaygprs();
			}
			// Bytes to megabytes: 10,485,760 / 1,048,576 shows as 10.00M.
			double re=(p.gettwoflow() / ( 1024 * 1024.0));
			if (todayuse > p.gettwoflow()) {
				todayuse = p.gettwoflow();
			}
			rx.setText(decimalformat.format(re)+ "M");
			// The remaining figure is the limit minus the used megabytes, floored at 0; a limit of
			// 30 with 10.00 used shows 20.00M.
			re=p.getflowlimit() - re < 0 ? 0:p.getflowlimit() - re;
			tx.setText(decimalformat.format(re)+ "M");
			total23g.setText(decimalformat.format((todayuse+bootgprs) / (1024 * 1024.0))+ "M");

		} else {
			long todayuse = 0;
			if (p.getyesterdaygprs() >= p.getlastdaygprs()) {
				todayuse = p.getyesterdaygprs() - p.getlastdaygprs();
			}
			double re=(p.gettwoflow() / ( 1024 * 1024.0));
			if (todayuse > p.gettwoflow()) {
				todayuse = p.gettwoflow();
			}
			rx.setText(decimalformat.format(re)+ "M");
			re=p.getflowlimit() - re < 0 ? 0:p.getflowlimit() - re;
			tx.setText(decimalformat.format(re)+ "M");
			total23g.setText(decimalformat.format((todayuse+bootgprs) / ( 1024 * 1024.0))+ "M");
		}
		if (!s[1].equals("none")) {
			long todayuse = 0;
			// Wi-Fi uses the same difference, clamp and megabyte conversion, but has no limit or
			// remaining figure.
			if (p.getyesterdaywifi() >= p.getlastdaywifi()) {
				todayuse = p.getyesterdaywifi() - p.getlastdaywifi();
			}
			double re=(p.getwififlow() / (1024 * 1024.0));
			if (todayuse > p.getwififlow()) {
				todayuse = p.getwififlow();
			}
			wifirx.setText(decimalformat.format(re) + "M");
			totalwifi.setText(decimalformat.format((todayuse + bootwifi) / (1024 * 1024.0))+ "M");
		} else {
			long todayuse = 0;
			if (p.getyesterdaywifi() >= p.getlastdaywifi()) {
				todayuse = p.getyesterdaywifi() - p.getlastdaywifi();
			}
			double re=(p.getwififlow() / (1024 * 1024.0));
			if (todayuse > p.getwififlow()) {
				todayuse = p.getwififlow();
			}
			wifirx.setText(decimalformat.format(re) + "M");
			totalwifi.setText(decimalformat.format((todayuse + bootwifi) / (1024 * 1024.0))+ "M");
		}
		detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				detail();

			}
		});
		for(String d:s){
			System.out.println(d);
		}

	}

	private void detail() {
		Intent i = new Intent(TrafficmontorActivity.this, DetailActivity.class);
		// Opens DetailActivity with the new-task flag set.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
		System.out.println("boolean is" + p.getclear());
		// showDialog calls onCreateDialog only the first time for this id and reuses that dialog
		// afterwards, so its message keeps the values from when it was first built.
		if (p.getclear())
			showDialog(DIALONGID);

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALONGID:
			try {
				return new AlertDialog.Builder(this).setIcon(R.drawable.icon)
						.setTitle(R.string.cleartitle)
						.setMessage(
								String.format(
										getString(R.string.clearmessage),
										decimalformat.format(p.getlastgprs() / ( 1024 * 1024.0)),
										decimalformat.format(p.getlastwifi() / ( 1024 * 1024.0))))
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Clearing the flag stops the dialog from being shown
										// again on later resumes.
										p.setclear(false);
										dialog.cancel();
									}
								}).create();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onCreateDialog(id);
	}

}
