/*
 * Lists the shown alarm zones, each with a name that can be edited and a two-state arm toggle.
 * Each row at position p stands for the zone at index 2p of TApplication.instance.tasksectorlist,
 * and its partner zone is the entry at 2p+1. Edits are sent to the device through
 * TApplication.instance.serial, which names the zone by getZone(). After a rename, TimerReflush is
 * called. After a toggle, the list is redrawn from each bean's isdefense flag.
 */
package com.melvomex.zyyzn.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvomex.zyyzn.engine.SectorBean;
import com.galmelia.zyy_home.TApplication;
import com.elraVel.appname.R;

import java.util.ArrayList;

public class SectorListAdapter extends BaseAdapter {
	/**
	 * This is the same list object the owning fragment clears and refills, so notifyDataSetChanged
	 * is enough to show new contents.
	 */
	ArrayList<SectorBean> sectorBeans;
	Context context;
	public SectorListAdapter(ArrayList<SectorBean> sectorBeans,
			Context context) {
		super();
		this.sectorBeans = sectorBeans;
		this.context = context;
	}

	@Override
	public int getCount() {
		return sectorBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(
					context).inflate(
					R.layout.sector_add_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.item_text = (TextView) convertView
					.findViewById(R.id.sector_item_text);
			viewHolder.img_text = (TextView) convertView
					.findViewById(R.id.imgTextView);
			viewHolder.img_text2 = (TextView) convertView
					.findViewById(R.id.imgTextView2);
			viewHolder.item_image = (ImageView) convertView
					.findViewById(R.id.sector_item_img);
			viewHolder.linearLayout=(LinearLayout)convertView.findViewById(R.id.img_back);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.item_text.setText(sectorBeans.get(position).getZoneName());
		viewHolder.item_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final EditText editText = new EditText(context);
				new AlertDialog.Builder(context)
						.setMessage(R.string.dialog_rename)
						.setView(editText)
						.setPositiveButton(R.string.dialog_btn_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
											// The typed text is sent as bytes in the platform
											// default charset.
											TApplication.instance.serial.changeZONEName(sectorBeans.get(position).getZone(),editText.getText().toString().getBytes());
											// The partner index is 2p+1. For example, row 1 pairs
											// with tasksectorlist index 3, and the guard skips the
											// partner when the list is too short to hold it.
											if(position*2+1<TApplication.instance.tasksectorlist.size()){
												// The partner zone gets the same name with "0"
												// appended, so typing "Door" names it "Door0".
												TApplication.instance.serial.changeZONEName(TApplication.instance.tasksectorlist.get(position*2+1).getZone(),(editText.getText().toString()+"0").getBytes());
											}
											TApplication.instance.TimerReflush();

									}
								})
						.setNegativeButton(R.string.dialog_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			}
		});
			// The two labels are fixed and are set again on every bind.
			viewHolder.img_text.setText("布防");
			viewHolder.img_text2.setText("撤防");
			viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A flag of 0 is set to 1 and the shown zone is enabled with value 1. Any
					// other value resets the flag to 0 and sends value 1 for the partner zone
					// instead.
					if(sectorBeans.get(position).getIsdefense()==0){
						sectorBeans.get(position).setIsdefense((byte)1);
						TApplication.instance.serial.setZONEToAble(sectorBeans.get(position).getZone(),(byte)1);
					}else{
						sectorBeans.get(position).setIsdefense((byte)0);
						if(position*2+1<TApplication.instance.tasksectorlist.size()){
							TApplication.instance.serial.setZONEToAble(TApplication.instance.tasksectorlist.get(position*2+1).getZone(),(byte)1);
									}
					}
					// The list is redrawn so the background below reflects the changed flag.
					notifyDataSetChanged();
				
				}
			});
			
			// Only a flag of exactly 1 gets the left-checked background. Every other value shows
			// the right one.
			if(sectorBeans.get(position).getIsdefense()==1){
				viewHolder.linearLayout.setBackgroundResource(R.drawable.clock_chk_left);
				}else{
					viewHolder.linearLayout.setBackgroundResource(R.drawable.clock_chk_right);
			}
			return convertView;
	}

	public class ViewHolder {
		public ImageView item_image;
		public TextView item_text;
		public TextView img_text;
		public TextView img_text2;
		public LinearLayout linearLayout;
	}


}
