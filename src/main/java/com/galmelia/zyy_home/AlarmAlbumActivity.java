/*
 * Shows a grid of one device's alarm pictures, built from a name array in the launching intent,
 * and lets the user select, copy or delete them. onCreate reads the extras and derives a server
 * path and a local cache path from the alarm mode. init then fills the shared source and URL lists
 * and prunes cached files the server no longer lists, and initView hands those same lists to the
 * adapter. Selection is kept per item in "ItemState" ("On"/"Off"): the click listener sets it, and
 * the save and delete actions read it. Deletion removes local files on background threads,
 * rebuilds the lists, and sends one comma-separated request whose outcome the handler shows as a
 * toast.
 */
package com.galmelia.zyy_home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelia.zyy_home.adapter.AlarmAlbumAdapter;
import com.galmelia.zyy_home.constant.AppConstant;
import com.galmelia.zyy_home.util.ApiClient;
import com.galmelia.zyy_home.util.NetManager;
import com.galmelia.zyy_home.util.URLs;
import com.elraVel.appname.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmAlbumActivity extends BaseActivity {
	private Bundle bundle;
	private String alarmId;
	private String alarmName;
	private GridView gridView;
	private AlarmAlbumAdapter adapter;
	private HashMap<String, Object> map;
	/**
	 * Each entry maps "ItemImage" to the file name, "ItemState" to "On" or "Off" and "ItemType" to
	 * how the picture is loaded; the adapter receives this same list object.
	 */
	private ArrayList<HashMap<String, Object>> source = new ArrayList<HashMap<String, Object>>();
	/**
	 * Scratch copy used only inside reFlushDelete while source is rebuilt.
	 */
	private ArrayList<HashMap<String, Object>> source_new = new ArrayList<HashMap<String, Object>>();
	private String[] imagesNames = null;
	/**
	 * Kept in the same order as source, so index i holds the full address of source item i.
	 */
	List<String> imageUrlStrings=new ArrayList<String>();
	List<String> imageUrlNew=new ArrayList<String>();
	private int alarmMode;//报警模式
	/**
	 * Both paths stay empty unless the mode is 1 or 2.
	 */
	private String LOCAL_PATH = "";
	private String INTERNET_PATH = "";
	private TextView txt_alarmalbum_save;
	private LinearLayout mBottomLayout;
	private TextView mTextDel;
	private TextView mTextSelectall;
	private boolean isSelectAll = false;

	@SuppressLint("SdCardPath")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmalbum);
		bundle = getIntent().getBundleExtra("alarmdeviceimage");
		alarmId = getIntent().getStringExtra("alarmdeviceid");//当前报警设备
		alarmName = getIntent().getStringExtra("alarmdevicename");
		// The intent must carry this bundle and array; without them this line or the loop in init
		// cannot proceed.
		imagesNames = bundle.getStringArray("alarmdevicebundle");
		alarmMode = getIntent().getIntExtra("alarmdevicemode", -1);//判断设备报警的模式
		// With device id "A7", mode 1 gives URL_ALARM_HOST + "A7/", and mode 2 with name "N" gives
		// URL_ALARM_HOST + "A7/1/N/"; the local path mirrors this under APP_ROOT.
		if(alarmMode == 1){
			INTERNET_PATH = URLs.URL_ALARM_HOST + alarmId + "/";
			LOCAL_PATH  = AppConstant.APP_ROOT+ alarmId+"/";
		}else if(alarmMode == 2){
			//设备的年月份图片
			INTERNET_PATH = URLs.URL_ALARM_HOST + alarmId +"/1/"+ alarmName + "/";
			LOCAL_PATH  =AppConstant.APP_ROOT+ alarmId+"/1/"+alarmName+"/";
		}
		// init must run first, because initView builds the adapter from the lists init fills.
		init();
		initView();
	}
	
	/**
	 * 数据列表初始化（网络加载）
	 */
	public void init() {
		// Clearing first lets init run again without duplicating entries.
		source.clear();
		imageUrlStrings.clear();
		//从服务端获取图片地址
		for (int i = 0; i < imagesNames.length; i++) {
			String str = imagesNames[i];
			map = new HashMap<String, Object>();
			map.put("ItemImage", str);// 图像
			map.put("ItemState", "Off"); // 图像状态
			map.put("ItemType", "Internet"); //图像加载方式
			source.add(map);
			imageUrlStrings.add(INTERNET_PATH+str);
		}
		//清理服务端已不存在的本地图像缓存
		File dir = new File(LOCAL_PATH);  
        // A failed mkdirs is ignored; listFiles then returns null, which the check below handles.
        if (!dir.exists()) {
            try{  
               dir.mkdirs();  
            } 
            catch(Exception e){
               
            }
        }
		File[] localFileArr = new File(LOCAL_PATH).listFiles();
		if(localFileArr != null && localFileArr.length != 0){
			for (File file : localFileArr) {
				// With server names [a.jpg] and cached files a.jpg and b.jpg, only b.jpg is
				// deleted, on its own thread, so it may still exist when init returns.
				if(!imageUrlStrings.contains(INTERNET_PATH+file.getName())){
					deleteImageFile(LOCAL_PATH+file.getName());
				}
			}
		}
	}

	private void initView() {
		mActionBarTitle.setText(alarmName);// 标题显示
		mActionBarRight.setVisibility(View.GONE);
		// 底部隐藏控件
		mBottomLayout = (LinearLayout) findViewById(R.id.ll_alarmalbum_bottom);
		// 删除按钮
		mTextDel = (TextView) findViewById(R.id.txt_alarmalbum_del);
		mTextDel.setOnClickListener(myClickListener);
		//保存按钮
		txt_alarmalbum_save= (TextView) findViewById(R.id.txt_alarmalbum_save);
		txt_alarmalbum_save.setOnClickListener(myClickListener);
		// 全选
		mTextSelectall = (TextView) findViewById(R.id.txt_alarmalbum_selectall);
		mTextSelectall.setOnClickListener(myClickListener);
		// The right action-bar button switches edit mode, which shows or hides the bottom bar.
		btn_mediaactionbar_right.setText(getResources().getString(R.string.alarm_album_selectimg));
		btn_mediaactionbar_right.setOnClickListener(myClickListener);
		btn_mediaactionbar_right.setVisibility(View.VISIBLE);
		//GridView初始化
		gridView = (GridView) findViewById(R.id.grid_alarm);
		// The adapter receives the same lists and paths, so it resolves each picture against
		// INTERNET_PATH or LOCAL_PATH.
		adapter = new AlarmAlbumAdapter(this, source, imageUrlStrings,R.layout.grid_item_alarm_album_new, alarmName,INTERNET_PATH,LOCAL_PATH,alarmMode); // 创建适配器
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Destination folder for copies made by saveFile, under the external storage root.
	 */
	String newPath = Environment.getExternalStorageDirectory().getPath()+"/scanner5"+"/";
	
	private android.view.View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_alarmalbum_selectall:
				// Each press sets every item to the same state, overriding individual selections.
				isSelectAll = !isSelectAll;
				String state;
				if (isSelectAll){
					state =  "On";
				}else{
					state =  "Off";
				}
				for (HashMap<String, Object> item : source) {
					item.put("ItemState", state);
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.txt_alarmalbum_save://保存本地图片
				saveDialog();
				break;
			case R.id.txt_alarmalbum_del:
				deleteDialog();
				break;
			case R.id.btn_mediaactionbar_right://底部两个按钮隐藏或显示
				// isEdit lives on the adapter, so the grid and the bottom bar switch together.
				adapter.isEdit = !adapter.isEdit;
				if (adapter.isEdit) {
					mBottomLayout.setVisibility(View.VISIBLE);
					mBottomLayout.startAnimation(AnimationUtils.loadAnimation(AlarmAlbumActivity.this,
							R.anim.slide_in_down));
				} else {
					mBottomLayout.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			}

		}

	};
	
	// －－－－－－－－－－－－－－－－删除图片－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
	private void deleteDialog() {

		// Any item set to "On" is enough to open the confirmation dialog.
		if (!hasDeleteImg()) {
			// 未选择图片
			new AlertDialog.Builder(this)
					.setMessage(R.string.choose_image)
					.setPositiveButton(R.string.dialog_btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 对话框关闭
									dialog.dismiss();
								}
							}).setCancelable(false).create().show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.alarmalbum_dialog_info);
			builder.setTitle(R.string.delete_image);
			builder.setNegativeButton(R.string.dialog_no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 确认对话框关闭
							dialog.dismiss();
						}

					});
			builder.setPositiveButton(R.string.dialog_yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 确认对话框关闭
							dialog.dismiss();
							// The dialog is dismissed before deleteImgClick runs.
							deleteImgClick(); // 如果选择了删除的图片调用删除方法
						}
					});
			builder.show();
		}
	}
	
	// －－－－－－－－－－－－－－－－－保存图片－－－－－－－－－－－－－－－－
	protected void saveDialog() {
		if (!hasDeleteImg()) {
			// 未选择图片
			new AlertDialog.Builder(this)
					.setMessage(R.string.choose_image)
					.setPositiveButton(R.string.dialog_btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 对话框关闭
									dialog.dismiss();
								}
							}).setCancelable(false).create().show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.alarmalbum_dialog_info);
			builder.setTitle("永久保存，可以在本地图片里查看");
			builder.setNegativeButton(R.string.dialog_no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 确认对话框关闭
							dialog.dismiss();
						}

					});
			builder.setPositiveButton(R.string.dialog_yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//保存文件到本地
							dialog.dismiss();
							saveImgClick(); // 如果选择了保存的图片调用保存方法
							
						}
					});
			builder.show();
		}
	}
	
	//保存选中的图片到本地
	protected void saveImgClick() {
		// Copies each selected item's cached file from LOCAL_PATH to newPath; a name with no
		// cached file makes FileInputStream throw, which saveFile catches and prints.
		for (HashMap<String, Object> item : source) {
			String state = item.get("ItemState").toString();
			String name = item.get("ItemImage").toString();
			if ("On".equals(state)) {
				//保存到本地
				saveFile(LOCAL_PATH, name);
			}
		}
		// Leaves edit mode after saving; each item's ItemState keeps its current value.
		adapter.isEdit = false;
		mBottomLayout.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		//提示保存结束
		Toast.makeText(this, "保存完成！", Toast.LENGTH_SHORT).show();
	}
	
	//保存单个文件
	private void saveFile(String fromPath, String filePath) { 
		// The name must resolve inside both the source folder and newPath, so a name like
		// "../x.jpg" is skipped.
		if (!isInsideFolder(fromPath, filePath) || !isInsideFolder(newPath, filePath)) {
			return;
		}
			
		File dir = new File(newPath);  
        if (!dir.exists()) {
            try{  
               dir.mkdirs();  
            }   
            catch(Exception e){
               
            }
        }
		try { 
            int bytesum = 0; 
            int byteread = 0; 
            File oldfile = new File(fromPath); 
            // This checks that the source folder exists, not the file itself.
            if (oldfile.exists()) { 
                try (InputStream inStream = new FileInputStream(fromPath+filePath); 
                        FileOutputStream fs = new FileOutputStream(newPath+filePath)) { 
                // Copies in 1444-byte chunks; bytesum is only a running total for the printout.
                byte[] buffer = new byte[1444]; 
                while ( (byteread = inStream.read(buffer)) != -1) { 
                    bytesum += byteread;  
                    System.out.println(bytesum); 
                    fs.write(buffer, 0, byteread); 
                } 
                }
            } 
        }  
        catch (Exception e) { 
            e.printStackTrace(); 
        } 
    } 
	
	/**
	 * Canonicalizes the folder and folder+name, then prefix-compares using a trailing separator so
	 * that "/a/bc" does not count as inside "/a/b". For example, folder "/x/A7/" with name
	 * "../B/p.jpg" resolves to "/x/B/p.jpg" and returns false. Any IOException also returns false.
	 */
	private boolean isInsideFolder(String folder, String name) {
		try {
			File base = new File(folder).getCanonicalFile();
			File target = new File(folder + name).getCanonicalFile();
			String basePath = base.getPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return target.getPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Used by both the save and the delete dialog to require at least one item set to "On".
	 */
	private boolean hasDeleteImg() {
		int count = 0;
		for (HashMap<String, Object> item : source) {
			String state = item.get("ItemState").toString();
			// 当有图片被选中时才加1
			if ("On".equals(state)) {
				count++;
			}
		}
		// 当没有图片被选择
		return count > 0;
	}
	
	private void deleteImgClick() {
		// 选择了删除按钮后，需要两个动作:1. 从服务器端删除,2.从手机本地删除
		// 删除完成重新刷新表格
		String internetArr ="";
		// Selected "Internet" items build ",a,b", trimmed to "a,b" further down; every selected
		// item also loses its cached copy if the name stays inside LOCAL_PATH.
		for (HashMap<String, Object> item : source) {
			String state = item.get("ItemState").toString();
			String type = item.get("ItemType").toString();
			String name = item.get("ItemImage").toString();
			if ("On".equals(state)) {
				// 网络图片
				if ("Internet".equals(type)) {
					// 删除网络图片
					internetArr += "," + name;
				}
				//删除本地图像文件
				if (isInsideFolder(LOCAL_PATH, name)) {
					deleteImageFile(LOCAL_PATH+name);
				}
			}
		}
		// 刷新数据
		reFlushDelete();
		// 调用删除网络图片的方法
		if(internetArr.length()>0){
			internetArr = internetArr.substring(1);
			delServerData(handler,internetArr); 
		}
	}

	private void reFlushDelete() {
		// Keeps only "Off" items, reusing the same map objects, and rebuilds the URL list in the
		// same order; items of another type get a LOCAL_PATH address instead.
		source_new.clear();
		source_new.addAll(source);
		source.clear();
		imageUrlStrings.clear();
		for (HashMap<String, Object> item : source_new) {
			String name = item.get("ItemImage").toString();
			String state = item.get("ItemState").toString();
			String type = item.get("ItemType").toString();
			if ("Off".equals(state)) {
				source.add(item);
				if ("Internet".equals(type)) {
					imageUrlStrings.add(INTERNET_PATH + name);
				}else{
					imageUrlStrings.add(LOCAL_PATH + name);
				}
			}
		}
		source_new.clear();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * what 0 means success and -1 failure; both show the text in msg.obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(AlarmAlbumActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(AlarmAlbumActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 从服务器上删除相应的图片
	 * 
	 * @param handler
	 * @param pictureNames
	 */
	private void delServerData(final Handler handler, final String pictureNames) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// "date" is sent only in mode 2, where alarmName is the date folder name.
				HashMap<String, Object> cansu = new HashMap<String, Object>() {
					{

						put("pictureNames", pictureNames);
						put("deviceId", alarmId);
						if (alarmMode== 2)
							put("date", alarmName);

					}
				};
				if (NetManager.instance().isNetworkConnected()) {
					String str;
					// Mode 1 posts to ACTION_IMAGE_DELFILE_YOO and any other mode to
					// ACTION_IMAGE_DELFILE.
					if(alarmMode == 1)
						str = ApiClient.postUrl(TApplication.instance, URLs.ACTION_IMAGE_DELFILE_YOO, cansu);
					else
						str = ApiClient.postUrl(TApplication.instance, URLs.ACTION_IMAGE_DELFILE, cansu);
					
					// The server's true or false is accepted with or without JSON quotes; any
					// other reply is appended to the generic error text when it is non-empty.
					if ("\"true\"".equals(str) || "true".equals(str)) {
						Bundle bd = new Bundle();
						bd.putString("pictureNames", pictureNames);
						// The deleted names are attached to the success message, but the handler
						// reads only what and obj.
						msg.setData(bd);
						msg.obj = getString(R.string.success_delete);
						msg.what = 0;
					} else if ("\"false\"".equals(str) || "false".equals(str)) {
						msg.obj = getString(R.string.error_delete);
						msg.what = -1;
					} else {
						msg.obj = getString(R.string.error_other)+ (str.length() > 0 ? (":" + str) : "");
						msg.what = -1;
					}
				} else {
					// 请检查网络连接
					msg.obj = getString(R.string.network_check);
					msg.what = -1;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * Each call starts its own thread; the result of delete() and any exception are ignored.
	 */
	private void deleteImageFile(final String path) {
		new Thread() {
			public void run() {
				File fullDir= new File(path);
				if (fullDir.exists()) {
					try {
						fullDir.delete();
					} catch (Exception e) {

					}
				}
			};
		}.start();
	}
}
