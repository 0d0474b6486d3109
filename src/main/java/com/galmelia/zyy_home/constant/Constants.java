package com.galmelia.zyy_home.constant;

import android.os.Environment;

import com.galmelia.zyy_home.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class Constants {
	/** The cameras read from the saved probe data. */
	public static List<DeviceInfo> DEV_INFOS = new ArrayList<DeviceInfo>();
	public static String SDCardRoot = Environment.getExternalStorageDirectory().getPath() + "/";
}
