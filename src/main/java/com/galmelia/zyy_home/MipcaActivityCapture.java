/*
 * Opens the camera at once and reads a QR code from the picture it returns. The screen then
 * finishes with the text or with RESULT_CANCELED; it never shows a view of its own.
 */
package com.galmelia.zyy_home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.elraVel.appname.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans a QR code: the camera takes a picture, and the code in it is read and handed back as
 * RESULT_OK with the text under "result".
 */
public class MipcaActivityCapture extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBarTitle.setText(R.string.scan_title);
		mActionBarRight.setVisibility(View.GONE);
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// "data" is the small bitmap the camera app returns when no output file was requested.
		Bitmap bmp = resultCode == Activity.RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
		String text = bmp == null ? null : decode(bmp);
		// A cancelled capture finishes silently. The scan_none toast appears when a picture came
		// back but held no readable code.
		if (text == null) {
			if (bmp != null) sendMyToast(R.string.scan_none);
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		}
		finish();
	}

	/**
	 * Copies the pixels as ARGB ints with a row stride of w into a luminance source. Any decode
	 * exception, including finding no code, gives null.
	 */
	static String decode(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
					.getText();
		} catch (Exception e) {
			return null;
		}
	}
}
