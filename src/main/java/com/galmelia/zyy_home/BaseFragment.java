package com.galmelia.zyy_home;

import android.app.Fragment;
import android.os.Message;

/** A page of a screen: the screen passes refreshes, Back and its messages on to the page's callback. */
public class BaseFragment extends Fragment {
	public interface ICallBack {
		void onChangeView();
		boolean onBackPressed();
		void doHandleMessage(Message msg);
	}

	private ICallBack callback;

	public void setCallback(ICallBack callback) {
		this.callback = callback;
	}

	public ICallBack getCallback() {
		return callback;
	}
}
