/*
 * Lists the regular files in the shared Music folder and plays one at a time through a single
 * MediaPlayer. A tap on the row that is playing stops it. A tap on any other row stops the current
 * track and starts the new one. playing holds the current row, or -1 when nothing plays.
 */
package com.galmelia.zyy_home;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elraVel.appname.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** My music: the phone's music files; a tap plays one, a tap on the one playing stops it. */
public class MediaPlayActivity extends BaseActivity {
	private final List<File> files = new ArrayList<File>();
	private MediaPlayer player;
	private int playing = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		setContentView(list);
		mActionBarTitle.setText(R.string.seting_my_music);
		mActionBarRight.setVisibility(View.GONE);
		// A missing or unreadable folder gives null, which the loop guard treats as empty.
		// Subfolders are skipped, so files and names stay aligned with the rows.
		File[] music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
		List<String> names = new ArrayList<String>();
		for (int i = 0; music != null && i < music.length; i++) {
			if (music[i].isFile()) {
				files.add(music[i]);
				names.add(music[i].getName());
			}
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// same must be read before stop(), which resets playing to -1.
				boolean same = position == playing;
				stop();
				if (!same) play(position);
			}
		});
	}

	private void play(int position) {
		try {
			player = new MediaPlayer();
			player.setDataSource(files.get(position).getPath());
			player.prepare();
			player.start();
			playing = position;
		} catch (Exception e) {
			sendMyToast(R.string.error_other);
		}
	}

	private void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		playing = -1;
	}

	@Override
	protected void onDestroy() {
		// Releases the player so playback does not outlive the screen.
		stop();
		super.onDestroy();
	}
}
