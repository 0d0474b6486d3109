// Stand-in for the camera SDK's LoginActivity (a device's own app): a plain login form. Its login
// goes through the stand-in NetManager, keeps the account as the active one and opens MainActivity.
package com.jwkj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jwkj.entity.Account;
import com.jwkj.global.AccountPersist;
import com.jwkj.global.NpcCommon;
import com.p2p.core.network.LoginResult;
import com.p2p.core.network.NetManager;

public class LoginActivity extends Activity {
	public EditText name, pwd;
	public Button login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		form.addView(name = new EditText(this));
		form.addView(pwd = new EditText(this));
		form.addView(login = new Button(this));
		name.setHint("摄像头账号");
		pwd.setHint("密码");
		login.setText("登录");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginResult r = NetManager.createLoginResult(NetManager.getInstance(LoginActivity.this)
						.login("+86-" + name.getText(), pwd.getText().toString()));
				Account a = new Account();
				a.three_number = r.contactId;
				a.phone = r.phone;
				a.email = r.email;
				a.sessionId = r.sessionId;
				a.rCode1 = r.rCode1;
				a.rCode2 = r.rCode2;
				a.countryCode = r.countryCode;
				AccountPersist.getInstance().setActiveAccount(LoginActivity.this, a);
				NpcCommon.mThreeNum = a.three_number;
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
			}
		});
		setContentView(form);
	}
}
