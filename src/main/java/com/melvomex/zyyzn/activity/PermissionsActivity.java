/*
 * Lets the master phone of a host grant its control permission to one of up to four other phones.
 * initView splits the application's hostPows into the entry whose pow is "1", shown as the main
 * phone, and the rest, shown in four selectable rows. Tapping a row highlights it and records its
 * index in mSelected. The confirm button checks the logged-in account against the main phone, then
 * calls the remote update on a background thread, whose handler message 1 or 2 closes the loading
 * dialog and reports the result.
 */
package com.melvomex.zyyzn.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvomex.zyyzn.bean.HostPow;
import com.galmelia.zyy_home.TApplication;
import com.galmelia.zyy_home.util.ApiClient;
import com.elraVel.appname.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主控权限
 */
public class PermissionsActivity extends com.galmelia.zyy_home.BaseActivity implements View.OnClickListener{
	TextView host_main_phone,host_other_phone_1,host_other_phone_2,host_other_phone_3,host_other_phone_4;
	LinearLayout host_other_phone_linear_1 ,host_other_phone_linear_2,host_other_phone_linear_3,host_other_phone_linear_4;
	Button host_pow_ok;
	ProgressDialog progressDialog;
	String mPhoneString,mOtherString,mWayNameString;
	/**
	 * mSelected starts at 5, outside every row index, so confirming before any row is chosen fails
	 * the mSelected < mSize test. mSize stays -1 until initView counts the other phones.
	 */
	int mSelected = 5,mSize = -1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permissions_activity);
		mActionBarRight.setVisibility(View.GONE);
		mActionBarTitle.setText(R.string.permissions);
		btn_mediaactionbar_right.setVisibility(View.GONE);
		initData();
		initView();
	}

	
	
	private void initData() {
		
		
	}
	private void initView() {
		host_main_phone = (TextView)findViewById(R.id.host_main_phone);
		host_other_phone_1 = (TextView)findViewById(R.id.host_other_phone_1);
		host_other_phone_2 = (TextView)findViewById(R.id.host_other_phone_2);
		host_other_phone_3 = (TextView)findViewById(R.id.host_other_phone_3);
		host_other_phone_4 = (TextView)findViewById(R.id.host_other_phone_4);
		
		host_other_phone_linear_1 = (LinearLayout)findViewById(R.id.host_other_phone_linear_1);
		host_other_phone_linear_2 = (LinearLayout)findViewById(R.id.host_other_phone_linear_2);
		host_other_phone_linear_3 = (LinearLayout)findViewById(R.id.host_other_phone_linear_3);
		host_other_phone_linear_4 = (LinearLayout)findViewById(R.id.host_other_phone_linear_4);
		host_pow_ok = (Button)findViewById(R.id.host_pow_ok);
		
		for (int i = 0; i < TApplication.instance.hostPows.size(); i++) {
			// If several entries have pow "1", the last one becomes mPhoneString and the
			// main-phone text.
			if(TApplication.instance.hostPows.get(i).getPow().equals("1")){
				mPhoneString =TApplication.instance.hostPows.get(i).getPhone(); 
				host_main_phone.setText(TApplication.instance.hostPows.get(i).getPhone());
			}else {
				otherHostPows.add(TApplication.instance.hostPows.get(i));
			}
			
		}
		mSize = otherHostPows.size();
		// Rows beyond the number of other phones get the empty-slot text. With zero or with more
		// than four other phones, no branch matches and the rows keep their layout text.
		if(otherHostPows.size() > 0){
			if(otherHostPows.size() == 4){
				host_other_phone_1.setText(otherHostPows.get(0).getPhone());
				host_other_phone_2.setText(otherHostPows.get(1).getPhone());
				host_other_phone_3.setText(otherHostPows.get(2).getPhone());
				host_other_phone_4.setText(otherHostPows.get(3).getPhone());
			}else if (otherHostPows.size() == 3) {
				host_other_phone_1.setText(otherHostPows.get(0).getPhone());
				host_other_phone_2.setText(otherHostPows.get(1).getPhone());
				host_other_phone_3.setText(otherHostPows.get(2).getPhone());
				host_other_phone_4.setText(getString(R.string.host_other_null));
			}else if (otherHostPows.size() == 2) {
				host_other_phone_1.setText(otherHostPows.get(0).getPhone());
				host_other_phone_2.setText(otherHostPows.get(1).getPhone());
				host_other_phone_3.setText(getString(R.string.host_other_null));
				host_other_phone_4.setText(getString(R.string.host_other_null));
			}else if (otherHostPows.size() == 1) {
				host_other_phone_1.setText(otherHostPows.get(0).getPhone());
				host_other_phone_2.setText(getString(R.string.host_other_null));
				host_other_phone_3.setText(getString(R.string.host_other_null));
				host_other_phone_4.setText(getString(R.string.host_other_null));
			}
			
			
		}
		
		
		host_other_phone_linear_1.setOnClickListener(this);
		host_other_phone_linear_2.setOnClickListener(this);
		host_other_phone_linear_3.setOnClickListener(this);
		host_other_phone_linear_4.setOnClickListener(this);
		host_pow_ok.setOnClickListener(this);
	}



	public List<HostPow> otherHostPows = new ArrayList<HostPow>();
	
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message closes the loading dialog first, so either outcome leaves the screen
			// usable again.
			if(progressDialog!=null) progressDialog.dismiss();
			// Message 1 means the server answered "true"; besides the toast, it resets the
			// application's mainId to 0.
			switch (msg.what) {
			case 1:
				Toast.makeText(PermissionsActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
				TApplication.instance.mainId = 0;
				break;
			case 2:
				Toast.makeText(PermissionsActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
				break;
				
			}
			
		};
	};
	@Override
	public void onClick(View v) {
		// Clears the previous row's highlight before a new one is applied, so at most one row is
		// highlighted. Tapping confirm also clears it, though mSelected keeps its value.
		initLinear();
		
		switch (v.getId()) {
		case R.id.host_other_phone_linear_1:
			host_other_phone_linear_1.setBackgroundResource(R.drawable.host_linear_bg);
			mSelected = 0;
			break;
		case R.id.host_other_phone_linear_2:
			host_other_phone_linear_2.setBackgroundResource(R.drawable.host_linear_bg);
			mSelected = 1;
			break;
		case R.id.host_other_phone_linear_3:
			host_other_phone_linear_3.setBackgroundResource(R.drawable.host_linear_bg);
			mSelected = 2;
			break;
		case R.id.host_other_phone_linear_4:
			host_other_phone_linear_4.setBackgroundResource(R.drawable.host_linear_bg);
			mSelected = 3;
			break;
		case R.id.host_pow_ok:
			// The ownership check applies only when the stored login account is longer than one
			// character. An empty or one-character account goes straight to the selection test.
			String phone = TApplication.config.getString("login_account", "");
			if(phone.length() > 1)
			if (!phone.equals(mPhoneString)) {
				Toast.makeText(this, "您不是主控帐号，没有设置权限", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// For example, with two other phones mSize is 2, so the first two rows (indexes 0 and
			// 1) proceed while rows three and four get the choose-account toast.
			if(mSelected < mSize ){
				mOtherString = otherHostPows.get(mSelected).getPhone();
				dialogLoading();
				new Thread() {
					public void run() {
						// The request carries the main phone, the chosen target phone, and the
						// host name and password taken from wayString entries 1 and 2.
						HashMap<String, Object> cansu = new HashMap<String, Object>() {
							{
								put("Phone", mPhoneString);
								put("toPhone",mOtherString);
								put("hostName",
										TApplication.instance.wayString[1]);
								put("hostPwd",
										TApplication.instance.wayString[2]);
								
							}
						};
						String str = ApiClient.getUrl(
								TApplication.instance,
								"https://www.vendor.example/APi/UpdatePowNew.aspx",
								cansu);
						Log.i("gss", "str:" + str);
						// Only the exact reply "true" counts as success; anything else, including
						// a null result, sends message 2.
						if ("true".equals(str)) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					};
				}.start();
			}else {
				Toast.makeText(this, "请选择授权帐号", Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
	}
	/**
	 * The custom layout is applied after show(), and touching outside the dialog doesn't close it.
	 */
	public void dialogLoading() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.uc_progress_dialog);
    }
	
	/**
	 * Resets to white only the row named by the current mSelected. The initial value 5 matches no
	 * case, so the first tap resets nothing.
	 */
	private void initLinear() {
		switch (mSelected) {
		case 0:
			host_other_phone_linear_1.setBackgroundResource(R.color.white);
			break;
		case 1:
			host_other_phone_linear_2.setBackgroundResource(R.color.white);
			break;
		case 2:
			host_other_phone_linear_3.setBackgroundResource(R.color.white);
			break;
		case 3:
			host_other_phone_linear_4.setBackgroundResource(R.color.white);
			break;

		}
	}
}
