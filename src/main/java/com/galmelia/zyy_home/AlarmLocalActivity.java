/*
 * Lists the files in this camera's folder under Constants.SDCardRoot and opens ImageShower on the
 * one tapped. The camera's name comes from the "alarmdevicename" extra. Two lists are built from
 * the same listing, so a row's position indexes both its shown name and its full path.
 */
package com.galmelia.zyy_home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galmelia.zyy_home.constant.Constants;
import com.galmelia.zyy_home.widget.ImageShower;

import java.io.File;
import java.util.ArrayList;

/** The pictures a camera saved on the phone (folder camera_<name>); a tap shows one. */
public class AlarmLocalActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String name = getIntent().getStringExtra("alarmdevicename");
		mActionBarTitle.setText(name);
		mActionBarRight.setVisibility(View.GONE);
		final ArrayList<String> paths = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		// listFiles returns null when the folder is missing or unreadable; the loop guard turns
		// that into an empty list instead of a crash.
		File[] files = new File(Constants.SDCardRoot + "camera_" + name).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			paths.add(files[i].getPath());
			names.add(files[i].getName());
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ImageShower gets every path plus the tapped position; mode 1 is passed as it
				// stands.
				startActivity(new Intent(AlarmLocalActivity.this, ImageShower.class).putStringArrayListExtra("images", paths)
						.putExtra("alarmdevicename", name).putExtra("position", position).putExtra("mode", 1));
			}
		});
		setContentView(list);
	}
}
