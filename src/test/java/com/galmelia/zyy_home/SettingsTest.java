/*
 * Covers the account and settings screens after a login to AppHost's server: which screen each row
 * of the user and me tabs opens, taking an avatar with the camera, setting and clearing the
 * gesture lock, and changing the password with an SMS code. It also covers handing main control of
 * the gateway to another phone, uploading gateway firmware and opening the about, feedback and
 * user-info screens. setUp logs in as 13800000001 before each test. Most checks read Robolectric
 * shadows: started intents, the latest toast, dialog or popup. Later replies are awaited with
 * AppHost.waitFor, often through the toast helper.
 */
package com.galmelia.zyy_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.elraVel.appname.R;
import com.fbee.zllctl.Serial;
import com.melvomex.zyyzn.activity.AboutActivity;
import com.melvomex.zyyzn.activity.AlarmMessage;
import com.melvomex.zyyzn.activity.DeviceSetingActivity;
import com.melvomex.zyyzn.activity.PermissionsActivity;
import com.melvomex.zyyzn.activity.ProblemActivity;
import com.melvomex.zyyzn.activity.RegisterChangeNew;
import com.melvomex.zyyzn.activity.SetingUserInfo;
import com.melvomex.zyyzn.activity.TaskActivity;
import com.melvomex.zyyzn.activity.UserInfoActivity;
import com.melvomex.zyyzn.activity.VersionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Screen returned by the login; row clicks are made on it and its started activities are read
	 * through its shadow.
	 */
	private MainNewActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.server();
		main = AppHost.loginToMain("13800000001");
	}

	/**
	 * Clicks the view with id row and returns the class of the next activity main started, or null
	 * if none. Reading an intent takes it off the queue, so consecutive calls each see only what
	 * their own click started.
	 */
	private Class<?> opens(int row) {
		main.findViewById(row).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	/**
	 * Condition for AppHost.waitFor that holds once the latest toast's text equals text; an
	 * earlier toast with the same text would satisfy it too.
	 */
	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	@Test
	public void userTabShowsAccountHostAndRoleAndEachRowOpensItsScreen() throws Exception {
		main.findViewById(R.id.linearUser).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The text AppHost.texts collects from main must hold the account phone, the host name and
		// the main-role label.
		String texts = AppHost.texts(main);
		assertTrue(texts.contains("13800000001"));
		assertTrue(texts.contains("主机:我家"));
		assertTrue(texts.contains(main.getString(R.string.register_host_main)));
		assertEquals(SetingUserInfo.class, opens(R.id.seting_user_info));
		assertEquals(AlarmMessage.class, opens(R.id.seting_alarm_message));
		assertEquals(VoiceActivity.class, opens(R.id.seting_add_voice));
		assertEquals(SetupActivity.class, opens(R.id.seting_dev_push));
		assertEquals(TaskActivity.class, opens(R.id.seting_add_timer));
		assertEquals(MediaPlayActivity.class, opens(R.id.seting_my_music));
		assertEquals(DeviceSetingActivity.class, opens(R.id.seting_text_info));
		assertEquals(VersionActivity.class, opens(R.id.user_version_number));
		assertEquals(AboutActivity.class, opens(R.id.user_about_us));
		assertEquals(ProblemActivity.class, opens(R.id.user_problem_return));
		// Exit asks for confirmation first; its OK view is what finishes main.
		main.findViewById(R.id.user_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.textViewOK).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theCameraTakesTheAvatarShownAtTheTopAndAfterTheNextLogin() throws Exception {
		main.findViewById(R.id.linearUser).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The phone has its memory card in.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// The avatar opens a popup window whose take-photo button asks for ACTION_IMAGE_CAPTURE
		// with a content URI as output; peek leaves that request queued.
		main.findViewById(R.id.seting_user_img).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		assertEquals("content", out.getScheme());
		// The camera, a device, writes its picture where it was told and answers.
		Bitmap taken = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		java.io.OutputStream o = main.getContentResolver().openOutputStream(out);
		taken.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		// The camera answers OK with no data intent, so the app must read the picture from the URI
		// and then ask for a crop.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop request's data URI must lead back to the full 300-pixel picture.
		Bitmap read = android.graphics.BitmapFactory.decodeStream(main.getContentResolver().openInputStream(crop.getData()));
		assertEquals(300, read.getWidth());
		// The crop answers with a 150x150 bitmap under data; it must show as the avatar and be
		// saved to the file named by data_image.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createScaledBitmap(read, 150, 150, false)));
		assertTrue(((ImageView) main.findViewById(R.id.seting_user_img)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		assertTrue(new java.io.File(TApplication.config.getString("data_image", "")).isFile());

		// Empties main's started-activity queue before the second login, after which the avatar
		// must come back from what was saved.
		while (shadowOf(main).getNextStartedActivity() != null) { }
		MainNewActivity again = AppHost.loginToMain("13800000001");
		again.findViewById(R.id.linearUser).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((ImageView) again.findViewById(R.id.seting_user_img)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
	}

	@Test
	public void meTabRowsOpenTheirScreensAndExitCloses() throws Exception {
		main.findViewById(R.id.linearSeting).performClick();
		// Whatever the me-tab click started, if anything, is discarded, so opens sees only each
		// row's own start.
		shadowOf(main).getNextStartedActivity();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AlarmMessage.class, opens(R.id.user_dapeng_id));
		assertEquals(UserInfoActivity.class, opens(R.id.user_use_info));
		assertEquals(VersionActivity.class, opens(R.id.user_version_number));
		assertEquals(AboutActivity.class, opens(R.id.user_about_us));
		assertEquals(ProblemActivity.class, opens(R.id.user_problem_return));
		main.findViewById(R.id.user_exit).performClick();
		// Here exit finishes main with no confirmation, unlike the user tab.
		assertTrue(main.isFinishing());
	}

	@Test
	public void gestureLockIsSetThenAskedThenTurnedOff() throws Exception {
		// With no lock set, the password row opens LockPatternActivity to draw one.
		SetingUserInfo info = AppHost.launch(SetingUserInfo.class);
		info.findViewById(R.id.seting_add_password).performClick();
		Activity set = AppHost.next(info);
		assertTrue(set instanceof LockPatternActivity);
		// A three-point draw, then a four-point draw followed by a different one, leave the screen
		// open; two equal draws of 1,5,9,8 then set the lock and close it.
		LoginTest.draw(set, 1, 5, 9);
		LoginTest.draw(set, 1, 5, 9, 8);
		LoginTest.draw(set, 1, 5, 9, 7);
		assertFalse(set.isFinishing());
		LoginTest.draw(set, 1, 5, 9, 8);
		LoginTest.draw(set, 1, 5, 9, 8);
		assertTrue(set.isFinishing());
		assertTrue(TApplication.config.getBoolean("lockpattern_control", false));

		// With the lock on, the same row opens LockGesturePasswordActivity instead, and drawing
		// the set pattern stores lockpattern_control as false.
		info.findViewById(R.id.seting_add_password).performClick();
		Activity off = AppHost.next(info);
		assertTrue(off instanceof LockGesturePasswordActivity);
		LoginTest.draw(off, 1, 5, 9, 8);
		assertTrue(off.isFinishing());
		assertFalse(TApplication.config.getBoolean("lockpattern_control", true));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void passwordIsChangedWithTheSmsCode() throws Exception {
		// Runs under zh-rCN; the phone field is already filled with the logged-in account.
		RegisterChangeNew change = AppHost.launch(RegisterChangeNew.class);
		EditText phone = (EditText) change.findViewById(R.id.register_name);
		assertEquals("13800000001", phone.getText().toString());
		change.findViewById(R.id.btn_register_send_msg).performClick();
		// The send button makes the server record an SMS; its last entry holds the phone and the
		// URL-encoded text.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !AppHost.server.sms.isEmpty();
			}
		}, 5000);
		String[] sms = AppHost.server.sms.get(AppHost.server.sms.size() - 1);
		assertEquals("13800000001", sms[0]);
		String text = URLDecoder.decode(sms[1], "UTF-8");
		// The code is the last 6 characters of the decoded text.
		String code = text.substring(text.length() - 6);
		((EditText) change.findViewById(R.id.register_psw)).setText("654321");
		((EditText) change.findViewById(R.id.register_psw_confirm)).setText("654320");
		((EditText) change.findViewById(R.id.register_validate)).setText(code);
		// Passwords 654321 and 654320 differ, so psw_error is expected.
		change.findViewById(R.id.btn_register_ok).performClick();
		assertEquals(change.getString(R.string.register_toast_psw_error), ShadowToast.getTextOfLatestToast());
		// A form that fails its checks leaves no progress dialog over the screen.
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		((EditText) change.findViewById(R.id.register_psw)).setText("654321");
		((EditText) change.findViewById(R.id.register_psw_confirm)).setText("654321");
		((EditText) change.findViewById(R.id.register_validate)).setText("000000".equals(code) ? "111111" : "000000");
		// The code entered above is 000000, or 111111 when the real code is 000000, so it never
		// matches and validate_error is expected.
		change.findViewById(R.id.btn_register_ok).performClick();
		assertEquals(change.getString(R.string.register_toast_validate_error), ShadowToast.getTextOfLatestToast());
		// With a 7-digit phone and the code still wrong, the latest toast must be phone_length.
		phone.setText("1380000");
		change.findViewById(R.id.btn_register_ok).performClick();
		assertEquals(change.getString(R.string.register_toast_phone_length), ShadowToast.getTextOfLatestToast());
		phone.setText("13800000001");
		((EditText) change.findViewById(R.id.register_validate)).setText(code);
		// With every field right, the success toast is awaited; then the screen closes, login_pwd
		// holds 654321, and the server rejects the old password with false while the new one gets
		// a reply naming gw0001.
		change.findViewById(R.id.btn_register_ok).performClick();
		AppHost.waitFor(toast(change.getString(R.string.register_master_set_psw_ok_toast)), 10000);
		assertTrue(change.isFinishing());
		assertEquals("654321", TApplication.config.getString("login_pwd", ""));
		assertEquals("false", com.galmelia.zyy_home.util.ApiClient.getUrl(change,
				"https://api.example/APi/LoginUserNew.aspx?Phone=13800000001&pwd=123456", null));
		assertTrue(com.galmelia.zyy_home.util.ApiClient.getUrl(change,
				"https://api.example/APi/LoginUserNew.aspx?Phone=13800000001&pwd=654321", null).contains("gw0001"));
		AppHost.accountRequestsAreHttps();
	}

	@Test
	public void mainControlIsHandedToAnotherPhone() throws Exception {
		// The screen lists 13800000001 as main phone and 13800000002 as the other; selecting the
		// second and confirming hands control to it.
		PermissionsActivity pow = AppHost.launch(PermissionsActivity.class);
		assertEquals("13800000001", ((android.widget.TextView) pow.findViewById(R.id.host_main_phone)).getText().toString());
		assertEquals("13800000002", ((android.widget.TextView) pow.findViewById(R.id.host_other_phone_1)).getText().toString());
		pow.findViewById(R.id.host_other_phone_linear_1).performClick();
		pow.findViewById(R.id.host_pow_ok).performClick();
		AppHost.waitFor(toast("授权成功"), 10000);
		// After the 授权成功 toast this phone's mainId is 0; checkHostPow reloads the host's phones
		// until the second entry has pow 1 and phone 13800000002.
		assertEquals(0, TApplication.instance.mainId);
		TApplication.instance.checkHostPow("gw0001", "gwpass1");
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TApplication.instance.hostPows.size() == 2 && TApplication.instance.hostPows.get(1).getPow().equals("1");
			}
		}, 10000);
		assertEquals("13800000002", TApplication.instance.hostPows.get(1).getPhone());
		AppHost.accountRequestsAreHttps();
	}

	@Test
	public void gatewayFirmwareIsUploaded() throws Exception {
		// Shows gateway version 2.2.1; the layout opens an offer dialog whose btn_action_1 starts
		// the upload.
		VersionActivity version = AppHost.launch(VersionActivity.class);
		assertEquals("2.2.1", ((android.widget.TextView) version.findViewById(R.id.way_version_number)).getText().toString());
		version.findViewById(R.id.version_way_layout).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getWindow().findViewById(R.id.btn_action_1).performClick();
		// firmwareOk stays null until the gateway reports a result; the wait ends then, and the
		// assert needs it true.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Serial.gateway().firmwareOk != null;
			}
		}, 20000);
		assertTrue(Serial.gateway().firmwareOk);
	}

	@Test
	public void aboutFeedbackAndUserInfoOpen() {
		// Each screen, launched on its own, must show its title string among its texts.
		assertTrue(AppHost.texts(AppHost.launch(AboutActivity.class)).contains(main.getString(R.string.app_name)));
		assertTrue(AppHost.texts(AppHost.launch(ProblemActivity.class)).contains(main.getString(R.string.user_problem_return)));
		assertTrue(AppHost.texts(AppHost.launch(UserInfoActivity.class)).contains(main.getString(R.string.user_use_info)));
	}
}
