/*
 * Lists the devices held in the application's devData, labelling each by its Alias or, when that
 * is null or empty, by its Name, and logs in to the one tapped. A tap passes that entry's Name and
 * Pwd to LinkServer along with this activity's handler. The handler later reports the outcome by
 * message code: 200 confirms, runs the gateway check and closes the screen, 201 and 202 show
 * timeout and error toasts, and any other code shows msg.obj as text.
 */
package com.melvomex.zyyzn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.melvomex.zyyzn.adapter.MyListTextAdapter;
import com.galmelia.zyy_home.TApplication;
import com.elraVel.appname.R;

import java.util.ArrayList;

public class MainTitleRight extends Activity {

	Button rightButton;
	MyListTextAdapter listTextAdapter;
	ListView listView;
	ArrayList<String> strings;
	/**
	 * For every code other than 200, 201 and 202, msg.obj is cast straight to String, so senders
	 * must put text there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(MainTitleRight.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 200:
				TApplication.instance.sendMyToast(getApplicationContext(), getString(R.string.login_toast_host_ok));
				TApplication.instance.checkGateway();
				finish();
				break;
			case 201:
				TApplication.instance.sendMyToast(MainTitleRight.this, getString(R.string.login_toast_host_timeout));
				break;
			case 202:
				TApplication.instance.sendMyToast(MainTitleRight.this, getString(R.string.login_toast_host_error));
				break;
			default:
				Toast.makeText(MainTitleRight.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_title_right);
		initData();
		initView();
	}

	private void initData() {
	}

	private void initView() {
		rightButton = (Button) findViewById(R.id.right_return);
		listView = (ListView) findViewById(R.id.right_listView);

		rightButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		strings = new ArrayList<String>();
		// Labels are added in devData order, so list position N maps back to devData entry N in
		// the click listener below.
		for (int i = 0; i < TApplication.instance.devData.size(); i++) {
			String alias=TApplication.instance.devData.get(i)
					.get("Alias");
			if(alias==null||alias.length()<1){
				alias=TApplication.instance.devData.get(i)
				.get("Name");
			}
			strings.add(alias
					);
		}
		listTextAdapter=new MyListTextAdapter(this, strings);
		listView.setAdapter(listTextAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The range check covers devData having shrunk since the list was built; an
				// out-of-range tap does nothing.
				if (position >= 0
						&& position < TApplication.instance.devData.size()) {
					String account=TApplication.instance.devData.get(position).get("Name");
					String pwd=TApplication.instance.devData.get(position).get("Pwd");
					TApplication.instance.LinkServer(handler, 2, account, pwd);
				}
			}
		});
		
	}

}
