package com.galmelia.zyy_home.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** One text row per camera or date, showing its "name". */
public class AlarmImagesAdapter extends SimpleAdapter {
	public AlarmImagesAdapter(Context context, ArrayList<HashMap<String, String>> rows) {
		super(context, rows, android.R.layout.simple_list_item_1, new String[] { "name" },
				new int[] { android.R.id.text1 });
	}
}
