/*
 * Shows a dialog built from the proremind layout. Its OK button dismisses the dialog and opens a
 * view intent for a market details URI naming this app's package plus ".pro". Its cancel button
 * only dismisses. showDialog(true) returns without showing when the notip preference is set, while
 * showDialog(false) always shows it.
 */
package cn.brirovia.netcounter.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.brirovia.netcounter.R;
import cn.brirovia.netcounter.util.PreferenceUtil;

public class ProDialog extends AlertDialog.Builder {
	private Context context;
	/**
	 * Holds the most recently created dialog. Both click handlers and isshowing read it, and it
	 * stays null until showDialog first gets past the preference check.
	 */
	AlertDialog d = null;
	private PreferenceUtil preferenceutil;

	public ProDialog(Context context) {
		super(context);
		this.context = context;
		preferenceutil = new PreferenceUtil(context);
	}

	public void showDialog(boolean check) {
		if (check) {
			if (preferenceutil.getnotip()) {// 不在提醒了
				return;
			}
		}


		ProDialog dialog = new ProDialog(context);
		LinearLayout ll = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.proremind, null);
		Button ok = (Button) ll.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (d != null) {
					d.dismiss();
				}
				Uri u = Uri.parse("market://details?id="
						+ context.getApplicationContext()
								.getApplicationInfo().packageName + ".pro");
				context.startActivity(new Intent(Intent.ACTION_VIEW, u));
			}
		});

		Button cancel = (Button) ll.findViewById(R.id.procancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (d != null) {
					d.dismiss();
				}
			}
		});

		dialog.setView(ll);
		dialog.setIcon(R.drawable.proicon);
		dialog.setTitle(context.getString(R.string.app_name) + "("
				+ context.getString(R.string.promenu) + ")");
		d = dialog.create();
		d.show();
	}

	public boolean isshowing() {
		return d != null && d.isShowing();
	}
}
