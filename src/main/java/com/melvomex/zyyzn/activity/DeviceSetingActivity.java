/*
 * Shows a fixed list of four setting rows, and tapping a row opens another screen. The labels are
 * filled into mArrayList before the list gets its adapter. SetupAdapter serves the labels to the
 * list, and the click listener maps each row position to its target screen.
 */
package com.melvomex.zyyzn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvomex.zyyzn.fragment.MainBaseFragment;
import com.galmelia.zyy_home.PanelRoomActivity;
import com.galmelia.zyy_home.RegisterAddActivity;
import com.galmelia.zyy_home.RegisterDeleteActivity;
import com.elraVel.appname.R;

import java.util.ArrayList;

/**
 * 设备设置
 */
public class DeviceSetingActivity extends MainBaseFragment {

	SetupAdapter myListTextAdapter;
	/**
	 * Row labels. Their order must match the positions handled in onItemClick.
	 */
	ArrayList<String> mArrayList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_list_activity);
		mActionBarTitle.setText(getString(R.string.seting_text_info));
		mActionBarRight.setVisibility(View.GONE);
		// initData runs first so that the adapter exists when initView sets it on the list.
		initData();
		initView();

	}

	/** 设置显示 */
	private void initData() {
		mArrayList.add(getString(R.string.dialog_way_out));
		mArrayList.add(getString(R.string.dialog_way_in));
		mArrayList.add(getString(R.string.seting_text_add));
		mArrayList.add(getString(R.string.seting_text_del));
		// 设备设置
		myListTextAdapter = new SetupAdapter();
	}

	private void initView() {
		ListView listView = (ListView) findViewById(R.id.setuplistView1);
		listView.setAdapter(myListTextAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions 0 and 1 open the same screen and differ only in the intent_type extra
				// it receives.
				switch (position) {
				case 0:
					// 出网
					Intent intent = new Intent(DeviceSetingActivity.this,
							PanelRoomActivity.class);
					intent.putExtra("intent_type", "intent_type_out");
					startActivity(intent);
					break;
				case 1:
					// 入网
					intent = new Intent(DeviceSetingActivity.this,
							PanelRoomActivity.class);
					intent.putExtra("intent_type", "intent_type_in");
					startActivity(intent);
					break;
				case 2:
					// 添加
					intent = new Intent(DeviceSetingActivity.this,
							RegisterAddActivity.class);
					startActivity(intent);
					break;
				case 3:
					// 删除
					intent = new Intent(DeviceSetingActivity.this,
							RegisterDeleteActivity.class);
					startActivity(intent);

					break;

				default:
					break;
				}
			}
		});
	}

	class SetupAdapter extends BaseAdapter {

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the row id.
			return arg0;
		}

		@Override
		public Object getItem(int arg0) {
			return mArrayList.get(arg0);
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its views are looked up once; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(DeviceSetingActivity.this)
						.inflate(R.layout.mylist_item_1_2, null);
				holder = new ViewHolder();
				holder.item_text = (TextView) convertView
						.findViewById(R.id.mylist_item_text);
				holder.img_text = (TextView) convertView
						.findViewById(R.id.mylistTextView1);
				holder.img_text2 = (TextView) convertView
						.findViewById(R.id.mylistTextView2);
				holder.linearLayout = (LinearLayout) convertView
						.findViewById(R.id.mylist_back);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the label is filled in; the other holder views keep whatever the layout gave
			// them.
			holder.item_text.setText(mArrayList.get(arg0));

			return convertView;
		}
	}

	public class ViewHolder {
		public LinearLayout linearLayout;
		public TextView item_text, img_text, img_text2;
	}

}
