/*
 * Deletes a host bound to the user's phone number. Tapping the lookup text logs in with phone and
 * password and loads the user's hosts into `devData`. The matching phone and password are recorded
 * in `checkMaster`. After that, touching the host-name field opens a picker of those hosts instead
 * of editing the field, as long as the phone and password fields are unchanged. The OK button
 * sends the phone, host name and password for deletion. On success the handler drops the first
 * host with that name from `devData` and clears the field. All network calls run on background
 * threads and report back through `handler` messages 106, 200, 201 and -1.
 */
package com.galmelia.zyy_home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelia.zyy_home.model.Doc;
import com.galmelia.zyy_home.util.AjaxXml;
import com.galmelia.zyy_home.util.ApiClient;
import com.galmelia.zyy_home.util.JSONString;
import com.galmelia.zyy_home.util.NetManager;
import com.elraVel.appname.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class RegisterDeleteActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_register_ok;
	private String host_name;
	private String phone;
	private String psw;
	private EditText register_name;
	private EditText register_psw;
	private EditText register_host_name;
	private LinearLayout register_edit_layout;
	private LinearLayout register_edit_layout1;
	private TextView register_txt_lookup;
	/**
	 * Hosts loaded by the last successful login, in server order. `itemsTemp` holds their display
	 * labels at the same indexes.
	 */
	private List<Doc> devData = new ArrayList<Doc>();
	private List<String> itemsTemp = new ArrayList<String>();
	/**
	 * "phone_password" of the last successful login, "err" after a failed one, or "" before any
	 * login.
	 */
	private String checkMaster = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_delete);
		initView();
	}

	private void initView() {
		register_edit_layout = (LinearLayout) findViewById(R.id.register_edit_layout11);
		register_edit_layout1 = (LinearLayout) findViewById(R.id.register_edit_layout12);

		register_edit_layout.setVisibility(View.GONE);
		register_edit_layout1.setVisibility(View.GONE);
		mActionBarTitle.setText(R.string.seting_text_del);
		mActionBarRight.setVisibility(View.GONE);
		register_name = (EditText) findViewById(R.id.register_name);
		register_psw = (EditText) findViewById(R.id.register_psw);
		register_host_name = (EditText) findViewById(R.id.register_host_name);
		register_txt_lookup = (TextView) findViewById(R.id.register_txt_lookup);

		btn_register_ok = (Button) findViewById(R.id.btn_register_ok);
		btn_register_ok.setOnClickListener(this);

		register_txt_lookup.setOnClickListener(this);
		phone = TApplication.config.getString("login_account", "");
		register_name.setText(phone);
		register_host_name.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				boolean b = false;
				String phone = register_name.getText().toString().trim();
				String psw = register_psw.getText().toString();
				// Must be built like the key at `handleMessage` code 200. The phone is trimmed and
				// the password is not, as in `login()`. After a failed login the key "err" has no
				// "_", so it never matches and the field behaves as a normal text box.
				String checkStr = phone + "_" + psw;
				if(checkMaster.equals(checkStr)&&devData.size()>0){
					// Returning true for every touch event consumes it, so the field does not get
					// focus or open the keyboard. The picker opens on ACTION_DOWN only, so one tap
					// shows one dialog.
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						initMaster();
						showChoiceDialog();// 设备选择
						b = true;
					} else {
						b = true;
					}
				}else{
					b = false;
				}
				
				return b;
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_ok:
			deleteMaster();
			break;
		case R.id.register_txt_lookup:
			TApplication.instance.hideInput(register_psw);
			login();
			break;
		}
	}

	/**
	 * Rebuilt on each touch so the labels follow the current `devData`. A host without an alias
	 * gets the fallback label plus its 1-based position; for example, the second host with no
	 * alias gets the label followed by "2".
	 */
	private void initMaster() {
		itemsTemp.clear();
		int i = 1;
		for (final Doc doc : devData) {
			String alias = doc.get("Alias");
			if (alias == null || alias.length() < 1) {
				alias = getString(R.string.register_master) + i;
			}
			String msg = alias + "    " + AjaxXml.getString(doc.get("Name"))
					+ "(**)";
			itemsTemp.add(msg);
			i++;
		}
	}

	private void showChoiceDialog() {
		new AlertDialog.Builder(this).setItems(
				itemsTemp.toArray(new String[itemsTemp.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// `which` indexes `itemsTemp`, which was built from `devData` in the same
						// order, so it selects the matching host. The bounds check guards against
						// `devData` shrinking while the dialog is open.
						if (which >= 0 && which < devData.size()) {
							register_host_name.setText(AjaxXml
									.getString(devData.get(which).get("Name")));
						}
					}
				}).show();
	}

	public void login() {
		phone = register_name.getText().toString().trim();
		psw = register_psw.getText().toString();
		if (phone.isEmpty()) {
			showMsg(R.string.register_toast_phone_empty);
		} else if (psw.isEmpty()) {
			showMsg(R.string.register_toast_psw_empty);
		} else {
			new Thread() {
				public void run() {
					Message msg = new Message();
					final HashMap<String, Object> cansu = new HashMap<String, Object>() {
						{
							put("Phone", phone);
							put("pwd", psw);
						}
					};
					if (NetManager.instance().isNetworkConnected()) {
						String url = "https://api.smarthome.example/APi/LoginUserNew.aspx";
						String str = ApiClient
								.getUrl(TApplication.instance, url, cansu);
						// Empty replies, replies shorter than 3 characters and "false" count as
						// failed logins. "true" means success with no hosts. Any other reply is
						// parsed as the host list.
						if ("".equals(str) || str.length() < 3
								|| "false".equals(str)) {
							// 手机号和密码不匹配，登录失败，无信息
							msg.obj = getString(R.string.toast_login_err);
							msg.what = 201;
						} else if ("true".equals(str)) {
							// 登录成功，但无主机信息
							msg.obj = new ArrayList<Doc>();
							msg.what = 200;
						} else {
							// 登录成功，有主机类信息,有一个或多个,可选
							msg.obj = new JSONString().getlist(str);
							msg.what = 200;
						}
					} else {
						msg.obj = getString(R.string.network_check);
						msg.what = 201;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	// 删除主机
	public void deleteMaster() {
		phone = register_name.getText().toString().trim();
		psw = register_psw.getText().toString();
		// Unlike the lookup, the host name is sent untrimmed, and deleting does not require a
		// prior login.
		host_name = register_host_name.getText().toString();
		if (host_name.isEmpty()) {
			showMsg(R.string.register_toast_host_name_empty);
			Toast.makeText(this, "请输入主机账号", Toast.LENGTH_SHORT).show();
		} else {
			new Thread() {
				public void run() {
					Message msg = new Message();
					final HashMap<String, Object> cansu = new HashMap<String, Object>() {
						{
							put("Phone", phone);
							put("HostName", host_name);
							put("pwd", psw);
						}
					};
					if (NetManager.instance().isNetworkConnected()) {
						String url = "https://api.smarthome.example/APi/DelHostNew.aspx";
						String str = ApiClient
								.getUrl(TApplication.instance, url, cansu);
						// On success the host name goes back in msg.obj so the handler can find
						// and remove the matching entry.
						if ("true".equals(str)) {// 成功
							msg.obj = host_name;
							msg.what = 106;
						} else if ("false".equals(str)) {// 失败
							msg.obj = getString(R.string.error_delete);
							msg.what = -1;
						} else if (str.length()>0) {// 错误
							msg.obj = str;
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
			case 106:
				Toast.makeText(RegisterDeleteActivity.this,
						R.string.success_delete, Toast.LENGTH_SHORT).show();
				Doc docDel = null;
				String nameDel = (String) msg.obj;
				// Removes only the first host whose Name equals the deleted name. The field is
				// cleared only if such an entry was found.
				for (Doc doc : devData) {
					String name = doc.get("Name");
					if (nameDel.equals(name)) {
						docDel = doc;
						break;
					}
				}
				if (docDel != null) {
					devData.remove(docDel);
					register_host_name.setText("");
				}
				break;
			case 200:// 成功
				Toast.makeText(RegisterDeleteActivity.this,
						R.string.register_toast_gethost_ok, Toast.LENGTH_SHORT)
						.show();
				// Uses the `phone` and `psw` fields as they are when the reply is handled.
				checkMaster = phone + "_" + psw;
				// The list is copied into `devData` rather than replacing it, so `devData` stays
				// the same list the touch listener and dialog read.
				List<Doc> list = (List<Doc>) msg.obj;
				devData.clear();
				devData.addAll(list);
				break;
			case 201:// 失败:
				// Clearing `devData` and setting a key that cannot match turns off the picker
				// until the next successful login.
				checkMaster = "err";
				devData.clear();
				Toast.makeText(RegisterDeleteActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;

			case -1:
				Toast.makeText(RegisterDeleteActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
