/*
 * Lists fbee DeviceInfo entries with a name, a type icon and a membership checkbox, whose state is
 * read from and written back to each DeviceInfo's isMember field. Ticking a box updates the shared
 * list through ChbListener and recolors the name in place, without notifyDataSetChanged. getImgId
 * maps the device id to a list icon, and for some ids it also uses the name or the zone type.
 */
package com.galmelia.zyy_home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fbee.zllctl.DeviceInfo;
import com.elraVel.appname.R;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
	private List<DeviceInfo> list;
	public DeviceListAdapter() {

	}

	private LayoutInflater inflater;
	private Context context;
	private boolean isWayout = false;

	/**
	 * intentType only sets isWayout, which becomes true for "intent_type_out".
	 */
	public DeviceListAdapter(Context conn, List<DeviceInfo> list, String intentType) {
		this.list = list;
		this.context = conn;
		this.inflater = LayoutInflater.from(conn);
		
		isWayout = "intent_type_out".equals(intentType);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, and convertView is ignored.
		View view = inflater.inflate(R.layout.list_item_device, null);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.txt_device_name);
		holder.ismember = (CheckBox) view.findViewById(R.id.chb_device_ismember);
		DeviceInfo info = list.get(position);

		// 设置服务成员的依赖状态
		holder.ismember.setOnCheckedChangeListener(null);
		// The listener was cleared just before, so this setChecked reports nothing and binding
		// cannot write isMember back; the new ChbListener is attached only after the state is set.
		holder.ismember.setChecked(info.isMember);

		holder.ismember.setOnCheckedChangeListener(new ChbListener(holder.name,position));
	
		holder.name.setText(info.getDeviceName());
		holder.zn_imageView1  = (ImageView)view.findViewById(R.id.zn_imageView1);

		// 根据设备类型设置图标
		holder.zn_imageView1.setBackgroundResource(getImgId(info));
		
		// 实例化默认的文本颜色
		if (info.isMember) {
			holder.name.setTextColor(context.getResources().getColor(
					R.color.device_textcolor_select));
		} else {
			holder.name.setTextColor(context.getResources().getColor(
					R.color.device_textcolor_normal));
		}
		return view;
	}
	/**
	 * Starts at 0 and falls back to dev_list_kaiguan whenever no case sets an id, so unknown
	 * device ids and unmatched zone types still get an icon.
	 */
	private int getImgId(DeviceInfo dev){
		int resid=0;
		String devname=dev.getDeviceName();
		switch (dev.getDeviceId()) {
		case 0:
		case 2:
		// For these three ids the icon comes from substrings of the name, tested in order: a name
		// containing "灯" wins before any other check, and a name that matches none gets
		// dev_list_kaiguan.
		case 256: //按名称区分开关类设备
			if(devname.contains("灯"))
			    resid=R.drawable.dev_list_dengguang;  //灯光
			else
			{
				if(devname.contains("机械"))
					resid=R.drawable.dev_list_jixieshou;  //机械手
				else if(devname.contains("水"))
					resid=R.drawable.dev_list_shuifa;  //水
				else if (devname.contains("影音"))
					resid=R.drawable.dev_list_yingying; //影音
				else if (devname.contains("门"))
					resid=R.drawable.dev_list_men; //门
				else
					resid=R.drawable.dev_list_kaiguan;  //默认开关图片
			}
			break;
		case 4: //场景
			resid=R.drawable.dev_list_qingjing;
			break;
		case 9://插座
			resid=R.drawable.dev_list_chazuo;
			break;
		case 10://锁
			resid=R.drawable.dev_list_suo;
			break;
		case 96: //门磁开关
			resid = R.drawable.dev_list_menci;
			// A name containing "风雨" overrides this id's default, e.g. id 96 with such a name
			// shows dev_list_fengyu.
			if (devname.contains("风雨"))
				resid = R.drawable.dev_list_fengyu;
			break;
		case 257:
		case 261:
		case 512: //灯光
			resid=R.drawable.dev_list_dengguang;
			break;
		case 258:
			resid=R.drawable.dev_list_dengguang; 
			break;	   
		case 262: //灯光
			resid=R.drawable.dev_list_dengguang;
			break;
		case 263://人体红外开关
			resid=R.drawable.dev_list_rentihongwai; 
			break;
		case 272:
		case 544: //灯光
			resid=R.drawable.dev_list_dengguang;
			break;
		case 353://遥控
			resid=R.drawable.dev_list_yaokong;
			break;
		case 354:
			resid=R.drawable.dev_list_dengguang;
			break;
		case 514://窗帘开关
			if(devname.contains("升降帘"))
			{
				resid=R.drawable.dev_list_chuanglian; 
			}
			else
			{
				resid=R.drawable.dev_list_chuanglian;
			}
			break;
		case 528://开关插座
			resid=R.drawable.dev_list_dengguang;
			break;
		case 768:
		case 770://温湿度
			resid=R.drawable.dev_list_wenshidu;
			break;
		case 769://空调
			resid=R.drawable.dev_list_kongtiao;
			break;
		case 776:
			resid=R.drawable.dev_list_kerang; 
			break;
		case 777:
			resid=R.drawable.dev_list_dengguang; 
			break;
		case 784:
			resid=R.drawable.dev_list_yangan;
			break;
		case 785:
		case 786:
			resid=R.drawable.dev_list_fengyu;
			break;
		case 787:
			resid=R.drawable.dev_list_yangan;
			break;
		case 788:
		case 789:
		case 790:
		case 791:
		case 792:
			resid=R.drawable.dev_list_yangan;
			break;
		case 793:
		case 800:
		case 832: //灯光
			resid=R.drawable.dev_list_dengguang;
			break;
		case 1024:
		case 1027: //开关
			resid=R.drawable.dev_list_dengguang;
			break;
 	    case 1026: //按防区类型区分
			// The mask keeps the low 16 bits as a non-negative int, so a zone type that arrives
			// sign-extended, e.g. -32767, still matches case 32769.
			int type = (dev.getZoneType()&0xffff);
			switch (type) {
			case 13:
				resid = R.drawable.dev_list_rentihongwai;// 人体红外
				break;
			case 21:
				resid = R.drawable.dev_list_menci; // 门窗磁
				if (devname.contains("风雨"))
					resid = R.drawable.dev_list_fengyu;// 风雨
				break;
			case 40:
				resid = R.drawable.dev_list_yangan; // 烟感
				break;
			case 42:
				resid = R.drawable.dev_list_shuijin;// 水浸
				break;
			case 43:
				resid = R.drawable.dev_list_kerang;// 可燃气体
				break;
			case 44:
			case 45:
				resid = R.drawable.dev_list_baojing;// 紧急按钮
				break;
			case 277:
			case 549:
				resid = R.drawable.dev_list_baojing;
				break;
			case 32769: //燃气
				resid=R.drawable.dev_list_yangan;
				break;
			// Zone types not listed leave resid at 0, and the check after the switch turns that
			// into the default icon.
			default:
				break;
			}
			break;
		default:
			break;
		}
		
		if(resid==0)
			resid=R.drawable.dev_list_kaiguan;
		return resid;
	}

	/**
	 * Holds the row's position and its name view. On a change it writes isMember to list.get(pos),
	 * so the DeviceInfo the caller passed in carries the selection, then recolors that name to
	 * match.
	 */
	class ChbListener implements CompoundButton.OnCheckedChangeListener {
		private int pos;
		TextView textView;
		
		public ChbListener() {}

		public ChbListener(TextView text,int pos) {
			this.pos = pos;
			this.textView=text;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			// pos is fixed when the row is bound, so the list must not be reordered or shrunk
			// before the row is bound again.
			DeviceInfo info = list.get(pos);
			info.isMember = isChecked;
			
			if(isChecked)
			{
			  textView.setTextColor(context.getResources().getColor(
					R.color.device_textcolor_select));
			}
			else
			{
			  textView.setTextColor(context.getResources().getColor(
					R.color.device_textcolor_normal));
			}
		}
	}

	public class ViewHolder {
		public TextView name;
		public CheckBox ismember;
		public ImageView zn_imageView1;
	}
}
