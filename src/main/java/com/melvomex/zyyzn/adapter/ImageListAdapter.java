/*
 * Shows a grid or list of images, one per file path in the supplied list. Each row's image is
 * loaded from its file through BitmapUtil, and a built-in drawable is shown when loading gives no
 * bitmap. Inflated rows are reused through a ViewHolder stored as the view tag.
 */
package com.melvomex.zyyzn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galmelia.zyy_home.util.BitmapUtil;
import com.elraVel.appname.R;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends BaseAdapter {
	Context context;
	/**
	 * The constructor replaces this list with the caller's list, so later changes to that list
	 * show up after notifyDataSetChanged.
	 */
	List<String> urlAllList=new ArrayList<String>();

	public ImageListAdapter(Context context,List<String> urlAllList) {
		this.context = context;
		this.urlAllList=urlAllList;
	}

	@Override
	public int getCount() {
		return urlAllList.size();
	}

	@Override
	public Object getItem(int position) {
		return urlAllList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The row position is used as the id.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_item_alarm_album_new, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.img_item_alarm_album);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		

		// The bitmap is loaded again from its file on every bind, including for recycled rows, on
		// the calling thread.
		Bitmap bmp;
		bmp=BitmapUtil.getImageFromFile(urlAllList.get(position));
		if (bmp != null) {
			viewHolder.imageView.setImageBitmap(bmp);
		} else {
			// A null result, such as from a missing or unreadable file, falls back to the pic1
			// placeholder.
			viewHolder.imageView.setImageResource(R.drawable.pic1);
		}
		
		

		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
	}

}
