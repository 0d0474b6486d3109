/*
 * Lets a signed-in user set a new password once the server confirms that the phone number, host
 * name and host password go together. A click on the OK button checks the three fields. If they
 * match the last confirmed combination it goes straight to the password update; otherwise it first
 * asks the server to confirm them. Both requests run on background threads and post their result
 * to `handler`, which runs on the main thread. A confirmed check (code 108) stores the combination
 * and then starts the password update, so one click can run both steps.
 */
package com.galmelia.zyy_home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galmelia.zyy_home.util.ApiClient;
import com.galmelia.zyy_home.util.NetManager;
import com.elraVel.appname.R;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class RegisterChangeActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_register_ok;
	private String host_name;
	private String host_psw;
	private String phone;
	private String psw;
	private EditText register_name;
	private EditText register_psw;
	private EditText register_host_name;
	private EditText register_host_psw;
	/**
	 * Holds the "phone_hostname_hostpsw" key the server last confirmed. While it is empty, any
	 * click triggers a server check, because a key built from three non-empty fields is never
	 * empty.
	 */
	private String checkMaster = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_change);
		initView();
	}

	private void initView() {
		mActionBarTitle.setText(R.string.actionbar_title_register_change);
		mActionBarRight.setVisibility(View.GONE);
		register_name = (EditText) findViewById(R.id.register_name);
		register_psw = (EditText) findViewById(R.id.register_edit_new_psw);
		register_host_name = (EditText) findViewById(R.id.register_host_name);
		register_host_psw = (EditText) findViewById(R.id.register_host_psw);

		btn_register_ok = (Button) findViewById(R.id.btn_register_ok);
		btn_register_ok.setOnClickListener(this);
		// Pre-fills the phone from the stored login account; the default "" leaves the field empty
		// when none is stored.
		phone = TApplication.config.getString("login_account", "");
		register_name.setText(phone);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_ok:
			if(isCheckMaster()){
				// Built exactly like msg.obj for code 108, so a match means none of the three
				// fields changed since the server confirmed them. For example, phone "138", host
				// "H1" and password "p" give "138_H1_p"; editing any field forces a new check.
				String checkStr = phone + "_" + host_name + "_" + host_psw;
				if(checkMaster.equals(checkStr)){
					changePsw();
				}else{
					// Cleared before the new check so that a failed check cannot leave an old key
					// that still matches.
					checkMaster = "";
					checkMaster();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Besides validating, it stores the trimmed values in the fields that `checkMaster()` and
	 * `changePsw()` later send to the server. It shows a message only for the first empty field
	 * and returns false.
	 */
	public boolean isCheckMaster() {
		boolean b = false;
		phone = register_name.getText().toString().trim();
		host_name = register_host_name.getText().toString().trim();
		host_psw = register_host_psw.getText().toString().trim();
		if (phone.isEmpty()) {
			showMsg(R.string.register_toast_phone_empty);
		} else if (host_name.isEmpty()) {
			showMsg(R.string.register_toast_host_name_empty);
		} else if (host_psw.isEmpty()) {
			showMsg(R.string.register_toast_host_psw_empty);
		} else {
			b = true;
		}
		return b;
	}

	// 查询手机号与主机信息是否存在
	public void checkMaster() {
		
		new Thread() {
			public void run() {
				Message msg = new Message();
				final HashMap<String, Object> cansu = new HashMap<String, Object>() {
					{
						put("Phone", phone);
						put("HostName", host_name);
						put("HostPwd", host_psw);
					}
				};
				if (NetManager.instance().isNetworkConnected()) {
					String url = "https://api.smarthome.example/APi/CheckInfoNew.aspx";
					String str = ApiClient
							.getUrl(TApplication.instance, url, cansu);
					// The server answers "Yes" or "No". Any other non-empty reply is shown to the
					// user as it is, and an empty reply gets the generic network message.
					if ("Yes".equals(str)) {// 存在
						msg.obj = phone + "_" + host_name + "_" + host_psw;
						msg.what = 108;
					} else if ("No".equals(str)) {// 不存在
						msg.obj = getString(R.string.register_toast_err);
						msg.what = -1;
					} else if (str.length()>0) {// 错误
						msg.obj = str;
						msg.what = -1;
					}else {// 错误
						msg.obj = getString(R.string.network_check);
						msg.what = -1;
					}
				} else {
					msg.obj = getString(R.string.network_check);
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void changePsw() {
		// Runs on the main thread, either straight from `onClick` or from handler code 108. It
		// sends the phone confirmed by the check together with the new password.
		psw = register_psw.getText().toString().trim();
		if (psw.isEmpty()) {
			showMsg(R.string.register_toast_new_psw_empty);
		} else {
			new Thread() {
				public void run() {
					Message msg = new Message();
					final HashMap<String, Object> cansu = new HashMap<String, Object>() {
						{
							put("Phone", phone);
							put("Pwd", psw);
						}
					};
					if (NetManager.instance().isNetworkConnected()) {
						String url = "https://api.smarthome.example/APi/UpdatePwdNew.aspx";
						String str = ApiClient
								.getUrl(TApplication.instance, url, cansu);
						// The raw reply is compared with two localized strings, and either one
						// counts as success. Any reply other than these and the error string gets
						// the network message.
						if (getString(R.string.register_master_set_psw_ok)
								.equals(str)
								|| getString(
										R.string.register_master_set_psw_ok_toast)
										.equals(str)) {// 修改成功
							msg.obj = getString(R.string.register_master_set_psw_ok_toast);
							msg.what = 110;
						} else if (getString(
								R.string.register_master_set_psw_err).equals(
								str)) {// 修改失败
							msg.obj = getString(R.string.register_master_set_psw_err);
							msg.what = -1;
						} else {// 错误
							msg.obj = getString(R.string.network_check);
							msg.what = -1;
						}
					} else {
						msg.obj = getString(R.string.network_check);
						msg.what = -1;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/*
	 * Handler
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 108:
				// Stores the confirmed key before continuing, so a second click with the same
				// fields skips the check.
				checkMaster = (String) msg.obj;
				changePsw();
				break;
			case 110:
				Toast.makeText(RegisterChangeActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				// Closes the screen only after a successful update; on code -1 the user stays here
				// to retry.
				finish();
				break;
			case -1:
				Toast.makeText(RegisterChangeActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
