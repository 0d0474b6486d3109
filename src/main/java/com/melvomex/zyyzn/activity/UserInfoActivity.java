/*
 * Shows a static user-info page with the usage-info title and the action bar's right item hidden;
 * `initView` sets nothing up.
 */
package com.melvomex.zyyzn.activity;

import android.os.Bundle;
import android.view.View;

import com.elraVel.appname.R;

public class UserInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_user_info_act);
		mActionBarTitle.setText(getString(R.string.user_use_info));
		mActionBarRight.setVisibility(View.GONE);
		
		initView();
	}
	
	private void initView(){
		
	}

}
