package com.galmelia.zyy_home;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.galmelia.zyy_home.constant.AppManager;

/** A plain screen without the custom action bar, kept on the AppManager stack. */
public class BaseActivityTwo extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	public void showMsg(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
