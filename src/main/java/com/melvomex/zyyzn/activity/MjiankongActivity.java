/*
 * An activity built on MainBaseFragment that only sets the m_jiankong_act layout as its content.
 */
package com.melvomex.zyyzn.activity;

import android.os.Bundle;

import com.melvomex.zyyzn.fragment.MainBaseFragment;
import com.elraVel.appname.R;

public class MjiankongActivity extends MainBaseFragment {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_jiankong_act);
	}
	
}
