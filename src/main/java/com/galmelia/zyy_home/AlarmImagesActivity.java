/*
 * Builds a list of alarm-picture sources and a grid of local image files, and switches between
 * them when the action-bar title is tapped. The list has "jxj" devices parsed from a JSON
 * preference (only when a password is saved), "yoosee" devices from two comma-separated
 * preferences, and "local" rows for camera_ folders under Constants.SDCardRoot. For each jxj or
 * yoosee row, getData fetches the image list on a background thread and posts a message to
 * handler. The handler records the row's load state in listData and its file names in
 * deviceImages, both keyed by row index. Clicking a row either opens a viewer with those names or
 * shows a loading dialog, which the handler closes before it replays the click once that row's
 * result arrives; returning from a viewer fetches the row again.
 */
package com.galmelia.zyy_home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmelia.zyy_home.adapter.AlarmImagesAdapter;
import com.galmelia.zyy_home.constant.AppConstant;
import com.galmelia.zyy_home.constant.Constants;
import com.galmelia.zyy_home.model.DeviceInfo;
import com.galmelia.zyy_home.util.ApiClient;
import com.galmelia.zyy_home.util.NetManager;
import com.galmelia.zyy_home.util.StringUtil;
import com.galmelia.zyy_home.util.URLs;
import com.galmelia.zyy_home.widget.ImageShower;
import com.galmelia.zyy_home.widget.LoadingDialog;
import com.elraVel.appname.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmImagesActivity extends BaseActivity {

    /**
     * Key under which each fetched row's map stores its load state; the four values below are
     * compared with equals in the click listener and the handler.
     */
    private static String STATE = "state";
    private static String STATE_START = "start";
    private static String STATE_END = "end";
    private static String STATE_ERROR = "error";
    private static String STATE_EMPTY = "empty";

    private ListView alarm_list;

    private GridView image_list;
    private AlarmImagesAdapter adapter;
    /**
     * Grid adapter over imageList, created in initView; the title toggle calls
     * notifyDataSetChanged on it after rescanning the folder.
     */
    com.melvomex.zyyzn.adapter.ImageListAdapter imageListAdapter;
    /**
     * 0 while the device list is visible, 1 while the local image grid is visible; flipped by each
     * title tap.
     */
    int title = 0;
    private HashMap<String, String> map;
    ArrayList<String> imageList = new ArrayList<String>();
    /**
     * Number of local-only rows that init appended; onCreate compares it with listData.size() to
     * tell when every row is a local folder.
     */
    private int sizeLocal = -1;

    /**
     * One map per row with keys name, id, type and, for jxj and yoosee rows, state; the row index
     * is the identity used in messages, request codes and deviceImages keys.
     */
    private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
    /**
     * Maps a row index, as a string, to the String[] of file names from that row's last successful
     * fetch or from its cache folder listing.
     */
    private HashMap<String, Object> deviceImages = new HashMap<String, Object>();

    private LoadingDialog loading;
    /**
     * Row whose loading dialog is showing; set to -1 on every device-row click, so results for
     * other rows only update state and neither close the dialog nor open a viewer.
     */
    private int mPosition;

    String newPath = Environment.getExternalStorageDirectory().getPath() + "/scanner5";

    /**
     * Created on the activity's thread, so getData results from worker threads are handled on the
     * UI thread: what 10 means a file list, 11 an empty reply, -1 a failure with message text in
     * obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String[] imgArr;
            int pos = msg.arg1;
            switch (msg.what) {
                case 10:
                    // obj holds the reply with its outer quotes trimmed, so a reply such as
                    // "a.jpg,b.jpg" becomes two names.
                    imgArr = msg.obj.toString().split(",");
                    deviceImages.put(String.valueOf(msg.arg1), imgArr);
                    listData.get(msg.arg1).put(STATE, STATE_END);
                    Log.d("path", "AlarmImages>> "+msg.arg1+STATE+" "+msg.obj.toString()+" ");
                    if (loading != null && loading.isShowing() && mPosition == pos) {
                        loading.dismiss();
                        // Replays the row click so the listener, now seeing STATE_END, opens the
                        // viewer; getChildAt takes a visible-child index, so position 7 with first
                        // visible row 5 uses child 2.
                        alarm_list.performItemClick(alarm_list.getChildAt(pos - alarm_list.getFirstVisiblePosition()), pos, alarm_list.getItemIdAtPosition(pos));
                    }
                    break;
                case 11:
                    listData.get(msg.arg1).put(STATE, STATE_EMPTY);
                    if (loading != null && loading.isShowing() && mPosition == pos) {
                        loading.dismiss();
                        // A device with a local cache opens its cached pictures instead of showing
                        // the no-data toast.
                        if (hasCachedFiles(pos)) {
                            listData.get(pos).put(STATE, STATE_END);
                            deviceImages.put(String.valueOf(pos), new File(cachePath(pos)).list());
                            alarm_list.performItemClick(alarm_list.getChildAt(pos - alarm_list.getFirstVisiblePosition()), pos, alarm_list.getItemIdAtPosition(pos));
                        } else
                            sendMyToast(R.string.menu_alarm_device_nodata);
                    }
                    break;
                case -1:
                    listData.get(msg.arg1).put(STATE, STATE_ERROR);
                    if (loading != null && loading.isShowing() && mPosition == pos) {
                        loading.dismiss();
                        // msg.obj is error_data when the network is connected and network_check
                        // otherwise, as chosen in getData.
                        sendMyToast(msg.obj);
                    }
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBarRight.setVisibility(View.GONE);
        setContentView(R.layout.activity_alarmimages);
        mActionBarTitle.setText(R.string.menu_right_alarm_images_title);
        mActionBarTitle.setBackgroundResource(R.drawable.clock_chk_left);
        mActionBarTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Rescans the folder on every switch to the grid, so files added since onCreate
                // appear.
                if (title == 0) {
                    initImage();
                    imageListAdapter.notifyDataSetChanged();
                    title = 1;
                    mActionBarTitle.setBackgroundResource(R.drawable.clock_chk_right);
                    alarm_list.setVisibility(View.GONE);
                    image_list.setVisibility(View.VISIBLE);
                } else {
                    mActionBarTitle.setBackgroundResource(R.drawable.clock_chk_left);
                    alarm_list.setVisibility(View.VISIBLE);
                    image_list.setVisibility(View.GONE);
                    title = 0;
                }
            }
        });
        // The image paths are collected before initView hands imageList to the grid adapter.
        initImage();
        init();
        // With no rows at all a non-cancellable dialog finishes the activity, and initView never
        // runs.
        if (listData.size() == 0) {
            noDataDialog();
        } else {
            // True only when no jxj or yoosee rows exist, so the title and a toast say only local
            // pictures are shown.
            if (sizeLocal > 0 && listData.size() == sizeLocal) {
                mActionBarTitle.setText(R.string.alarm_local_pic);
                sendMyToast(R.string.alarm_local_msg);
            }
            initView();
            // count follows the row index in listData so getData and its message refer to the same
            // row; local rows get no state and no fetch but are still counted.
            int count = 0;
            for (HashMap<String, String> map : listData) {
                if ("jxj".equals(map.get("type"))) {
                    map.put(STATE, STATE_START);
                    getData(count);
                } else if ("yoosee".equals(map.get("type"))) {
                    map.put(STATE, STATE_START);
                    getData(count);
                }
                count++;
            }
        }
    }

    /**
     * Collects absolute paths of .jpg, .jpeg and .png files directly in newPath; endsWith is case
     * sensitive and subfolders are not entered.
     */
    private void initImage() {
        imageList.clear();
        File scanner5Directory = new File(newPath);
        if (scanner5Directory.isDirectory()) {
            File[] files = scanner5Directory.listFiles();
            // listFiles returns null when the folder cannot be read, leaving imageList empty.
            if (files == null)
                return;
            for (File file : files) {
                String path = file.getAbsolutePath();
                if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png"))
                    imageList.add(path);
            }
        }
    }

    /**
     * Rebuilds listData in this order: jxj rows, then yoosee rows, then local rows.
     */
    private void init() {
        listData.clear();
        sizeLocal = 0;
        boolean isLogin = checkLogin();
        if (isLogin) {
            // Replaces the shared static device list with the parsed probe data; the local-folder
            // check below reads the same list.
            Constants.DEV_INFOS.clear();
            final String probe = config.getString("probe_data_jxj", "");
            if (!probe.isEmpty()) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type List<DeviceInfo> so Gson
                // can build the list.
                Type type = new TypeToken<List<DeviceInfo>>() {
                }.getType();
                Constants.DEV_INFOS = gson.fromJson(probe, type);
            }
            for (DeviceInfo info : Constants.DEV_INFOS) {
                map = new HashMap<String, String>();
                map.put("name", info.getDeviceName());
                map.put("id", info.getId());
                map.put("type", "jxj");
                listData.add(map);
            }
            Log.i("gss", "probe：" + probe);
        }

        SharedPreferences mSP = this.getSharedPreferences("login_info", MODE_PRIVATE);
        String yoosee_ids = mSP.getString("yoo_dev", "");
        String yoosee_names = mSP.getString("yoo_dev_name", "");
        // Missing preferences come back as ""; splitting "" yields one empty element, which the
        // empty-id check below skips.
        if (yoosee_ids != null && yoosee_names != null) {
            String[] ids = yoosee_ids.split(",");
            String[] names = yoosee_names.split(",");
            // Pairs ids and names by index and ignores the extra entries of the longer list; ids
            // "a,b,c" with names "x,y" give two rows.
            int count = Math.min(ids.length, names.length);
            for (int index = 0; index < count; index++) {
                if (ids[index] != null && !"".equals(ids[index])) {
                    map = new HashMap<String, String>();
                    map.put("name", names[index]);
                    map.put("id", ids[index]);
                    map.put("type", "yoosee");
                    listData.add(map);
                }
            }
        }

        Log.i("gss", "yoosee_ids：" + yoosee_ids + ",\n yoosee_names:" + yoosee_names);
        File mFile = new File(Constants.SDCardRoot);
        if (mFile.exists()) {
            File[] files = mFile.listFiles();
            // Returning here ends init early, which is harmless because the local folders are the
            // last part.
            if (files == null || files.length == 0)
                return;
            for (File file : files) {
                String name = file.getName();
                // A folder camera_Front becomes the local row "(Front)" unless a logged-in jxj
                // device has that exact name; the parentheses are stripped again before the folder
                // is opened or deleted.
                if (name.startsWith("camera_")) {
                    name = name.substring(("camera_").length());
                    Log.i("gss", "files：" + name);
                    boolean isExist = false;
                    if (isLogin) {
                        for (DeviceInfo info : Constants.DEV_INFOS) {
                            if (info.getDeviceName().equals(name)) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                    if (!isExist) {
                        map = new HashMap<String, String>();
                        map.put("name", "(" + name + ")");
                        map.put("id", "");
                        map.put("type", "local");
                        listData.add(map);
                        sizeLocal++;
                    }
                }
            }
        }
    }

    private void initView() {
        image_list = (GridView) findViewById(R.id.image_list);
        alarm_list = (ListView) findViewById(R.id.alarm_list);
        adapter = new AlarmImagesAdapter(this, listData);
        alarm_list.setAdapter(adapter);
        alarm_list.setOnItemClickListener(listener);
        imageListAdapter = new com.melvomex.zyyzn.adapter.ImageListAdapter(this, imageList);
        image_list.setAdapter(imageListAdapter);
        image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
                Intent intent = new Intent(AlarmImagesActivity.this, ImageShower.class);
                intent.putStringArrayListExtra("images", imageList);
                // The grid viewer gets the full path list, the tapped index and mode 1, so it
                // opens on the tapped image.
                intent.putExtra("alarmdevicename", "本地图片");
                intent.putExtra("position", i);
                intent.putExtra("mode", 1);
                AlarmImagesActivity.this.startActivity(intent);
            }
        });

        AdapterView.OnItemLongClickListener longlistener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
                deleteDialog(i);
                return true;
            }
        };
        image_list.setOnItemLongClickListener(longlistener);

        // The long-press menu on the device list only gets an item for local rows, as
        // onCreateContextMenu decides.
        this.registerForContextMenu(alarm_list);
    }

    /**
     * On confirmation the file deletion is queued and the entry is removed from imageList at once,
     * by the index captured at long-press time.
     */
    private void deleteDialog(final int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.alarmalbum_dialog_info);
        builder.setTitle(R.string.delete_image);
        builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteImageFile(imageList.get(i));
                imageList.remove(i);
                imageListAdapter.notifyDataSetChanged();
            }
        });
        builder.show();
    }

    /**
     * Deletes on the application's single-thread pool so file I/O stays off the UI thread;
     * failures are ignored because the grid entry is already gone.
     */
    private void deleteImageFile(final String path) {
        TApplication.instance.singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                File fullDir = new File(path);
                if (fullDir.exists()) {
                    try {
                        fullDir.delete();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Local rows open AlarmLocalActivity by folder name; other rows act on their load state.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String type = listData.get(position).get("type");

            if ("local".equals(type)) {
                String name = listData.get(position).get("name");
                // Only rows with an empty id (local rows built by init) are unwrapped: "(Front)"
                // becomes "Front"; the length check leaves "()" and shorter names alone.
                if ("".equals(listData.get(position).get("id")) && name.length() > 2)
                    name = name.substring(1, name.length() - 1);
                Intent intent = new Intent(AlarmImagesActivity.this, AlarmLocalActivity.class);
                intent.putExtra("alarmdevicename", name);
                startActivity(intent);
            } else {
                String[] imgArr = (String[]) deviceImages.get(String.valueOf(position));
                String state = listData.get(position).get(STATE);
                Log.d("path", "Click>> "+position+STATE+" "+state);
                mPosition = -1;
                // Fetch still running: only the dialog is shown, and the handler replays this
                // click when the result for this row arrives.
                if (STATE_START.equals(state)) {
                    loading = new LoadingDialog(AlarmImagesActivity.this);
                    loading.setLoadText(R.string.dialog_btn_load);
                    loading.show();
                    mPosition = position;
                } else if (STATE_ERROR.equals(state)) {
                    loading = new LoadingDialog(AlarmImagesActivity.this);
                    loading.setLoadText(R.string.dialog_load_reconnect);
                    loading.show();
                    mPosition = position;
                    listData.get(position).put(STATE, STATE_START);
                    getData(position);
                } else if (STATE_EMPTY.equals(state)) {
                    sendMyToast(R.string.menu_alarm_device_nodata);
                    listData.get(position).put(STATE, STATE_START);
                    getData(position);
                } else {
                    // Reached with STATE_END or no state at all; a missing or empty name array
                    // still shows the no-data toast.
                    if (imgArr == null || imgArr.length <= 0) {
                        sendMyToast(R.string.menu_alarm_device_nodata);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("alarmdevicebundle", imgArr);
                    Intent intent = new Intent();
                    // yoosee rows open AlarmAlbumActivity in mode 1 and jxj rows AlarmDateActivity
                    // in mode 2; any other type opens nothing.
                    if ("yoosee".equals(type)) {
                        intent.setClass(AlarmImagesActivity.this, AlarmAlbumActivity.class);
                        intent.putExtra("alarmdevicemode", 1);
                    } else if ("jxj".equals(type)) {
                        intent.setClass(AlarmImagesActivity.this, AlarmDateActivity.class);
                        intent.putExtra("alarmdevicemode", 2);
                    } else
                        return;
                    intent.putExtra("alarmdevicename", listData.get(position).get("name"));
                    intent.putExtra("alarmdeviceid", listData.get(position).get("id"));
                    intent.putExtra("alarmdeviceimage", bundle);
                    // The request code is the position plus one, so row 0 uses code 1;
                    // onActivityResult subtracts the one to refresh that row.
                    startActivityForResult(intent, position + 1);
                }
            }
        }
    };

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The delete item is added with order 0 and the row position as its group id, so
        // getGroupId gives the row to remove.
        switch (item.getOrder()) {
            case 0:
                Log.d("path", "SelectMenu>> "+item.getGroupId());
                new AlertDialog.Builder(AlarmImagesActivity.this).setTitle(R.string.alert).setIcon(R.drawable.alert).setMessage(R.string.delMsg).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int pos = item.getGroupId();
                        String name = listData.get(pos).get("name");
                        if ("".equals(listData.get(pos).get("id")) && name.length() > 2)
                            name = name.substring(1, name.length() - 1);
                        // Rebuilds the camera_<name> folder path the same way init derived the
                        // name from it.
                        File mFile = new File(new StringBuilder().append(Constants.SDCardRoot).append("camera_").append(name).toString());
                        TApplication.instance.deleteFile(mFile);
                        listData.remove(pos);
                        adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position is the index into listData because the list's adapter is built on
        // listData.
        String type = listData.get(info.position).get("type");
        if ("local".equals(type)) {
            menu.setHeaderTitle(R.string.devOperateSelect);
            menu.add(info.position, 0, 0, R.string.dialog_delete);
            Log.d("path", "CreateMenu>> "+info.id+" "+info.position);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Login is taken to mean only that a non-empty password is saved in login_info.
     */
    public boolean checkLogin() {
        SharedPreferences sp = this.getSharedPreferences("login_info", MODE_PRIVATE);
        String pwd = sp.getString("password", "");
        if (pwd.isEmpty())
            return false;
        return true;
    }

    private void noDataDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.menu_alarm_nodevice).setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Fetches the image list for row pos on a new thread and always ends by sending exactly one
     * message to handler.
     */
    public void getData(final int pos) {
        Log.d("path", "getData>> ");
        new Thread() {
            public void run() {
                final Message msg = new Message();
                msg.arg1 = pos;

                final HashMap<String, String> map = listData.get(pos);
                // The only request parameter is the row's device id.
                HashMap<String, Object> cansu = new HashMap<String, Object>() {
                    {
                        put("deviceId", map.get("id"));
                    }
                };
                String url = "";
                if ("yoosee".equals(map.get("type"))) {
                    url = URLs.ACTION_IMAGE_GETPICTURE;
                } else if ("jxj".equals(map.get("type"))) {
                    url = URLs.ACTION_IMAGE_GETDATAFILE;
                }
                // The cache key combines "AlarmImage_" with the device id; onCreate and the click
                // listener only call this for jxj and yoosee rows, so url is always one of the two
                // actions.
                String str = ApiClient.getUrlCache("AlarmImage_" + map.get("id"), url, true, cansu);
                if (str == null || str.isEmpty()) {
                    if (NetManager.instance().isNetworkConnected())
                        msg.obj = AlarmImagesActivity.this.getString(R.string.error_data);
                    else
                        msg.obj = AlarmImagesActivity.this.getString(R.string.network_check);
                    msg.what = -1;
                } else {
                    // A reply of at most two characters, such as a pair of quotes, counts as empty
                    // (what 11); longer replies go on as a file list.
                    if (str.length() <= 2)
                        msg.what = 11;
                    else if (str.length() > 2) {
                        msg.obj = StringUtil.trimFirstAndLastChar(str, '"');
                        msg.what = 10;
                    }
                }

                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * The folder where the album keeps the row's downloaded pictures (BitmapManager.localFile): a
     * camera's pictures, or a recorder's date folders under "1".
     */
    private String cachePath(int row) {
        // For id "abc" this gives APP_ROOT + "abc/1/" for a jxj row and APP_ROOT + "abc/"
        // otherwise.
        return AppConstant.APP_ROOT + listData.get(row).get("id") + ("jxj".equals(listData.get(row).get("type")) ? "/1/" : "/");
    }

    // Returns true when cached image files exist for the given device position.
    private boolean hasCachedFiles(int row) {
        // listFiles returns null when the folder does not exist, which counts as no cache.
        File[] files = new File(cachePath(row)).listFiles();
        if (files == null || files.length <= 0)
            return false;
        else
            return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only codes 1 to listData.size() map to rows, so unrelated request codes are ignored; the
        // row is fetched again whatever the result code was.
        if (requestCode > 0 && requestCode <= listData.size())
            getData(requestCode - 1);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
