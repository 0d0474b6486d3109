/*
 * A popup with two buttons that both report to one listener, so the listener has to tell them
 * apart by the clicked view's id.
 */
package com.galmelia.zyy_home.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elraVel.appname.R;

/** Take a photo or pick a picture: the two buttons go to the caller's listener. */
public class SelectPicPopupWindow extends PopupWindow {
	public SelectPicPopupWindow(Activity context, View.OnClickListener listener) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.select_pic_popup, null);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(listener);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(listener);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Being focusable lets the popup take touches and the back key while it is shown.
		setFocusable(true);
	}
}
