/*
 * Robolectric tests of rooms on the main screen and inside a room. They cover adding, renaming and
 * deleting rooms, putting devices in a room, header sensor readings, the header picture,
 * scene-switch binding, pull to refresh and recreation. setUp logs in to MainNewActivity; rooms
 * reads its grid of GroupInfo. roomAt, tile and lists find entries by name in that grid, in a
 * room's device grid and in the device picker. open clicks a room and builds its MainGridActivity
 * through roomShown, which is kept so the room can be paused and resumed around the picker.
 * Gateway events are injected through Serial.gateway(), and their effects are polled with
 * AppHost.waitFor.
 */
package com.galmelia.zyy_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elraVel.appname.R;
import com.fbee.zllctl.DeviceInfo;
import com.fbee.zllctl.GroupInfo;
import com.fbee.zllctl.Serial;
import com.melvomex.zyyzn.activity.AllDeviceListActivity;
import com.melvomex.zyyzn.activity.MainGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
	/**
	 * The logged-in main screen from setUp.
	 */
	private MainNewActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.server();
		main = AppHost.loginToMain("13800000001");
	}

	private GridView rooms() {
		return (GridView) main.findViewById(R.id.zn_gridlayout);
	}

	/**
	 * Index of the first room with that name, or -1; the adapter is read on every call, so reloads
	 * are seen.
	 */
	private int roomAt(String name) {
		for (int i = 0; i < rooms().getAdapter().getCount(); i++)
			if (((GroupInfo) rooms().getAdapter().getItem(i)).getGroupName().equals(name)) return i;
		return -1;
	}

	/**
	 * Passes once the room's presence matches present, so the same wait serves both an add and a
	 * delete.
	 */
	private void waitRoom(final String name, final boolean present) throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (roomAt(name) >= 0) == present;
			}
		}, 10000);
	}

	/** Types into the rename dialog last shown and presses OK. */
	private static void nameDialog(String name) {
		// Works on whichever AlertDialog was shown last, so it must follow the click that opened
		// the name dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.qy_dialog_editText)).setText(name);
		d.findViewById(R.id.qy_dialog_ok).performClick();
	}

	/**
	 * Controller of the room opened last; picker pauses it, and tests resume it after the picker
	 * returns.
	 */
	private ActivityController<MainGridActivity> roomShown;

	private MainGridActivity open(String room) throws Exception {
		shadowOf(rooms()).performItemClick(roomAt(room));
		// getNextStartedActivity removes the intent, so each open builds from the click just made;
		// setup brings the room to the resumed state.
		roomShown = Robolectric.buildActivity(MainGridActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		return roomShown.get();
	}

	/** Taps the room's "+" tile: the device picker opens and the room pauses behind it, as on a device. */
	private AllDeviceListActivity picker(GridView grid) {
		// The "+" tile is the grid's last item.
		shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
		roomShown.pause();
		// peek leaves the intent queued, so the result can later be matched to it through
		// getNextStartedActivityForResult.
		return AppHost.launch(AllDeviceListActivity.class, shadowOf(roomShown.get()).peekNextStartedActivityForResult().intent);
	}

	private static boolean lists(AllDeviceListActivity picker, String device) {
		ListView list = (ListView) picker.findViewById(R.id.listView_all_dev);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((DeviceInfo) list.getAdapter().getItem(i)).getDeviceName().equals(device)) return true;
		return false;
	}

	private static int tile(GridView grid, String device) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((DeviceInfo) grid.getAdapter().getItem(i)).getDeviceName().equals(device)) return i;
		return -1;
	}

	@Test
	public void addRoomPutDevicesInToggleRenameAndRemove() throws Exception {
		main.mActionBarRight.performClick();
		// An empty name is refused with sector_name_null before a named room is added.
		nameDialog("");
		assertEquals(main.getString(R.string.sector_name_null), ShadowToast.getTextOfLatestToast());
		nameDialog("书房");
		waitRoom("书房", true);

		final MainGridActivity room = open("书房");
		final GridView grid = (GridView) room.findViewById(R.id.grid_device);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A new room's grid holds one item, the "+" tile.
				return grid.getAdapter().getCount() == 1;
			}
		}, 5000);
		AllDeviceListActivity all = picker(grid);
		ListView list = (ListView) all.findViewById(R.id.listView_all_dev);
		// Every row whose name matches is clicked, which selects both devices.
		for (String name : new String[] { "插座", "窗帘" }) {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (((DeviceInfo) list.getAdapter().getItem(i)).getDeviceName().equals(name))
					shadowOf(list).performItemClick(i);
		}
		all.findViewById(R.id.zn_save).performClick();
		// The picker's result code and intent are handed to the room by hand; resuming afterwards
		// lets the room show the new tiles.
		shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, shadowOf(all).getResultCode(),
				shadowOf(all).getResultIntent());
		roomShown.resume();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tile(grid, "插座") >= 0 && tile(grid, "窗帘") >= 0;
			}
		}, 5000);
		// Waits 1000 ms for background work from the save to finish.
		AppHost.settle(1000);
		// The picker, opened again, no longer offers what is in the room.
		all = picker(grid);
		assertFalse(lists(all, "插座") || lists(all, "窗帘"));
		// A device that isn't in the room, "客厅灯", is still offered.
		assertTrue(lists(all, "客厅灯"));
		// Finishing the picker doesn't resume the room in Robolectric, so the controller does it.
		all.finish();
		roomShown.resume();

		// Renamed, the socket's tile still follows its state.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, tile(grid, "插座"), 0);
		// The rename button brings up the edit_name field on the room screen.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_dialog_rename).performClick();
		((EditText) room.findViewById(R.id.edit_name)).setText("排插");
		room.findViewById(R.id.btn_ok).performClick();
		// Gives the rename 300 ms to apply.
		AppHost.settle(300);
		final DeviceInfo socket = (DeviceInfo) grid.getAdapter().getItem(tile(grid, "排插"));
		// The socket starts on, state 1; the wait below watches the same DeviceInfo the tile holds
		// until a tap turns it off.
		assertEquals(1, socket.getDeviceState());
		shadowOf(grid).performItemClick(tile(grid, "排插"));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return socket.getDeviceState() == 0;
			}
		}, 5000);
		// The new name is also on the app's record for uid 3.
		assertEquals("排插", TApplication.instance.getDeviceInfo(3).getDeviceName());

		grid.getOnItemLongClickListener().onItemLongClick(grid, null, tile(grid, "排插"), 0);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_dialog_del).performClick();
		// The tile goes at once, while curGroupInfo drops the member only after the gateway
		// answers.
		assertTrue(tile(grid, "排插") < 0);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !TApplication.instance.curGroupInfo.hasMember(3);
			}
		}, 5000);
	}

	@Test
	public void renameAndDeleteARoom() throws Exception {
		rooms().getOnItemLongClickListener().onItemLongClick(rooms(), null, roomAt("客厅"), 0);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_dialog_rename).performClick();
		nameDialog("大客厅");
		waitRoom("大客厅", true);
		// Waiting on an empty task lets work queued earlier on singleThreadPool finish first; idle
		// then runs what that work posted to the main thread.
		TApplication.instance.singleThreadPool.submit(new Runnable() {
			public void run() {
			}
		}).get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		rooms().getOnItemLongClickListener().onItemLongClick(rooms(), null, roomAt("大客厅"), 0);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_dialog_delete).performClick();
		// A second dialog asks to confirm the delete, and textViewOK confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.textViewOK).performClick();
		waitRoom("大客厅", false);
		// A thermostat report reloads the tab from the app's own rooms: the deleted one stays gone.
		Serial.gateway().sensorReport(8, 0x0201, 2500);
		AppHost.settle(500);
		assertEquals(-1, roomAt("大客厅"));
		// The grid is empty, so the renamed room was the only one.
		assertEquals(0, rooms().getAdapter().getCount());
	}

	@Test
	public void theRoomHeaderShowsItsSensorsAndTakesAPicture() throws Exception {
		final MainGridActivity room = open("客厅");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Header values come from the gateway's reports after the room opens.
				return ((android.widget.TextView) room.findViewById(R.id.lbl_pm25)).getText().toString().equals("35");
			}
		}, 5000);
		assertEquals("24.0 ℃", ((android.widget.TextView) room.findViewById(R.id.lbl_temp)).getText().toString());
		assertEquals("50.0 %", ((android.widget.TextView) room.findViewById(R.id.lbl_humidity)).getText().toString());
		// A report for uid 10, attribute 1045, with value 48 changes the header once the looper
		// idles.
		Serial.gateway().sensorReport(10, 1045, 48);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("48", ((android.widget.TextView) room.findViewById(R.id.lbl_pm25)).getText().toString());
		// A new temperature/humidity reading shows in the header, again when the room reopens, and on the sensor's screen.
		Serial.gateway().sensorReport(9, 1026, (6000 << 16) | 2550);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("25.5 ℃", ((android.widget.TextView) room.findViewById(R.id.lbl_temp)).getText().toString());
		assertEquals("60.0 %", ((android.widget.TextView) room.findViewById(R.id.lbl_humidity)).getText().toString());
		// The reopened room shows the last reading, not an earlier or default one.
		final MainGridActivity again = open("客厅");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.widget.TextView) again.findViewById(R.id.lbl_humidity)).getText().toString().equals("60.0 %");
			}
		}, 5000);
		assertEquals("25.5 ℃", ((android.widget.TextView) again.findViewById(R.id.lbl_temp)).getText().toString());
		GridView grid = (GridView) again.findViewById(R.id.grid_device);
		shadowOf(grid).performItemClick(tile(grid, "温湿度"));
		final Activity hum = AppHost.next(again);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.texts(hum).contains("25.5 ℃") && AppHost.texts(hum).contains("60.0 %");
			}
		}, 5000);

		// The photo path is run with external storage reported as mounted.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		room.findViewById(R.id.qy_top_img).performLongClick();
		// A long press on the header image opens a popup whose btn_take_photo button asks the
		// camera for a photo.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(room).getNextStartedActivityForResult().intent;
		android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// The camera is handed a content URI for its output.
		assertEquals("content", out.getScheme());
		// An 800×400 PNG written to that URI plays the camera's part.
		java.io.OutputStream o = room.getContentResolver().openOutputStream(out);
		android.graphics.Bitmap.createBitmap(800, 400, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		shadowOf(room).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(room).getNextStartedActivityForResult().intent;
		// The crop request reads back the same picture, 800 wide.
		assertEquals(800, android.graphics.BitmapFactory.decodeStream(room.getContentResolver().openInputStream(crop.getData())).getWidth());
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
		// The cropped bitmap comes back in the data extra; the room writes it to a file and stores
		// its path in config under the room's name.
		shadowOf(room).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertTrue(new java.io.File(TApplication.config.getString("客厅", "")).isFile());
	}

	@Test
	public void aSceneSwitchIsBoundToASceneAndADeviceAndTheGatewayReportsBoth() throws Exception {
		final MainGridActivity room = open("客厅");
		final GridView grid = (GridView) room.findViewById(R.id.grid_device);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tile(grid, "场景开关") >= 0;
			}
		}, 5000);
		ListView src = (ListView) room.findViewById(R.id.listview_src);
		ListView target = (ListView) room.findViewById(R.id.listview_target);
		// bound[0] takes the scene id and bound[1] the device uid.
		int[] bound = new int[2];
		for (int kind = 0; kind < 2; kind++) {
			// Each pass long-presses the scene switch, chooses bind, picks source kind 0 (scene)
			// or 1 (device), takes the first target and confirms.
			grid.getOnItemLongClickListener().onItemLongClick(grid, null, tile(grid, "场景开关"), 0);
			ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_dialog_bind).performClick();
			assertEquals(View.VISIBLE, room.findViewById(R.id.layout_bind).getVisibility());
			shadowOf(src).performItemClick(kind);
			assertTrue(target.getAdapter().getCount() > 0);
			shadowOf(target).performItemClick(0);
			// Target rows are maps whose "info" entry is a SenceInfo for scenes and a DeviceInfo
			// for devices.
			Object picked = ((java.util.Map<?, ?>) target.getAdapter().getItem(0)).get("info");
			bound[kind] = kind == 0 ? ((com.fbee.zllctl.SenceInfo) picked).getSenceId() : ((DeviceInfo) picked).getUId();
			room.findViewById(R.id.btn_bind_ok).performClick();
			AppHost.settle(300);
			// After OK the bind panel gives way to the device grid again.
			assertEquals(View.VISIBLE, grid.getVisibility());
		}
		// A final reference so the anonymous Callable can read the bound ids.
		final int[] scene = bound;
		open("客厅");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// For uid 2 the wait expects the scene id and a non-null device list once the room
				// is reopened.
				return TApplication.instance.getBindByUid(2) == scene[0] && TApplication.instance.getBindByArrayUid(2) != null;
			}
		}, 5000);
		// The device list holds just the one chosen uid.
		assertEquals("[" + bound[1] + "]", TApplication.instance.getBindByArrayUid(2).toString());
	}

	@Test
	public void theMainScreenRecreatedShowsOneHomePage() throws Exception {
		ActivityController<MainNewActivity> again = Robolectric.buildActivity(MainNewActivity.class).setup();
		// recreate destroys and rebuilds the activity; main_fragment_linear must then hold one
		// child, not a second home page.
		again.recreate();
		assertEquals(1, ((android.view.ViewGroup) again.get().findViewById(R.id.main_fragment_linear)).getChildCount());
	}

	@Test
	public void pullToRefreshShowsARoomAddedElsewhere() throws Exception {
		// The room is added on the gateway side, so the main screen sees it only through the
		// refresh.
		Serial.gateway().addGroup("阳台");
		main.mainFragment.onRefresh();
		waitRoom("阳台", true);
	}

	@Test
	public void devicesOfOtherKindsOpenTheirScreensFromTheRoom() throws Exception {
		MainGridActivity room = open("客厅");
		final GridView grid = (GridView) room.findViewById(R.id.grid_device);
		// Waits for the "空调" tile, since the room's tiles fill in after it opens.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tile(grid, "空调") >= 0;
			}
		}, 5000);
		shadowOf(grid).performItemClick(tile(grid, "窗帘"));
		assertTrue(AppHost.next(room) instanceof FunctionGearActivity);
		shadowOf(grid).performItemClick(tile(grid, "空调"));
		assertTrue(AppHost.next(room) instanceof com.melvomex.zyyzn.activity.DevThtbActivity);
	}
}
