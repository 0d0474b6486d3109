/*
 * A ViewPager subclass that adds nothing; both constructors pass straight on, so it behaves as
 * ViewPager.
 */
package com.galmelia.zyy_home.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The home banner's pager. */
public class MyViewPage extends ViewPager {
	public MyViewPage(Context ctx) {
		super(ctx);
	}

	public MyViewPage(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}
}
