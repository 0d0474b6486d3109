/*
 * Lists the scenes by name. On a tap, if VoiceActivity's checkEdit allows it, the host gets the
 * two ints {1, scene id} and the scene name. Also declares OnHeadlineSelectedListener, the
 * onArticleSelected signature the voice pages call on their host.
 */
package com.galmelia.zyy_home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fbee.zllctl.SenceInfo;

/** Voice command page: the scene the typed phrase runs. */
public class VoiceFragmentScene extends Fragment {
	public interface OnHeadlineSelectedListener {
		void onArticleSelected(int[] ids, String[] names);
	}

	private ArrayAdapter<String> adapter;

	public static VoiceFragmentScene newInstance() {
		return new VoiceFragmentScene();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VoiceActivity host = (VoiceActivity) getActivity();
				// position indexes scencelist while the rows come from scenceName, so the two
				// lists must be in the same order.
				SenceInfo si = TApplication.instance.scencelist.get(position);
				if (host.checkEdit())
					host.onArticleSelected(new int[] { 1, si.getSenceId() }, new String[] { si.getSenceName() });
			}
		});
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter == null) return;
		// Refreshes the scene lists before the rows are rebuilt from scenceName.
		TApplication.instance.updataScence(true);
		adapter.clear();
		adapter.addAll(TApplication.instance.scenceName);
	}
}
