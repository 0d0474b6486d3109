package com.galmelia.zyy_home.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galmelia.zyy_home.constant.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads pictures into ImageViews off the UI thread, showing the loading picture meanwhile. A web
 * picture (mode 1 or 3) is saved under AppConstant.APP_ROOT on the way, so the album can keep it;
 * a path is read from the file. Pictures are kept in memory once loaded.
 */
public class BitmapManager {
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/** The picture each view waits for, so a reused view shows only its latest one. */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private final Bitmap loading;
	private final Handler ui = new Handler(Looper.getMainLooper());

	public BitmapManager(Bitmap loading) {
		this.loading = loading;
	}

	/** Where a web picture is kept: its path below the host, under the app's folder. */
	public static String localFile(String url) {
		return AppConstant.APP_ROOT + url.replaceFirst("^[a-z]+://[^/]+/", "");
	}

	public void loadBitmap(final String url, final int mode, final ImageView view) {
		wanted.put(view, url);
		Bitmap b = cache.get(url);
		if (b != null) {
			view.setImageBitmap(b);
			return;
		}
		view.setImageBitmap(loading);
		new Thread() {
			@Override
			public void run() {
				final Bitmap bmp = url.startsWith("http") ? download(url) : BitmapUtil.getImageFromFile(url);
				if (bmp == null) return;
				synchronized (cache) {
					cache.put(url, bmp);
				}
				ui.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(wanted.get(view))) view.setImageBitmap(bmp);
					}
				});
			}
		}.start();
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			File file = new File(localFile(url));
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			out.close();
			in.close();
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			return null;
		}
	}
}
