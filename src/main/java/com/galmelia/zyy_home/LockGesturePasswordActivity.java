package com.galmelia.zyy_home;

import android.app.Activity;

import com.elraVel.appname.R;

/**
 * Asks for the gesture lock's pattern and answers RESULT_OK on a match. Opened with lock_type
 * "lock_close", a match also turns the lock off.
 */
public class LockGesturePasswordActivity extends LockPatternActivity {
	@Override
	protected void onPatternDone(String p) {
		if (!TApplication.instance.getLockPatternUtils().checkPattern(p)) {
			status.setText(R.string.lock_wrong);
			return;
		}
		if ("lock_close".equals(getIntent().getStringExtra("lock_type"))) {
			TApplication.instance.getLockPatternUtils().clearLock();
			TApplication.editor.putBoolean("lockpattern_control", false).commit();
		}
		setResult(Activity.RESULT_OK);
		finish();
	}
}
