/*
 * Shows DeviceInfo entries as dev_item rows with a name, an id, a defence icon and an
 * online/offline icon. Taps go to a Handler: the defence icon posts message 2002 and the row
 * layout posts 2003, each with the position in arg1. updateView changes one row's login flag in
 * the shared list and redraws.
 */
package com.galmelia.zyy_home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelia.zyy_home.model.DeviceInfo;
import com.elraVel.appname.R;

import java.util.List;

public class DevManageAdapter extends BaseAdapter {
	private LayoutInflater myInflater;
	/**
	 * Held by reference, not copied, so changes made by updateView show in the caller's list; a
	 * null list makes getCount throw.
	 */
	private List<DeviceInfo> items; 
	Handler mHandler;
	/**
	 * Both icons are decoded once in the constructor and shared by every row.
	 */
	private Bitmap mIcon_online; 
	private Bitmap mIcon_unline;
	

	/**
	 * The ListView parameter is not stored.
	 */
	public DevManageAdapter(Context context,List<DeviceInfo> devInfo,ListView listView,Handler handler){
		myInflater = LayoutInflater.from(context);
		items = devInfo;
		mHandler=handler;
		mIcon_online=BitmapFactory.decodeResource(context.getResources(), R.drawable.dev_online); 
		mIcon_unline=BitmapFactory.decodeResource(context.getResources(), R.drawable.dev_unline);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored; the ViewHolder only
		// groups the lookups within this call.
		View view = myInflater.inflate(R.layout.dev_item, null);
		ViewHolder holder = new ViewHolder();
		//初始化
		holder.f_title  = (TextView) view.findViewById(R.id.devName);
		holder.f_text   = (TextView)view.findViewById(R.id.devChn);
		holder.f_icon   = (ImageView)view.findViewById(R.id.devImage);
		holder.f_defense   = (ImageView)view.findViewById(R.id.devDefense);
		holder.f_layout   = (LinearLayout)view.findViewById(R.id.devLayout);
		//设置
		DeviceInfo currentInfo = items.get(position);
		holder.f_text.setText(currentInfo.getId());
		holder.f_title.setText(currentInfo.getDeviceName());
		
		if(currentInfo.getDefence()){
			holder.f_defense.setImageResource(R.drawable.security_defense_true);
		}
		else{
			holder.f_defense.setImageResource(R.drawable.security_defense_false);
		}
		holder.f_defense.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.obtainMessage(2002, position, 0).sendToTarget();
			}
		});
		
		holder.f_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.obtainMessage(2003, position, 0).sendToTarget();
			}
		});
		

		Bitmap bitMap;
		// isLogin 0 shows the offline icon, and any other value shows the online one.
		if(currentInfo.getIsLogin() == 0)
		{
			bitMap=mIcon_unline;
		}else
		{
			bitMap=mIcon_online;
		}
		holder.f_icon.setImageBitmap(bitMap);
		
		
		return view;
	}

	private class ViewHolder {
		TextView f_title;
		TextView f_text;
		ImageView f_icon;
		ImageView f_defense;
		LinearLayout f_layout;
	}
	/**
	 * true stores 1 and false stores 0, the two cases getView tells apart; index must be a valid
	 * position in items.
	 */
	public void updateView(int index,boolean status){
		if(status)
			items.get(index).setIsLogin(1);
                else
			items.get(index).setIsLogin(0);
		notifyDataSetChanged();
	}
}
