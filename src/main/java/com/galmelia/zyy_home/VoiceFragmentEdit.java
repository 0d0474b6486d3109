/*
 * Loads the saved voice commands from DataManager and shows each as "phrase → target". A tap hands
 * the row's stored fields to VoiceActivity in MODE_EDIT, along with the row position. A long press
 * deletes by phrase after a confirmation, then reloads. voices and the rows are rebuilt together
 * in onResume, so a position indexes both.
 */
package com.galmelia.zyy_home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elraVel.appname.R;
import com.galmelia.zyy_home.data.DataManager;

import java.util.List;
import java.util.Map;

/** Voice command page: the saved commands; a tap edits one, a long press deletes it. */
public class VoiceFragmentEdit extends Fragment {
	/**
	 * One map per saved command, holding the keys read below; replaced on every onResume.
	 */
	private List<Map<String, Object>> voices;
	private ArrayAdapter<String> adapter;

	public static VoiceFragmentEdit newInstance() {
		return new VoiceFragmentEdit();
	}

	/** A new phrase must not be a saved command already. */
	public boolean checkEdit(String voice) {
		// contains compares against every saved name by equality. For example, if "lights on" is
		// saved, "lights on" is refused but "Lights on" passes.
		if (DataManager.getAllVoiceName(TApplication.instance).contains(voice)) {
			Toast.makeText(TApplication.instance, R.string.custom_voice_toast_exist, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Reads an int field; the cast and unboxing throw if the key is missing or holds something
	 * other than an Integer.
	 */
	private static int i(Map<String, Object> m, String key) {
		return (Integer) m.get(key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ints are MODE_EDIT, type, id, cmd_type, value1 to value3, group_id and then
				// the row position, in that order; the phrase goes alone in the string array.
				Map<String, Object> m = voices.get(position);
				((VoiceActivity) getActivity()).onArticleSelected(new int[] { VoiceActivity.MODE_EDIT, i(m, "type"),
						i(m, "id"), i(m, "cmd_type"), i(m, "value1"), i(m, "value2"), i(m, "value3"), i(m, "group_id"),
						position }, new String[] { (String) m.get("name") });
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(getActivity()).setMessage(R.string.dialog_delete_confirm)
						.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The command is removed by its phrase, not its position. onResume
								// is then called directly to reload voices and the rows.
								DataManager.deleteVoice(getActivity(), (String) voices.get(position).get("name"));
								onResume();
							}
						}).setNegativeButton(R.string.dialog_cancel, null).show();
				return true;
			}
		});
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter == null) return;
		voices = DataManager.getAllVoice(TApplication.instance);
		adapter.clear();
		for (Map<String, Object> m : voices) {
			// Type 1 rows show the scene name; every other type shows the device name.
			String target = i(m, "type") == 1 ? (String) m.get("scene_name") : (String) m.get("device_name");
			adapter.add(m.get("name") + " → " + target);
		}
	}
}
