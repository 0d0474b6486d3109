/*
 * A ScrollView subclass whose two constructors only pass on to ScrollView, so it behaves as one.
 */
package com.galmelia.zyy_home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	public MyScrollView(Context ctx) {
		super(ctx);
	}

	public MyScrollView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}
}
