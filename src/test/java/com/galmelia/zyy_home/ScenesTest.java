/*
 * Drives the scenes tab of the logged-in main screen under Robolectric: running and pinning a
 * scene, deleting it from the editor, creating one with actions and a delay, editing delays and
 * members, and giving an IR member a code. setUp runs before each test: it starts AppHost's
 * server, logs in, opens the tab and waits until the scene 回家 is listed, so every test can look it
 * up with sceneAt. Results are checked through waitScene, waitState and AppHost.waitFor with time
 * limits rather than right after a click. Dialogs are reached as ShadowAlertDialog's latest
 * dialog, so each lookup must follow the click that opened it.
 */
package com.galmelia.zyy_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elraVel.appname.R;
import com.fbee.zllctl.DeviceInfo;
import com.fbee.zllctl.SenceInfo;
import com.melvomex.zyyzn.activity.AllDeviceListActivity;
import com.melvomex.zyyzn.activity.MchangjingEditAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
	/**
	 * Screen returned by the login; tab, list and pin buttons are all found on it.
	 */
	private MainNewActivity main;
	/**
	 * Scene list of the tab; its adapter items are SenceInfo and are looked up by name.
	 */
	private ListView scenes;

	@Before
	public void setUp() throws Exception {
		AppHost.server();
		main = AppHost.loginToMain("13800000001");
		main.findViewById(R.id.linearStore).performClick();
		// Runs the main-looper tasks queued by the tab click, so the tab's queued work has run
		// before its list is read.
		shadowOf(Looper.getMainLooper()).idle();
		scenes = (ListView) main.findViewById(R.id.zn_listView2);
		// Every test depends on 回家 being listed, so setUp holds until the server's scenes reach
		// the adapter.
		waitScene("回家", true);
	}

	/** The scenes tab reloads itself 4 s (real time) after it opens or comes back: those reloads end with this test. */
	@After
	public void tearDown() throws Exception {
		AppHost.settle(4500);
	}

	/**
	 * Linear scan giving the adapter position of the first scene with exactly this name, or -1.
	 * Positions shift after deletes, so callers look them up again each time rather than keep
	 * them.
	 */
	private int sceneAt(String name) {
		for (int i = 0; i < scenes.getAdapter().getCount(); i++)
			if (((SenceInfo) scenes.getAdapter().getItem(i)).getSenceName().equals(name)) return i;
		return -1;
	}

	/**
	 * Serves both for a scene appearing (present true) and for it leaving (false); 15000 is the
	 * limit passed to waitFor.
	 */
	private void waitScene(final String name, final boolean present) throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (sceneAt(name) >= 0) == present;
			}
		}, 15000);
	}

	/**
	 * Checks the application's record of device uid against state, with a limit of 10000.
	 */
	private static void waitState(final int uid, final int state) throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TApplication.instance.getDeviceInfo(uid).getDeviceState() == state;
			}
		}, 10000);
	}

	/** The member row of the editor's list for the device. */
	private static View member(MchangjingEditAct edit, String device) {
		// Each row is built fresh by getView with no recycled view, so the match reads the name
		// the adapter binds; null when no row carries the device name.
		ListView list = (ListView) edit.findViewById(R.id.zn_listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.zn_list_name)).getText().toString().equals(device)) return row;
		}
		return null;
	}

	/**
	 * Opens the row's delay dialog, sets its minute picker and confirms; the dialog is taken as
	 * the latest shown, so this must run straight after the click.
	 */
	private static void setDelay(View row, int minutes) {
		row.findViewById(R.id.zn_list_lazetime).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TimePicker) d.findViewById(R.id.timepicker)).setCurrentMinute(minutes);
		d.findViewById(R.id.button_ok).performClick();
	}

	@Test
	public void runAndPinAScene() throws Exception {
		// The item click runs the scene; the two waits then check its effect on devices 1 and 3.
		shadowOf(scenes).performItemClick(sceneAt("回家"));
		waitState(1, 1);
		waitState(3, 0);
		// The top slot opens a picker whose list is the first child of the dialog's content view;
		// item 0 is expected to pin 回家.
		main.findViewById(R.id.zn_linear_top_1).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView names = (ListView) ((android.view.ViewGroup) picker.getWindow().getDecorView()
				.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(names).performItemClick(0);
		assertEquals("回家", ((TextView) main.findViewById(R.id.qj_textView1)).getText().toString());
		// The pin must be stored in the file topscencelist, not only shown.
		assertTrue(TApplication.instance.readFile("topscencelist").contains("回家"));
		// Unpinned, the last pinned scene stays unpinned at the next start.
		main.findViewById(R.id.zn_linear_top_1).performLongClick();
		// Confirms the unpin; idling the looper lets the save run before the file is read, which
		// must then hold an empty list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[]", TApplication.instance.readFile("topscencelist"));
	}

	@Test
	public void theEditorsDeleteRemovesTheSceneAndClosesTheEditor() throws Exception {
		// Opens the scene's action dialog by calling the long-click listener directly with a null
		// view; btn_dialog_addmember then makes main start the editor for result, and that intent
		// is launched through AppHost.
		scenes.getOnItemLongClickListener().onItemLongClick(scenes, null, sceneAt("回家"), 0);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_dialog_addmember).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MchangjingEditAct edit = AppHost.launch(MchangjingEditAct.class, shadowOf(main).getNextStartedActivityForResult().intent);
		// Deleting from the editor must both finish it and make 回家 leave the list.
		edit.findViewById(R.id.zn_image_del).performClick();
		assertTrue(edit.isFinishing());
		waitScene("回家", false);
	}

	@Test
	public void createASceneWithActionsAndADelayAndSeeItAfterAnotherIsDeleted() throws Exception {
		// The action bar's right button starts the device picker for result; start is kept so a
		// result can be delivered back for it later.
		main.mActionBarRight.performClick();
		Intent start = shadowOf(main).getNextStartedActivityForResult().intent;
		AllDeviceListActivity all = AppHost.launch(AllDeviceListActivity.class, start);
		// Saving with no name is refused with the sector_name_null toast.
		all.findViewById(R.id.zn_save).performClick();
		assertEquals(main.getString(R.string.sector_name_null), ShadowToast.getTextOfLatestToast());
		((EditText) all.findViewById(R.id.zn_text_name)).setText("离家");
		ListView list = (ListView) all.findViewById(R.id.listView_all_dev);
		// Clicks only the rows named 客厅灯 and 插座, one click each.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String name = ((DeviceInfo) list.getAdapter().getItem(i)).getDeviceName();
			if (name.equals("客厅灯") || name.equals("插座")) shadowOf(list).performItemClick(i);
		}
		all.findViewById(R.id.zn_save).performClick();
		// The valid save opens the scene editor, which AppHost.next hands back from the picker.
		MchangjingEditAct edit = (MchangjingEditAct) AppHost.next(all);
		member(edit, "客厅灯").findViewById(R.id.zn_list_action).performClick();
		// Takes item 1 of 客厅灯's action dialog; 插座 then gets a 2-minute delay.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		setDelay(member(edit, "插座"), 2);
		edit.findViewById(R.id.zn_save).performClick();
		assertTrue(edit.isFinishing());
		// Hands main a cancelled result for the picker request, so its result handling runs before
		// 离家 is awaited.
		shadowOf(main).receiveResult(start, Activity.RESULT_CANCELED, null);
		waitScene("离家", true);

		// Device 1 is first set to 0, so running 离家 visibly turns it back to 1.
		TApplication.instance.setDeviceState(1, 0);
		waitState(1, 0);
		shadowOf(scenes).performItemClick(sceneAt("离家"));
		waitState(1, 1);
		// Right after the run device 3 reads 1, and the next wait must see it reach 0 later.
		assertEquals(1, TApplication.instance.getDeviceInfo(3).getDeviceState());
		waitState(3, 0);

		// With the first scene of the list deleted, 查看 on the other opens that other one.
		String first = ((SenceInfo) scenes.getAdapter().getItem(0)).getSenceName();
		// The list now holds both scenes; other is whichever of them is not at position 0.
		String other = first.equals("回家") ? "离家" : "回家";
		scenes.getOnItemLongClickListener().onItemLongClick(scenes, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_dialog_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitScene(first, false);
		// Drains every intent main has started so far, so the read after the rename click gets
		// only the one that click started.
		while (shadowOf(main).getNextStartedActivityForResult() != null) { }
		scenes.getOnItemLongClickListener().onItemLongClick(scenes, null, sceneAt(other), 0);
		// The rename button opens the editor; its see-name field must show other, not the deleted
		// scene that used to sit at position 0.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_dialog_rename).performClick();
		MchangjingEditAct see = AppHost.launch(MchangjingEditAct.class, shadowOf(main).getNextStartedActivityForResult().intent);
		assertEquals(other, ((TextView) see.findViewById(R.id.zn_text_name_see)).getText().toString());
	}

	@Test
	public void editDelayRemoveAMemberAndDelete() throws Exception {
		scenes.getOnItemLongClickListener().onItemLongClick(scenes, null, sceneAt("回家"), 0);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_dialog_addmember).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(main).getNextStartedActivityForResult().intent;
		MchangjingEditAct edit = AppHost.launch(MchangjingEditAct.class, start);
		// Sets 客厅灯's delay to 3; the assert fails with -1 if the row is missing, else compares the
		// delay stored on device 1.
		setDelay(member(edit, "客厅灯"), 3);
		assertEquals(3, member(edit, "客厅灯") == null ? -1 : TApplication.instance.getDevice(1).delaytime);
		ListView list = (ListView) edit.findViewById(R.id.zn_listView);
		// Long-clicking position 1 removes that member before the save.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		edit.findViewById(R.id.zn_save).performClick();
		shadowOf(main).receiveResult(start, Activity.RESULT_CANCELED, null);
		// Each poll refreshes the devices from 回家 and needs exactly one member left with delay 3
		// at index 0; the position is looked up again on every poll.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TApplication.instance.updataDeviceFromScence(sceneAt("回家"));
				SenceInfo s = (SenceInfo) scenes.getAdapter().getItem(sceneAt("回家"));
				return s.getMemberArray() != null && s.getMemberArray().length == 1 && s.getMemDataDelaytime(0) == 3;
			}
		}, 15000);

		scenes.getOnItemLongClickListener().onItemLongClick(scenes, null, sceneAt("回家"), 0);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_dialog_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitScene("回家", false);
		// After 回家 is deleted, SenceReflush(0) and repeated updataScence(true) calls must leave
		// the application's scenceName empty.
		TApplication.instance.SenceReflush(0);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TApplication.instance.updataScence(true);
				return TApplication.instance.scenceName.isEmpty();
			}
		}, 5000);
	}

	@Test
	public void anIrMemberTakesACodeTheGatewayReportedAndItsDelay() throws Exception {
		// The IR screen is opened first with devname 红外遥控 and device 6 is marked selected, so the
		// editor for 看电视 lists it as a member.
		AppHost.launch(FunctionIRActivity.class, new Intent(main, FunctionIRActivity.class).putExtra("devname", "红外遥控"));
		shadowOf(Looper.getMainLooper()).idle();
		TApplication.instance.getDevice(6).isSelect = true;
		MchangjingEditAct edit = AppHost.launch(MchangjingEditAct.class,
				new Intent(main, MchangjingEditAct.class).putExtra("SenceName", "看电视"));
		ListView codes = (ListView) member(edit, "红外遥控").findViewById(R.id.ir_listView);
		// Tapping the name of code row 0 offers the kinds 电视 then 空调; choosing 电视 offers keys, and
		// key index 1, 音量+, is later expected as the stored code 2.
		codes.getAdapter().getView(0, null, codes).findViewById(R.id.item_txt_ir_name).performClick();
		AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("电视", shadowOf(kinds).getItems()[0].toString());
		assertEquals("空调", shadowOf(kinds).getItems()[1].toString());
		shadowOf(kinds).clickOnItem(0);
		AlertDialog keys = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("音量+", shadowOf(keys).getItems()[1].toString());
		shadowOf(keys).clickOnItem(1);
		// The row's delay dialog item 4 is later expected as the stored delay 4.
		codes.getAdapter().getView(0, null, codes).findViewById(R.id.item_txt_delaytime).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		// Drawn again, the row keeps its code and its one row to tap.
		assertEquals(2, ((ListView) member(edit, "红外遥控").findViewById(R.id.ir_listView)).getAdapter().getCount());
		// The save must reach the gateway; its stored copy of device 6 in 看电视 is read back through
		// Serial.gateway().
		edit.findViewById(R.id.zn_save).performClick();
		DeviceInfo saved = com.fbee.zllctl.Serial.gateway().sceneMember("看电视", 6);
		assertEquals("[2]", saved.iridlist.toString());
		assertEquals("[4]", saved.irdelaylist.toString());
	}
}
