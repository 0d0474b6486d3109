/*
 * Base for screens that share a custom action bar and stay registered with AppManager for their
 * lifetime: onCreate adds the activity to AppManager and inflates new_actionbar into the action
 * bar, and onDestroy removes it again. Subclasses reach the bar's views through the public fields,
 * which are set once super.onCreate returns.
 */
package com.melvomex.zyyzn.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmelia.zyy_home.constant.AppManager;
import com.elraVel.appname.R;

public class BaseActivity extends Activity {
	
	public PopupWindow shortcutView;
	public ImageButton mActionBarLeft, mActionBarRight;
	public TextView mActionBarTitle;
	public Button btn_mediaactionbar_right;
	public View actionbarLView;
	public Bitmap bitActionbar;
			
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens before any subclass code runs, and onDestroy undoes it before
		// calling super.onDestroy.
		AppManager.getAppManager().addActivity(this);
		initActionBar();
	}
	
	private void initActionBar() {
		actionbarLView = LayoutInflater.from(this).inflate(R.layout.new_actionbar, null);
		mActionBarLeft = (ImageButton) actionbarLView.findViewById(R.id.actionbar_left);
		mActionBarRight = (ImageButton) actionbarLView.findViewById(R.id.actionbar_right);
		mActionBarTitle = (TextView) actionbarLView.findViewById(R.id.actionbar_title);
		btn_mediaactionbar_right = (Button) actionbarLView.findViewById(R.id.btn_mediaactionbar_right);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(actionbarLView, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Setting DISPLAY_SHOW_CUSTOM alone clears title, home and other display flags.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        
        // shortClick is a field initializer, so it is already set when onCreate runs, and these
        // calls attach a non-null listener.
        mActionBarRight.setOnClickListener(shortClick);
		mActionBarLeft.setOnClickListener(shortClick);
		btn_mediaactionbar_right.setOnClickListener(shortClick);
		
	}
	public View.OnClickListener shortClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Only the left button has a case; taps on the right buttons do nothing here unless a
			// subclass replaces their listener.
			switch (arg0.getId()) {
			case R.id.actionbar_left:
				finish();
				break;
			
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

}
