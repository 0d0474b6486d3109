/*
 * A settings screen fragment that links each row to another screen and shows values kept in
 * TApplication's shared state: the logged-in account, the alias of the selected host, and whether
 * it is the main host. It also lets the user replace the avatar. A tap on the avatar opens a
 * popup, and itemsOnClick starts either the camera or the gallery. onActivityResult then passes
 * the image to resizeImage for a 1:1, 150x150 crop. showResizeImage finally displays the cropped
 * bitmap and saves it to the file field.
 */
package com.melvomex.zyyzn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelia.zyy_home.MediaPlayActivity;
import com.galmelia.zyy_home.SetupActivity;
import com.galmelia.zyy_home.TApplication;
import com.galmelia.zyy_home.VoiceActivity;
import com.galmelia.zyy_home.adapter.SelectPicPopupWindow;
import com.galmelia.zyy_home.util.BitmapUtil;
import com.elraVel.appname.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainNewSeting extends Fragment implements OnClickListener {
	TextView setingName, seting_way_name, seting_host_pow_name;
	LinearLayout seting_user_info, seting_alarm_message;
	LinearLayout user_problem_return, user_version_number, user_about_us,
			user_exit;
	ImageView seting_image_info, seting_image_timer;
	LinearLayout seting_add_timer;
	LinearLayout seting_text_info;
	LinearLayout seting_dev_push;
	LinearLayout seting_add_voice;
	LinearLayout seting_my_music;

	Bitmap bmp;

	/**
	 * Built once per fragment instance, when the field initializers run. Its name is the
	 * getPhotoFileName timestamp plus ".png" in the external storage root. The camera writes to
	 * this file and showResizeImage saves the avatar to it, so both steps use the same path.
	 */
	File file = new File(Environment.getExternalStorageDirectory()
			.getAbsolutePath() , this.getPhotoFileName() + ".png");
	/* 用来标识请求照相功能的activity */
	private static final int CAMERA_REQUEST_CODE = 1;
	/* 用来标识请求gallery的activity */
	private static final int IMAGE_REQUEST_CODE = 0;
	/* 用来标识请求裁剪图片后的activity */
	private static final int RESIZE_REQUEST_CODE = 2;
	/**
	 * Replaced on each avatar tap; itemsOnClick dismisses it before acting.
	 */
	SelectPicPopupWindow menuWindow;
	/**
	 * Read from config key "data_image"; the default "1.png" is a relative path.
	 */
	private String imgPath;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null parent, the layout's root layout params are not applied.
		View view = inflater.inflate(R.layout.main_new_seting, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		seting_user_info = (LinearLayout) view
				.findViewById(R.id.seting_user_info);
		seting_dev_push = (LinearLayout) view.findViewById(R.id.seting_dev_push);
		seting_my_music = (LinearLayout) view.findViewById(R.id.seting_my_music);
		seting_text_info = (LinearLayout) view
				.findViewById(R.id.seting_text_info);
		seting_add_timer = (LinearLayout) view
				.findViewById(R.id.seting_add_timer);
		seting_add_voice = (LinearLayout) view.findViewById(R.id.seting_add_voice);
		seting_add_voice.setOnClickListener(this);
		seting_user_info.setOnClickListener(this);
		seting_dev_push.setOnClickListener(this);
		seting_my_music.setOnClickListener(this);

		seting_alarm_message = (LinearLayout) view
				.findViewById(R.id.seting_alarm_message);
		user_problem_return = (LinearLayout) view
				.findViewById(R.id.user_problem_return);
		user_version_number = (LinearLayout) view
				.findViewById(R.id.user_version_number);
		user_about_us = (LinearLayout) view.findViewById(R.id.user_about_us);
		user_exit = (LinearLayout) view.findViewById(R.id.user_exit);
		seting_alarm_message.setOnClickListener(this);
		user_problem_return.setOnClickListener(this);
		user_version_number.setOnClickListener(this);
		user_about_us.setOnClickListener(this);
		user_exit.setOnClickListener(this);
		seting_add_timer.setOnClickListener(this);
		seting_text_info.setOnClickListener(this);
		setingName = (TextView) view.findViewById(R.id.seting_user_name);
		seting_way_name = (TextView) view.findViewById(R.id.seting_way_name);
		seting_host_pow_name = (TextView) view.findViewById(R.id.seting_host_pow_name);
		seting_image_info = (ImageView) view.findViewById(R.id.seting_image_info);
		seting_image_timer = (ImageView) view.findViewById(R.id.seting_image_timer);

		// An empty default fails the length check, and so does a one-character value, so the
		// layout's own text stays.
		String phone = TApplication.config.getString("login_account", "");
		if (phone.length() > 1) {// 存在已经登录过的账号，就显示该账号
			setingName.setText(phone);
		}
		// -1 means no host is selected; any other value is used as an index into devData, and that
		// entry's "Alias" is shown.
		if(TApplication.getInstance().posDevData!=-1){
		seting_way_name.setText("主机:"+TApplication.getInstance().devData.get(TApplication.getInstance().posDevData).get("Alias")+" ");
		}
		// Only mainId 1 gets the main-host label and the enabled icons; every other value gets the
		// "_false" icons.
		if(TApplication.instance.mainId==1){
			seting_host_pow_name.setText(getString(R.string.register_host_main));
			seting_image_info.setImageResource(R.drawable.seting_dev_all);
			seting_image_timer.setImageResource(R.drawable.seting_timer);
		}else{
			seting_host_pow_name.setText(getString(R.string.register_host_other));
			seting_image_info.setImageResource(R.drawable.seting_dev_all_false);
			seting_image_timer.setImageResource(R.drawable.seting_timer_false);
		}

		// Assigned here even though it is declared further down; itemsOnClick and showResizeImage
		// depend on this having run.
		menu_left_img = (ImageView) view
				.findViewById(R.id.seting_user_img);
		imgPath = TApplication.config.getString("data_image", "1.png");
		File f=new File(imgPath);
		// If no saved avatar file exists, the layout's default image is kept.
		if(f.exists()){
			bmp= BitmapFactory.decodeFile(imgPath);
			menu_left_img.setImageBitmap(bmp);
		}
		menu_left_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The popup is anchored to main_seting_back, looked up in the hosting activity
				// rather than in this fragment's view, and shown at the bottom centre.
				menuWindow = new SelectPicPopupWindow(getActivity(),
						itemsOnClick);
				menuWindow.showAtLocation(
						(View) getActivity().findViewById(R.id.main_seting_back),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * Updates only the host-role label; the icons, account and host alias set in initView keep
	 * their earlier values.
	 */
	public void reFushData() {
		
		
		if(TApplication.instance.mainId==1){
			seting_host_pow_name.setText(getString(R.string.register_host_main));
		}else{
			seting_host_pow_name.setText(getString(R.string.register_host_other));
		}
	}

	@Override
	public void onClick(View view) {
		// Stays null for user_exit, which opens a dialog instead. It also stays null for the timer
		// and device rows when mainId is 0, so those taps do nothing.
		Intent intent = null;
		switch (view.getId()) {
		case R.id.seting_user_info:
			intent = new Intent(getActivity(),SetingUserInfo.class);
			break;
		case R.id.seting_alarm_message:
			intent = new Intent(getActivity(), AlarmMessage.class);
			break;
		case R.id.seting_add_voice:
			intent = new Intent(getActivity(),VoiceActivity.class);
			break;
		case R.id.seting_dev_push:
			intent = new Intent(getActivity(),SetupActivity.class);
			break;
		case R.id.seting_add_timer:
			// Any nonzero mainId opens the screen, while initView enables the icon only for 1.
			if(TApplication.instance.mainId!=0){
			intent = new Intent(getActivity(), TaskActivity.class);
			}
			break;
		case R.id.seting_my_music:
			intent = new Intent(getActivity(), MediaPlayActivity.class);
			break;
		case R.id.seting_text_info:
			if(TApplication.instance.mainId!=0){
			intent = new Intent(getActivity(), DeviceSetingActivity.class);
			}
			break;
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
			exitDialog();
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	private void exitDialog() {
		// The custom layout is set on the window after show(), so it replaces the dialog's default
		// content.
		final AlertDialog builder = new AlertDialog.Builder(getActivity())
				.create();
		builder.show();
		builder.getWindow().setContentView(R.layout.dialog_edit_number);
		// 为确认按钮添加事件,执行退出应用操作
		TextView title = (TextView) builder.getWindow().findViewById(
				R.id.textViewTitle);
		title.setText(R.string.is_exit_login);
		// A transparent window background lets the custom layout's own shape show.
		builder.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
		builder.getWindow().findViewById(R.id.textViewOK)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.dismiss();
						// Confirming only dismisses the dialog and finishes the hosting activity;
						// nothing is cleared here.
						getActivity().finish();
					}

				});
		builder.getWindow().findViewById(R.id.textViewCancel)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
	}


	private ImageView menu_left_img;

	/**
	 * 为弹出窗口实现监听类
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			// 拍照
			case R.id.btn_take_photo:
				// 执行拍照前，应该先判断SD卡是否存在
				if (isSdcardExisting()) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定调用相机拍照后照片的储存路径
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							getImageUri());
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					startActivityForResult(intent, CAMERA_REQUEST_CODE);
				}
				break;
			// 相册选择图片
			case R.id.btn_pick_photo:

				// The picker's result intent carries the chosen image's content URI in getData(),
				// which the gallery branch of onActivityResult hands to resizeImage.
				Intent intent1 = new Intent(
						Intent.ACTION_PICK, null);
				intent1.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent1, IMAGE_REQUEST_CODE);
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// 'IMG' is quoted literal text; the date-time fields are joined by hyphens, so the name
		// has no colons and is unique only to the second.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'--yyyy-MM-dd-HH-mm-ss");
		return dateFormat.format(date);
	}

	private boolean isSdcardExisting() {
		final String state = Environment.getExternalStorageState();
		// MEDIA_MOUNTED means storage is both readable and writable.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	private Uri getImageUri() {
		// A content:// address that the app serves: a file:// one may not leave the app.
		return FileProvider.getUriForFile(getActivity(), "com.elraVel.appname.fileprovider", file);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivity();
		// 结果码为成功时
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				resizeImage(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (isSdcardExisting()) {// 判断手机的SD是否存在
					// Crops the same file that the camera just wrote to.
					resizeImage(getImageUri());
				}
				break;
			case RESIZE_REQUEST_CODE:
				// Guards against a crop app that returns no intent.
				if (data != null) {
					// 重新设置头像
					try {
						showResizeImage(data);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	public void resizeImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// 要裁剪的图片的URI
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出的图片的宽高比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);// 要输出的图片的宽高
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESIZE_REQUEST_CODE);
	}

	/**
	 * 改变图片的头像
	 * 
	 * @throws IOException
	 */
	private void showResizeImage(Intent data) throws IOException {
		Bundle extras = data.getExtras();
		if (extras != null) {

			// The bitmap comes from the crop result because resizeImage set "return-data".
			bmp = extras.getParcelable("data");
			bmp = BitmapUtil.getRoundedCornerBitmap(bmp, 0);
			menu_left_img.setImageBitmap(bmp);
			// Overwrites the camera's file with the cropped avatar and passes "data_image", the
			// key initView reads the avatar path from.
			BitmapUtil.saveBitmapToFile(bmp, file, "data_image");
		}
	}


}
