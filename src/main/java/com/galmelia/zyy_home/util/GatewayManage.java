/*
 * Decides whether the gateway firmware needs an upgrade and pushes a bundled firmware image to it
 * over the application's serial link, reporting progress in a dialog. The version checks strip the
 * dots from both version names and compare them as integers. They post message 2052 (carrying a
 * string) or 2053 to the caller's Handler and store the current and new versions in fields that
 * showGatewayVersion later displays and persists, so a check must run before the prompt is shown.
 * Choosing to update calls downStart, which opens the progress dialog and starts a worker thread.
 * That thread writes 256-byte blocks to the serial link, adds up their byte values into a
 * checksum, and posts progress and completion back to mHandler on the UI thread.
 */
package com.galmelia.zyy_home.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelia.zyy_home.TApplication;
import com.elraVel.appname.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are built from a Context, and all dialogs, resources and assets go through mContext,
 * which must be an Activity because the success dialog casts it to finish it.
 */
public class GatewayManage extends Activity {
    private static final int DOWN_NOSDCARD = 4;                     //SD卡不存在

    private static final int DOWN_OVER = 5;                         //下载完毕
    private static final int MSG_UPDATE_BAR = 2;                    //下载进度更新
	private static final int MSG_UPDATE_GATEWAY_SUC = 1;            //升级成功
    private ProgressDialog mUpdataBar;                              //升级提示对话框
    /**
     * minVersionCode comes from the "way_updata_min" config entry; newVersionCode is what the
     * "later" button writes back to that entry.
     */
    private int minVersionCode,newVersionCode,curVersionCode;       //版本信息
    private String apkUrl = "";                                     //下载地址
	private String savePath = "";                                   //版本保存路径
	private String apkFilePath = "";                                //版本文件路径
	private String tmpFilePath = "";                                //临时文件路径
	private String curVersionName = "";                             //当前版本信息
	private String newVersionName = "";                             //最新版本信息
	private Thread downLoadThread;                                  //下载更新线程
	private Context mContext;
	
	public GatewayManage(Context context){
		this.mContext = context;
	}

	//下载启动
	public void downStart(){
		// The 0–100 range matches the percentage computed per block in updateGateWayForFile; the
		// dialog is not cancelable, so it stays up until the success message dismisses it.
		mUpdataBar = new ProgressDialog(mContext);
		mUpdataBar.setMessage(mContext.getResources().getString(R.string.str_msg_gateway_update_ing));
		mUpdataBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mUpdataBar.setIndeterminate(false);
		mUpdataBar.setCancelable(false);
		mUpdataBar.setMax(100);
		mUpdataBar.show();
		// The dialog must exist before the upload starts, because mHandler calls setProgress and
		// dismiss on mUpdataBar without checking it.
		updateStart();
	}
	
	public void updateStart(){
	        // The upload runs on its own thread because it sleeps 10 ms per block and waits on
	        // serial writes, which would freeze the UI thread.
	        Thread update_thread_gateway =new Thread (new Runnable() {
	        	@Override
	        	public void run() {
	        		updateGateWayForFile();
				}
			});
	        update_thread_gateway.start();
	}
	
	private void updateGateWay(){
	        long filelen = 1;
	        InputStream inputStream = null;
	        int blockSize = 256;
	        long filepos = 0;
	        long fileaddr = 0;
	        long fCRC = 0;
	        byte[] buffer=new byte[blockSize + 4 + 1];
	        try {
	            inputStream = new FileInputStream(apkFilePath);
	    		filelen = inputStream.available();
	        } catch (IOException e1) {
	            e1.printStackTrace();
	        }
	        while(true) {
	            int readcnt = 0;
	            try {
	            	 readcnt = inputStream.read(buffer, 5, blockSize);
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            filepos += readcnt;
            	Message message = new Message();
            	message.what = MSG_UPDATE_BAR;
            	message.arg1 = (int)(filepos*100/filelen);
         		mHandler.sendMessage(message);

	            for(int i=5;i<readcnt+5;i++)
	                fCRC += buffer[i] & 0xff;
	            TApplication.instance.serial.upd(buffer, readcnt, fileaddr);
	            fileaddr += blockSize;
	            try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	            if (fileaddr >= filelen) {
	                break;
	            }
	        }
	        TApplication.instance.serial.updStart(fCRC);
           if (inputStream != null) {
               try {
                   inputStream.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
           mHandler.sendEmptyMessage(MSG_UPDATE_GATEWAY_SUC);
	}
	/**
	 *
	 * 函数名		 : getGateWayVersion
	 *
	 * 功能和用途 	 : 获取网关版本信息
	 *
	 * @param  ver   当前网关版本信息
	 * @return void
	 */
	public void getGateWayVersion(final Handler cHandler,String ver){
		// A null or empty version does nothing and sends no message to cHandler.
		if (!TextUtils.isEmpty(ver)) {
			curVersionName = ver;
			minVersionCode = TApplication.config.getInt("way_updata_min", 0);
			// A reported name ending in "2.233" is rewritten to "2.2.3" so that stripping the dots
			// gives 223, comparable with other three-part versions.
			if (curVersionName.endsWith("2.233")) {
				curVersionName = "2.2.3";
			}
			new Thread(){
				public void run(){
					final Message msg = new Message();
					try {
						HashMap<String, Object> cansu = new HashMap<String, Object>(){{
							put("Groups", "zigbee");
							put("Company", "gateway");
						}};
						// When there is no network connection, nothing is posted, so the caller
						// receives neither 2052 nor 2053.
						if (NetManager.instance().isNetworkConnected()) {
							String str = ApiClient.getUrl(TApplication.instance, URLs.ACTION_GETVERSION, cansu);
							// A null, empty or literal not-found reply from the server counts as
							// "no update" (2053).
							if (str != null && str.length() != 0 && !"不存在".equals(str)) {
								newVersionName ="";
								JSONObject jo = new JSONString(str).getObject();
								if (jo == null) {
									cHandler.sendEmptyMessage(2053);
								}else{
									try {
										if (jo.has("Nums")) {
											newVersionName = jo.getString("Nums");
										}
										if (jo.has("Url")) {
											apkUrl = jo.getString("Url");
										}
										if (TextUtils.isEmpty(newVersionName)) {
											cHandler.sendEmptyMessage(2053);
											return;
										}
										// Example: current "2.2.3" gives 223 and new "2.2.6" gives
										// 226, so the comparison below sees 223 < 226.
										String temp = curVersionName.replace(".","");
										String nVer = newVersionName.replace(".","");
										curVersionCode = Integer.parseInt(temp);
										newVersionCode = Integer.parseInt(nVer);
										
										if (temp.length() == 0 ) {
											cHandler.sendEmptyMessage(2053);
											return;
										}
										// Besides being newer, the server version must exceed the
										// stored "later" threshold. A version the user deferred
										// with "later" is therefore not offered again, and only a
										// strictly greater one is.
										if (curVersionCode < newVersionCode && newVersionCode > minVersionCode) {
											// The raw server response travels to the caller as
											// msg.obj.
											cHandler.sendMessage(cHandler.obtainMessage(2052,str));
										}else {
											cHandler.sendEmptyMessage(2053);
										}
									} catch (JSONException | NumberFormatException e) {
										e.printStackTrace();
										cHandler.sendEmptyMessage(2053);
									}
								}
							}else {
								cHandler.sendEmptyMessage(2053);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Uses the no-argument Handler constructor, which binds to the Looper of the thread that
	 * creates this object, so GatewayManage must be built on the UI thread for these dialog calls
	 * to work.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_GATEWAY_SUC:
                mUpdataBar.dismiss();
                // Confirming the success dialog finishes the Activity behind mContext.
                new AlertDialog.Builder(mContext).setMessage(mContext.getResources().getString(R.string.str_msg_gateway_update_suc)).setPositiveButton(mContext.getResources().getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	((Activity)mContext).finish();
                    }
                }).show();
            	
            	break;
			case MSG_UPDATE_BAR:
				mUpdataBar.setProgress(msg.arg1);
			    break;
			case DOWN_NOSDCARD:
				Toast.makeText(mContext,R.string.updata_err, 3*1000).show();
                break; 
            // A finished download starts the same upload path used by the "update now" button.
            case DOWN_OVER:
				updateStart();
                break; 
			}
		}
	};

	//下载网关版本文件
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				String apkName = "GateWay_" + newVersionName + ".apk";
				String tmpApk = "GateWay_" + newVersionName + ".tmp";
				String storageState = Environment.getExternalStorageState();
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/child/Update/";
					File file = new File(savePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					apkFilePath = savePath + apkName;
					tmpFilePath = savePath + tmpApk;
				}
				if (!TextUtils.isEmpty(apkFilePath)) {
					File apkFile = new File(apkFilePath);
					if (!apkFile.exists()) {
						File tmpFile = new File(tmpFilePath);
						FileOutputStream fos = new FileOutputStream(tmpFile);
						URL url = new URL(apkUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestProperty("Accept-Encoding", "identity");
						conn.connect();
						conn.getContentLength();
						InputStream is = conn.getInputStream();
						int count = 0;
						byte[] buf = new byte[1024];
						while (true) {
							int numread = is.read(buf);
							count += numread;
							if (numread <= 0) {
								//下载完成，临时文件改为版本文件
								if (tmpFile.renameTo(apkFile)) {
									mHandler.sendEmptyMessage(DOWN_OVER);
								}
								fos.close();
								is.close();
								return;
							}
							fos.write(buf, 0, numread);
						}
					}
					mHandler.sendEmptyMessage(DOWN_OVER);
				} else {
					mHandler.sendEmptyMessage(DOWN_NOSDCARD);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	 /**
     *
     * 函数名		  : showGatewayVersion
     *
     * 功能和用途    : 显示网关更新信息
     *
     * @param cHandler
     * @param context
     * @return void 返回类型
     */
    public void showGatewayVersion(final Handler cHandler ,Context context){
    	final AlertDialog dlg = new AlertDialog.Builder(context, R.style.bdp_update_dialog_style_fullscreen).create();
		// The content view is set after show() because AlertDialog installs its own layout when it
		// is first shown, which would replace an earlier setContentView.
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.bdp_update_new_dialog);
		TextView textView = (TextView)window.findViewById(R.id.txt_title);
		textView.setText(R.string.updata_way_msg);
		TextView txt_main_tip = (TextView)window.findViewById(R.id.txt_main_tip);
		// Shows the change as, for example, "2.2.3→2.2.6".
		txt_main_tip.setText(curVersionName+"→"+newVersionName);
		ScrollView sv_updata =(ScrollView) window.findViewById(R.id.scroll_updata);
		sv_updata.setVisibility(View.GONE);
		Button ok = (Button)window.findViewById(R.id.btn_action_1);
		ok.setText(R.string.updata_now);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				downStart();
			}
		});
		// This action only dismisses the dialog and reports 2053; nothing is stored, so the next
		// check can prompt again.
		TextView canel = (TextView)window.findViewById(R.id.txt_action_2);
		canel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (cHandler != null) {
					cHandler.sendEmptyMessage(2053);
				}
			}
		});
		final TextView later = (TextView)window.findViewById(R.id.txt_action_3);
		later.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Stores the offered version as the minimum, so getGateWayVersion skips it until a
				// higher version appears; commit() writes the preference synchronously.
				TApplication.editor.putInt("way_updata_min", newVersionCode).commit();
				if (cHandler != null) {
					cHandler.sendEmptyMessage(2053);
				}
			}
		});
    }
    
    
    /**
     * This is the version of the firmware bundled as an asset; updateGateWayForFile opens the
     * asset by a fixed file name, so changing this value needs a matching asset name there.
     */
    String verNewString = "2.2.6";

    /**
     * This is the offline variant of the check: no network and no "later" threshold. It returns
     * true and posts 2052 with an empty string when the gateway is older, and returns false
     * without a message for an empty version. A version with non-digit characters throws
     * NumberFormatException to the caller.
     */
    public boolean getGateWayVersionForFile(final Handler cHandler,String ver){
    	if (!TextUtils.isEmpty(ver)) {
    		boolean isUpdate = false;
			curVersionName = ver;
			
			if (curVersionName.endsWith("2.233")) {
				curVersionName = "2.2.3";
			}
			newVersionName = verNewString;
			Log.i("gss", curVersionName+","+newVersionName);
			// Example: "2.2.3" and "2.2.6" become 223 and 226, so an update is reported.
			String temp = curVersionName.replace(".","");
			String nVer = newVersionName.replace(".","");
			curVersionCode = Integer.parseInt(temp);
			newVersionCode = Integer.parseInt(nVer);
			
			if (curVersionCode < newVersionCode) {
				if (cHandler != null) {
					cHandler.sendMessage(cHandler.obtainMessage(2052,""));
				}
				isUpdate = true;
			}
			return isUpdate;
		}
    	return false;
    }
    
	private void updateGateWayForFile(){
	        long filelen = 1;
	        InputStream inputStream = null;
	        int blockSize = 256;
	        long filepos = 0;
	        long fileaddr = 0;
	        long fCRC = 0;
	        // The buffer is 261 bytes and the payload is read at offset 5, so positions 5–260 hold
	        // up to 256 data bytes while the first five are left for serial.upd.
	        byte[] buffer=new byte[blockSize + 4 + 1];
	        try {
	        	AssetManager am = mContext.getResources().getAssets();
	    		inputStream = am.open("gata_2_2_6.bin");
	    		Log.i("gss", "inputStream,"+verNewString);
	    		// filelen starts at 1 so the percentage division below is never by zero, and
	    		// available() on the opened asset then replaces it as the total size.
	    		filelen = inputStream.available();
	        } catch (IOException e1) {
	            e1.printStackTrace();
	        }
	        while(true) {
	            int readcnt = 0;
	            try {
	            	 // A read may return fewer than 256 bytes near the end; readcnt tells upd how
	            	 // many payload bytes are valid.
	            	 readcnt = inputStream.read(buffer, 5, blockSize);
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            filepos += readcnt;
            	Message message = new Message();
            	message.what = MSG_UPDATE_BAR;
            	// Example: with a 10,000-byte image, after 20 blocks filepos is 5120 and the bar
            	// shows 51.
            	message.arg1 = (int)(filepos*100/filelen);
         		mHandler.sendMessage(message);

	            // The checksum is a plain sum of unsigned byte values; the 0xff mask makes
	            // negative Java bytes count as 128–255.
	            for(int i=5;i<readcnt+5;i++)
	                fCRC += buffer[i] & 0xff;
	            TApplication.instance.serial.upd(buffer, readcnt, fileaddr);
	            // Addresses advance by a full block each time. A 1,000-byte file is sent at 0,
	            // 256, 512 and 768, and the loop stops once fileaddr reaches 1024.
	            fileaddr += blockSize;
	            try {
					// The 10 ms pause spaces successive blocks, so an image of N blocks takes at
					// least N×10 ms.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	            if (fileaddr >= filelen) {
	                break;
	            }
	        }
	        // After the last block, the accumulated checksum is passed to updStart.
	        TApplication.instance.serial.updStart(fCRC);
	    	Log.i("gss", "updStart,"+verNewString);
           if (inputStream != null) {
               try {
                   inputStream.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
           // Success is posted after the stream is closed; the handler then dismisses the progress
           // bar and shows the confirmation.
           mHandler.sendEmptyMessage(MSG_UPDATE_GATEWAY_SUC);
	}
}
