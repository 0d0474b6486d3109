/*
 * Lists the devices from getDeviceList() whose hasSensor is 0. A tap asks for a state from
 * dialog_state_array. If the hosting VoiceActivity's checkEdit allows it, the choice goes to the
 * host as a seven-int command. devices and the adapter rows are filled together, so a position
 * indexes both.
 */
package com.galmelia.zyy_home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elraVel.appname.R;
import com.fbee.zllctl.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/** Voice command page: the device the typed phrase acts on, and the action (a state). */
public class VoiceFragmentDevice extends Fragment {
	private final List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	private ArrayAdapter<String> adapter;

	public static VoiceFragmentDevice newInstance() {
		return new VoiceFragmentDevice();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final DeviceInfo dev = devices.get(position);
				// which indexes these values, so dialog_state_value and dialog_state_array must
				// list the same number of items in the same order.
				final int[] values = getResources().getIntArray(R.array.dialog_state_value);
				new AlertDialog.Builder(getActivity()).setTitle(dev.getDeviceName())
						.setItems(R.array.dialog_state_array, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The cast fails under any host other than VoiceActivity.
								VoiceActivity host = (VoiceActivity) getActivity();
								// The ints are 2, 0, the device uid, 1, the chosen state value, 0
								// and 0. Only the third name slot is filled, with the device name.
								if (host.checkEdit())
									host.onArticleSelected(new int[] { 2, 0, dev.getUId(), 1, values[which], 0, 0 },
											new String[] { "", "", dev.getDeviceName() });
							}
						}).show();
			}
		});
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on each resume, so device changes made elsewhere show up; the check
		// skips this when no view exists yet.
		if (adapter == null) return;
		devices.clear();
		adapter.clear();
		for (DeviceInfo d : TApplication.instance.getDeviceList()) {
			if (d.hasSensor == 0) {
				devices.add(d);
				adapter.add(d.getDeviceName());
			}
		}
	}
}
