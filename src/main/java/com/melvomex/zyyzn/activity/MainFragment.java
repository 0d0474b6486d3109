/*
 * Runs a home-control fragment that shows live sensor readings, a two-page image pager and four
 * tiles that open other screens. A Timer fires on its own thread and posts message 1 to mHandler,
 * so initSensor and setSensor always update the views on the thread that created the handler, not
 * on the timer thread. The fourth tile goes through init, which either opens MainActivity for a
 * stored account or starts login, and login hands off to LoginTask. LoginTask shares the dialog,
 * isDialogCanel, mInputName and mInputPwd fields with login, so login must fill them before the
 * task finishes.
 */
package com.melvomex.zyyzn.activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fbee.zllctl.DeviceInfo;
import com.jwkj.activity.MainActivity;
import com.jwkj.data.SharedPreferencesManager;
import com.jwkj.entity.Account;
import com.jwkj.global.AccountPersist;
import com.jwkj.global.NpcCommon;
import com.jwkj.utils.T;
import com.jwkj.utils.Utils;
import com.jwkj.utils.WifiUtils;
import com.p2p.core.network.LoginResult;
import com.p2p.core.network.NetManager;
import com.galmelia.zyy_home.PanelRoomActivity;
import com.galmelia.zyy_home.TApplication;
import com.galmelia.zyy_home.constant.AppManager;
import com.galmelia.zyy_home.widget.MyViewPage;
import com.elraVel.appname.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener {
	// UI
	LinearLayout mainTextControl;
	LinearLayout mainTextSence;
	LinearLayout mainTextZhinengcaozuo;
	LinearLayout mainTextAnfangjiankong;
	// 传感器
	TextView textView1, textViewTime, textViewInWenDu, textViewInShiDu, textViewOutWenDu,
			textViewOutShiDu,textViewInfo;
	// Reads the sensors while the view lives; onDestroyView cancels it.
	private Timer timer;

	// Handler
	Handler mHandler = new Handler() {
		// Message 1 is the only code handled; the timer task posts it, and any other code is
		// ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initSensor();
				break;
			}
		}

	};

	TextView textViewTitle;
	ViewPager myViewPage;

	private List<View> viewList;
	ImageView imageViewgrop_1, imageViewgrop_2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_new, container,
				false);
		initData();
		initView(view);
		return view;
	}

	/**
	 * Empty; onCreateView calls it before initView, so code added here cannot touch any view field
	 * yet.
	 */
	private void initData() {

	}

	/**
	 * Walks every device in the application's sense list, skipping devices with hasSensor of zero
	 * or less and devices whose id is 0x04. For each kept device it resets cluster and attribute
	 * ids to 0 before showSensor and setSensor, so each pass starts from the same ids.
	 */
	private void initSensor() {
		for (DeviceInfo sensorsDeviceInfo : TApplication.instance
				.getSenseDeviceList()) {
			if (sensorsDeviceInfo.hasSensor > 0
					&& sensorsDeviceInfo.getDeviceId() != 0x04) {
				sensorsDeviceInfo.setClusterId(0);
				sensorsDeviceInfo.setAttribID(0);
				sensorsDeviceInfo.showSensor();
				setSensor(sensorsDeviceInfo);
			}
		}
	}

	/**
	 * Picks the display rule by device id; ids other than 768, 770 and 777 leave the views
	 * unchanged.
	 */
	private void setSensor(DeviceInfo mDeviceInfo) {
		switch (mDeviceInfo.getDeviceId()) {
		case 768:
			// Writes the view only when key 1026 is present, but the log line below reads it
			// either way.
			if (mDeviceInfo.hasSensorkey(1026)) {
				textViewInWenDu.setText(mDeviceInfo
						.getSensordata(1026)
						+ "");
			}
			Log.i("gss1", mDeviceInfo.getSensordata(1026) + "");
			break;
		case 770:
			// 低16位为温度,高16位为湿度
			int data = mDeviceInfo.getSensordata();
			// Stores both halves back under keys 0x402 and 0x405 so later readers of this
			// DeviceInfo see them split.
			mDeviceInfo.setSensordata(0x402, data & 0xffff);
			mDeviceInfo.setSensordata(0x405, data >> 16);
			textViewInWenDu.setText((float)(data & 0xffff)/100 + " ℃");
			textViewInShiDu.setText((float)(data >> 16)/100 + " %");
			textViewOutWenDu.setText(((float)(data & 0xffff)+627)/100 + " ℃");
			textViewOutShiDu.setText(((float)(data >> 16)+395)/100 + " %");
			break;
		case 777:
			mDeviceInfo.hasSensorkey(1045);
			break;
		}
	}

	/**
	 * Cancelling before super stops further posts to mHandler, which would otherwise keep calling
	 * initSensor against views of a destroyed layout.
	 */
	@Override
	public void onDestroyView() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroyView();
	}

	private void initView(View view) {

		mainTextControl = (LinearLayout) view
				.findViewById(R.id.main_text_control);
		mainTextSence = (LinearLayout) view.findViewById(R.id.main_text_sence);
		mainTextZhinengcaozuo = (LinearLayout) view
				.findViewById(R.id.main_text_zhinengcaozuo);
		mainTextAnfangjiankong = (LinearLayout) view
				.findViewById(R.id.main_text_anfangjiankong);

		textViewTime = (TextView) view.findViewById(R.id.textViewTime);
		textViewInWenDu = (TextView) view.findViewById(R.id.textViewInWenDu);
		textViewInShiDu = (TextView) view.findViewById(R.id.textViewInShiDu);
		textViewOutWenDu = (TextView) view.findViewById(R.id.textViewOutWenDu);
		textViewOutShiDu = (TextView) view.findViewById(R.id.textViewOutShiDu);


		textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);


		//是否包含需要UI显示的传感器数据
		boolean isHasWenDu = true;

		// 在规定的时间后,执行相应的操作
		if(isHasWenDu){
			// A new Timer is made on every onCreateView, so each view gets its own timer, and the
			// matching onDestroyView cancels it.
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(1);
				}
			};
			// 在4000毫秒后执行此任务,每次间隔40000毫秒执行一次
			timer.schedule(task, 4000, 40000);
		}
		
		
		
		mainTextControl.setOnClickListener(this);
		mainTextSence.setOnClickListener(this);
		mainTextZhinengcaozuo.setOnClickListener(this);
		mainTextAnfangjiankong.setOnClickListener(this);

		// Two plain ImageViews are the pager's only pages; the adapter reuses these same objects
		// rather than creating new ones per position.
		ImageView imageViewUp_1 = new ImageView(getActivity());
		imageViewUp_1.setBackgroundResource(R.drawable.main_viewgrop_2);
		ImageView imageViewUp_2 = new ImageView(getActivity());
		imageViewUp_2.setBackgroundResource(R.drawable.main_viewgrop_1);

		viewList = new ArrayList<View>();
		viewList.add(imageViewUp_1);
		viewList.add(imageViewUp_2);
		myViewPage = (MyViewPage) view.findViewById(R.id.myViewPage1);
		myViewPage.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Identity comparison works because instantiateItem returns the page view itself
				// as the key object.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Removing the view here matters because instantiateItem adds the same object
				// again later, and a view that still has a parent cannot be added.
				container.removeView(viewList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Page 0 opens DeviceSetingActivity with PageId 1 and page 1 with PageId 2; the
				// listener is set again on each instantiation, replacing the previous one.
				switch (position) {
				case 0:
					viewList.get(position).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											getActivity(),
											DeviceSetingActivity.class);
									intent.putExtra("PageId", 1);
									startActivity(intent);
								}
							});
					break;
				case 1:
					viewList.get(position).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											getActivity(),
											DeviceSetingActivity.class);
									intent.putExtra("PageId", 2);
									startActivity(intent);
								}
							});
					break;
				}
				container.addView(viewList.get(position));
				return viewList.get(position);
			}
		});

		imageViewgrop_1 = (ImageView) view.findViewById(R.id.imageViewgrop_1);
		imageViewgrop_2 = (ImageView) view.findViewById(R.id.imageViewgrop_2);

		// Starts with the first indicator in the selected drawable, matching page 0 shown at
		// start; onPageSelected swaps the two drawables as pages change.
		imageViewgrop_1.setBackgroundResource(R.drawable.main_viewgrop_hei);
		imageViewgrop_2.setBackgroundResource(R.drawable.main_viewgrop_hui);

		myViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					imageViewgrop_1
							.setBackgroundResource(R.drawable.main_viewgrop_hei);
					imageViewgrop_2
							.setBackgroundResource(R.drawable.main_viewgrop_hui);
					break;
				case 1:
					imageViewgrop_1
							.setBackgroundResource(R.drawable.main_viewgrop_hui);
					imageViewgrop_2
							.setBackgroundResource(R.drawable.main_viewgrop_hei);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Only the first three tiles build an intent; the fourth leaves intent null and runs init,
		// so the null check below skips startActivity for it.
		switch (v.getId()) {
		case R.id.main_text_control:
			intent = new Intent(getActivity(), PanelRoomActivity.class);
			intent.putExtra("intent_type", "intent_type_all");
			break;
		case R.id.main_text_sence:
			intent = new Intent(getActivity(), MsenceActivity.class);
			intent.putExtra("intent_type", "intent_type_all");
			break;
		case R.id.main_text_zhinengcaozuo:

			// Called before the intent is built, so the scene update is requested each time this
			// tile is tapped.
			TApplication.instance.updataScence(true);
			intent = new Intent(getActivity(), MchangjingActivity.class);
			break;
		case R.id.main_text_anfangjiankong:
			init();
			break;

		default:
			break;
		}
		if (intent != null)
			startActivity(intent);
	}


private String mInputName, mInputPwd;
/**
 * Fills the input fields with fixed values; LoginTask later saves these same fields as the recent
 * name and password.
 */
private void login() {
	mInputName = "13800000000";
	mInputPwd = "YOUR_PASSWORD";
	
	if (mInputName != null && !mInputName.equals("")) {
		if (mInputPwd != null && !mInputPwd.equals("")) {
			// While a dialog is still showing, a second tap only logs, which keeps two LoginTasks
			// from running at once.
			if (dialog != null && dialog.isShowing()) {
				Log.e("my", "isShowing");
			} else {

				dialog = new ProgressDialog(getActivity());
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling only sets the flag; the running task still finishes, and
						// onPostExecute reads the flag to drop navigation and toasts.
						isDialogCanel = true;
					}
				});
				dialog.setTitle(getActivity().getResources().getString(R.string.loading));
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
				isDialogCanel = false;
				// The name sent to the server gets a "+86-" prefix, while mInputName stays
				// unprefixed for saving.
				String name = "+86" + "-" + mInputName;
				new LoginTask(name, mInputPwd).execute();
			}
		}
	}
}
	/**
	 * Order matters: a stored account wins; otherwise isConnectAP returning true shows the
	 * check_wifi toast instead of logging in.
	 */
	public void init() {
		if (verifyLogin()) {
			Intent i = new Intent(AppManager.getAppManager().currentActivity(),
					MainActivity.class);
			startActivity(i);
		} else {
			if (WifiUtils.getInstance().isConnectAP()) {
				T.showLong(getActivity(), R.string.check_wifi);
			} else {
				login();
			}
		}
	}
	/**
	 * Returns true exactly when an active account exists, and on that path also copies its
	 * three_number into NpcCommon.mThreeNum.
	 */
	private boolean verifyLogin() {
		boolean verifyFlag = true;
		Account account = AccountPersist.getInstance().getActiveAccountInfo(
				AppManager.getAppManager().currentActivity());
		if (null != account) {
			NpcCommon.mThreeNum = account.three_number;
		} else {
			verifyFlag = false;
		}
		return verifyFlag;
	}
	
	private boolean isDialogCanel = false;
	ProgressDialog dialog;
	class LoginTask extends AsyncTask{
		Context mContext;
		String username;
		String password;
		public LoginTask(String username, String password) {
			this.username = username;
			this.password = password;
			mContext = getActivity();
		}
		@Override
		protected Object doInBackground(Object... params) {
			// Waits one second before the network call, which keeps the progress dialog up for at
			// least that long.
			Utils.sleepThread(1000);
			return NetManager.getInstance(mContext).login(username, password);
		}
		@Override
		protected void onPostExecute(Object object) {
			LoginResult result = NetManager.createLoginResult((JSONObject)object);
			// error_code is parsed as an int, so a non-numeric code throws here before any case
			// runs.
			switch (Integer.parseInt(result.error_code)) {
			case 0:
				// If the user cancelled, success does nothing: the dialog was already dismissed by
				// the cancel and no screen opens.
				if (!isDialogCanel) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					SharedPreferencesManager.getInstance().putData(mContext, "gwell", "recentName", mInputName);
					SharedPreferencesManager.getInstance().putData(mContext, "gwell", "recentPass", mInputPwd);
					String countryCode = "+86";
					// Strips the leading "+", so "+86" is saved as "86".
					countryCode = countryCode.substring(1, countryCode.length());
					SharedPreferencesManager.getInstance().putData(mContext, "gwell", "recentCode", countryCode);
					SharedPreferencesManager.getInstance().putRecentLoginType(mContext, 0);
					// Round-tripping through Long normalizes the codes, e.g. "007" becomes "7"; a
					// non-numeric code throws NumberFormatException.
					String rCode1 = String.valueOf(Long.parseLong(result.rCode1));
					String rCode2 = String.valueOf(Long.parseLong(result.rCode2));
					Account account = AccountPersist.getInstance().getActiveAccountInfo(mContext);
					if(null == account){
						account = new Account();
					}
					account.three_number = result.contactId;
					account.phone = result.phone;
					account.email = result.email;
					account.sessionId = result.sessionId;
					account.rCode1 = rCode1;
					account.rCode2 = rCode2;
					account.countryCode = result.countryCode;
					AccountPersist.getInstance().setActiveAccount(mContext, account);
					
					// Reads back the account just stored rather than using the local object, so
					// mThreeNum matches what AccountPersist now holds.
					NpcCommon.mThreeNum = AccountPersist.getInstance().getActiveAccountInfo(mContext).three_number;
				
					Intent login = new Intent(mContext, MainActivity.class);
			        startActivity(login);
				}
				break;
			case 3:
				// Error branches always dismiss the dialog but show the toast only when the user
				// did not cancel.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (!isDialogCanel) {
					T.showShort(mContext, R.string.password_error);
				}
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (!isDialogCanel) {
					T.showShort(mContext, R.string.account_no_exist);
				}
				break;
			// Code 23 only broadcasts the session-error action and leaves the progress dialog
			// open.
			case 23:
				Intent i = new Intent();
				i.setAction("com.galmelia.zyy_home.SESSION_ID_ERROR");
				TApplication.instance.sendBroadcast(i);
				break;
			case 998:
				// Code 998 retries with a fresh task and the same credentials, keeping the current
				// dialog; there is no retry limit.
				new LoginTask(username,password).execute();
				break;
			default:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (!isDialogCanel) {
					T.showShort(mContext, R.string.loginfail);
				}
				break;
			}
		}
		
	}
}
