/*
 * Collects a host name, host password and alias and passes them on to `RegisterNewActivity`, then
 * closes itself.
 */
package com.galmelia.zyy_home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elraVel.appname.R;

public class RegisterHostActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_register_ok;
	private EditText register_host_name;
	private EditText register_host_psw;
	private EditText register_host_alias;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_register_host);
		initView();
		mActionBarRight.setVisibility(View.GONE);
	}

	private void initView() {
		register_host_name = (EditText) findViewById(R.id.register_host_name);
		register_host_psw = (EditText) findViewById(R.id.register_host_psw);
		register_host_alias = (EditText) findViewById(R.id.register_host_alias);
		btn_register_ok = (Button) findViewById(R.id.btn_register_host_ok);
		btn_register_ok.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_host_ok:
			next();
			break;

		default:
			break;
		}
	}

	/**
	 * Values are not trimmed, so whitespace-only input counts as filled. Only the first empty
	 * field is reported. The three values travel as the extras "host_name", "host_psw" and
	 * "host_alias", and `finish()` removes this screen from the back stack.
	 */
	private void next() {
		String host_name = register_host_name.getText().toString();
		String host_psw = register_host_psw.getText().toString();
		String host_alias = register_host_alias.getText().toString();
		
		if (host_name.isEmpty()) {
			showMsg(R.string.register_toast_host_name_empty);
		} else if (host_psw.isEmpty()) {
			showMsg(R.string.register_toast_host_psw_empty);
		} else if (host_alias.isEmpty()) {
			showMsg(R.string.register_toast_host_alias_empty);
		}else{
			Intent intent = new Intent(this,RegisterNewActivity.class);
			intent.putExtra("host_name", host_name);
			intent.putExtra("host_psw", host_psw);
			intent.putExtra("host_alias", host_alias);
			startActivity(intent);
			finish();
		}
	}
}
