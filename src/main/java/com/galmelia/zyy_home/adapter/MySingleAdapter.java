/*
 * A single-choice adapter: getView shows getText for each row and highlights the index set through
 * setSelectedPosition, which redraws the list. Subclasses change only getText.
 */
package com.galmelia.zyy_home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elraVel.appname.R;

import java.util.List;
import java.util.Map;

/** A single-choice list: one row per map, showing its "name"; the chosen row is highlighted. */
public class MySingleAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	protected final List<? extends Map<String, ?>> items;
	private final int layout;
	/**
	 * -1 means no background resource is set, so the chosen row falls back to light grey.
	 */
	private int bgRes = -1;
	/**
	 * -1 means nothing is selected, so every row stays transparent.
	 */
	private int selected = -1;

	public MySingleAdapter(Context ctx, List<? extends Map<String, ?>> items, int layout) {
		this.inflater = LayoutInflater.from(ctx);
		this.items = items;
		this.layout = layout;
	}

	public void setBgRes(int colorRes) {
		bgRes = colorRes;
	}

	public void setSelectedPosition(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selected;
	}

	protected String getText(int position) {
		// A missing "name" shows as the text "null", because String.valueOf turns null into that.
		return String.valueOf(items.get(position).get("name"));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so the background below is reset on every call;
		// otherwise a row that was once selected would stay highlighted.
		if (convertView == null) convertView = inflater.inflate(layout, parent, false);
		TextView text = (TextView) convertView.findViewById(R.id.item_text);
		text.setText(getText(position));
		// The given resource takes precedence over plain light grey for the chosen row.
		if (position == selected && bgRes != -1) convertView.setBackgroundResource(bgRes);
		else if (position == selected) convertView.setBackgroundColor(Color.LTGRAY);
		else convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}
}
