/*
 * Shows getSenseDeviceList() as a multiple-choice list whose checks mirror
 * TApplication.instance.pushUids. The answered listener copies pushUids into the checks. It runs
 * once at start and again whenever any request on the app's Volley queue finishes, so the reply to
 * queryPushUids refreshes the list. A tap updates pushUids locally and posts the new setting.
 */
package com.galmelia.zyy_home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.elraVel.appname.R;
import com.fbee.zllctl.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Device push: each sensor with its push switch; a switch registers or drops the sensor's push.
 * On opening it asks the push server again, and the switches follow its answer.
 */
public class SetupActivity extends BaseActivity {
	/**
	 * Kept in a field so onDestroy can remove this same instance from the app-wide queue.
	 */
	private RequestQueue.RequestFinishedListener<Object> answered;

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
		answered = new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				for (int i = 0; i < sensors.size(); i++)
					list.setItemChecked(i, TApplication.instance.pushUids.contains(sensors.get(i).getUId()));
			}
		};
		// Called with null to draw the current pushUids before any reply; the listener ignores its
		// argument.
		answered.onRequestFinished(null);
		// Registered before queryPushUids is sent, so that reply cannot finish before the listener
		// is in place.
		TApplication.instance.getVolleyRequestQueue().addRequestFinishedListener(answered);
		TApplication.instance.queryPushUids();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Held as an Integer so that remove is given the uid as a value, never as an
				// index.
				Integer uid = sensors.get(position).getUId();
				// Removing and then adding when checked leaves the uid listed once if checked and
				// absent if not, even when it was listed before.
				TApplication.instance.pushUids.remove(uid);
				if (list.isItemChecked(position)) TApplication.instance.pushUids.add(uid);
				// ListView updates the check before calling this listener, so isItemChecked
				// already gives the new state, sent as "1" or "0".
				TApplication.instance.postPushOption(uid, list.isItemChecked(position) ? "1" : "0", "", "");
			}
		});
	}

	@Override
	protected void onDestroy() {
		TApplication.instance.getVolleyRequestQueue().removeRequestFinishedListener(answered);
		super.onDestroy();
	}
}
