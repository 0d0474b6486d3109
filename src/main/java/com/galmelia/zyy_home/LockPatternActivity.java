/*
 * Builds a 3×3 grid of buttons in code. A tap appends that dot's number to pattern, and OK clears
 * the grid and passes the drawn string to onPatternDone. A subclass overrides onPatternDone to
 * check a pattern instead of setting one. This base version keeps the first entry in first and
 * saves the pattern when the second entry matches it.
 */
package com.galmelia.zyy_home;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elraVel.appname.R;

/**
 * Sets the gesture lock: the user taps dots of a 3×3 grid in order and presses OK, then draws the
 * same pattern again. A pattern of fewer than 4 dots is refused. Saving it turns the lock on.
 */
public class LockPatternActivity extends BaseActivity {
	/**
	 * Dots as digits in tap order. For example, the top row left to right and then the centre
	 * gives "1235".
	 */
	protected final StringBuilder pattern = new StringBuilder();
	protected TextView status;
	private final Button[] dots = new Button[9];
	private String first;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		status = new TextView(this);
		status.setText(R.string.lock_draw);
		root.addView(status);
		for (int r = 0; r < 3; r++) {
			LinearLayout row = new LinearLayout(this);
			for (int c = 0; c < 3; c++) {
				// Numbers run 1 to 9 row by row: row 1, column 2 gives 1*3+2+1 = 6.
				final int n = r * 3 + c + 1;
				Button dot = new Button(this);
				dot.setText("●");
				dot.setTextColor(Color.GRAY);
				dot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A dot already in the pattern is ignored, so each digit appears at most
						// once and a pattern has at most 9 digits.
						if (pattern.indexOf(String.valueOf(n)) < 0) {
							pattern.append(n);
							((Button) v).setTextColor(Color.rgb(46, 160, 67));
						}
					}
				});
				dots[n - 1] = dot;
				row.addView(dot);
			}
			root.addView(row);
		}
		Button ok = new Button(this);
		ok.setId(R.id.lock_ok);
		ok.setText(R.string.dialog_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is copied before clear() empties the builder, and onPatternDone gets
				// the copy.
				String p = pattern.toString();
				clear();
				onPatternDone(p);
			}
		});
		root.addView(ok);
		setContentView(root);
		mActionBarRight.setVisibility(View.GONE);
		mActionBarTitle.setText(R.string.lock_title);
	}

	protected void clear() {
		pattern.setLength(0);
		for (Button d : dots) d.setTextColor(Color.GRAY);
	}

	protected void onPatternDone(String p) {
		// This check comes first, so a short entry neither becomes first nor counts as a mismatch.
		if (p.length() < 4) {
			status.setText(R.string.lock_too_short);
		} else if (first == null) {
			first = p;
			status.setText(R.string.lock_again);
		} else if (first.equals(p)) {
			TApplication.instance.getLockPatternUtils().saveLockPattern(p);
			TApplication.editor.putBoolean("lockpattern_control", true).commit();
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			// A mismatch drops the first entry, so the user starts again with two new drawings.
			first = null;
			status.setText(R.string.lock_mismatch);
		}
	}
}
