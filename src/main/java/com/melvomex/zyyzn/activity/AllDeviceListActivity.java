/*
 * Lets the user pick devices from the app-wide device list, either to add them to the current
 * group or to start naming a new scene, as chosen by the "mFlag" extra. onCreate builds the views,
 * then initData fills mAllDeviceInfos from TApplication and clears each entry's flags. The list
 * adapter renders that same list, and item taps flip isSelect on its elements. The save button
 * then reads those flags: in group mode it sends each selected device to the group and finishes,
 * and in scene mode it hands the typed name to MchangjingEditAct.
 */
package com.melvomex.zyyzn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fbee.zllctl.DeviceInfo;
import com.fbee.zllctl.SenceInfo;
import com.galmelia.zyy_home.TApplication;
import com.elraVel.appname.R;

import java.util.ArrayList;
import java.util.List;

public class AllDeviceListActivity extends BaseActivity implements
		View.OnClickListener {
	ListView zn_listView;
	TextView qy_textView;
	EditText zn_edit_name;
	ImageView zn_image_del;
	TextView zn_save;
	List<DeviceInfo> mAllDeviceInfos = new ArrayList<DeviceInfo>();
	/**
	 * The adapter reads mAllDeviceInfos directly, so any change to the list must be followed by
	 * notifyDataSetChanged to reach the screen.
	 */
	GridAdapter mGridAdapter = new GridAdapter();
	int mFlag = -1;// -1都不用，0区域用，1情景用
	SenceInfo mSenceInfo;
	int isSee;
	ArrayList<DeviceInfo> mDeviceInfos = new ArrayList<DeviceInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_all_device_list);
		// initView must run first, because initData sets visibility and text on the views that
		// initView looks up.
		initView();
		initData();
	}

	private void initView() {
		mActionBarTitle.setText(getString(R.string.zn_add_dev));
		zn_edit_name = (EditText) findViewById(R.id.zn_text_name);
		qy_textView = (TextView) findViewById(R.id.qy_textView);
		zn_save = (TextView) findViewById(R.id.zn_save);
		zn_image_del = (ImageView) findViewById(R.id.zn_image_del);
		zn_listView = (ListView) findViewById(R.id.listView_all_dev);
		zn_listView.setAdapter(mGridAdapter);
		zn_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes mAllDeviceInfos directly, which matches because getItem
				// uses the same index; the refresh below redraws the check icons from isSelect.
				if (mAllDeviceInfos.get(position).isSelect) {
					mAllDeviceInfos.get(position).isSelect = false;
				} else {
					mAllDeviceInfos.get(position).isSelect = true;
				}
				mGridAdapter.notifyDataSetChanged();
			}
		});
		zn_save.setOnClickListener(this);
		zn_image_del.setOnClickListener(this);
	}

	private void initData() {
		// A missing extra gives -2, which, like -1, falls to the default case: the list stays
		// empty and the save button does nothing.
		mFlag = getIntent().getIntExtra("mFlag", -2);
		switch (mFlag) {
		case 1:
			TApplication.instance.updataDeviceOutSensor();// 去除传感器
			mAllDeviceInfos.addAll(TApplication.instance.devicelist);
			zn_edit_name.setVisibility(View.VISIBLE);
			qy_textView.setVisibility(View.GONE);
			isSee = getIntent().getIntExtra("see", -1);
			// Only a scene-mode launch with see == 1 looks up a scene; the id is bounds-checked
			// against scencelist before use, so -1 or an index past the end leaves mSenceInfo
			// null.
			if (isSee == 1) {
				int flag = getIntent().getIntExtra("getSenceId", -1);
				if (flag != -1
						&& flag < TApplication.instance.scencelist.size()) {
					mSenceInfo = TApplication.instance.scencelist.get((short) flag);
					Log.i("gss", "flag:" + flag);
					mSenceInfo.getMemberArray();
				}
			} else {
				zn_save.setText("下一步");
			}
			break;
		case 0:
			TApplication.instance.updataDevice();
			mAllDeviceInfos.addAll(TApplication.instance.devicelist);
			// uids holds the devices already in the current group; each one is removed from the
			// candidate list.
			int uids[] = TApplication.instance.curGroupInfo
					.getMemberArray(true);
			// 去掉已在区域中的设备
			for (int i = 0; i < uids.length; i++) {

				// Each uid removes at most its first match, and breaking right after remove also
				// avoids skipping the element that shifts into index j; for example, uids {5, 9}
				// and device uids [3, 5, 9] leave [3].
				for (int j = 0; j < mAllDeviceInfos.size(); j++) {
					if (uids[i] == mAllDeviceInfos.get(j).getUId()) {
						mAllDeviceInfos.remove(j);
						break;
					}
				}
			}

			zn_edit_name.setVisibility(View.GONE);
			qy_textView.setVisibility(View.VISIBLE);
			qy_textView.setText(TApplication.instance.curGroupInfo
					.getGroupName());
			break;
		default:
			break;
		}
		// addAll copies references, so these resets also clear the flags on the shared DeviceInfo
		// objects in TApplication.devicelist, and every row starts unselected.
		for (int i = 0; i < mAllDeviceInfos.size(); i++) {
			mAllDeviceInfos.get(i).isSelect = false;
			mAllDeviceInfos.get(i).isMember = false;
		}
		Log.i("gss", "mflag:" + mFlag);
		Log.i("gss", "mAllDeviceInfos.size():" + mAllDeviceInfos.size());
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAllDeviceInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mAllDeviceInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag
			// only when the ListView passes no old view.
			if (view == null) {
				view = LayoutInflater.from(AllDeviceListActivity.this).inflate(
						R.layout.zn_list_item_1_1_1, null);
				viewHolder = new ViewHolder();
				viewHolder.zn_imageView1 = (ImageView) view
						.findViewById(R.id.zn_imageView1);
				viewHolder.zn_textView1 = (TextView) view
						.findViewById(R.id.zn_textView1);
				viewHolder.zn_imageView2 = (ImageView) view
						.findViewById(R.id.zn_imageView2);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.zn_imageView1.setBackgroundResource(getImgId(mAllDeviceInfos.get(i)));
			viewHolder.zn_textView1.setText(mAllDeviceInfos.get(i)
					.getDeviceName());
			// Both branches set the check icon, so a recycled row never keeps the previous item's
			// state.
			if (mAllDeviceInfos.get(i).isSelect) {
				viewHolder.zn_imageView2
						.setBackgroundResource(R.drawable.qy_list_item_ture);
			} else {
				viewHolder.zn_imageView2
						.setBackgroundResource(R.drawable.qy_list_item_false);
			}
			return view;
		}
	}

	public class ViewHolder {
		public ImageView zn_imageView1;
		public TextView zn_textView1;
		public ImageView zn_imageView2;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zn_save:
			switch (mFlag) {
			case 1:
				// A scene name is required. Finishing right after the launch keeps this screen off
				// the back stack; the editor's result goes on to this screen's caller.
				if (zn_edit_name.getText().toString().trim().length() < 1) {
					Toast.makeText(this, getString(R.string.sector_name_null),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent acIntent = new Intent(this,MchangjingEditAct.class);
					acIntent.putExtra("SenceName", zn_edit_name.getText().toString().trim());
					acIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(acIntent);
					finish();
				}
				break;
			case 0:
				// Each selected device is both sent to the group through serial and recorded in
				// addGropDevicelists; with nothing selected, the screen just closes.
				for (int i = 0; i < mAllDeviceInfos.size(); i++) {
					if (mAllDeviceInfos.get(i).isSelect) {
						TApplication.instance.serial.addDeviceToGroup(
								mAllDeviceInfos.get(i),
								TApplication.instance.curGroupInfo);
						TApplication.instance.addGropDevicelists.add(mAllDeviceInfos.get(i));
					}
				}
				finish();
				break;

			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 获取设备列表图标
	 * 
	 * @param dev
	 * @return 图标资源id
	 */
	private int getImgId(DeviceInfo dev) {
		int res = 0;
		// The icon is chosen first by device id; for 0x0000, 0x0002 and 0x0100 the name is tested
		// for substrings in the order below and the first hit wins, so a name containing both 灯
		// and 门 gets dev_list_dengguang.
		switch (dev.getDeviceId()) {
		case 0x0000:
		case 0x0002:
		case 0x0100:
			if (dev.getDeviceName().contains("灯")) {
				res = R.drawable.dev_list_dengguang;
			} else if (dev.getDeviceName().contains("机械")) {
				res = R.drawable.dev_list_jixieshou;
			} else if (dev.getDeviceName().contains("水")) {
				res = R.drawable.dev_list_shuifa;
			} else if (dev.getDeviceName().contains("影音")) {
				res = R.drawable.dev_list_yingying;
			} else if (dev.getDeviceName().contains("门")) {
				res = R.drawable.dev_list_men;
			} else {
				res = R.drawable.dev_list_kaiguan;
			}
			break;
		case 0x0004:
			res = R.drawable.dev_list_qingjing;
			break;
		case 0x0009:
			res = R.drawable.dev_list_chazuo;
			break;
		case 0x000A:
			res = R.drawable.dev_list_suo;
			break;
		case 0x0060:
			res = R.drawable.dev_list_menci;
			if (dev.getDeviceName().contains("风雨")) {
				res = R.drawable.dev_list_fengyu;
			}
			break;
		case 0x0101:
		case 0x0105:
		case 0x0200:
			res = R.drawable.dev_list_dengguang;
			break;
		case 0x0102:
			res = R.drawable.dev_list_dengguang;
			break;
		case 0x0106:
			res = R.drawable.dev_list_dengguang;
			break;
		case 0x0107:
			res = R.drawable.dev_list_rentihongwai;
			break;
		case 0x0110:
		case 0x0220:
			res = R.drawable.dev_list_dengguang;
			break;
		case 0x0161:
			res = R.drawable.dev_list_yaokong;
			break;
		case 0x0162:
			res = R.drawable.dev_list_dengguang;
			break;
		case 0x0202:
			res = R.drawable.dev_list_chuanglian;
			if (dev.getDeviceName().contains("升降帘")) {
				res = R.drawable.dev_list_chuanglian;
			}
			break;
		case 0x0210:
			res = R.drawable.dev_list_dengguang;
			break;
		case 0x0300:
		case 0x0302:
			res = R.drawable.dev_list_wenshidu;
			break;
		case 0x0301:
			res = R.drawable.dev_list_kongtiao;
			break;
		case 0x0308:
			res = R.drawable.dev_list_kerang;
			break;
		case 0x0309:
			res = R.drawable.dev_list_dengguang;
			break;
		case 0x0310:
			res = R.drawable.dev_list_yangan;
			break;
		case 0x0311:
		case 0x0312:
			res = R.drawable.dev_list_fengyu;
			break;
		case 0x0313:
			res = R.drawable.dev_list_yangan;
			break;
		case 0x0314:
		case 0x0315:
		case 0x0316:
		case 0x0317:
		case 0x0318:
			res = R.drawable.dev_list_yangan;
			break;
		case 0x0319:
		case 0x0320:
		case 0x0340:
			res = R.drawable.dev_list_dengguang;
			break;
		case 0x0400:
		case 0x0403:
			res = R.drawable.dev_list_dengguang;
			break;
		case 0x0402:

			// The zone type is masked to its low 16 bits so that a sign-extended value still
			// matches the case labels; for example, -32767 & 0xFFFF gives 0x8001.
			switch (dev.getZoneType() & 0xFFFF) {
			case 0x000D:
				res = R.drawable.dev_list_rentihongwai;
				break;
			case 0x0015:
				res = R.drawable.dev_list_menci;
				if (dev.getDeviceName().contains("风雨")) {
					res = R.drawable.dev_list_fengyu;
				}
				break;
			case 0x0028:
				res = R.drawable.dev_list_yangan;
				break;
			case 0x002A:
				res = R.drawable.dev_list_shuijin;
				break;
			case 0x002B:
				res = R.drawable.dev_list_kerang;
				break;

			case 0x002C:
			case 0x002D:
				res = R.drawable.dev_list_baojing;
				break;
			case 0x0115:
			case 0x0225:
				res = R.drawable.dev_list_baojing;
				break;
			case 0x8001:
				res = R.drawable.dev_list_yangan;
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
		// Any device id without a case, and any 0x0402 zone type without one, leaves res at 0 and
		// falls back to dev_list_kaiguan, the same icon used for an unmatched name above.
		if (res == 0) {
			res = R.drawable.dev_list_kaiguan;
		}
		return res;

	}
}
