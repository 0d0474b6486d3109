package com.galmelia.zyy_home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elraVel.appname.R;
import com.melvomex.zyyzn.activity.IrFanActivity;
import com.melvomex.zyyzn.activity.StepKnowTvActivity;
import com.melvomex.zyyzn.activity.TopBoxActivity;

/**
 * The IR blaster: its remotes. The TV remote first steps through the code sets to find the one
 * the TV answers; the set-top box and fan remotes use the code set chosen there.
 */
public class FunctionIRActivity extends BaseActivity {
	/** How many code sets the IR tables hold for a kind of device. */
	private static final int CODE_SETS = 10;
	private static final Class<?>[] REMOTES = { StepKnowTvActivity.class, TopBoxActivity.class, IrFanActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		setContentView(list);
		final String devname = getIntent().getStringExtra("devname");
		mActionBarTitle.setText(devname);
		mActionBarRight.setVisibility(View.GONE);
		// The codes learnt on this remote are read again, for the scenes that use them.
		TApplication.instance.IrReflush();
		if (TApplication.mIndexList.isEmpty()) {
			for (int i = 0; i < CODE_SETS; i++) {
				TApplication.mIndexList.add(String.valueOf(i));
				TApplication.mCmdDataList.add(String.format("%03d", i));
			}
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.ir_remote_array)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(FunctionIRActivity.this, REMOTES[position]).putExtra("devname", devname));
			}
		});
	}
}
