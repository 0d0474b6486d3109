/*
 * Binds ClockParamModel entries to clock_item rows with a name, an execution time, an on/off
 * SwitchButton and a right-hand panel of fixed width. User actions are handed outward: a switch
 * change is posted to the supplied Handler as message 50 with a Bundle, and a tap on the right
 * panel goes to IOnItemRightClickListener. Both carry the row position.
 */
package com.galmelia.zyy_home.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelia.zyy_home.control.SwitchButton;
import com.galmelia.zyy_home.model.ClockParamModel;
import com.elraVel.appname.R;

import java.util.ArrayList;
import java.util.List;

public class ClockAdapter extends BaseAdapter {

	public interface IOnItemRightClickListener {
		void onRightClick(View v, int position);
	}

	private List<ClockParamModel> list;
	private LayoutInflater inflater;
	/**
	 * Width in pixels for each row's right panel, while the left panel gets MATCH_PARENT.
	 */
	private int mRightWidth = 0;
	private IOnItemRightClickListener mListener = null;
	private Handler mHandler;

	/**
	 * Leaves list, inflater and handler unassigned; getView relies on the inflater and handler
	 * that only the other constructor sets.
	 */
	public ClockAdapter() {

	}

	public ClockAdapter(Context conn, List<ClockParamModel> list,
			Handler handler, int rightWidth, IOnItemRightClickListener l) {
		setList(list);
		this.inflater = LayoutInflater.from(conn);
		mHandler = handler;
		this.mRightWidth = rightWidth;
		mListener = l;
	}

	/**
	 * null is replaced by an empty list, so getCount returns 0.
	 */
	public void setList(List<ClockParamModel> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<ClockParamModel>();
		}
	}

	public void dataChanged(List<ClockParamModel> list) {
		setList(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ClockParamModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.clock_item, null);
			holder = new ViewHolder();
			holder.item_left = convertView
					.findViewById(R.id.clock_item_left);
			holder.item_right = convertView
					.findViewById(R.id.clock_item_right);
			holder.clock_itemtext_name = (TextView) convertView
					.findViewById(R.id.clock_itemtext_name);
			holder.clock_itemtext_time = (TextView) convertView
					.findViewById(R.id.clock_itemtext_time);
			holder.clock_itemtext_switch = (SwitchButton) convertView
					.findViewById(R.id.clock_itemtext_switch);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Layout params are applied again on every bind, so a recycled row always gets the current
		// mRightWidth.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		holder.clock_itemtext_name.setText(this.getItem(position).getName());
		holder.clock_itemtext_time.setText(this.getItem(position).getExecTime());
		
		// An enabled value of "0", compared ignoring case, turns the switch on; any other value,
		// including null, turns it off.
		if("0".equalsIgnoreCase(this.getItem(position).getEnabled()))
		{
			holder.clock_itemtext_switch.setSwitch(true);
		}else
		{
			holder.clock_itemtext_switch.setSwitch(false);
		}
		// Replaced on every bind, because a recycled row would otherwise post the position it was
		// first built for.
		holder.clock_itemtext_switch
				.setOnChangeListener(new SwitchButton.OnChangeListener() {
					@Override
					public void onChange(SwitchButton sb, boolean state) {
						Bundle bundle = new Bundle();
						bundle.putInt("clockposition", position);
						// The Bundle holds the inverse of the reported state, e.g. a state of true
						// is sent as clockselect false; it goes out as message 50 with the bundle
						// as obj.
						bundle.putBoolean("clockselect", !state);
						mHandler.obtainMessage(50, bundle)
								.sendToTarget();
					}
				});

		// Also rebuilt on each bind; a null listener makes the tap do nothing.
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightClick(v, position);
				}
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public View item_left;
		public View item_right;
		public TextView clock_itemtext_time;
		public TextView clock_itemtext_name;
		public SwitchButton clock_itemtext_switch;
	}
}
