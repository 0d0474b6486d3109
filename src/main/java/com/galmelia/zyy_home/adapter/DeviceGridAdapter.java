/*
 * Lays out fbee DeviceInfo entries as grid cells with a name and an icon. Every cell gets the same
 * size, taken from screen measurements so that four columns and four rows fit the grid area.
 * getView also forces offline devices to the off state before it picks the icon and text color.
 */
package com.galmelia.zyy_home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fbee.zllctl.DeviceInfo;
import com.galmelia.zyy_home.TApplication;
import com.galmelia.zyy_home.util.Util;
import com.elraVel.appname.R;

import java.util.List;

public class DeviceGridAdapter extends BaseAdapter {
	private List<DeviceInfo> list;
	public DeviceGridAdapter() {

	}

	/**
	 * Cell size in pixels, computed once in the constructor, so later screen changes are not
	 * picked up.
	 */
	private int width;
	private int height;
	private LayoutInflater inflater;
	private Context context;
	private int[] statusRes = { R.drawable.panel_line_down,
			R.drawable.panel_line_up };

	/**
	 * Example with a 1080 px wide display, 12dp = 36 px and 16dp = 48 px: width = (1080-36)/4 =
	 * 261. With window_height 1800 and a 150 px action bar, height = 1650, then (7*1650/9 - 48)/4
	 * = (1283-48)/4 = 308. Multiplying by 7 before dividing by 9 keeps integer precision, and a
	 * missing window_height defaults to 0, which gives a negative height.
	 */
	public DeviceGridAdapter(Context conn, List<DeviceInfo> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(conn);
		this.context = conn;
		
		// 获取Action bar的高度信息
		float _height = conn.getResources().getDimension(
				R.dimen.actionbar_height);

		// 获取当前屏幕的宽
		width = TApplication.instance.getDisplayWidth(conn);

		// 获取当前可用屏幕的高
		height = TApplication.config.getInt("window_height", 0);

		// 计算当前屏幕的item显示宽度信息
		width = (width - Util.dip2px(conn, 12)) / 4;

		// 计算当前屏幕的item显示高度信息
		height = (height - ((int) _height));

		// 计算grid可用的高度信息
		height = (7 * height / 9 - Util.dip2px(conn, 16)) / 4;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DeviceInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.grid_item_panel_device_fb, null);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.tv_panel_device_name);
		holder.icon = (ImageView) view.findViewById(R.id.img_panel_device_icon);
		holder.line = (ImageView) view.findViewById(R.id.img_panel_device_line);

		// 设置宽度信息
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,
				height);
		view.setLayoutParams(params);

		DeviceInfo info = list.get(position);
		holder.name.setText(info.getDeviceName());


		// Must run before getIconResource, which then sees an offline device as off; the write
		// changes the DeviceInfo held in the list itself.
		if (info.getDeviceStatus() == 0) {
			info.setDeviceState((byte)0);//当设备离线时状态为关闭
		}
		
		holder.icon.setImageResource(TApplication.getIconResource(info));

		// 根据在线和开关状态设置文本颜色
		if (info.getDeviceStatus() == 0) {
			holder.name.setTextColor(context.getResources().getColor(
					R.color.device_textcolor_normal));
		} else {
			// Only an online device whose state is 1 gets the highlight color; offline devices and
			// any other state use the normal color.
			if (info.getDeviceState() == 1) {
				holder.name.setTextColor(context.getResources().getColor(
						R.color.main_textcolor));
			} else {
				holder.name.setTextColor(context.getResources().getColor(
						R.color.device_textcolor_normal));
			}
		}
		
		
		
		return view;
	}

	public class ViewHolder {
		public TextView name;
		public ImageView icon;
		public ImageView line;
	}
}
