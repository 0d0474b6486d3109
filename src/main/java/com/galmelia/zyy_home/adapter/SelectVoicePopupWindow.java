/*
 * A popup list of fixed voice names. The listener receives the tapped position, and the parent
 * adapter view's item at that position is the chosen name.
 */
package com.galmelia.zyy_home.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/** The speaking voices to choose from; a tap hands the chosen voice name to the listener. */
public class SelectVoicePopupWindow extends PopupWindow {
	/**
	 * The order matters, because the listener's position indexes this array.
	 */
	private static final String[] VOICES = { "xiaoyan", "xiaoyu", "vixy", "vixq", "vixf" };

	public SelectVoicePopupWindow(Activity context, AdapterView.OnItemClickListener listener) {
		super(context);
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, VOICES));
		list.setOnItemClickListener(listener);
		setContentView(list);
		// 160 dp is converted to pixels for the screen density; for example, density 2.0 gives 320
		// px.
		setWidth((int) (160 * context.getResources().getDisplayMetrics().density));
		setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
	}
}
