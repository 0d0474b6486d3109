/*
 * Feeds alarm pictures to a list or grid, where each row is a map with the keys "ItemType",
 * "ItemImage" and "ItemState". Network items go to a BitmapManager under internetPath. Local items
 * are decoded at once from localPath, and their paths are written back into the shared
 * imageUrlStrings list by position. One click listener serves every row. Outside edit mode it
 * opens ImageShower with that URL list. In edit mode it flips the row's "ItemState" between "On"
 * and "Off" and redraws, so getView swaps the select drawable.
 */
package com.galmelia.zyy_home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galmelia.zyy_home.util.BitmapManager;
import com.galmelia.zyy_home.util.BitmapUtil;
import com.galmelia.zyy_home.widget.ImageShower;
import com.elraVel.appname.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmAlbumAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> list;
	private LayoutInflater inflater;
	private Context context;
	private int itemViewResource;
	private HashMap<String, Object> map;
	/**
	 * Public and read on every getView and every click; after changing it, notifyDataSetChanged is
	 * needed before rows show or hide their select marks.
	 */
	public boolean isEdit = false;
	private BitmapManager bmpManager;
	private int[] imageSelect;
	/**
	 * Indexed in step with list, because getView writes entry i for row i, so it needs at least as
	 * many entries as list; the click handler casts it to ArrayList, so the caller has to pass an
	 * ArrayList.
	 */
	List<String> imageUrlStrings;
	private String mTitle;
	private int alarmMode;
	private String internetPath="";
	private String localPath="";

	public AlarmAlbumAdapter(Context c, ArrayList<HashMap<String, Object>> list,List<String> imageUrlStrings, int resource,
			String name,String internetPath, String localPath, int alarmMode) {
		setList(list);
		inflater = LayoutInflater.from(c);
		this.context = c;
		itemViewResource = resource;
		this.imageUrlStrings = imageUrlStrings;
		mTitle = name;
		// Index 1 is shown for items whose "ItemState" is "Off", and index 0 for any other state.
		imageSelect = new int[] { R.drawable.login_checked_new,R.drawable.login_normal_new };
        Bitmap loadingBmp=BitmapFactory.decodeResource(c.getResources(), R.drawable.pic1);
		bmpManager = new BitmapManager(loadingBmp);
		this.alarmMode = alarmMode;
		this.internetPath=internetPath;
		this.localPath=localPath;
	}

	/**
	 * A null list is swapped for an empty one, so getCount returns 0 instead of throwing.
	 */
	public void setList(ArrayList<HashMap<String, Object>> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<HashMap<String, Object>>();
		}
	}

	public void dataChanged(ArrayList<HashMap<String, Object>> list) {
		setList(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class ViewHolder {
		public ImageView item_image;
		public ImageView item_select;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Kept in a field, so map holds the row bound most recently, not any fixed row.
		map = getItem(position); 
		if (convertView == null) {
			convertView = inflater.inflate(itemViewResource, null);
			holder = new ViewHolder();
			holder.item_image = (ImageView) convertView
					.findViewById(R.id.img_item_alarm_album);
			holder.item_select = (ImageView) convertView
					.findViewById(R.id.select_item_alarm_album);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both keys must be present, since toString on a missing value throws.
		String itemType = map.get("ItemType").toString();
		String itemImage = map.get("ItemImage").toString();

		if ("Internet".equals(itemType)) {
			// Only an alarmMode of 1 passes mode 1 and every other mode passes 3, the same rule
			// the viewer intent uses below. Internet rows leave their imageUrlStrings entry
			// unchanged.
			bmpManager.loadBitmap(internetPath + itemImage,
					alarmMode == 1 ? 1 : 3, holder.item_image);
		} else if ("Local".equals(itemType)) {
			Bitmap bmp = BitmapUtil.getImageFromFile(localPath + itemImage);
			if (bmp != null) {
				holder.item_image.setImageBitmap(bmp);
				// Entry i becomes the decoded local path; a failed decode stores an empty string
				// and shows the pic1 drawable instead.
				imageUrlStrings.set(position, localPath + itemImage);
			} else {
				holder.item_image.setImageResource(R.drawable.pic1);
				imageUrlStrings.set(position, "");
			}
		}

		if (isEdit) {
			holder.item_select.setVisibility(View.VISIBLE);
			holder.item_select.bringToFront();
            int i=0;
			if("Off".equals(map.get("ItemState")))
			{
				i=imageSelect[1];
			}
			else
			{
				i=imageSelect[0];
			}
			
			holder.item_select.setImageResource(i);
		} else {
			holder.item_select.setVisibility(View.GONE);
		}

		// 添加图片的点击监听
		holder.item_image.setTag(position);
		// Next to the position tag, this keyed tag carries this row's select ImageView for the
		// shared listener; views are reused, so both tags are rewritten on each bind.
		holder.item_image.setTag(R.string.alarm_album_selectimg ,holder.item_select);
		holder.item_image.setOnClickListener(imageclickListener);

		return convertView;
	}

	private View.OnClickListener imageclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The position comes back from the plain tag set in getView, and a view without the
			// keyed select tag is ignored.
			int pos = Integer.parseInt(v.getTag().toString());
			ImageView selectImg = (ImageView) v
					.getTag(R.string.alarm_album_selectimg);
			if (selectImg != null) {
				String state=getItem(pos).get("ItemState").toString();
				if (!isEdit) {
					Intent intent = new Intent(context, ImageShower.class);
					intent.putStringArrayListExtra("images",
							(ArrayList<String>) imageUrlStrings);
					intent.putExtra("alarmdevicename", mTitle);
					intent.putExtra("position", pos);
					intent.putExtra("mode", alarmMode == 1 ? 1 : 3);
					context.startActivity(intent);
				} else {
				  // Any state other than "Off", including "On", becomes "Off". The map in list is
				  // changed in place, so the caller's list sees the new state.
				  if("Off".equals(state))
				  {
					  getItem(pos).put("ItemState", "On");
					  notifyDataSetChanged();
				  }
				  else
				  {
					  getItem(pos).put("ItemState", "Off");
					  notifyDataSetChanged();
				  }
				}
			}

		}
	};
}
