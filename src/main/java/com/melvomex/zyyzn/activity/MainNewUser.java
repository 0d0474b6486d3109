/*
 * A settings fragment that inflates a menu of six rows and turns each tap into navigation: five
 * rows open their own activity and the exit row finishes the host activity. A pair of helpers
 * shows and hides a custom progress dialog through the one progressDialog field, so stopFushData
 * closes whichever dialog reFushData last opened.
 */
package com.melvomex.zyyzn.activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elraVel.appname.R;

public class MainNewUser extends Fragment implements View.OnClickListener {
	LinearLayout user_dapeng_id, user_problem_return, user_use_info,
			user_version_number, user_about_us, user_exit;

	public ProgressDialog progressDialog;

	/**
	 * Builds a new dialog on each call and replaces the field. The custom layout is set after
	 * show(), once the dialog has been created.
	 */
	public void reFushData(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
		progressDialog.setContentView(R.layout.uc_progress_dialog);
	}

	public void stopFushData() {
		// The guard lets this run before reFushData was ever called, and only the most recently
		// created dialog is dismissed.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.main_seting, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		user_dapeng_id = (LinearLayout) view.findViewById(R.id.user_dapeng_id);

		user_problem_return = (LinearLayout) view
				.findViewById(R.id.user_problem_return);
		user_use_info = (LinearLayout) view.findViewById(R.id.user_use_info);
		user_version_number = (LinearLayout) view
				.findViewById(R.id.user_version_number);
		user_about_us = (LinearLayout) view.findViewById(R.id.user_about_us);
		user_exit = (LinearLayout) view.findViewById(R.id.user_exit);

		// All six rows share this fragment as their listener, and onClick tells them apart by view
		// id.
		user_dapeng_id.setOnClickListener(this);
		user_problem_return.setOnClickListener(this);
		user_use_info.setOnClickListener(this);
		user_version_number.setOnClickListener(this);
		user_about_us.setOnClickListener(this);
		user_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays null for the exit row, so the start step below is skipped and only finish() runs.
		Intent intent = null;
		switch (v.getId()) {

		case R.id.user_version_number:
			intent = new Intent(getActivity(), VersionActivity.class);
			break;
		case R.id.user_about_us:
			intent = new Intent(getActivity(), AboutActivity.class);
			break;
		case R.id.user_problem_return:
			intent = new Intent(getActivity(), ProblemActivity.class);
			break;
		case R.id.user_exit:
			getActivity().finish();
			break;
		case R.id.user_dapeng_id:
			intent = new Intent(getActivity(), AlarmMessage.class);
			break;
		case R.id.user_use_info:
			intent = new Intent(getActivity(), UserInfoActivity.class);
			break;

		}
		if (intent != null) {
			startActivity(intent);
		}
	}

}
