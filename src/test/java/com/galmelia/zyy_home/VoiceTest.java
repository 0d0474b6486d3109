/*
 * Robolectric tests of the voice features, run against the test server and an app logged in to its
 * main screen. Custom commands are stored on VoiceActivity, whose three tabs each show a list
 * page: a phrase typed into edt_custom_voice is tied to the scene or device action tapped next.
 * Sentences are queued with SpeechRecognizer.hear and heard when the voice button is pressed. The
 * tests then check the gateway's device state, the sentences SpeechSynthesizer was given, the
 * chatbot requests the server recorded and the screens that were opened.
 */
package com.galmelia.zyy_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elraVel.appname.R;
import com.galmelia.zyy_home.data.DataManager;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	/**
	 * The main screen reached by logging in during setUp; say() presses its voice button, and the
	 * tests open the voice panel through its linearVoice view.
	 */
	private MainNewActivity main;

	@Before
	public void setUp() throws Exception {
		// The server is started before the login, and the static spoken list is cleared so that
		// each test's contains checks only see what that test made the app speak.
		AppHost.server();
		SpeechSynthesizer.spoken.clear();
		main = AppHost.loginToMain("13800000001");
		AppHost.settle(500);
	}

	/** Taps the custom-command tab i and gives the list on the page it shows. */
	private static ListView page(VoiceActivity voice, int i) {
		// The array maps i to the scene, device and edit tabs in that order. The assert below
		// checks that the pager turned to page i, so VoiceActivity.SCENE, DEVICE and EDIT have to
		// follow the same order.
		voice.findViewById(new int[] { R.id.radio_scene, R.id.radio_device, R.id.radio_edit }[i]).performClick();
		// Runs the main looper until it is idle, so the page change from the click is done before
		// the pager is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) voice.findViewById(R.id.view_pager);
		assertEquals(i, pager.getCurrentItem());
		Object f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		// Each page's root view has to be the ListView itself, or this cast fails.
		return (ListView) ((android.support.v4.app.Fragment) f).getView();
	}

	/**
	 * Gives the first item whose text starts with the given text, so "回家" matches a longer scene
	 * label; it gives -1 when nothing matches.
	 */
	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().startsWith(text)) return i;
		return -1;
	}

	/** The microphone hears the sentence, in the parts given, while the voice button is pressed. */
	private void say(String... sentence) {
		SpeechRecognizer.hear(sentence);
		// Only ACTION_DOWN is sent; no ACTION_UP follows.
		main.findViewById(R.id.voice_start).dispatchTouchEvent(
				MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/**
	 * Polls the app's record of device uid until its state equals the one given, up to the 10000
	 * limit passed to AppHost.waitFor.
	 */
	private static void waitState(final int uid, final int state) throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TApplication.instance.getDeviceInfo(uid).getDeviceState() == state;
			}
		}, 10000);
	}

	private VoiceActivity saveCommands() throws Exception {
		VoiceActivity voice = AppHost.launch(VoiceActivity.class);
		EditText phrase = (EditText) voice.findViewById(R.id.edt_custom_voice);
		ListView scenes = page(voice, VoiceActivity.SCENE);
		// Tapping a scene while the phrase is still empty only shows the input toast; the assert
		// at the end shows that nothing was saved by it.
		shadowOf(scenes).performItemClick(row(scenes, "回家"));
		assertEquals(voice.getString(R.string.custom_voice_toast_input), ShadowToast.getTextOfLatestToast());
		phrase.setText("打开客厅");
		ListView devices = page(voice, VoiceActivity.DEVICE);
		shadowOf(devices).performItemClick(row(devices, "客厅灯"));
		// Picks item 1 of the action dialog. This is the choice that
		// spokenCustomCommandsActOnTheGateway expects to set device 1 to state 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		phrase.setText("回家模式");
		scenes = page(voice, VoiceActivity.SCENE);
		shadowOf(scenes).performItemClick(row(scenes, "回家"));
		// Both phrases are stored, in the order they were saved.
		assertEquals("[打开客厅, 回家模式]", DataManager.getAllVoiceName(voice).toString());
		return voice;
	}

	@Test
	public void spokenCustomCommandsActOnTheGateway() throws Exception {
		saveCommands();
		main.findViewById(R.id.linearVoice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		say("打开客厅。");
		waitState(1, 1);
		assertTrue(SpeechSynthesizer.spoken.contains("打开客厅"));
		// Device 1 is set back to 0 first, so that the scene phrase can be seen switching it on
		// again.
		TApplication.instance.setDeviceState(1, 0);
		waitState(1, 0);
		say("回家模式");
		waitState(1, 1);
		assertTrue(SpeechSynthesizer.spoken.contains("回家模式"));
	}

	@Test
	public void otherSentencesAskTheChatbot() throws Exception {
		main.findViewById(R.id.linearVoice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		say("今天天气");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SpeechSynthesizer.spoken.contains("你说的是：今天天气");
			}
		}, 10000);
		// The chatbot's reply is both spoken and shown in voice_txt_tuling.
		assertEquals("你说的是：今天天气", ((TextView) main.findViewById(R.id.voice_txt_tuling)).getText().toString());
		say("打开网址");
		// This reply opens a web screen; the URL it is given arrives as the "action" extra.
		Activity web = AppHost.waitNext(main, 10000);
		assertTrue(web instanceof VoiceWebView);
		assertEquals("http://www.example.com/", web.getIntent().getStringExtra("action"));
		say("查航班");
		Activity flights = AppHost.waitNext(main, 10000);
		assertTrue(flights instanceof VoiceFlightActivity);
		assertTrue(AppHost.texts(flights).contains("CA1234"));
	}

	private static int chats() {
		int n = 0;
		// Counts the chatbot questions among the requests the server recorded.
		for (String r : AppHost.server.requests) if (r.contains("/openapi/api")) n++;
		return n;
	}

	@Test
	public void aSentenceHeardInPartsIsHandledOnceAndSilenceAsksNothing() throws Exception {
		main.findViewById(R.id.linearVoice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		say("今天", "天气");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SpeechSynthesizer.spoken.contains("你说的是：今天天气");
			}
		}, 10000);
		// The wait gives a late second handling of the parts a chance to reach the server before
		// the count is taken.
		AppHost.settle(500);
		// The parts "今天" and "天气" are heard as one sentence and asked once.
		assertEquals(1, chats());
		assertTrue(!"no speech (10118)".equals(ShadowToast.getTextOfLatestToast()));
		// Pressed with nothing heard: the recogniser's error is told, not asked of the chatbot.
		main.findViewById(R.id.voice_start).dispatchTouchEvent(
				MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		AppHost.settle(500);
		assertEquals("no speech (10118)", ShadowToast.getTextOfLatestToast());
		// The empty press must not add a chatbot request, so the count is still 1.
		assertEquals(1, chats());
	}

	@Test
	public void commandsAreSavedAfterTheScreenIsRecreated() throws Exception {
		org.robolectric.android.controller.ActivityController<VoiceActivity> c = org.robolectric.Robolectric
				.buildActivity(VoiceActivity.class).setup();
		// The edit tab is opened before recreating, to check that the rebuilt screen still saves
		// and lists commands.
		page(c.get(), VoiceActivity.EDIT);
		c.recreate();
		VoiceActivity voice = c.get();
		((EditText) voice.findViewById(R.id.edt_custom_voice)).setText("回家模式");
		ListView scenes = page(voice, VoiceActivity.SCENE);
		shadowOf(scenes).performItemClick(row(scenes, "回家"));
		assertTrue(DataManager.getAllVoiceName(voice).contains("回家模式"));
		assertTrue(row(page(voice, VoiceActivity.EDIT), "回家模式") >= 0);
	}

	@Test
	public void commandsAreEditedAndDeleted() throws Exception {
		VoiceActivity voice = saveCommands();
		ListView saved = page(voice, VoiceActivity.EDIT);
		shadowOf(saved).performItemClick(row(saved, "打开客厅"));
		assertEquals("打开客厅", ((EditText) voice.findViewById(R.id.edt_custom_voice)).getText().toString());
		saved = page(voice, VoiceActivity.EDIT);
		// The row view is passed as null, so the long-click listener must work from the position
		// alone.
		saved.getOnItemLongClickListener().onItemLongClick(saved, null, row(saved, "回家模式"), 0);
		// Confirms the delete dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[打开客厅]", DataManager.getAllVoiceName(voice).toString());
		// The same list object is checked again, so its adapter must have been updated in place
		// after the delete.
		assertEquals(-1, row(saved, "回家模式"));
	}

	@Test
	public void theVoicePickerSetsTheSpeakingVoice() throws Exception {
		main.findViewById(R.id.linearVoice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.mActionBarRight.performClick();
		ListView voices = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		// Item 1 of the voice popup must set voice_name to "xiaoyu".
		shadowOf(voices).performItemClick(1);
		assertEquals("xiaoyu", SpeechSynthesizer.params.get("voice_name"));
	}
}
