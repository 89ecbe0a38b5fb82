/*
 * Shows a list of app entries as a grid of clickable text cells, each child built in the
 * constructor from one AppBean that it keeps as its tag. When the first entry is marked top, it
 * gets a full-width row of its own, and the rest follow in rows of up to three fixed-size cells.
 * onMeasure and onLayout both read that tag to tell the top cell apart, so they rely on each child
 * carrying an AppBean. A click opens the entry's market URL and reports the click through
 * BIInterface.
 */
package net.prinevan.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;

import net.prinevan.ad.bean.AppBean;
import net.prinevan.ad.constant.AdLayoutConstant.AdType;
import net.prinevan.ad.util.BIInterface;
import net.prinevan.ad.util.Logger;
import net.prinevan.ad.util.Utils;

public class CellViewGroup extends ViewGroup implements View.OnClickListener {

	/**
	 * LEFT and TOP are in dp, as are the icon sizes; each is multiplied by density before it is
	 * used as pixels.
	 */
	private final int LEFT = 5;
	private final int TOP = 5;
	public static final int ICON_WIDTH = 80;
	public static final int ICON_HEIGHT = 80;
	private int mWidth, mHeight;

	private DisplayMetrics dm = null;
	private final int TEXT_LENGTH = 9;
	private float density;

	public CellViewGroup(Context context, ArrayList<AppBean> appList) {
		super(context);
		init(context, appList);
	}

	private void init(Context context, ArrayList<AppBean> appList) {
		dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		// Cell size in pixels is the dp icon size times density, truncated; at density 2 each cell
		// is 160 by 160.
		mWidth = (int) (density * ICON_WIDTH);
		mHeight = (int) (density * ICON_HEIGHT);
		int size = appList.size();
		AsyncTextView cellView;
		for (int i = 0; i < size; i++) {
			cellView = new AsyncTextView(context);
			cellView.setDensity(density);
			String name = appList.get(i).getName();
			cellView.setText(appList.get(i).getName());
			cellView.setUrl(appList.get(i).getIconUrl());
			cellView.setTag(appList.get(i));
			cellView.setTextColor(Color.WHITE);
			cellView
					.setTypeface(Typeface.defaultFromStyle(android.graphics.Typeface.BOLD));
			cellView.setSingleLine();
			// Only names of entries that are not top are passed through Utils.stringformat with
			// TEXT_LENGTH and ellipsized at the end; the top name is shown whole, replacing the
			// text set above.
			if (!appList.get(i).isTop()) {
				cellView.setEllipsize(TextUtils.TruncateAt.END);
				cellView.setText(Utils.stringformat(name, TEXT_LENGTH));
			} else {
				cellView.setText(name);
			}
			cellView.setGravity(Gravity.CENTER);

			// Text size is chosen by exact screen pixels in either orientation: 15 times density
			// on 320x480, 7 times on 720x1280, and 8 times on any other size.
			if (is320x480()) {
				cellView.setTextSize(15 * density);
			} else if (is720x1280()) {
				cellView.setTextSize(7 * density);
			} else {
				cellView.setTextSize(8 * density);
			}
			cellView.setOnClickListener(this);
			addView(cellView);
		}

	}

	private boolean is320x480() {
		return dm.widthPixels == 320 && dm.heightPixels == 480
				|| dm.widthPixels == 480 && dm.heightPixels == 320;

	}

	private boolean is720x1280() {
		return dm.widthPixels == 720 && dm.heightPixels == 1280
				|| dm.widthPixels == 1280 && dm.heightPixels == 720;
	}

	private boolean isMainApp(View view) {
		return ((AppBean) view.getTag()).isTop();
	}

	protected String getActvityName() {
		return getContext().getClass().getName();
	}

	public void onClick(View view) {
		AppBean bean = (AppBean) view.getTag();
		if (bean != null) {
			Utils.enterPage(bean.getMarketUrl(), getContext());
			Date date = new Date();
			// A pushed bean gives typeId 1 and dsp 2, any other gives 2 and 1; positionId stays 3,
			// and dsp with positionId picks the ad type and the target sent with the click.
			int typeId = bean.isPush() ? 1 : 2;
			int positionId = 3;
			int dsp = bean.isPush() ? 2 : 1;
			BIInterface.adClick(date, bean.getId(), bean.getPlanId(),
					BIInterface.getAdType(dsp, positionId), typeId,
					getActvityName());
			// Channel "15" sends the three-party click log, which also carries the channel and
			// market URL; a null or any other channel sends the plain click log.
			if (bean.getChannel() != null && bean.getChannel().equals("15")) {
				BIInterface.uploadThreePartAnalysisLogClick(bean.getId(),
						bean.getPlanId(), AdType.getTarget(dsp, positionId, 1),
						bean.getChannel(), bean.getMarketUrl());
			} else {
				BIInterface.uploadAnalysisLogClick(bean.getId(),
						bean.getPlanId(), AdType.getTarget(dsp, positionId, 1));
			}
		}

	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int currentWidth = (int) (LEFT * density);
		int currentHeight = 0;
		int space = (int) (5 * density);
		int size = getChildCount();
		// Example at density 1.5: mHeight is 120, so after a top cell currentHeight becomes
		// (int)(0 + 120 + 7.5) = 127 and the grid rows start there.
		if (size > 0) {
			View view = getChildAt(0);
			int start = 0;
			if (isMainApp(view)) {
				view.layout(currentWidth, currentHeight, getWidth(),
						currentHeight + mHeight);
				start = 1;
				currentHeight += mHeight + TOP * density;
			}

			Logger.getLogger().i("start layout i= " + start);
			int j;
			// Each outer pass lays out children i through min(i + 3, size) - 1 and resumes at j;
			// with seven children and a top cell, the rows hold children 1 to 3 and 4 to 6.
			for (int i = start; i < size; i = j) {
				// up to three cells per row
				for (j = i; j < ((3 + i > size) ? size : 3 + i); j++) {
					view = getChildAt(j);
					Logger.getLogger().i("start layout for i= " + i);
					// A GONE child takes no horizontal space but still uses one of its row's three
					// slots.
					if (view.getVisibility() != GONE) {
						view.layout(currentWidth, currentHeight, currentWidth
								+ mWidth, currentHeight + mHeight);
						currentWidth += mWidth + space;
					}
				}
				// Every row, even one holding only GONE children, moves down by mHeight plus the 5
				// dp gap.
				currentHeight += mHeight + space;
				currentWidth = (int) (LEFT * density);
			}
		}
	}

	/**
	 * The group takes the full size of both specs whatever their mode, and each grid cell is
	 * measured at exactly mWidth by mHeight.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (!isMainApp(child))
				child.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
			else {
				// The top cell spans from the left margin to this pass's width, as onLayout
				// places it.
				child.measure(MeasureSpec.makeMeasureSpec(widthSize - (int) (LEFT * density),
						MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
			}
		}
	}
}
