/*
 * An activity built on MainBaseFragment that shows the fragment_mcontrol layout with a fixed
 * action-bar title; its view setup is empty.
 */
package com.melvomex.zyyzn.activity;

import android.os.Bundle;

import com.melvomex.zyyzn.fragment.MainBaseFragment;
import com.elraVel.appname.R;

public class McontrolActivity extends MainBaseFragment {
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mcontrol);
		mActionBarTitle.setText("fragment_mcontrol");
		initView();
	}
	   
	private void initView() {
	}

}
