/*
 * Shows the app's own version name and the gateway version. It lets the user tap either row for an
 * update check. The app row only shows a toast saying the app is already the latest version. The
 * gateway row asks `GatewayManage` whether a gateway version is available for the current
 * `TApplication` version, and shows it when the answer is true. `initData` runs before `initView`
 * so that `wayManage` exists before the gateway row's listener can use it.
 */
package com.melvomex.zyyzn.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelia.zyy_home.TApplication;
import com.galmelia.zyy_home.util.GatewayManage;
import com.elraVel.appname.R;

/**
 * 版本管理
 * 
 */
public class VersionActivity extends BaseActivity {
	TextView versionTextView;
	TextView way_version_number;
	ImageView way_version_imageView;
	ImageView version_imageView;
	RelativeLayout version_layout;
	RelativeLayout version_way_layout;
	/**
	 * Created in `initData` with this activity as its context; the gateway row's click handler is
	 * the only user here.
	 */
	private GatewayManage wayManage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_version_act);
		mActionBarTitle.setText(getString(R.string.user_version_number));
		mActionBarRight.setVisibility(View.GONE);
		initData();
		initView();
	}

	private void initData() {
		wayManage = new GatewayManage(this);
	}

	private void initView() {
		versionTextView = (TextView) findViewById(R.id.version_number);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// 当前应用的版本名称
			String version = info.versionName;
			versionTextView.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			// Only happens if the package manager cannot find this app's own package; the version
			// field then keeps its layout text.
			e.printStackTrace();
		}
		way_version_number = (TextView) findViewById(R.id.way_version_number);
		// When the application has no gateway version, the field shows the `seting_del_null`
		// string instead.
		if (TApplication.getInstance().ver != null) {
			way_version_number.setText(TApplication.getInstance().ver
					+ "");
		} else {
			way_version_number.setText(getString(R.string.seting_del_null)
					+ "");
		}
		way_version_imageView = (ImageView) findViewById(R.id.way_version_imageView);
		version_imageView = (ImageView) findViewById(R.id.version_imageView);
		// Both update indicators start hidden, and nothing in this screen shows them again.
		way_version_imageView.setVisibility(View.GONE);
		version_imageView.setVisibility(View.GONE);
		version_layout = (RelativeLayout) findViewById(R.id.version_layout);
		version_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNewVersion();
			}
		});
		version_way_layout = (RelativeLayout) findViewById(R.id.version_way_layout);
		version_way_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown only when `getGateWayVersionForFile` returns true for the
				// current gateway version; otherwise the tap does nothing visible.
				if (wayManage.getGateWayVersionForFile(null,
						TApplication.getInstance().ver)) {
					wayManage.showGatewayVersion(null, VersionActivity.this);
				}
			}
		});
	}

	public void isNewVersion() {
		Toast.makeText(VersionActivity.this, "已经是最新版本了", Toast.LENGTH_SHORT).show();
	}
}
