// Stand-in for the camera SDK's MainActivity (a device's own app): a plain screen saying what it stands for.
package com.jwkj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView t = new TextView(this);
		t.setText("Camera module stand-in: MainActivity");
		setContentView(t);
	}
}
