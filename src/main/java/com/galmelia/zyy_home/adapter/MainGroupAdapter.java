/*
 * Lists the rooms plus one trailing add row, and turns taps and long presses into Handler messages
 * so the owning screen decides what to do. The row index travels in arg1, so the receiver looks
 * the room up in the same list it passed in here.
 */
package com.galmelia.zyy_home.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elraVel.appname.R;
import com.fbee.zllctl.GroupInfo;

import java.util.List;

/**
 * The rooms, one row each, and a last row to add one. A tap posts 3021 (arg1 = row) or 3022 for
 * the add row; a long press posts 3023 (arg1 = row) or 3024 for the add row.
 */
public class MainGroupAdapter extends BaseAdapter {
	private final Context context;
	private final List<GroupInfo> groups;
	private final Handler handler;

	public MainGroupAdapter(Context context, List<GroupInfo> groups, Handler handler) {
		this.context = context;
		this.groups = groups;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// The extra slot is the add row, so a list with no rooms still shows one row.
		return groups.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < groups.size() ? groups.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView row = convertView == null ? new TextView(context) : (TextView) convertView;
		row.setMinHeight((int) (56 * context.getResources().getDisplayMetrics().density));
		// A position equal to groups.size() is the add row; for example, with 3 rooms it is
		// position 3.
		final boolean add = position >= groups.size();
		row.setText(add ? context.getString(R.string.main_group_add) : groups.get(position).getGroupName());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both listeners are set again on each bind, so a recycled row always reports its
				// current position and kind.
				handler.sendMessage(handler.obtainMessage(add ? 3022 : 3021, position, 0));
			}
		});
		row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so no tap message follows it.
				handler.sendMessage(handler.obtainMessage(add ? 3024 : 3023, position, 0));
				return true;
			}
		});
		return row;
	}
}
