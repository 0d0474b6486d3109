/*
 * A switch whose listener hears only user changes. setSwitch raises a flag around setChecked, so
 * the inner checked-change callback stays silent during that call.
 */
package com.galmelia.zyy_home.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/** An on/off switch that tells its listener when the user turns it, not when code sets it. */
public class SwitchButton extends Switch {
	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}

	private OnChangeListener listener;
	/**
	 * This flag is true only during setSwitch's own setChecked call.
	 */
	private boolean setting;

	public SwitchButton(Context ctx) {
		this(ctx, null);
	}

	public SwitchButton(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				if (!setting && listener != null) listener.onChange(SwitchButton.this, checked);
			}
		});
	}

	public void setSwitch(boolean on) {
		setting = true;
		// setChecked runs the checked-change callback synchronously, before the flag is cleared.
		setChecked(on);
		setting = false;
	}

	public void setOnChangeListener(OnChangeListener l) {
		listener = l;
	}
}
