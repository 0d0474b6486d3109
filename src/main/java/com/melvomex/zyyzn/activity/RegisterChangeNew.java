/*
 * Lets a user set a new password for a phone account. The form is checked on the UI thread, the
 * request goes out on a worker thread, and the result comes back as a Message whose what code the
 * handler turns into a toast, a saved account or a closed screen. When the device language is
 * Chinese, the device makes a six-digit code, stores it with a timestamp, sends it by SMS, and
 * requires it to match what the user types, while a runnable counts down 60 seconds on the send
 * button. The fields phone, psw and validate are written on the UI thread and read by the worker
 * threads and the handler.
 */
package com.melvomex.zyyzn.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galmelia.zyy_home.TApplication;
import com.galmelia.zyy_home.util.ApiClient;
import com.galmelia.zyy_home.util.NetManager;
import com.galmelia.zyy_home.widget.LoadingDialog;
import com.elraVel.appname.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;

public class RegisterChangeNew extends com.galmelia.zyy_home.BaseActivity implements View.OnClickListener {
	private EditText register_name;
	private EditText register_psw;
	private EditText register_psw_confirm;
	private EditText register_validate;
	private Button btn_register_ok;
	private Button btn_register_send_msg;
	private LinearLayout layout_validate;
	/**
	 * Set by setLanguage before initView runs. It decides whether the SMS code row is shown and
	 * whether register checks the code.
	 */
	private boolean isCn = false;
	private LoadingDialog loading;
	private String psw = "";
	private String phone = "";
	/**
	 * The code the user must type. sendSM makes it, or initView restores it if it was sent less
	 * than a minute ago. Otherwise it stays empty, so any typed code fails the match.
	 */
	private String validate = "";
	/**
	 * Seconds left before the code can be sent again. At 0 the 104 branch re-enables the send
	 * button.
	 */
	private int curSecend = 0;
	/**
	 * Every message first closes both loading dialogs. Codes: 102 means the SMS went out and
	 * starts the countdown, 103 means the number was accepted and sends the SMS, 104 is a
	 * countdown tick, 110 and 100 mean success and save the account then close, and -1 shows
	 * msg.obj as an error.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			TApplication.instance.dismissDialog();
			switch (msg.what) {
			case 102:
				btn_register_send_msg.setText(getString(R.string.register_send_msg) + "(" + 60 + ")");
				curSecend = 60;
				btn_register_send_msg.setEnabled(false);
				handler.postDelayed(runnable, 1000);
				break;
			case 103:
				sendSM();
				break;
			case 104:
				String validate_str = register_validate.getText().toString();
				// The typed code is compared on every tick, so entering the right code before the
				// countdown ends replaces the timer text with the confirmation.
				if (validate.equals(validate_str)) {
					btn_register_send_msg.setText(getString(R.string.register_send_msg_ok));
					TApplication.getDiffTime("login_validate_time", -1);
				} else {
					if (curSecend == 0) {
						btn_register_send_msg.setEnabled(true);
						btn_register_send_msg.setText(getString(R.string.register_send_msg_again));
					} else {
						btn_register_send_msg.setText(getString(R.string.register_send_msg) + "(" + curSecend + ")");
					}
				}
				break;
			case 110:
				Toast.makeText(RegisterChangeNew.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				saveAccount();
				finish();
				break;
			case 100:
				Toast.makeText(RegisterChangeNew.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				saveAccount();
				finish();
				break;
			case -1:
				Toast.makeText(RegisterChangeNew.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Starting from 60, each run lowers the count and posts a 104 tick for 59 down to 0. At 0 it
	 * stops rescheduling, so the last tick sees curSecend 0 and re-enables the button.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			curSecend--;
			if (curSecend >= 0) {
				handler.sendMessage(handler.obtainMessage(104));
			}
			if (curSecend > 0) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_new);
		setLanguage();
		initView();
	}

	private void initView() {
		mActionBarTitle.setText(R.string.forget_pwd);
		mActionBarRight.setVisibility(View.GONE);
		register_name = (EditText) findViewById(R.id.register_name);
		register_psw = (EditText) findViewById(R.id.register_psw);
		register_psw_confirm = (EditText) findViewById(R.id.register_psw_confirm);
		register_validate = (EditText) findViewById(R.id.register_validate);
		btn_register_ok = (Button) findViewById(R.id.btn_register_ok);
		btn_register_ok.setOnClickListener(this);
		phone = TApplication.config.getString("login_account", "");
		register_name.setText(phone);
		layout_validate = (LinearLayout) findViewById(R.id.layout_validate);
		if (isCn) {
			btn_register_send_msg = (Button) findViewById(R.id.btn_register_send_msg);
			btn_register_send_msg.setOnClickListener(this);
			layout_validate.setVisibility(View.VISIBLE);
			long start = config.getLong("login_validate_time", -1);
			long cur = System.currentTimeMillis();
			// Example: a code saved 30 s ago gives cur - start = 30000, which is under 60000, so
			// the phone and code are restored. A start of -1 means no code was ever sent and fails
			// start > 0.
			if (start > 0 && (cur - start) < 60 * 1000) {
				register_name.setText(TApplication.config.getString("login_phone", ""));
				validate = TApplication.config.getString("login_validate", "000000");
			}
		} else {
			layout_validate.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_ok:
			TApplication.instance.showDialog(RegisterChangeNew.this);
			register();
			// A form that fails its checks sends nothing, so no reply will close the dialog.
			if (loading == null || !loading.isShowing()) TApplication.instance.dismissDialog();
			break;
		case R.id.btn_register_send_msg:
			sendSM();
			break;
		default:
			break;
		}
	}

	// 注册或修改密码
	public void register() {
		// Checks run in order and only the first failure is shown. The phone must be exactly 11
		// characters after trimming. A password mismatch also clears both password fields.
		phone = register_name.getText().toString().trim();
		psw = register_psw.getText().toString();
		String validate_str = register_validate.getText().toString();
		String psw_confirm = register_psw_confirm.getText().toString();
		if (phone.isEmpty()) {
			showMsg(R.string.register_toast_phone_empty);
		} else if (phone.length() != 11) {
			showMsg(R.string.register_toast_phone_length);
		} else if (isCn && validate_str.isEmpty()) {
			showMsg(R.string.register_toast_validate_empty);
		} else if (psw.isEmpty() || psw_confirm.isEmpty()) {
			showMsg(R.string.register_toast_psw_empty);
		} else if (!psw.equals(psw_confirm)) {
			showMsg(R.string.register_toast_psw_error);
			register_psw.setText("");
			register_psw_confirm.setText("");
		} else if (isCn && !(validate.equals(validate_str))) {
			showMsg(R.string.register_toast_validate_error);
		} else {
			// Assigning loading here is what lets onClick tell whether a request was sent.
			loading = new LoadingDialog(RegisterChangeNew.this);
			loading.setLoadText(R.string.toast_load_register);
			loading.show();
			changePsw();
		}
	}

	// 调用接口修改密码
	public void changePsw() {
		// The password is re-read trimmed. A password made only of spaces gets past register but
		// stops here, and the trimmed value is the one sent and later saved.
		psw = register_psw.getText().toString().trim();
		if (psw.isEmpty()) {
			loading.dismiss();
			showMsg(R.string.register_toast_new_psw_empty);
		} else {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					HashMap<String, Object> cansu = new HashMap<String, Object>() {
						private static final long serialVersionUID = 1L;
						{
							put("Phone", phone);
							put("Pwd", psw);
						}
					};
					if (NetManager.instance().isNetworkConnected()) {
						String str = ApiClient.getUrl(TApplication.instance, "https://api.example/APi/UpdatePwdNew.aspx", cansu);
						// A reply counts as success only when it equals one of two string
						// resources. Any other non-error reply, including an empty one, falls
						// through to the network message.
						if (getString(R.string.register_master_set_psw_ok).equals(str) || getString(R.string.register_master_set_psw_ok_toast).equals(str)) {
							msg.obj = getString(R.string.register_master_set_psw_ok_toast);
							msg.what = 110;
						} else if (getString(R.string.register_master_set_psw_err).equals(str)) {
							msg.obj = getString(R.string.register_master_set_psw_err);
							msg.what = -1;
						} else {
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

	// 调用接口检查手机号,成功后发送验证码
	public void sendSMCheck() {
		phone = register_name.getText().toString().trim();
		if (phone.isEmpty()) {
			showMsg(R.string.register_toast_phone_empty);
		} else {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					HashMap<String, Object> cansu = new HashMap<String, Object>() {
						private static final long serialVersionUID = 1L;
						{
							put("Phone", phone);
						}
					};
					if (NetManager.instance().isNetworkConnected()) {
						String str = ApiClient.getUrl(TApplication.instance, "http://api.example/APi/SetUserNew.aspx", cansu);
						// A reply of "true" posts 103, so the handler goes on to sendSM. Any other
						// non-empty reply is shown to the user as it is.
						if ("true".equals(str)) {
							msg.what = 103;
						} else {
							if (str.length() > 0) {
								msg.obj = str;
								msg.what = -1;
							} else {
								msg.obj = getString(R.string.network_check);
								msg.what = -1;
							}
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

	// 发送短信验证码
	public void sendSM() {
		phone = register_name.getText().toString().trim();
		if (phone.isEmpty()) {
			showMsg(R.string.register_toast_phone_empty);
		} else {
			// The code is made on the UI thread before the worker starts, so register and the 104
			// tick compare against the new code at once.
			validate = getRandom(phone);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					// Starts as the bare code so the request still carries it if encoding throws.
					// The code is put into a message resource and the message is URL-encoded.
					String validateStr = validate;
					try {
						validateStr = URLEncoder.encode(getString(R.string.register_sm, validate), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					final String validateMsg = validateStr;

					HashMap<String, Object> cansu = new HashMap<String, Object>() {
						private static final long serialVersionUID = 1L;
						{
							put("account", "YOUR_SMS_ACCOUNT");
							put("pswd", "YOUR_SMS_PASSWORD");
							put("mobile", phone);
							put("msg", validateMsg);
							put("needstatus", "true");
						}
					};
					if (NetManager.instance().isNetworkConnected()) {
						String str = ApiClient.getUrl(TApplication.instance, "http://203.0.113.10/msg/HttpBatchSendSM", cansu);
						System.out.println("str++" + str);
						// Any non-empty gateway reply counts as sent and starts the countdown. obj
						// is set in both cases, but only the -1 branch shows it.
						msg.what = str.length() > 0 ? 102 : -1;
						msg.obj = getString(R.string.network_check);
					} else {
						msg.obj = getString(R.string.network_check);
						msg.what = -1;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	// 生成六位验证码并保存
	private String getRandom(String phone) {
		// nextInt gives 0 to 999999 and %06d pads it, so 4217 becomes "004217". The time, code and
		// phone are committed so initView can restore them within a minute.
		int num = new SecureRandom().nextInt(1000000);
		String str = String.format("%06d", num);
		TApplication.editor.putLong("login_validate_time", System.currentTimeMillis());
		TApplication.editor.putString("login_validate", str);
		TApplication.editor.putString("login_phone", phone);
		TApplication.editor.commit();
		return str;
	}

	@Override
	public void onBackPressed() {
		String phoneStr = register_name.getText().toString().trim();
		if (!(phone.equals(phoneStr))) {
			TApplication.getDiffTime("login_validate_time", -1);
		}
		// Removing the pending tick stops the countdown from posting to the handler after the
		// screen closes.
		handler.removeCallbacks(runnable);
		finish();
	}

	private void setLanguage() {
		Locale locale = getResources().getConfiguration().locale; // 获取设置对象
		String language = locale.getLanguage();
		// Sets isCn when the locale language code ends in "zh", as "zh" does.
		if (language.endsWith("zh")) {// 判断语言是中文
			isCn = true;
		} else {
			isCn = false;
		}
	}

	private void saveAccount() {
		// The stored account is what initView reads back to prefill the phone field.
		TApplication.editor.putString("login_account", phone);
		TApplication.editor.putString("login_pwd", psw);
		TApplication.editor.commit();
	}

}
