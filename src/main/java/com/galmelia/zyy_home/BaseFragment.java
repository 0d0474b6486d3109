package com.galmelia.zyy_home;

import android.app.Fragment;
import android.os.Message;

/** A page of a screen: the screen passes refreshes, Back and its messages on to the page's callback. */
public class BaseFragment extends Fragment {
	public interface ICackBack {
		void onChangeView();
		boolean onBackPressed();
		void doHandleMessage(Message msg);
	}

	private ICackBack callback;

	public void setCallback(ICackBack callback) {
		this.callback = callback;
	}

	public ICackBack getCallback() {
		return callback;
	}
}
