/*
 * Shows the m_problem_act layout titled with the user_problem_return string and hides the right
 * action-bar button; its data and view setup do nothing.
 */
package com.melvomex.zyyzn.activity;

import android.os.Bundle;
import android.view.View;

import com.elraVel.appname.R;

public class ProblemActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_problem_act);
		mActionBarTitle.setText(getString(R.string.user_problem_return));
		mActionBarRight.setVisibility(View.GONE);
		initData();
		initView();
	}
	
	private void initData() {
		
	}
	private void initView() {
		
	}
}
