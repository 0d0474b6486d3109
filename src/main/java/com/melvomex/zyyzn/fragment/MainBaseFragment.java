/*
 * Base screen that installs a shared custom action bar with a left button, a right button, a media
 * button and a title. The screen registers itself with AppManager in onCreate and unregisters in
 * onDestroy, so the manager's record covers its lifetime. All three buttons share one click
 * listener. Only the left button does anything in it: it closes the screen.
 */
package com.melvomex.zyyzn.fragment;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmelia.zyy_home.constant.AppManager;
import com.elraVel.appname.R;

public class MainBaseFragment extends FragmentActivity{
	public View actionbarLView;
	public ImageButton mActionBarLeft;
	public ImageButton mActionBarRight;
	public TextView mActionBarTitle;
	public PopupWindow shortcutView;
	public Bitmap bitActionbar;
	public Button btn_mediaactionbar_right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is registered before the action bar is built, matching the removal in
		// onDestroy.
		AppManager.getAppManager().addActivity(this);
		initActionBar();

	}

	@SuppressWarnings("deprecation")
	private void initActionBar() {
		actionbarLView = LayoutInflater.from(this).inflate(R.layout.view_actionbar, null);
		mActionBarLeft=(ImageButton)actionbarLView.findViewById(R.id.actionbar_left);
		mActionBarRight=(ImageButton)actionbarLView.findViewById(R.id.actionbar_right);
		mActionBarTitle=(TextView)actionbarLView.findViewById(R.id.actionbar_title);
		btn_mediaactionbar_right = (Button)actionbarLView.findViewById(R.id.btn_mediaactionbar_right);
		// The home area is hidden and only the custom view is displayed. setDisplayOptions then
		// leaves DISPLAY_SHOW_CUSTOM as the only option set.
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(actionbarLView,new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// shortClick is a field initializer, so it already exists when onCreate runs here.
		mActionBarRight.setOnClickListener(shortClick);
		mActionBarLeft.setOnClickListener(shortClick);
		btn_mediaactionbar_right.setOnClickListener(shortClick);
		
	}
	

	public View.OnClickListener shortClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.actionbar_left:
				MainBaseFragment.this.finish();
				break;
			// The right and media buttons reach this branch and do nothing.
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// The screen is unregistered before the superclass teardown, as the reverse of the order
		// in onCreate.
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

}
