/*
 * Adapts a list of strings to a list view, one row per string with the string in its text view;
 * the item is the string and the id is its position.
 */
package com.melvomex.zyyzn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elraVel.appname.R;

import java.util.List;

/** One text row per string, in the row layout of the settings lists. */
public class MyListTextAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> list;

	public MyListTextAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is passed and inflates only otherwise; the text is set
		// every time, so a reused row never keeps its old string.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.mylist_item_1_2, parent, false);
		((TextView) convertView.findViewById(R.id.mylist_item_text)).setText(list.get(position));
		return convertView;
	}
}
