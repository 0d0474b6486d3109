package com.galmelia.zyy_home.util;

import android.os.Handler;

import com.galmelia.zyy_home.TApplication;

/**
 * Today's weather from the weather service, handed to the caller as message 1000 (obj = the
 * text). The last answer is kept; force asks the service again.
 */
public class WeatherUtil {
	private static String weather;

	public static void getWeather(final Handler handler, final boolean force) {
		if (!force && weather != null) {
			handler.sendMessage(handler.obtainMessage(1000, weather));
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String str = ApiClient.getUrl(TApplication.instance, URLs.HOST_TIANQI + "weather", null);
				if (str.length() > 0) {
					weather = str;
					handler.sendMessage(handler.obtainMessage(1000, str));
				}
			}
		}.start();
	}
}
