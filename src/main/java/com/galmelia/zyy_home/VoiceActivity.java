/*
 * Lets the user name a custom voice command and bind it to a scene or a device action, using a
 * text field and three pages (scene, device, edit) in a ViewPager kept in step with a RadioGroup.
 * The child fragments report picks through onArticleSelected. That method copies the ids into the
 * public selection fields, inserts a voice row through DataManager for new entries, and moves the
 * pager to the page that should show next. The current mode is kept under "custom_voice_model" in
 * TApplication's shared preferences: typing sets MODE_ADD, edit picks set MODE_EDIT, and checkEdit
 * reads it back.
 */
package com.galmelia.zyy_home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.melvomex.zyyzn.fragment.MainBaseFragment;
import com.galmelia.zyy_home.data.DataManager;
import com.elraVel.appname.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceActivity extends MainBaseFragment implements VoiceFragmentScene.OnHeadlineSelectedListener {
	private static final String TAG = "path";

	private MyPagerAdapter adapter;

	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private RadioButton[] allRadio;// 中间3个radio
	private InputMethodManager imm;
	private EditText editVoice;

	/**
	 * The page indexes must match both the order of allRadio and the positions served by getItem.
	 */
	public static final int SCENE = 0;
	public static final int DEVICE = 1;
	public static final int EDIT = 2;
	public static final int MODE_ADD = 1;
	public static final int MODE_EDIT = 3;

	public boolean isStart = false;
	public Handler ccHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_voice);
		mActionBarTitle.setText(R.string.actionbar_title_customvoice);
		mActionBarRight.setVisibility(View.GONE);

		// init must run first, because tab changes call hideInput, which uses the imm it sets.
		init();
		initview();
	}

	public void initview() {
		editVoice = (EditText) findViewById(R.id.edt_custom_voice);
		editVoice.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text stores add mode at once; clearing the field with setText("")
				// does not, because the text is then empty.
				if (!s.toString().isEmpty()) {
					TApplication.editor.putInt("custom_voice_model", MODE_ADD).commit();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mRadioGroup = ((RadioGroup) findViewById(R.id.radioGroup));
		allRadio = new RadioButton[] { (RadioButton) findViewById(R.id.radio_scene),
				(RadioButton) findViewById(R.id.radio_device), (RadioButton) findViewById(R.id.radio_edit), };
		mRadioGroup.setOnCheckedChangeListener(checkListener);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				// The radio listener sets nowpage before it moves the pager, so a page change it
				// started arrives here equal and does not re-check the radio.
				if (nowpage != position) {
					allRadio[position].setChecked(true);
				}
				nowpage = position;
			}
		});

		adapter = new MyPagerAdapter(getSupportFragmentManager());
		adapter.notifyDataSetChanged();
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(SCENE);
	}

	public void init() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/** 隐藏键盘 */
	public void hideInput() {
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(editVoice.getWindowToken(), 0);
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			// Three titles and three empty slots fix getCount at 3; obj is filled lazily by
			// getItem or instantiateItem.
			for (int i = 0; i < 3; i++) {
				titles.add("title " + i);
				obj.add(null);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		public void setItem(int position) {
			// Calls onResume directly on the cached page instance, outside the normal lifecycle,
			// so that page runs its resume code right after a selection.
			Fragment mfragment = getItem(position);
			mfragment.onResume();
		}

		/** A page the pager restores after a recreation is the one getItem, checkEdit and setItem use. */
		@Override
		public Object instantiateItem(android.view.ViewGroup container, int position) {
			Object f = super.instantiateItem(container, position);
			obj.set(position, f);
			return f;
		}

		@Override
		public Fragment getItem(int position) {
			// Returning the cached instance means the activity's direct calls and the pager's
			// calls share one fragment per position.
			Fragment mfragment = (Fragment) obj.get(position);
			Log.v(TAG, "getItem " + position + " " + mfragment);
			if (mfragment == null) {
				switch (position) {
				case SCENE:
					mfragment = VoiceFragmentScene.newInstance();
					break;
				case DEVICE:
					mfragment = VoiceFragmentDevice.newInstance();
					break;
				case EDIT:
					mfragment = VoiceFragmentEdit.newInstance();
					break;
				default:
					// Not reached while getCount is 3.
					mfragment = new Fragment();
					break;
				}
				obj.set(position, mfragment);
			}
			return mfragment;
		}

		public List<String> titles = new ArrayList<String>();
		public List<Object> obj = new ArrayList<Object>();
		public int mode;
	}

	/** 检查输入的语音 */
	public boolean checkEdit() {
		String voice = editVoice.getText().toString().trim();
		if (voice.isEmpty()) {
			Toast.makeText(VoiceActivity.this, getString(R.string.custom_voice_toast_input), Toast.LENGTH_SHORT).show();
			return false;
		}
		// When no mode has been stored, the default of -1 skips the edit-page check and the input
		// is accepted.
		int mode = TApplication.config.getInt("custom_voice_model", -1);
		Log.d(TAG, "mode = " + mode);
		if (mode == MODE_ADD) {
			return ((VoiceFragmentEdit) adapter.getItem(EDIT)).checkEdit(voice);
		}
		return true;
	}

	/** 处理传递过来的值 */
	@Override
	public void onArticleSelected(int[] ids, String[] names) {
		// ids[0] selects the layout of the arrays. Type 1 uses ids[1] and names[0]. Type 2 uses
		// ids[1] to ids[6] and names[1] and names[2]. Type 3 uses ids[1] to ids[8] and names[0].
		// Type 4 uses ids[1]. Shorter arrays throw ArrayIndexOutOfBoundsException.
		int type = ids[0];
		Log.v(TAG, "onArticle " + type);
		int mode = TApplication.config.getInt("custom_voice_model", -1);

		if (type == 1) {
			// In add mode the position becomes -2; in any other mode the previous position is
			// kept.
			voicePos = mode == MODE_ADD ? -2 : voicePos;
			String voiceName = editVoice.getText().toString().trim();
			// The cast keeps the low 16 bits, so an id of 70000 would become 4464.
			sceneID = (short) ids[1];
			deviceID = -1;
			commandValue1 = -1;
			editVoice.setText("");
			// Scene rows pass the scene id in the same argument slot that device rows use for
			// deviceID, with zeros in the group and command slots.
			DataManager.insertVoice(VoiceActivity.this, voiceName, type, 0, sceneID, 0, 0,
					0, 0, names[0], "", "");
			// After the insert, the pager moves to the edit page and setItem re-runs that page's
			// onResume.
			mViewPager.setCurrentItem(EDIT);
			adapter.setItem(EDIT);
		} else if (type == 2) {
			voicePos = mode == MODE_ADD ? -2 : voicePos;
			String voiceName = editVoice.getText().toString().trim();
			sceneID = -1;
			groupId = ids[1];
			deviceID = ids[2];
			int commandType = ids[3];
			commandValue1 = ids[4];
			commandValue2 = ids[5];
			commandValue3 = ids[6];
			editVoice.setText("");
			DataManager.insertVoice(VoiceActivity.this, voiceName, type, groupId, deviceID, commandType, commandValue1,
					commandValue2, commandValue3, "", names[1], names[2]);
			mViewPager.setCurrentItem(EDIT);
			adapter.setItem(EDIT);
		} else if (type == MODE_EDIT && ids[1] == 1) {
			// 在编辑模式中 修改场景
			voicePos = ids[8];

			sceneID = (short) ids[2];
			deviceID = -1;
			commandValue1 = -1;
			editVoice.setText(names[0]);
			// This must come after setText: the non-empty text fires the watcher, which stores
			// MODE_ADD, and this line then overwrites it with MODE_EDIT.
			TApplication.editor.putInt("custom_voice_model", MODE_EDIT).commit();
			mViewPager.setCurrentItem(SCENE);
			adapter.setItem(SCENE);
		} else if (type == MODE_EDIT && ids[1] == 2) {
			// 在编辑模式中 修改设备
			voicePos = ids[8];

			sceneID = -1;
			groupId = ids[7];
			deviceID = ids[2];
			// cmdType is set only in this edit branch; the type 2 branch passes its own local
			// commandType.
			cmdType = ids[3];
			commandValue1 = ids[4];
			commandValue2 = ids[5];
			commandValue3 = ids[6];
			editVoice.setText(names[0]);
			TApplication.editor.putInt("custom_voice_model", MODE_EDIT).commit();
			// This branch is the only place in this class that sets isStart, and nothing here
			// reads it or resets it.
			isStart = true;
			mViewPager.setCurrentItem(DEVICE);
			adapter.setItem(DEVICE);
		} else if (type == 4) {
			// Records the chosen position and clears both the scene and device selections.
			voicePos = ids[1];
			sceneID = -1;
			deviceID = -1;
		}
	}

	/**
	 * A value of -1 marks a selection field as unset.
	 */
	public short sceneID = -1;
	public int groupId = -1;
	public int deviceID = -1;
	public int cmdType = -1;
	public int commandValue1 = -1;
	public int commandValue2 = -1;
	public int commandValue3 = -1;
	public int voicePos = -1;

	private int nowpage = 0;// 当前显示的Fragment序号

	/** RadioButton的切换 */
	RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			// The keyboard is hidden on every tab change. The checked tab gets white text and the
			// others black, and the group background drawable changes to match the checked
			// position.
			hideInput();

			int white = getResources().getColor(R.color.white);
			int black = getResources().getColor(R.color.hei_se_text);

			switch (checkId) {
			case R.id.radio_scene:
				nowpage = SCENE;
				mViewPager.setCurrentItem(SCENE);
				mRadioGroup.setBackgroundResource(R.drawable.voice_left);
				allRadio[0].setTextColor(white);
				allRadio[1].setTextColor(black);
				allRadio[2].setTextColor(black);
				break;

			case R.id.radio_device:
				nowpage = DEVICE;
				mViewPager.setCurrentItem(DEVICE);
				mRadioGroup.setBackgroundResource(R.drawable.voice_center);
				allRadio[0].setTextColor(black);
				allRadio[1].setTextColor(white);
				allRadio[2].setTextColor(black);
				break;

			case R.id.radio_edit:
				nowpage = EDIT;
				mViewPager.setCurrentItem(EDIT);
				mRadioGroup.setBackgroundResource(R.drawable.voice_right);
				allRadio[0].setTextColor(black);
				allRadio[1].setTextColor(black);
				allRadio[2].setTextColor(white);
				break;
			}
		}
	};
}
