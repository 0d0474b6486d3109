/*
 * Fills the about screen: sets its layout, titles the bar, hides the bar's right button, and shows
 * the app name and the installed version name from the application's package info.
 */
package com.melvomex.zyyzn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmelia.zyy_home.TApplication;
import com.elraVel.appname.R;

/** About: the app's name and version. */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_about_act);
		mActionBarTitle.setText(getString(R.string.user_about_us));
		mActionBarRight.setVisibility(View.GONE);
		((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.about_version)).setText(TApplication.instance.getPackageInfo().versionName);
	}
}
