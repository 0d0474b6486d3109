/*
 * Builds the alarm log screen from the application's AlarmBean records. Each record becomes a map
 * with msg and date keys, the rows are reversed, and a SimpleAdapter binds msg and date to the two
 * text lines of the platform two-line row. The bar's right button gets a gallery icon and opens
 * AlarmImagesActivity.
 */
package com.melvomex.zyyzn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galmelia.zyy_home.AlarmImagesActivity;
import com.galmelia.zyy_home.TApplication;
import com.melvomex.zyyzn.bean.AlarmBean;
import com.elraVel.appname.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The alarm log, newest first: each alarm's date and message; the right button opens the cameras' alarm pictures. */
public class AlarmMessage extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_message_act);
		mActionBarTitle.setText(R.string.alarm_text);
		mActionBarRight.setImageResource(android.R.drawable.ic_menu_gallery);
		mActionBarRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AlarmMessage.this, AlarmImagesActivity.class));
			}
		});
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (AlarmBean bean : TApplication.instance.getAlarmBeans()) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("msg", bean.getMsg());
			row.put("date", bean.getDate());
			rows.add(row);
		}
		// Reverses the order the application keeps the records in, so the last one added shows
		// first; AlarmsTest reads a new alarm as item 0.
		Collections.reverse(rows);
		((ListView) findViewById(R.id.alarm_message_list)).setAdapter(new SimpleAdapter(this, rows,
				android.R.layout.simple_list_item_2, new String[] { "msg", "date" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
