// Stand-in for the JPush client SDK: it keeps the settings it is given; no push service is reached.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean debug;
	private static Context context;
	private static Object builder;

	public static void setDebugMode(boolean on) { debug = on; }
	public static void init(Context ctx) { context = ctx.getApplicationContext(); }
	public static boolean isInited() { return context != null; }
	public static void setPushNotificationBuilder(Integer id, CustomPushNotificationBuilder b) { builder = b; }

	/** The registration id of this install: derived from the package, as the service would hand one out. */
	public static String getRegistrationID(Context ctx) {
		return Integer.toHexString(ctx.getPackageName().hashCode());
	}
}
