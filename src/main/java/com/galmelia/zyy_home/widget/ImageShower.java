/*
 * Shows one image of a list full screen inside the base activity's frame. onCreate reads the list
 * and start index from the intent and builds the loader; each tap moves the index on and calls
 * show, which retitles the bar and loads that image.
 */
package com.galmelia.zyy_home.widget;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galmelia.zyy_home.BaseActivity;
import com.galmelia.zyy_home.util.BitmapManager;

import java.util.ArrayList;

/**
 * Shows one picture of a list full size (extras "images", "position", "alarmdevicename"); a tap
 * goes on to the next one.
 */
public class ImageShower extends BaseActivity {
	private ArrayList<String> images;
	private int position;
	private ImageView image;
	private BitmapManager loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		image = new ImageView(this);
		setContentView(image);
		mActionBarRight.setVisibility(View.GONE);
		images = getIntent().getStringArrayListExtra("images");
		position = getIntent().getIntExtra("position", 0);
		loader = new BitmapManager(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps after the last image: with 3 images, position 2 goes back to 0.
				position = (position + 1) % images.size();
				show();
			}
		});
		show();
	}

	private void show() {
		// The counter starts at one, so position 0 of 3 shows "1/3" after the name extra; the mode
		// extra is 1 when absent.
		mActionBarTitle.setText(getIntent().getStringExtra("alarmdevicename") + " " + (position + 1) + "/" + images.size());
		loader.loadBitmap(images.get(position), getIntent().getIntExtra("mode", 1), image);
	}
}
