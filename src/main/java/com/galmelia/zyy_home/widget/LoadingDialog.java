package com.galmelia.zyy_home.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small waiting dialog with a spinner and a line of text. */
public class LoadingDialog extends Dialog {
	private final TextView text;

	public LoadingDialog(Context ctx) {
		super(ctx);
		LinearLayout l = new LinearLayout(ctx);
		l.setPadding(32, 32, 32, 32);
		l.addView(new ProgressBar(ctx));
		text = new TextView(ctx);
		l.addView(text);
		setContentView(l);
	}

	public void setLoadText(int resId) {
		text.setText(resId);
	}
}
