/*
 * Shows the user's scenes as a list plus up to three pinned shortcut slots, and runs, deletes or
 * opens a scene for editing on tap and long-press. initData copies
 * TApplication.instance.scencelist into senceInfos, and GridAdapter renders that copy. The pinned
 * slots render top_scencelist, which is loaded from and saved to the "topscencelist" file as Gson
 * JSON. Scene commands go through TApplication.instance.serial on the single-thread pool. The
 * fragment's handler is the app's msgHandler only between onResume and onPause; it reloads the
 * list (what 1) or closes the progress dialog (what 2).
 */
package com.melvomex.zyyzn.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fbee.zllctl.SenceInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvomex.zyyzn.adapter.MyListTextAdapter;
import com.galmelia.zyy_home.TApplication;
import com.elraVel.appname.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainNewStore extends Fragment {

	public MainNewStore() {

	}

	ListView zn_listView2;
	/**
	 * The most recently shown loading dialog; each dialogLoading call replaces it, and the handler
	 * and slot tasks dismiss whichever one is current when they run.
	 */
	ProgressDialog progressDialog;
	/**
	 * Working copy of the app's scene list; GridAdapter, the list click handlers, addToFile and
	 * checkNameIsDel all index into it, so its positions must match the rows shown.
	 */
	List<SenceInfo> senceInfos = new ArrayList<SenceInfo>();
	GridAdapter gridAdapter = new GridAdapter();
	LinearLayout zn_linear;
	LinearLayout zn_linear_top;
	LinearLayout zn_linear_top_1;
	LinearLayout zn_linear_top_2;
	LinearLayout zn_linear_top_3;
	TextView qj_textView1;
	TextView qj_textView2;
	TextView qj_textView3;
	ImageView qj_top_img_1;
	ImageView qj_top_img_2;
	ImageView qj_top_img_3;
	private AlertDialog longClickDialog;
	/**
	 * Number of pinned scenes, reset by initTopView from top_scencelist.size(); the slot listeners
	 * compare it with their slot position to choose between running a scene and adding one.
	 */
	int temp = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_new_store, null);
		// initView must come first, because initData writes to views that initView looks up.
		initView(view);
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes this fragment the receiver of app-wide messages, so messages posted through
		// msgHandler reach handleMessage while it is visible.
		if (TApplication.instance.msgHandler != handler)
			TApplication.instance.msgHandler = handler;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the hook only if it still points here, so a handler that another screen installed
		// in the meantime is left alone.
		if (TApplication.instance.msgHandler == handler)
			TApplication.instance.msgHandler = null;
	}

	/**
	 * Shows the spinner, asks for a scene refresh, then checks four seconds later. If the scene
	 * list is still empty it asks once more and posts what 1 after another four seconds; otherwise
	 * it posts what 1 at once. The list therefore reloads and the spinner closes after about 4 or
	 * 8 seconds.
	 */
	public void reFushData() {
		dialogLoading();

		TApplication.instance.FBReflush();

		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				// This runs on the Timer thread, so it only posts to handler, and initData then
				// runs on the handler's thread.
				if (TApplication.instance.scencelist.size() == 0) {
					TApplication.instance.FBReflush();
					handler.sendEmptyMessageDelayed(1, 4 * 1000);
				} else
					handler.sendEmptyMessage(1);
				// One-shot: the timer is cancelled after its single run, which also ends its
				// background thread.
				timer.cancel();
				Log.i("gss", "onCreate:");
			}
		};
		timer.schedule(task, 4 * 1000);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, including a cancel, triggers a refresh; longClickItemDialog starts the edit
		// screen with request code 1.
		reFushData();
	}

	private void initView(View view) {

		zn_linear_top = (LinearLayout) view.findViewById(R.id.zn_linear_top);
		zn_linear = (LinearLayout) view.findViewById(R.id.zn_linear);
		zn_linear_top_1 = (LinearLayout) view.findViewById(R.id.zn_linear_top_1);
		zn_linear_top_2 = (LinearLayout) view.findViewById(R.id.zn_linear_top_2);
		zn_linear_top_3 = (LinearLayout) view.findViewById(R.id.zn_linear_top_3);
		qj_textView1 = (TextView) view.findViewById(R.id.qj_textView1);
		qj_textView2 = (TextView) view.findViewById(R.id.qj_textView2);
		qj_textView3 = (TextView) view.findViewById(R.id.qj_textView3);
		qj_top_img_1 = (ImageView) view.findViewById(R.id.qj_top_img_1);
		qj_top_img_2 = (ImageView) view.findViewById(R.id.qj_top_img_2);
		qj_top_img_3 = (ImageView) view.findViewById(R.id.qj_top_img_3);

		// Loads the pinned list from the file before initTopView draws the slots; initTopView then
		// sets temp again from the same list.
		temp=getDataForFile();
		initTopView();
		zn_linear_top_1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Slot 1 holds a scene when at least one is pinned. If that scene's name is no
				// longer in senceInfos, a tap offers its removal; otherwise the scene runs on the
				// pool with the loading dialog up. An empty slot opens the picker instead.
				if (temp > 0) {
					if (checkNameIsDel(top_scencelist.get(0).getSenceName())) {
						deleteNullTopData(1);
					}else{
						dialogLoading(top_scencelist.get(0).getSenceName());
						TApplication.instance.singleThreadPool.execute(new Runnable() {
	
							@Override
							public void run() {
								TApplication.instance.serial.setSence(top_scencelist.get(0).getSenceId());
								if (progressDialog != null)
									progressDialog.dismiss();
							}
						});
					}
				} else {
					addToFile(1);
				}
			}
		});
		zn_linear_top_2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// Same pattern for slot 2, which maps to top_scencelist index 1; e.g. with one
				// pinned scene temp is 1, so a tap here opens the picker.
				if (temp > 1) {
					if (checkNameIsDel(top_scencelist.get(1).getSenceName())) {
						deleteNullTopData(2);
					}else{
						dialogLoading(top_scencelist.get(1).getSenceName());
						TApplication.instance.singleThreadPool.execute(new Runnable() {
	
							@Override
							public void run() {
								TApplication.instance.serial.setSence(top_scencelist.get(1).getSenceId());
								if (progressDialog != null)
									progressDialog.dismiss();
							}
						});
					}
				} else {
					addToFile(2);
				}
			}
		});
		zn_linear_top_3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// Slot 3 maps to index 2 and holds a scene only when temp is 3.
				if (temp > 2) {
					if (checkNameIsDel(top_scencelist.get(2).getSenceName())) {
						deleteNullTopData(3);
					}else{
						dialogLoading(top_scencelist.get(2).getSenceName());
						TApplication.instance.singleThreadPool.execute(new Runnable() {
	
							@Override
							public void run() {
								TApplication.instance.serial.setSence(top_scencelist.get(2).getSenceId());
								if (progressDialog != null)
									progressDialog.dismiss();
							}
						});
					}
				} else {
					addToFile(3);
				}
			}
		});
		zn_linear_top_1.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {

				// Long-press offers removal only on a filled slot; returning true consumes the
				// event, so no click follows.
				if (temp > 0) {
					deleteTopData(1);
				}
				return true;
			}
		});
		zn_linear_top_2.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {

				if (temp > 1) {
					deleteTopData(2);
				}
				return true;
			}
		});
		zn_linear_top_3.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {

				if (temp > 2) {
					deleteTopData(3);
				}
				return true;
			}
		});
		zn_listView2 = (ListView) view.findViewById(R.id.zn_listView2);
		zn_listView2.setAdapter(gridAdapter);
		zn_listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, final int i, long arg3) {

				// 开启场景
				if (senceInfos.get(i) != null) {

					// The scene runs on the single-thread pool, and message 2 then closes the
					// spinner through handler.
					dialogLoading(senceInfos.get(i).getSenceName());
					TApplication.instance.singleThreadPool.execute(new Runnable() {
						@Override
						public void run() {
							TApplication.instance.serial.setSence(senceInfos.get(i).getSenceId());
							handler.sendEmptyMessage(2);
						}
					});
				}
			}
		});
		zn_listView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int i, long arg3) {

				// The item menu is offered only when mainId is non-zero; the event is consumed
				// either way.
				if (TApplication.instance.mainId != 0) {
					longClickItemDialog(i);
				}
				return true;
			}
		});
	}

	/**
	 * Asks for confirmation, then removes the pinned entry for the 1-based slot i, redraws and
	 * saves; e.g. removing slot 2 of three shifts the third scene into slot 2.
	 */
	protected void deleteTopData(final int i) {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_delete_confirm)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						top_scencelist.remove(i - 1);
						initTopView();
						saveDataToFile();
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	/**
	 * Same removal as deleteTopData under a different title, used when the pinned scene's name is
	 * no longer in senceInfos.
	 */
	protected void deleteNullTopData(final int i) {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_delete_null_confirm)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						top_scencelist.remove(i - 1);
						initTopView();
						saveDataToFile();
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Redraws the three slots from top_scencelist. Filled slots get the big image and name, the
	 * first empty slot shows the add image, and later slots are invisible, so there is one add
	 * target at most. A size above three matches no case and leaves the slots unchanged.
	 */
	void initTopView() {
		temp = top_scencelist.size();

		switch (temp) {
		case 0:
			qj_top_img_1.setBackgroundResource(R.drawable.qj_big_add);
			zn_linear_top_2.setVisibility(View.INVISIBLE);
			zn_linear_top_3.setVisibility(View.INVISIBLE);
			qj_textView1.setVisibility(View.GONE);
			qj_textView2.setVisibility(View.GONE);
			qj_textView3.setVisibility(View.GONE);
			break;
		case 1:
			qj_top_img_1.setBackgroundResource(getImgIdForBig(top_scencelist.get(0).getSenceName()));
			qj_top_img_2.setBackgroundResource(R.drawable.qj_big_add);
			zn_linear_top_2.setVisibility(View.VISIBLE);
			zn_linear_top_3.setVisibility(View.INVISIBLE);
			qj_textView1.setText(top_scencelist.get(0).getSenceName());
			qj_textView1.setVisibility(View.VISIBLE);
			qj_textView2.setVisibility(View.GONE);
			qj_textView3.setVisibility(View.GONE);
			break;
		case 2:
			qj_top_img_1.setBackgroundResource(getImgIdForBig(top_scencelist.get(0).getSenceName()));
			qj_top_img_2.setBackgroundResource(getImgIdForBig(top_scencelist.get(1).getSenceName()));
			qj_top_img_3.setBackgroundResource(R.drawable.qj_big_add);
			zn_linear_top_2.setVisibility(View.VISIBLE);
			zn_linear_top_3.setVisibility(View.VISIBLE);
			qj_textView1.setText(top_scencelist.get(0).getSenceName());
			qj_textView2.setText(top_scencelist.get(1).getSenceName());

			qj_textView1.setVisibility(View.VISIBLE);
			qj_textView2.setVisibility(View.VISIBLE);
			qj_textView3.setVisibility(View.GONE);
			break;
		case 3:
			qj_top_img_1.setBackgroundResource(getImgIdForBig(top_scencelist.get(0).getSenceName()));
			qj_top_img_2.setBackgroundResource(getImgIdForBig(top_scencelist.get(1).getSenceName()));
			qj_top_img_3.setBackgroundResource(getImgIdForBig(top_scencelist.get(2).getSenceName()));
			qj_textView1.setText(top_scencelist.get(0).getSenceName());
			qj_textView2.setText(top_scencelist.get(1).getSenceName());
			qj_textView3.setText(top_scencelist.get(2).getSenceName());
			zn_linear_top_2.setVisibility(View.VISIBLE);
			zn_linear_top_3.setVisibility(View.VISIBLE);
			qj_textView1.setVisibility(View.VISIBLE);
			qj_textView2.setVisibility(View.VISIBLE);
			qj_textView3.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * Builds the item menu by showing a plain AlertDialog and replacing its window content, so
	 * every button is looked up on the window. Delete goes through deleteDialog. The two edit
	 * buttons both call updataDeviceFromScence(i) and open MchangjingEditAct with the list
	 * position i as "getSenceId"; they differ only in the "see" extra, 0 or 1.
	 */
	private void longClickItemDialog(final int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		longClickDialog = builder.create();
		longClickDialog.show();
		Window layout = longClickDialog.getWindow();

		layout.setContentView(R.layout.dialog_main_item_long_click);
		longClickDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);

		layout.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				longClickDialog.dismiss();
			}
		});
		layout.findViewById(R.id.btn_dialog_delete).setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				longClickDialog.dismiss();
				deleteDialog(i);
			}
		});
		Button button = (Button) layout.findViewById(R.id.btn_dialog_rename);
		layout.findViewById(R.id.btn_dialog_see_line).setVisibility(View.VISIBLE);
		button.setText("查看");
		layout.findViewById(R.id.btn_dialog_rename).setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				longClickDialog.dismiss();

				Intent intent = new Intent(getActivity(), MchangjingEditAct.class);
				TApplication.instance.updataDeviceFromScence(i);
				intent.putExtra("getSenceId", i);
				intent.putExtra("see", 0);
				startActivityForResult(intent, 1);
			}
		});
		layout.findViewById(R.id.btn_dialog_addmember).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.btn_dialog_addmember).setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				longClickDialog.dismiss();
				// 场景编辑活动
				Intent intent = new Intent(getActivity(), MchangjingEditAct.class);
				TApplication.instance.updataDeviceFromScence(i);
				intent.putExtra("getSenceId", i);
				intent.putExtra("see", 1);
				startActivityForResult(intent, 1);
			}
		});

	}

	/**
	 * On confirm, deletes the scene by name through serial and from the app's store, refreshes the
	 * app list and drops position i from senceInfos. top_scencelist is left as it is, so for a
	 * pinned copy checkNameIsDel later returns true and a tap on it offers removal.
	 */
	public void deleteDialog(final int i) {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_delete_confirm)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						TApplication.instance.serial.deleteSence(senceInfos.get(i).getSenceName());
						TApplication.instance.deleteScence(senceInfos.get(i));
						TApplication.instance.updataScence(true);
						senceInfos.remove(i);
						gridAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * dialog
	 */
	public List<String> scenceName = new ArrayList<String>();

	/**
	 * Shows a picker of all scene names, built in senceInfos order so a picked position indexes
	 * senceInfos directly. It appends the pick to top_scencelist, then redraws and saves. A scene
	 * that is already pinned is appended again if it is picked.
	 */
	protected void addToFile(int i) {

		scenceName.clear();
		for (int j = 0; j < senceInfos.size(); j++) {
			scenceName.add(senceInfos.get(j).getSenceName());
		}

		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		// Only outside taps are blocked; the dialog closes on a pick or with the back key.
		dialog.setCanceledOnTouchOutside(false);
		ListView listView = new ListView(getActivity());
		dialog.getWindow().setContentView(listView);
		listView.setAdapter(new MyListTextAdapter(getActivity(), scenceName));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
				// Bounds guard so a position past the end of senceInfos adds nothing and leaves
				// the picker open.
				if (i < senceInfos.size()) {
					top_scencelist.add(senceInfos.get(i));
					initTopView();
					saveDataToFile();
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 读取文件
	 */
	public List<SenceInfo> top_scencelist = new ArrayList<SenceInfo>();
	/**
	 * Reads the pinned list only while it is empty, so a recreated view keeps the in-memory list.
	 * Content of length one or less is ignored; "[]" has length two and parses to an empty list. A
	 * read failure is logged and leaves the list unchanged; the result is the list's size.
	 */
	private int getDataForFile() {

		Gson gson = new Gson();
		String names = null;
		try {
			if (top_scencelist.isEmpty()) {
				names = TApplication.instance.readFile("topscencelist");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (names != null && names.length() > 1) {
			top_scencelist = gson.fromJson(names, new TypeToken<List<SenceInfo>>() {
			}.getType());
		}
		return top_scencelist.size();
	}

	/**
	 * 保存文件
	 */
	private void saveDataToFile() {

		// An empty list is written too ("[]"), so a scene unpinned last stays unpinned.
		Gson gson = new Gson();
		String names = gson.toJson(top_scencelist);
		try {
			// Overwrites the whole file on each save; a write failure is only logged, so the
			// screen and the file can differ until the next save succeeds.
			TApplication.instance.writeFile("topscencelist", names);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Non-cancelable spinner with the running title and the scene name as its message; it stays up
	 * until progressDialog is dismissed.
	 */
	public void dialogLoading(String string) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(getString(R.string.is_runing));
		progressDialog.setMessage(string);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Walks a view tree depth-first and sets the size of every non-group TextView to 400.
	 */
	private void setDialogText(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) v;
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = parent.getChildAt(i);
				setDialogText(child);
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTextSize(400);
		}
	}

	/**
	 * Returns true when no scene in senceInfos has exactly this name, meaning the pinned entry
	 * refers to a scene that is gone; matching is by name only, not by id.
	 */
	private boolean checkNameIsDel(String string) {
		for (int i = 0; i < senceInfos.size(); i++) {
			if (senceInfos.get(i).getSenceName().equals(string)) {
				return false;
			} 
		}
		return true;
	}


	// 刷新场景
	public void initData() {
		senceInfos.clear();

		// Asks the app to refresh its scene list before copying it, so senceInfos is a snapshot;
		// later changes to scencelist appear only after the next initData.
		TApplication.instance.updataScence(true);
		senceInfos.addAll(TApplication.instance.scencelist);
		Log.i("gss", "scencelist:"+TApplication.instance.scencelist.size());
		if (senceInfos.size() == 0) {//如果没数据
			zn_linear.setBackgroundResource(R.drawable.qj_null);
			zn_linear_top.setVisibility(View.GONE);
		}else{
			zn_linear.setBackgroundResource(R.color.hui_se);
			zn_linear_top.setVisibility(View.VISIBLE);
			// Calls updataDeviceFromScence for each index in turn, the same per-scene call made
			// before the editor is opened.
			for (int i = 0; i < senceInfos.size(); i++) {
				TApplication.instance.updataDeviceFromScence(i);
			}
		}
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Unlike dialogLoading(String), this one keeps the default cancelable setting and shows a
	 * custom layout; reFushData relies on message 1 to close it.
	 */
	public void dialogLoading() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(false);
		progressDialog.show();
		progressDialog.setContentView(R.layout.uc_progress_dialog);
	}

	/**
	 * Created along with the fragment, so it runs on the looper of that thread; background tasks
	 * post here to reach the views. what 1 reloads senceInfos and closes the spinner, what 2 only
	 * closes it.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				initData();
				if (progressDialog != null)
					progressDialog.dismiss();
				gridAdapter.notifyDataSetChanged();
				break;

			case 2:
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Adapter over senceInfos that reuses rows through ViewHolder tags and picks each row's
	 * background from the scene name; callers must call notifyDataSetChanged after changing
	 * senceInfos.
	 */
	class GridAdapter extends BaseAdapter {

		public GridAdapter() {
		}

		public int getCount() {
			return senceInfos.size();
		}

		public Object getItem(int arg0) {
			return senceInfos.get(arg0);
		}

		public long getItemId(int arg0) {
			// The row position doubles as the item id.
			return arg0;
		}

		public View getView(int i, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.qi_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.text_name = (TextView) convertView.findViewById(R.id.zn_textView1);
				viewHolder.zn_LinearLayout1 = (LinearLayout) convertView.findViewById(R.id.zn_LinearLayout1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.zn_LinearLayout1.setBackgroundResource(getImgId(senceInfos.get(i).getSenceName()));
			viewHolder.text_name.setText(senceInfos.get(i).getSenceName());
			return convertView;
		}
	}

	public class ViewHolder {
		public TextView text_name;
		public LinearLayout zn_LinearLayout1;

	}
	/**
	 * Picks the large slot image by testing fixed keywords in order with contains, so the first
	 * keyword found wins. For example, a name containing both the first and the fourth keyword
	 * gets the first one's image; no match gives qj_big_other.
	 */
	private int getImgIdForBig(String names) {
		int img = R.drawable.qj_big_other;
		if (names.contains("回家")) {
			img = R.drawable.qj_big_huijia;
		} else if (names.contains("离家")) {
			img = R.drawable.qj_big_lijia;
		} else if (names.contains("上班")) {
			img = R.drawable.qj_big_shangban;
		} else if (names.contains("下班")) {
			img = R.drawable.qj_big_xiaban;
		} else if (names.contains("休息")) {
			img = R.drawable.qj_big_xiuxi;
		}else{
			img = R.drawable.qj_big_other;
		}
		return img;
	}
	/**
	 * Uses the same keyword order as getImgIdForBig but returns the list-row drawables, with
	 * qj_list_other as the fallback.
	 */
	private int getImgId(String names) {
		int img = R.drawable.qj_list_other;
		if (names.contains("回家")) {
			img = R.drawable.qj_list_huijia;
		} else if (names.contains("离家")) {
			img = R.drawable.qj_list_lijia;
		} else if (names.contains("上班")) {
			img = R.drawable.qj_list_shangban;
		} else if (names.contains("下班")) {
			img = R.drawable.qj_list_xiaban;
		} else if (names.contains("休息")) {
			img = R.drawable.qj_list_xiuxi;
		}else{
			img = R.drawable.qj_list_other;
		}
		return img;
	}
}
