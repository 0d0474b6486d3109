/*
 * Shows the configured alarm zones in a list backed by SectorListAdapter. The list is built from
 * TApplication.instance.tasksectorlist by taking every second entry. Long-pressing a row asks for
 * confirmation and then destroys that zone and its partner on the device. Both the delete path and
 * the onChangeView callback rebuild the list through showTimer. That method refreshes the shared
 * task list, then clears and refills the same list object the adapter holds.
 */
package com.melvomex.zyyzn.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvomex.zyyzn.adapter.SectorListAdapter;
import com.melvomex.zyyzn.engine.SectorBean;
import com.galmelia.zyy_home.BaseFragment;
import com.galmelia.zyy_home.TApplication;
import com.elraVel.appname.R;

import java.util.ArrayList;

public class SectorFragment extends BaseFragment {
	private View viewFragment;
	private LayoutInflater inflater;
	SectorListAdapter sectorListAdapter;
	/**
	 * The adapter keeps this exact instance, so it must be refilled in place rather than replaced.
	 */
	ArrayList<SectorBean> sectorBeans = new ArrayList<SectorBean>();
	ListView listView;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		viewFragment = inflater.inflate(R.layout.list_view, null);
		mContext = inflater.getContext();
		init();
		initViews();

		return viewFragment;
	}

	public void init() {
		// every second entry of the task list is shown; the following one is its paired zone
		for(int i=0;i<TApplication.instance.tasksectorlist.size()-1;i=i+2){
			sectorBeans.add(TApplication.instance.tasksectorlist.get(i));
		}
	}

	public void initViews() {
		Log.i("gss","sectorBeans.size():"+sectorBeans.size());
		sectorListAdapter = new SectorListAdapter(sectorBeans, getActivity());
		listView = (ListView) viewFragment.findViewById(R.id.listViewTest);
		listView.setAdapter(sectorListAdapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShowDeleteDialog(position);
				return true;
			}
		});
		// A long click returns true, which consumes it so no plain item click follows.
		sectorListAdapter.notifyDataSetChanged();

		setCallback(new ICallBack() {

			@Override
			public void onChangeView() {
				showTimer();
			}

			@Override
			public boolean onBackPressed() {
				return false;
			}

			@Override
			public void doHandleMessage(Message msg) {
			}
		});

	}

	private void showTimer() {
		TApplication.instance.updataSectorTask(true);
		// The list is cleared first because init only appends, and skipping the clear would
		// duplicate every row.
		sectorBeans.clear();
		init();
		sectorListAdapter.notifyDataSetChanged();
	}

	protected void ShowDeleteDialog(final int position) {
		new AlertDialog.Builder(getActivity())
				.setMessage(R.string.dialog_delete_confirm)
				.setPositiveButton(R.string.dialog_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The shown zone at row p is destroyed first, then its partner at
								// tasksectorlist index 2p+1 if that index exists.
								TApplication.instance.serial.destoryZONE(sectorBeans.get(position)
										.getZone(), null);
								if(position*2+1<TApplication.instance.tasksectorlist.size()){
									TApplication.instance.serial.destoryZONE(TApplication.instance.tasksectorlist.get(position*2+1).getZone(),null);
								}
								TApplication.instance.TimerReflush();
								// After deletion, the shared list is reloaded and the rows are
								// rebuilt so the removed zone disappears.
								showTimer();
							}
						})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * Creates the fragment with no arguments. All of its data comes from TApplication when the
	 * view is created.
	 */
	public static SectorFragment newInstance() {
		SectorFragment f = new SectorFragment();
		return f;
	}


}
