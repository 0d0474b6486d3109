/*
 * Shows a two-row timer menu whose rows both open `ClockActivity`. They differ only in the integer
 * extra "SelectId": 0 for the `seting_add_password` row and 1 for the `password_change` row.
 * `ClockActivity` receives that value, and this screen does nothing further after starting it.
 */
package com.melvomex.zyyzn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmelia.zyy_home.ClockActivity;
import com.elraVel.appname.R;

//定时器
public class TaskActivity extends BaseActivity {

	RelativeLayout seting_add_password;
	RelativeLayout password_change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_task);
		mActionBarTitle.setText(getString(R.string.seting_add_timer));
		
		initView();
		
	}
	
	private void initView(){
		seting_add_password = (RelativeLayout) findViewById(R.id.seting_add_password);
		password_change = (RelativeLayout) findViewById(R.id.password_change);
		seting_add_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TaskActivity.this,ClockActivity.class);
				// `ClockActivity` gets "SelectId" 0 from this row; the other row passes 1.
				intent.putExtra("SelectId", 0);
				startActivity(intent);	
			}
		});
		password_change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TaskActivity.this,ClockActivity.class);
				intent.putExtra("SelectId", 1);
				startActivity(intent);
			}
		});
	}

	

}
