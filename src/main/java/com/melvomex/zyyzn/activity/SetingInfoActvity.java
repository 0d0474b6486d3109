/*
 * Shows the device-info settings screen: it sets the layout, titles the action bar with the app
 * name and hides the right control.
 */
package com.melvomex.zyyzn.activity;

import android.os.Bundle;
import android.view.View;

import com.melvomex.zyyzn.fragment.MainBaseFragment;
import com.elraVel.appname.R;

public class SetingInfoActvity extends MainBaseFragment{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seting_dev_info);
		mActionBarTitle.setText(getString(R.string.app_name));	
		mActionBarRight.setVisibility(View.GONE);
	}

}
