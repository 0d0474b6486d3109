// Stand-in for the JPush client SDK's custom notification layout holder.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {
	public int statusBarDrawable;
	public int layoutIconDrawable;
	public final int layout, iconId, titleId, textId;

	public CustomPushNotificationBuilder(Context ctx, int layout, int iconId, int titleId, int textId) {
		this.layout = layout;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}
}
