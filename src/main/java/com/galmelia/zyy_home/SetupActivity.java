package com.galmelia.zyy_home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elraVel.appname.R;
import com.fbee.zllctl.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/** Device push: each sensor with its push switch; a switch registers or drops the sensor's push. */
public class SetupActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ListView list = new ListView(this);
		setContentView(list);
		mActionBarTitle.setText(R.string.seting_dev_push);
		mActionBarRight.setVisibility(View.GONE);
		final List<DeviceInfo> sensors = TApplication.instance.getSenseDeviceList();
		List<String> names = new ArrayList<String>();
		for (DeviceInfo d : sensors) names.add(d.getDeviceName());
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < sensors.size(); i++)
			list.setItemChecked(i, TApplication.instance.uidIsPushlList.contains(sensors.get(i).getUId()));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TApplication.instance.stringRequestPostHttpExample(sensors.get(position).getUId(),
						list.isItemChecked(position) ? "1" : "0", "", "");
			}
		});
	}
}
