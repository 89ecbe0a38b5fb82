/*
 * Hosts three tabs, each running its own activity, with three custom buttons in place of the stock
 * tab strip. A press switches the tab, swaps the buttons' pressed and normal images and slides a
 * highlight image under the chosen button. The highlight starts as a static image inside the
 * selected tab's layout. On the first press it is swapped for a movable copy in the root layout at
 * the same spot, and later presses animate that copy sideways. onCreate also stores the display
 * metrics in a static field and starts NetService while its static flag is false; the lifecycle
 * methods set up and release the ad view and report pause and resume to an analytics agent.
 */
package cn.brirovia.netcounter;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.brirovia.netcounter.util.PreferenceUtil;

import com.tacotysh.analytics.TacotyAgent;

import net.prinevan.ad.AdLayout;
import net.prinevan.ad.manager.AdManager;
import net.frontapp.international.AppService;

public class MainActivity extends TabActivity {

	private Button traffic;
	private Button nettest;
	private Button setting;
	private RelativeLayout layout;
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private RelativeLayout layout3;
	private ImageView first;
	public static DisplayMetrics dm;
	PreferenceUtil p = new PreferenceUtil(this);
	private boolean isAdd = false;
	/**
	 * Starts as 1 to pick which tab layout gets the highlight in init. init then overwrites it
	 * with that button's view id, which every later comparison uses.
	 */
	private int current = 1;

	/**
	 * Offset the highlight was last animated to, measured from firstLeft; each new animation
	 * starts from it.
	 */
	private int startLeft;
	/**
	 * Original left edge of the highlight, measured on the first press in changeTop along with
	 * select_width and select_height.
	 */
	private int firstLeft;

	private int select_width;
	private int select_height;

	private AdLayout adLayout;

	TabHost tabHost;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppService.initSDK(this, new Handler());
		setContentView(R.layout.tab);
		tabHost = getTabHost();

		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(
						getText(R.string.trafficmonitoring),
						getResources().getDrawable(
								R.drawable.trafficmonitor_selector))
				.setContent(new Intent(this, TrafficmontorActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(
						getString(R.string.nettest),
						getResources().getDrawable(
								R.drawable.nettest_selector))
				.setContent(new Intent(this, NettestActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator(
						getString(R.string.setting),
						getResources().getDrawable(R.drawable.setting_selector))
				.setContent(new Intent(this, PreferenceSetting.class)));

		init();
		
		// The service is started from here only while its static flag is false.
		if (!NetService.flag) {
			Intent ServiceRun = new Intent(this, NetService.class);
			ServiceRun.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(ServiceRun);
		}

	}

	private void initad() {
		adLayout = (AdLayout) findViewById(R.id.adlayout);
	}

	public void initTabWidget(TabWidget tabWidget) {
		for (int i = 0; i < tabWidget.getChildCount(); i++) {

			RelativeLayout tabItem = (RelativeLayout) tabWidget.getChildAt(i);

			tabItem.setGravity(Gravity.CENTER);
			((TextView) tabItem.findViewById(android.R.id.title))
					.setTextColor(Color.WHITE);
		}
	}

	private void init() {

		layout = (RelativeLayout) findViewById(R.id.root);
		layout1 = (RelativeLayout) findViewById(R.id.tab1);
		layout2 = (RelativeLayout) findViewById(R.id.tab2);
		layout3 = (RelativeLayout) findViewById(R.id.tab3);

		traffic = (Button) findViewById(R.id.traffic);
		nettest = (Button) findViewById(R.id.nettest);
		setting = (Button) findViewById(R.id.setting);

		traffic.setOnClickListener(onClickListener);
		nettest.setOnClickListener(onClickListener);
		setting.setOnClickListener(onClickListener);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		first = new ImageView(this);
		first.setTag("first");
		first.setImageResource(R.drawable.high);

		// With current starting at 1, only case 1 runs; it also marks the traffic button pressed
		// and opens the first tab.
		switch (current) {
		case 1:
			layout1.addView(first, 0, rl);
			current = R.id.traffic;
			traffic.setBackgroundResource(R.drawable.trafficmonitor_press);
			tabHost.setCurrentTabByTag("tab1");
			break;
		case 2:
			layout2.addView(first, 0, rl);
			current = R.id.nettest;
			break;
		case 3:
			layout3.addView(first, 0, rl);
			current = R.id.setting;
			break;
		}

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int Left = 0;
			// The swap to a movable highlight waits for the first press, by which time the static
			// image has been laid out and has a real size.
			if (!isAdd) {
				replace();
				isAdd = true;
			}
			ImageView top_select = (ImageView) layout.findViewWithTag("move");

			boolean run = false;

			switch (v.getId()) {
			case R.id.traffic:
				// Pressing the button that is already current leaves run false, so nothing changes
				// or moves.
				if (current != R.id.traffic) {
					// Left is the highlight's left edge centred under the button: parent layout
					// left, plus button left, plus half the button width, minus half the highlight
					// width. For example, parent 160, button left 10, width 100 and highlight 60
					// give 160 + 10 + 50 − 30 = 190.
					Left = ((RelativeLayout) traffic.getParent()).getLeft()
							+ traffic.getLeft() + traffic.getWidth() / 2
							- select_width / 2;
					current = R.id.traffic;
					run = true;
					tabHost.setCurrentTabByTag("tab1");
					traffic.setBackgroundResource(R.drawable.trafficmonitor_press);
					nettest.setBackgroundResource(R.drawable.nettest_normal);
					setting.setBackgroundResource(R.drawable.setting_normal);
				}
				break;

			case R.id.nettest:
				if (current != R.id.nettest) {
					Left = ((RelativeLayout) nettest.getParent()).getLeft()
							+ nettest.getLeft() + nettest.getWidth() / 2
							- select_width / 2;
					current = R.id.nettest;
					run = true;
					tabHost.setCurrentTabByTag("tab2");
					nettest.setBackgroundResource(R.drawable.nettest_press);
					traffic.setBackgroundResource(R.drawable.trafficmonitor_normal);
					setting.setBackgroundResource(R.drawable.setting_normal);
				}
				break;

			case R.id.setting:
				if (current != R.id.setting) {
					Left = ((RelativeLayout) setting.getParent()).getLeft()
							+ setting.getLeft() + setting.getWidth() / 2
							- select_width / 2;

					current = R.id.setting;
					run = true;
					tabHost.setCurrentTabByTag("tab3");
					setting.setBackgroundResource(R.drawable.setting_press);
					traffic.setBackgroundResource(R.drawable.trafficmonitor_normal);
					nettest.setBackgroundResource(R.drawable.nettest_normal);
				}
				break;
			}
			if (run) {
				// The animation is measured from the highlight's own origin. With firstLeft 40 and
				// Left 190 it slides from startLeft to 150, and fillAfter keeps it there because
				// its layout position never changes.
				TranslateAnimation mAnimation = new TranslateAnimation(
						startLeft, Left - firstLeft, 0, 0);
				startLeft = Left - firstLeft;
				mAnimation.setDuration(300);
				mAnimation.setFillAfter(true);
				top_select.clearFocus();
				top_select.startAnimation(mAnimation);
			}
		}
	};

	private void replace() {
		switch (current) {
		case R.id.traffic:
			changeTop(layout1);
			break;
		case R.id.nettest:
			changeTop(layout2);
			break;
		case R.id.setting:
			changeTop(layout3);
			break;
		}
	}

	private void changeTop(RelativeLayout relativeLayout) {
		// Copies the static highlight's size and position into a new image tagged move, adding the
		// tab layout's own offset to get the margins. removeViewAt(0) drops the static image,
		// which init inserted at index 0. The copy goes in at index 0 of the root layout, so it is
		// drawn before the other children.
		ImageView old = (ImageView) relativeLayout.findViewWithTag("first");

		select_width = old.getWidth();
		select_height = old.getHeight();

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(select_width,
				select_height);
		rl.leftMargin = old.getLeft() + ((RelativeLayout) old.getParent()).getLeft();
		rl.topMargin = old.getTop() + ((RelativeLayout) old.getParent()).getTop();
		firstLeft = old.getLeft() + ((RelativeLayout) old.getParent()).getLeft();
		
		ImageView iv = new ImageView(MainActivity.this);
		iv.setTag("move");
		iv.setBackgroundResource(R.drawable.high);

		relativeLayout.removeViewAt(0);
		layout.addView(iv, 0, rl);
	}

	private void more() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://search?q=pub:\"Sample Publisher\""));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void feedback() {
		new AlertDialog.Builder(this)
				.setTitle(getText(R.string.feedback))
				.setMessage(getText(R.string.feedback_info))
				.setPositiveButton(getText(R.string.feedback_send),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								feedbackSend();
							}
						})
				.setNegativeButton(getText(R.string.feedback_close),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 什么都不做，关闭对话框
							}
						}).show();
	}

	private void feedbackSend() {
		Intent Email = new Intent(Intent.ACTION_SENDTO);

		Uri uri = Uri.parse("mailto:feedback@mail.example");
		Email.setData(uri);
		Email.putExtra("subject", "Traffic feedback");
		StringBuffer bodyBuffer = new StringBuffer();
		// The body starts with the device model, SDK and release joined by underscores, followed
		// by the declaration text.
		bodyBuffer.append(Build.MODEL).append("_");
		bodyBuffer.append(Build.VERSION.SDK).append("_");
		bodyBuffer.append(Build.VERSION.RELEASE);
		bodyBuffer.append("\n");
		bodyBuffer.append(getText(R.string.feedback_declaration));
		Email.putExtra("body", bodyBuffer.toString());

		startActivity(Email);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.more:
			more();
			break;
		case R.id.feedback:
			feedback();
			break;
		}
		// Handled items still return the superclass result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TacotyAgent.onPause(this, "YOUR_TACOTY_APP_KEY");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adLayout is assigned only in onResume through initad, hence the null check.
		if (adLayout != null) {
			adLayout.onDestroy();
		}

		AdManager.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initad();
		TacotyAgent.onResume(this, "YOUR_TACOTY_APP_KEY");
	}

}
