/*
 * Lists flights from the JSON string passed in the list extra. init parses that extra into Doc
 * entries with JSONString.getlist, and initview must run after it, because FlightAdapter keeps
 * that list. For each entry the adapter shows the flight field and a start-to-end time range.
 */
package com.galmelia.zyy_home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelia.zyy_home.model.Doc;
import com.galmelia.zyy_home.util.JSONString;
import com.elraVel.appname.R;

import java.util.List;

public class VoiceFlightActivity extends BaseActivity {

	private static final String TAG = "[Flight]";
	private Context context = this;
	private List<Doc> list = null;
	private ListView listview = null;
	private FlightAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flight);
		mActionBarTitle.setText(getResources().getString(R.string.actionbar_title_voiceflight));
		mActionBarRight.setVisibility(View.GONE);

		init();
		initview();
	}
	public void init(){
		String flist = getIntent().getStringExtra("list");
		list = new JSONString().getlist(flist);
	}
	public void initview(){
		listview = (ListView) findViewById(R.id.listview);
		adapter = new FlightAdapter(this, list);
		listview.setAdapter(adapter);
		
	}
	public class FlightAdapter extends BaseAdapter {
		private List<Doc> list = null;
		private LayoutInflater inflater;
		private Context context;
		
		/**
		 * Keeps the list by reference; getCount and getView need it to be non-null.
		 */
		public FlightAdapter(Context context, List<Doc> list) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			this.context = context;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Doc getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = inflater.inflate(R.layout.activity_flight_item, null);
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.title);
			holder.time = (TextView) view.findViewById(R.id.time);
			Doc doc= list.get(position);
			if(doc.containsKey("flight")){
				holder.name.setText(doc.get("flight"));
			}else{
				holder.name.setText("");
			}
			// Both times are joined with one space, trimmed, and every space becomes " ~ ":
			// "08:00" and "10:30" give "08:00 ~ 10:30", while an empty start time gives just
			// "10:30".
			if(doc.containsKey("starttime")&&doc.containsKey("endtime")){
				String timestr = doc.get("starttime")+" "+doc.get("endtime");
				timestr = timestr.trim().replaceAll(" ", " ~ ");
				holder.time.setText(timestr);
			}else{
				holder.time.setText("");
			}
			return view;
		}
		public class ViewHolder{
			public TextView name,time;
		}
	}
}
