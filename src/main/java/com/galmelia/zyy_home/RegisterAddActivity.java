/*
 * Adds a gateway host to the logged-in account. The form is prefilled with the saved login account
 * and password; a scan through MipcaActivityCapture can fill the host name and password, and a
 * toggle picks the permission value host_person. On confirm, addMaster validates the fields and
 * checks the host credentials through the serial layer on the calling thread, then posts the
 * request to the web API on a new thread. The reply comes back as a message to handler, which
 * shows a toast and closes the screen for a plain true or false answer.
 */
package com.galmelia.zyy_home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelia.zyy_home.util.ApiClient;
import com.galmelia.zyy_home.util.NetManager;
import com.elraVel.appname.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class RegisterAddActivity extends BaseActivity implements View.OnClickListener {
	private EditText register_host_name, register_host_psw, register_host_alias, register_name, register_psw;
	private Button btn_register_ok;
	private String phone, psw;
	private TextView textViewselector1;
	private TextView textViewselector2;
	/**
	 * Created on the main thread without a looper argument, so it uses that thread's looper; -1
	 * keeps the form open for another try, 108 closes it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(RegisterAddActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 108:
				Toast.makeText(RegisterAddActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_add);
		initView();
	}

	// 扫描按钮
	public void scan(View view) {
		Intent intent = new Intent();
		intent.setClass(this, MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 1; the result handler below checks only the result code, not this code.
		startActivityForResult(intent, 1);

	}

	// 获取识别结果提示消息
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled scans and results without extras leave the fields unchanged.
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				String result = extras.getString("result");
				Log.i("gss", "result length:" + result.length());
				if (result.length() > 1) {
					// Uses the last occurrence of pass, so earlier matches in the text are
					// ignored.
					int sub = result.lastIndexOf("pass");
					// 名称为"pass"前5位，密码为其后4位
					if (sub >= 5 && sub + 8 <= result.length()) {
						String str_name = result.substring(sub - 5, sub);
						String str_psw = result.substring(sub + 4, sub + 8);
						register_host_name.setText(str_name);
						register_host_psw.setText(str_psw);
						register_host_alias.requestFocus();
					}
				}
			}
		}
	}

	/**
	 * Permission sent as Pow; starts at 1 to match the left-side background set in initView and is
	 * toggled between 1 and 0.
	 */
	int host_person = 1;

	private void initView() {
		mActionBarTitle.setText(R.string.actionbar_title_register_add);
		textViewselector1 = (TextView) findViewById(R.id.selector_color1);
		textViewselector2 = (TextView) findViewById(R.id.selector_color2);
		mActionBarRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scan(v);
			}
		});
		mActionBarRight.setImageResource(R.drawable.register_shaoma);
		
		register_name = (EditText) findViewById(R.id.register_name);
		register_psw = (EditText) findViewById(R.id.register_psw);
		register_host_name = (EditText) findViewById(R.id.register_host_name);
		register_host_psw = (EditText) findViewById(R.id.register_host_psw);
		register_host_alias = (EditText) findViewById(R.id.register_host_alias);
		btn_register_ok = (Button) findViewById(R.id.btn_register_ok);
		btn_register_ok.setOnClickListener(this);
		// Saved login values prefill the account fields, or empty strings if nothing is stored.
		phone = TApplication.config.getString("login_account", "");
		psw = TApplication.config.getString("login_pwd", "");
		register_name.setText(phone);
		register_psw.setText(psw);

		register_host_person = (LinearLayout) findViewById(R.id.register_host_person);
		register_host_person.setBackgroundResource(R.drawable.clock_timer_left); // 默认选中主人
		register_host_person.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// res_b, white, marks the label on the selected side and res_w the other; value 1
				// highlights selector1, value 0 highlights selector2.
				int res_b = R.color.white, res_w = R.color.black_3;

				if (host_person == 1) {
					host_person = 0;
					register_host_person.setBackgroundResource(R.drawable.clock_timer_right);
					textViewselector1.setTextColor(getResources().getColorStateList(res_w));
					textViewselector2.setTextColor(getResources().getColorStateList(res_b));
				} else {
					host_person = 1;
					register_host_person.setBackgroundResource(R.drawable.clock_timer_left);
					textViewselector1.setTextColor(getResources().getColorStateList(res_b));
					textViewselector2.setTextColor(getResources().getColorStateList(res_w));
				}

			}
		});
	}

	LinearLayout register_host_person;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_ok:// 确认
			addMaster();
			break;
		default:
			break;
		}
	}

	public void addMaster() {
		// Phone and password are re-read from the form here, so edits to the prefilled values are
		// what gets sent.
		final String host_name = register_host_name.getText().toString().trim();
		final String host_psw = register_host_psw.getText().toString().trim();
		String host_alias = register_host_alias.getText().toString().trim();
		phone = register_name.getText().toString().trim();
		psw = register_psw.getText().toString().trim();
		// Fields are checked in order and only the first empty one is reported.
		if (host_name.isEmpty()) {
			showMsg(R.string.register_toast_host_name_empty);
		} else if (host_psw.isEmpty()) {
			showMsg(R.string.register_toast_host_psw_empty);
		} else if (host_alias.isEmpty()) {
			showMsg(R.string.register_toast_host_alias_empty);
		} else if (host_person == -1) {
			showMsg(R.string.register_host_name_null);
		} else {
			try {
				// The alias is URL-encoded as UTF-8 before it goes into params; if encoding threw,
				// the raw alias would be sent.
				host_alias = URLEncoder.encode(host_alias, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			final String host_alias_p = host_alias;

			// Runs on the main thread before any network work; a negative result stops here with a
			// fixed message and nothing is posted.
			int isHost = TApplication.getInstance().serial.connectRemoteZll(host_name, host_psw);
			if (isHost < 0) {
				showMsg("主机名称或者密码错误，无法添加！");
				return;
			}
			new Thread() {
				public void run() {
					
					Message msg = new Message();
					// Anonymous map filled in its initializer; phone, psw and host_person are read
					// when the thread runs, not when the button was pressed.
					HashMap<String, Object> params = new HashMap<String, Object>() {
						{
							put("Phone", phone);// 手机号
							put("pwd", psw);// 密码
							put("HostName", host_name);// 主机名称
							put("HostPwd", host_psw);// 主机密码
							put("Alias", host_alias_p);// 主机别名
							put("Pow", host_person);// 权限
						}
					};
					String str = null;
					if (NetManager.instance().isNetworkConnected()) {
						str = ApiClient.getUrl(TApplication.instance, "https://www.home-gateway.example/APi/AddHostNew.aspx", params);
						Log.i("gss", "str:" + str);
						// true and false both close the screen with their own message; any other
						// non-empty reply is shown as-is and the form stays; an empty reply is
						// treated like a network failure.
						if ("true".equals(str)) {
							msg.obj = getString(R.string.register_toast_add_ok);
							msg.what = 108;
						} else if ("false".equals(str)) {
							msg.obj = getString(R.string.register_toast_check_err);
							msg.what = 108;
						} else if (str.length() > 0) {
							msg.obj = str;
							msg.what = -1;
						} else {
							Log.i("gss", "str:" + str + ":" + "network_check");
							msg.obj = getString(R.string.network_check);
							msg.what = -1;
						}
					} else {
						Log.i("gss", "str:" + "network_check");
						msg.obj = getString(R.string.network_check);
						msg.what = -1;
					}

					// Only the handler touches the UI; this thread just hands over the message.
					handler.sendMessage(msg);
				};
			}.start();
		}
	}
}
