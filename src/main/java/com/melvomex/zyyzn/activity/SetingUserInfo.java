/*
 * Settings menu for the user account. Its rows open the gesture lock screens, the password change
 * screen and the permissions screen. The permissions row is shown only when the application's
 * mainId is not 0. Which gesture screen opens depends on a stored preference flag.
 */
package com.melvomex.zyyzn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmelia.zyy_home.LockGesturePasswordActivity;
import com.galmelia.zyy_home.LockPatternActivity;
import com.galmelia.zyy_home.TApplication;
import com.elraVel.appname.R;

public class SetingUserInfo extends BaseActivity implements View.OnClickListener{

	RelativeLayout seting_add_password,password_change,permissions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seting_user_info);
		mActionBarTitle.setText(getString(R.string.seting_user_info));

		init();
		initView();
	}

	private void initView() {
		seting_add_password = (RelativeLayout) findViewById(R.id.seting_add_password); 
		password_change = (RelativeLayout) findViewById(R.id.password_change); 
		permissions = (RelativeLayout) findViewById(R.id.permissions); 
		
		seting_add_password.setOnClickListener(this); 
		password_change.setOnClickListener(this); 
		permissions.setOnClickListener(this);
		
		// When mainId is 0 the permissions row is hidden, so its click branch cannot be reached.
		if (TApplication.instance.mainId == 0) {
			permissions.setVisibility(View.GONE);
		}
	}

	private void init() {
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.seting_add_password:
			// 判断app是否已初始化手势密码
			final boolean lockpatternControl = TApplication.config.getBoolean("lockpattern_control", false);
			// If the preference says a gesture lock is already set, the close flow opens with
			// request code 0x3C (60). Otherwise the pattern setup screen opens with request code
			// 2, and the false default sends first-time users to setup.
			if (lockpatternControl) {
				Intent mIntent = new Intent(SetingUserInfo.this, LockGesturePasswordActivity.class);
				mIntent.putExtra("lock_type", "lock_close");
				startActivityForResult(mIntent, 0x3C);
			} else {
				Intent mIntent = new Intent(SetingUserInfo.this, LockPatternActivity.class);
				startActivityForResult(mIntent, 2);
			}
			break;
		case R.id.password_change:
			intent = new Intent(this, RegisterChangeNew.class);
			startActivity(intent);
			break;
		case R.id.permissions:
			intent = new Intent(this, PermissionsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
