/*
 * Picture helpers that decode from resources or files, clip to rounded corners, and save as PNG.
 * The save can also record the saved path in the app's settings.
 */
package com.galmelia.zyy_home.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galmelia.zyy_home.TApplication;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
	public static Drawable decodeResource(Resources res, int id) {
		return new BitmapDrawable(res, BitmapFactory.decodeResource(res, id));
	}

	/** The picture in the file, or null when there is none. */
	public static Bitmap getImageFromFile(String path) {
		// Checking isFile first gives null for a missing path or a folder instead of trying to
		// decode it.
		return path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bmp, int radius) {
		Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps the picture only where
		// that mask is opaque, so the corners stay transparent.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, rect, rect, paint);
		return out;
	}

	public static void saveBitmapToFile(Bitmap bmp, File file) {
		try {
			// Missing folders are created first. A failed write is only printed, so the caller
			// gets no sign of it.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Saves the picture and keeps its path in the app's settings under key. */
	public static void saveBitmapToFile(Bitmap bmp, File file, String key) {
		saveBitmapToFile(bmp, file);
		// commit writes synchronously. The path is stored even when the save above failed.
		TApplication.editor.putString(key, file.getPath()).commit();
	}
}
