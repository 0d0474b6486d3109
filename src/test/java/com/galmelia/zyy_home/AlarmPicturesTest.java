/*
 * Robolectric tests of the alarm picture screens. Setup logs in, logs the camera app in with the
 * same phone, and walks from the main screen through the alarm log to the camera list. open finds
 * a camera's row by name, taps it until a screen is started for result, and launches that screen.
 * The tests cover a camera's album (viewing and deleting pictures), an album still opened from
 * kept names after the server has lost them, and a recorder whose pictures are listed by date.
 */
package com.galmelia.zyy_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elraVel.appname.R;
import com.galmelia.zyy_home.widget.ImageShower;
import com.melvomex.zyyzn.activity.AlarmMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AlarmPicturesTest {
	private AlarmImagesActivity cameras;

	@Before
	public void setUp() throws Exception {
		AppHost.server();
		MainNewActivity main = AppHost.loginToMain("13800000001");
		// The camera tab opens the camera app's login; its login keeps the account's cameras.
		main.findViewById(R.id.linearSeting).performClick();
		com.jwkj.activity.LoginActivity camera = (com.jwkj.activity.LoginActivity) AppHost.next(main);
		camera.name.setText("13800000001");
		camera.pwd.setText("campass");
		camera.login.performClick();
		// Idling the main looper runs what the tab switch posted before the alarm log entry is
		// clicked.
		main.findViewById(R.id.linearUser).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.seting_alarm_message).performClick();
		AlarmMessage messages = (AlarmMessage) AppHost.next(main);
		messages.mActionBarRight.performClick();
		cameras = (AlarmImagesActivity) AppHost.next(messages);
	}

	/** Taps the camera's row once its picture list has come, and opens the screen it starts. */
	private Activity open(final String name) throws Exception {
		final ListView list = (ListView) cameras.findViewById(R.id.alarm_list);
		// The row stays -1 when no row has that name.
		final int[] row = { -1 };
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("name"))) row[0] = i;
		return open(cameras, list, row[0]);
	}

	private static Activity open(final Activity from, final ListView list, final int row) throws Exception {
		// Drains starts that were made earlier, so the next one peeked comes from this tap.
		while (shadowOf(from).getNextStartedActivityForResult() != null) { }
		// The list may still be loading, so the row is clicked again on each poll until a start
		// for result appears.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(list).performItemClick(row);
				return shadowOf(from).peekNextStartedActivityForResult() != null;
			}
		}, 10000);
		Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
		// Launches the started screen with its own intent, as Android would.
		return AppHost.launch((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
	}

	@Test
	public void aCamerasPicturesAreListedOpenedAndTwoDeleted() throws Exception {
		final AlarmAlbumActivity album = (AlarmAlbumActivity) open("门口");
		final GridView grid = (GridView) album.findViewById(R.id.grid_alarm);
		// The first camera's album holds three pictures.
		assertEquals(3, grid.getAdapter().getCount());
		final ImageView first = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_item_alarm_album);
		// Waits until the thumbnail has a drawable 32 px wide, which means the server's picture is
		// loaded.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return first.getDrawable() != null && first.getDrawable().getIntrinsicWidth() == 32;
			}
		}, 10000);
		first.performClick();
		Activity shower = AppHost.next(album);
		assertTrue(shower instanceof ImageShower);
		// The viewer gets full picture URLs, and index 0 is the tapped first picture.
		assertEquals("http://203.0.113.10:8111/cam01/a.png",
				shower.getIntent().getStringArrayListExtra("images").get(0));

		// The bar's right button enters selection mode. Tapping the first two thumbnails selects
		// them, and the delete text plus the dialog's OK removes them.
		album.btn_mediaactionbar_right.performClick();
		for (int i = 0; i < 2; i++) grid.getAdapter().getView(i, null, grid).findViewById(R.id.img_item_alarm_album).performClick();
		album.findViewById(R.id.txt_alarmalbum_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends when the grid shows one picture and the server has recorded two
				// deletions; sorted, these are the camera's a.png and b.png.
				return grid.getAdapter().getCount() == 1 && AppHost.server.deleted.size() == 2;
			}
		}, 10000);
		assertEquals("[cam01/a.png, cam01/b.png]", new java.util.TreeSet<String>(AppHost.server.deleted).toString());
	}

	@Test
	public void pictureGoneFromTheServerStillOpenFromTheCache() throws Exception {
		AlarmAlbumActivity album = (AlarmAlbumActivity) open("门口");
		final GridView grid = (GridView) album.findViewById(R.id.grid_alarm);
		final ImageView first = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_item_alarm_album);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return first.getDrawable() != null && first.getDrawable().getIntrinsicWidth() == 32;
			}
		}, 10000);
		// Deleted on the server from elsewhere: the camera's list comes back empty.
		for (String p : new String[] { "cam01/a.png", "cam01/b.png", "cam01/c.png" }) AppHost.server.deleted.add(p);
		// open reads the cameras field, so a fresh camera list screen is put there.
		cameras = AppHost.launch(AlarmImagesActivity.class);
		AlarmAlbumActivity cached = (AlarmAlbumActivity) open("门口");
		// The album still receives a.png among the names in its alarmdeviceimage bundle, even
		// though the server's list is now empty.
		assertTrue(java.util.Arrays.asList(cached.getIntent().getBundleExtra("alarmdeviceimage")
				.getStringArray("alarmdevicebundle")).contains("a.png"));
	}

	@Test
	public void aRecordersPicturesAreListedByDate() throws Exception {
		// A recorder's row opens a date list instead of an album.
		Activity dates = open("车库");
		assertTrue(dates instanceof AlarmDateActivity);
		ListView list = (ListView) dates.findViewById(R.id.alarm_list);
		assertEquals("2026-12-01", ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("name"));
		AlarmAlbumActivity album = (AlarmAlbumActivity) open(dates, list, 0);
		assertEquals(1, ((GridView) album.findViewById(R.id.grid_alarm)).getAdapter().getCount());
		// The album is titled with the chosen date, passed as alarmdevicename.
		assertEquals("2026-12-01", album.getIntent().getStringExtra("alarmdevicename"));
	}
}
