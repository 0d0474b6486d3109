/*
 * Shows the add-timer layout with no data or listeners, since `initData` and `initView` are empty.
 */
package com.melvomex.zyyzn.activity;

import android.os.Bundle;

import com.elraVel.appname.R;

public class ZnAddTimer extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zn_add_timer_act);
		initData();
		initView();
	}

	private void initView() {}

	private void initData(){}
	
}
