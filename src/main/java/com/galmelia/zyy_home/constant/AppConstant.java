/*
 * Holds a shared notification id and the app's folder path on external storage.
 */
package com.galmelia.zyy_home.constant;

import android.os.Environment;

public class AppConstant {
	public static int NOTIFICATION_ID = 1;
	public static String APP_ROOT = Environment.getExternalStorageDirectory().getPath() + "/zyy_home/";
}
