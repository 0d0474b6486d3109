/*
 * Reuses the RegisterChangeNew form but replaces its submit step. changePsw gathers the parameters
 * on the UI thread, then a background thread makes the request and posts the outcome to handler.
 * Message 100 carries the success text; message -1 carries the server's reply or network_check.
 */
package com.galmelia.zyy_home;

import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;

import com.elraVel.appname.R;
import com.galmelia.zyy_home.util.ApiClient;
import com.galmelia.zyy_home.util.NetManager;
import com.galmelia.zyy_home.util.URLs;
import com.melvomex.zyyzn.activity.RegisterChangeNew;

import java.util.HashMap;

/**
 * Creates an account: the same form and SMS check as the password change, then SetUserNew.aspx
 * with the phone and password (and the host, when RegisterHostActivity hands one on).
 */
public class RegisterNewActivity extends RegisterChangeNew {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBarTitle.setText(R.string.actionbar_title_register_new);
		((EditText) findViewById(R.id.register_name)).setText("");
	}

	@Override
	public void changePsw() {
		final HashMap<String, Object> cansu = new HashMap<String, Object>();
		cansu.put("Phone", ((EditText) findViewById(R.id.register_name)).getText().toString().trim());
		cansu.put("Pwd", ((EditText) findViewById(R.id.register_psw)).getText().toString().trim());
		// The three host fields are added when host_name is present; otherwise the request holds
		// just Phone and Pwd.
		String host = getIntent().getStringExtra("host_name");
		if (host != null) {
			cansu.put("HostName", host);
			cansu.put("HostPwd", getIntent().getStringExtra("host_psw"));
			cansu.put("Alias", getIntent().getStringExtra("host_alias"));
		}
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				// With no network no request is made and str is "", which leads to the
				// network_check text.
				String str = NetManager.instance().isNetworkConnected()
						? ApiClient.getUrl(TApplication.instance, URLs.ACTION_SETUSER, cansu) : "";
				// Only the exact reply "true" counts as success; any other non-empty reply is
				// shown as it came back.
				if ("true".equals(str)) {
					msg.obj = getString(R.string.register_toast_ok);
					msg.what = 100;
				} else {
					msg.obj = str.length() > 0 ? str : getString(R.string.network_check);
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
