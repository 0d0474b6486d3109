/*
 * Edits which devices belong to one scene from the application's scene list, and what each device
 * does in it. onCreate runs initData, which loads the scene's members (or makes a placeholder
 * scene) and builds the add candidates, and then initView, which wires the views and applies
 * view-only mode. mDeviceInfos backs the main list and mAllDeviceInfos backs the add dialog; the
 * isMember and isSelect flags on each DeviceInfo decide which list a device lands in whenever
 * initAddDev refilters. Action, delay and IR-code dialogs read their labels and values from the
 * shared itemsTemp, idsTemp and iridsTemp lists, so the matching init method must run just before
 * each dialog. Long-press removal and scene deletion call the application's serial object at once,
 * while save calls saveData on each member.
 */
package com.melvomex.zyyzn.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.fbee.zllctl.DeviceInfo;
import com.fbee.zllctl.IRDataInfo;
import com.fbee.zllctl.SenceInfo;
import com.galmelia.zyy_home.TApplication;
import com.galmelia.zyy_home.data.DataManager;
import com.elraVel.appname.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Edits the member devices of one scene. scenePos is the scene's index in scencelist, or -1 for a new
 * scene. isSee == 0 makes the screen view-only.
 */
public class MchangjingEditAct extends BaseActivity implements OnClickListener{
    
    ImageView zn_image_del;
    TextView zn_save,zn_add_dev,zn_text_name,zn_text_name_see;
    ListView zn_listView;
    
    /**
     * Set from the "getSenceId" extra. Any value but -1 makes long-press removal and delete call
     * the gateway at once, and lets the editable branch show the add-device button.
     */
    int scenePos = 0;
    /**
     * Member ids read from the scene in initData; each one is looked up with getDevice.
     */
    int [] uids ;
    /**
     * Gateway calls identify the scene by this object's name, and save compares the edited name
     * against it.
     */
    SenceInfo mSenceInfo ;
    /**
     * Only assigned in initView, which runs after initData, so it is still -1 while initData runs.
     * Every edit handler checks it.
     */
    int isSee = -1;  // 0:查看
    
    Context context;
    /**
     * Rows of the main list, in display order. Long-press removes by row position and save walks
     * the whole list.
     */
    ArrayList<DeviceInfo> mDeviceInfos = new ArrayList<DeviceInfo>();
    /**
     * addAll copies references, so flags changed on these entries also change the objects in
     * TApplication.instance.devicelist.
     */
    List<DeviceInfo> mAllDeviceInfos = new ArrayList<DeviceInfo>();
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_changjing_edit);
        context = this;
        // initData must come first, because initView reads mSenceInfo's name and attaches an
        // adapter over the already filled mDeviceInfos.
        initData();
        initView();
    }
   
    private void initData(){
        TApplication.instance.updataDeviceOutSensor();
        mAllDeviceInfos.addAll(TApplication.instance.devicelist);
        scenePos =  getIntent().getIntExtra("getSenceId", -1);
        // A scenePos outside the scene list takes the new-scene branch with a placeholder SenceInfo,
        // but scenePos keeps its value.
        if(scenePos!=-1&&scenePos < TApplication.instance.scencelist.size()){
            mSenceInfo = TApplication.instance.scencelist.get(scenePos);
            Log.i("gss", "flag:"+scenePos);
            uids = mSenceInfo.getMemberArray();
            if(uids!=null){
            // Member i's stored action bytes and delay are read by the same index i. isMember
            // keeps the device out of the add dialog's candidates.
            for(int i = 0;i<uids.length;i++){
                DeviceInfo mDeviceInfo = TApplication.instance.getDevice(uids[i]);
                mDeviceInfo.initData(mSenceInfo.getMemData(i), mSenceInfo.getMemDataDelaytime(i));
                mDeviceInfo.isMember = true;
                mDeviceInfos.add(mDeviceInfo);
                Log.i("gss", "uid:"+uids[i]);
            }
            }else{
                uids= new int[255];
            }
        }else{
            mSenceInfo = new SenceInfo("1", "", "");
        }
        // At this point mAllDeviceInfos still holds every device. Each non-member is reset to four
        // zero action bytes and a zero delay, so a device added later starts from that state.
        for(int i = 0;i<mAllDeviceInfos.size();i++){
            if(!mAllDeviceInfos.get(i).isMember){
                mAllDeviceInfos.get(i).initData(new byte [4], (byte)0);
            }
        }
        // Narrows mAllDeviceInfos to non-members; addDevList below depends on that.
        initAddDev();
        String senceName = getIntent().getStringExtra("SenceName");
        // With a "SenceName" extra, the scene takes that name and every candidate whose isSelect
        // flag is already set on entry becomes a member at once.
        if(senceName!=null){
            mSenceInfo.setSenceName(senceName);
            addDevList();
        }
    }
    private void initView(){
        
        mActionBarTitle.setText(getString(R.string.main_text_zhinengcaozuo));
        zn_text_name = (TextView) findViewById(R.id.zn_text_name);
        zn_text_name_see = (TextView) findViewById(R.id.zn_text_name_see);
        zn_add_dev = (TextView) findViewById(R.id.zn_add_dev);
        zn_save = (TextView) findViewById(R.id.zn_save);
        
        zn_image_del = (ImageView) findViewById(R.id.zn_image_del);

        zn_listView = (ListView) findViewById(R.id.zn_listView);
        
        zn_add_dev.setOnClickListener(this);
        zn_save.setOnClickListener(this);
        zn_image_del.setOnClickListener(this);
        zn_listView.setAdapter(cJingListAdapter);
        zn_listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                // Long-press removal works only when the screen is editable. For a scene with
                // scenePos not -1, the member is also deleted on the gateway by scene name and
                // uid; for a new scene only the row is dropped.
                if(isSee!=0){
                    if(scenePos !=-1){
                        TApplication.instance.serial.deleteSenceMember(mSenceInfo.getSenceName(),mDeviceInfos.get(position)
                                .getUId());
                    }
                    // Clearing both flags lets the next initAddDev offer the device again, shown
                    // unticked.
                    mDeviceInfos.get(position).isMember = false;
                    mDeviceInfos.get(position).isSelect = false;
                    mDeviceInfos.remove(position);
                    cJingListAdapter.notifyDataSetChanged(); 
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        
            isSee = getIntent().getIntExtra("see", -1);
            // View-only mode shows the name as plain text and hides save. The add button is only
            // made visible in the editable branch for a scene whose scenePos is not -1.
            if(isSee == 0){
                zn_text_name.setVisibility(View.GONE);
                zn_save.setVisibility(View.GONE);
                zn_text_name_see.setVisibility(View.VISIBLE);
                zn_text_name_see.setText(mSenceInfo.getSenceName());
            }else{
                // The name is set here even when the view is hidden just below for a new scene,
                // because save reads the name from this view.
                zn_text_name.setText(mSenceInfo.getSenceName());
                if(scenePos!=-1){
                    zn_add_dev.setVisibility(View.VISIBLE);
                }else{
                    zn_text_name.setVisibility(View.GONE);
                    zn_text_name_see.setVisibility(View.VISIBLE);
                    zn_text_name_see.setText(mSenceInfo.getSenceName());
                }
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called on every pause, including the one that follows finish() after save or delete.
        TApplication.instance.SenceReflush(0L);
    }

    @Override
    public void onClick(View v) {
        // In view-only mode every click is ignored.
        if(isSee!=0){
            switch (v.getId()) {
            case R.id.zn_text_name:
                addName();
                break;
            case R.id.zn_image_del:
                if(scenePos !=-1){
                    TApplication.instance.serial.deleteSence(mSenceInfo.getSenceName());
                    // scenePos is an int, so this calls List.remove(int) and removes by index. Cast it
                    // to an object and remove(Object) would match nothing.
                    TApplication.instance.scencelist.remove(scenePos);
                    TApplication.instance.FBReflush();
                }
                // The deleted scene's editor closes.
                finish();
                break;
            case R.id.zn_save:
                // The old scene is deleted first only when its name does not end with the trimmed
                // edited text. With name "Home" and text "Away", "Home" is deleted; with text
                // "Home" or "" (endsWith("") is true), nothing is deleted.
                if(!mSenceInfo.getSenceName().endsWith(zn_text_name.getText().toString().trim())){
                    TApplication.instance.serial.deleteSence(mSenceInfo.getSenceName());
                }
                for(int i = 0;i<mDeviceInfos.size();i++){
                    // The IR rows' -1/-2 "tap to add" placeholders are no codes and stay off the gateway.
                    List<Integer> irs = mDeviceInfos.get(i).iridlist;
                    for (int j = irs.size() - 1; j >= 0; j--)
                        if (irs.get(j) < 0) { irs.remove(j); mDeviceInfos.get(i).irdelaylist.remove(j); }
                    // Each member saves itself under the trimmed name taken from the edit view.
                    mDeviceInfos.get(i).saveData(zn_text_name.getText().toString().trim());
                }
                // FBReflush runs once, after every member is saved and before the screen closes.
                TApplication.instance.FBReflush();
                finish();
                break;
            case R.id.zn_add_dev:
                addDev();
                break;
            default:
                break;
            }
     }
    }
    
    private void addName(){
        final AlertDialog dialog= new Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        View v = LinearLayout.inflate(this, R.layout.my_edit_btn_item, null);
        // The custom layout is set on the window after show(), which replaces the layout the
        // dialog installs when it is first shown. The dialog cannot be dismissed by touching
        // outside it.
        dialog.getWindow().setContentView(v);
    }
    
    private void addDev(){
        
        // Candidates are refiltered before the dialog opens, because a long-press removal since
        // the last refill may have cleared isMember.
        initAddDev();
        final AlertDialog dialog= new Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        View v = LinearLayout.inflate(this, R.layout.my_list_btn_item, null);
        dialog.getWindow().setContentView(v);
        ListView zn_listView = (ListView) v.findViewById(R.id.cj_listView);
        zn_listView.setAdapter(new AddDevListAdapter());
        TextView cj_ok = (TextView) v.findViewById(R.id.cj_ok);
        TextView cj_cancal = (TextView) v.findViewById(R.id.cj_cancal);
        cj_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // OK moves the ticked candidates into the member list before the dialog closes.
               addDevList();
               dialog.dismiss();
            }
        });
        // Cancel drops the ticks made in the dialog.
        cj_cancal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (DeviceInfo d : mAllDeviceInfos) d.isSelect = false;
                dialog.dismiss();
            }
        });
    }
    
    protected void initAddDev() {
        TApplication.instance.updataDeviceOutSensor();
        // Clearing first stops repeated calls from piling up entries. The list is rebuilt in
        // devicelist order: with 5 devices of which 2 are members, it holds the other 3.
        mAllDeviceInfos.clear();
        Log.i("gss", "initAddDev:"+TApplication.instance.devicelist.size());
        for(int i =0; i < TApplication.instance.devicelist.size();i++){
            if(!TApplication.instance.devicelist.get(i).isMember){
                Log.i("gss", "initAddDev:"+i); 
                mAllDeviceInfos.add(TApplication.instance.devicelist.get(i));
            }
        }
        
    }

    protected void addDevList() {
        // Candidates are refiltered on isMember every time, so a device that is already a member
        // is not appended again here.
        for(int i = 0; i<mAllDeviceInfos.size();i++){
            if(mAllDeviceInfos.get(i).isSelect){
                mAllDeviceInfos.get(i).isMember = true;
                mDeviceInfos.add(mAllDeviceInfos.get(i));
            }
        }
        // Refiltering after marking drops the just-added devices from the candidates. Their
        // isSelect stays true until a long-press removal clears it.
        initAddDev();
        cJingListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Lists mAllDeviceInfos with a tick box per row. Ticks are kept in each DeviceInfo's isSelect
     * rather than in the adapter, which is what addDevList reads.
     */
    public class AddDevListAdapter extends BaseAdapter{

        public int getCount() {
            return mAllDeviceInfos.size();
        }

        public Object getItem(int position) {
            return mAllDeviceInfos.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderAdd holder = null;
            // Rows are inflated once and then recycled; the holder caches the two views so a
            // rebind skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(MchangjingEditAct.this).inflate(R.layout.sector_add_list_item, null);
                holder = new ViewHolderAdd();
                holder.item_text = (TextView) convertView.findViewById(R.id.sector_item_text);
                holder.item_image = (ImageView) convertView.findViewById(R.id.sector_item_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderAdd) convertView.getTag();
            }
            holder.item_text.setText(mAllDeviceInfos.get(position).getDeviceName());
            
            // A new listener is set on every bind, so a recycled row toggles the device now at its
            // position.
            holder.item_image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mAllDeviceInfos.get(position).isSelect){
                        mAllDeviceInfos.get(position).isSelect = false;
                    }else{
                        mAllDeviceInfos.get(position).isSelect = true;
                    }
                    // The refresh redraws the tick image from isSelect.
                    AddDevListAdapter.this.notifyDataSetChanged();
                }
            });
            
            if(mAllDeviceInfos.get(position).isSelect){
                holder.item_image.setBackgroundResource(R.drawable.check_on);
            }else{
                holder.item_image.setBackgroundResource(R.drawable.check_off);
            }
            
            return convertView;
        }

    }
    public class ViewHolderAdd {
        public TextView item_text;
        public ImageView item_image;
    }
    
    /**
     * Shows mDeviceInfos with the name, action label, delay label and icon of each member. IR
     * devices show a nested list of codes in place of the action and delay fields.
     */
    private class ChangJingListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDeviceInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return mDeviceInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(MchangjingEditAct.this).inflate(R.layout.zn_edit_list_item,
                        null);
                holder = new ViewHolder();
                holder.zn_list_del = (ImageView) convertView.findViewById(R.id.zn_list_del);
                holder.zn_list_name = (TextView) convertView.findViewById(R.id.zn_list_name);
                holder.zn_list_action = (TextView) convertView.findViewById(R.id.zn_list_action);
                holder.zn_list_lazetime = (TextView) convertView.findViewById(R.id.zn_list_lazetime);
                holder.ir_add_textView = (TextView) convertView.findViewById(R.id.ir_add_textView);
                holder.ir_listView = (ListView) convertView.findViewById(R.id.ir_listView);
                holder.zn_list_item_text_linear =  (LinearLayout) convertView.findViewById(R.id.zn_list_item_text_linear);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.zn_list_name.setText(mDeviceInfos.get(position).getDeviceName());
            // The action label is read from the first byte of data only. The delay label masks the
            // signed delaytime byte back to 0–255.
            holder.zn_list_action.setText(getActionDataForBytes(mDeviceInfos.get(position).data));
            holder.zn_list_lazetime.setText(getDelayDataForBytes(mDeviceInfos.get(position).delaytime));
            holder.zn_list_del.setBackgroundResource(getImgId(mDeviceInfos.get(position)));
            if(mDeviceInfos.get(position).isIR()){
                holder.ir_listView.setVisibility(View.VISIBLE);
                holder.zn_list_item_text_linear.setVisibility(View.GONE);
                holder.zn_list_action.setVisibility(View.GONE);
                holder.zn_list_lazetime.setVisibility(View.GONE);
                // A new IrAdapter is built every time the row is bound.
                IrAdapter irAdapter = new IrAdapter(mDeviceInfos.get(position));
                holder.ir_listView.setAdapter(irAdapter);
            } else {
                // A recycled IR row shows a plain device's action and delay again.
                holder.ir_listView.setVisibility(View.GONE);
                holder.zn_list_item_text_linear.setVisibility(View.VISIBLE);
                holder.zn_list_action.setVisibility(View.VISIBLE);
                holder.zn_list_lazetime.setVisibility(View.VISIBLE);
            }
            // A tap loads the state labels and values for this device id into the shared lists
            // before showChoiceDialog reads them; 0 is the pos passed to setData.
            holder.zn_list_action.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isSee != 0) {
                        initDeviceState(mDeviceInfos.get(position).getDeviceId());
                        showChoiceDialog(mDeviceInfos.get(position), 0);
                    }
                }
            });
            holder.zn_list_lazetime.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(isSee != 0){
                    // The delay is picked on a time picker and stored through setData with pos 4.
                    initDelaytime();
                    initTimeDialog(mDeviceInfos.get(position), 4);
                    }
                }
            });
            return convertView;
        }

    }
    /**
     * Caches the views of one member row between recycles.
     */
    public class ViewHolder {
        public ImageView zn_list_del;
        public TextView zn_list_name;
        public TextView zn_list_action;
        public TextView zn_list_lazetime; 
        public TextView ir_add_textView;
        public ListView ir_listView;
        LinearLayout zn_list_item_text_linear;
    }
    
    /**
     * Created with the activity object, before onCreate, so addDevList can notify it from inside
     * initData before initView attaches it to the list.
     */
    ChangJingListAdapter cJingListAdapter = new ChangJingListAdapter();
    /**
     * mTimePicker and longClickDialog hold the most recently opened time dialog; its OK handler
     * reads them through these fields.
     */
    private TimePicker mTimePicker;
    private AlertDialog longClickDialog;
    
    protected void initTimeDialog(final DeviceInfo info,final int pos) {
        Builder builder = new Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.time_layout_qj, null, false);
        builder.setView(view);
        longClickDialog = builder.create();
        longClickDialog.show();
        mTimePicker = (TimePicker) view.findViewById(R.id.timepicker);
        mTimePicker.setIs24HourView(true);
        TimeListener times = new TimeListener();
        mTimePicker.setOnTimeChangedListener(times);
        // The picker starts at 00:00 each time rather than at the device's current delay.
        mTimePicker.setCurrentHour(0);
        mTimePicker.setCurrentMinute(0);
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int hour = mTimePicker.getCurrentHour();
                int minute = mTimePicker.getCurrentMinute();
                // A negative reading is made positive before the two parts are combined.
                if(hour<0){
                    hour = 0 - hour ;
                }
                if(minute < 0){
                    minute = 0 - minute;
                }
                // The value is hours times 60 plus minutes: 3:30 gives 210.
                int time = hour*60 + minute;
                Log.i("gss", "time"+time);
                // Only 0 to 240 is accepted: 4:00 gives 240 and is stored, while 4:01 gives 241,
                // shows a toast and leaves the dialog open.
                if(time <= 240 && time >= 0){
                     // (byte)210 is stored as -46; getDelayDataForBytes turns it back into "210
                     // s".
                     info.setData(pos, (byte)time);
                     cJingListAdapter.notifyDataSetChanged();
                        longClickDialog.dismiss();
                        }else{
                            Toast.makeText(MchangjingEditAct.this, "选择时间过长，请重新选择", Toast.LENGTH_SHORT).show();
                        }
            }
        });
    }
    
    /**
     * Empty callback; the time is read only when OK is tapped.
     */
    class TimeListener implements OnTimeChangedListener {

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
             
        }
    }
    
    
    /**
     * Scratch lists shared by every choice dialog. itemsTemp holds the labels, and iridsTemp or
     * idsTemp holds the value at the same index. Each init method clears what it fills before
     * refilling.
     */
    private List<Integer> iridsTemp = new ArrayList<Integer>();
    private List<String> itemsTemp = new ArrayList<String>();
    private List<Byte> idsTemp = new ArrayList<Byte>();

    /** 查询红外类型 */
    protected void initIRType(int ids) {
        // Only itemsTemp and iridsTemp are cleared here; idsTemp is left as it was.
        itemsTemp.clear();
        iridsTemp.clear();
        int i = 0;
        // Fills TApplication.instance.irtypelist for the given id; each label then comes from the
        // map's "irdataName" entry.
        DataManager.loadIRDB(this, TApplication.instance.irtypelist, ids,false);
        for (Map<String, Object> map : TApplication.instance.irtypelist) {
            itemsTemp.add(map.get("irdataName").toString());
            // The ids here are just positions in irtypelist: three types give 0, 1, 2. That
            // position is what showIrChoiceDialog later passes to initIRData.
            iridsTemp.add(i);
            i++;
        }
    }

    /** 查询红外码 */
    protected void initIRData(int irids) {
        itemsTemp.clear();
        iridsTemp.clear();
        /** 查询sql数据库 */
        DataManager.loadIRDataDB(this, TApplication.instance.irdatalist, irids);
        for (IRDataInfo irdata : TApplication.instance.irdatalist) {
            itemsTemp.add(irdata.getIRDataName());
            // The mask keeps the low 16 bits as a non-negative int, so an id read as -1 becomes
            // 65535.
            iridsTemp.add(irdata.getIRDataId() & 0xffff); // 取无符号值
        }
    }
    
    /**
     * A two-step picker. With irPos below 0 it lists IR types; after a type is picked it reopens
     * itself with that type's position as irPos and lists codes.
     */
    protected void showIrChoiceDialog(final TextView textview, final DeviceInfo info, final int pos, final int irPos) {
        // The labels are copied into an array when the dialog is built, but the click handler
        // reads itemsTemp and iridsTemp at click time, so they must still hold this dialog's
        // entries.
        new AlertDialog.Builder(context).setItems(itemsTemp.toArray(new String[itemsTemp.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0) {
                            if (irPos >= 0) {
                                String text =  textview.getText().toString();
                                // The code name is appended after the "type-" text already shown,
                                // and the code id is written with setIrData at the row index.
                                textview.setText(text+itemsTemp.get(which) );
                                info.setIrData(pos, iridsTemp.get(which));
                            } else {
                                // The type label is read before initIRData clears the shared
                                // lists; after that, the same lists hold that type's codes for the
                                // reopened dialog.
                                textview.setText(itemsTemp.get(which)+"-");
                                initIRData(iridsTemp.get(which));
                                showIrChoiceDialog(textview, info, pos, which);
                            }
                        }
                    }
                }).show();
    }

    /**
     * With isIR true, the chosen byte becomes the IR delay at row pos through setIrDelay;
     * otherwise it goes through setData. idsTemp must hold a value for every label, as
     * initDelaytime fills it.
     */
    protected void showChoiceDialog(final TextView textview, final DeviceInfo info, final int pos,
            final boolean isIR) {
        new AlertDialog.Builder(context).setItems(itemsTemp.toArray(new String[itemsTemp.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0) {
                            if (isIR) {
                                textview.setText(itemsTemp.get(which));
                                info.setIrDelay(pos, idsTemp.get(which));
                            } else {
                                textview.setText(itemsTemp.get(which));
                                info.setData(pos, idsTemp.get(which));
                            }
                        }
                    }
                }).show();
    }
    /**
     * Picks a list icon from the device id. Switch-type ids 0, 2 and 256 are told apart by name
     * substrings, and id 1026 by zone type.
     */
    private int getImgId(DeviceInfo dev) {
        int imgId = 0;
        switch (dev.getDeviceId()) {
        /** 开关类设备按名称区分图标 */
        case 0:
        case 2:
        case 256:
            // The name checks run in order and the first match wins, so a name that contains two
            // keywords gets the earlier icon.
            if (dev.getDeviceName().contains("灯")) {
                imgId = R.drawable.dev_list_dengguang;
            }else if (dev.getDeviceName().contains("机械")) {
                imgId = R.drawable.dev_list_jixieshou;
            }else if (dev.getDeviceName().contains("水")) {
                imgId = R.drawable.dev_list_shuifa;
            }else if (dev.getDeviceName().contains("影音")) {
                imgId = R.drawable.dev_list_yingying;
            }else if (dev.getDeviceName().contains("门")) {
                imgId = R.drawable.dev_list_men;
            }else {
                imgId = R.drawable.dev_list_kaiguan;
            }
            break;
        /** 智能场景 */
        case 4:
            imgId = R.drawable.dev_list_qingjing;
            break;
        /** 插座 */
        case 9:
            imgId = R.drawable.dev_list_chazuo;
            break;
        /** 锁 */
        case 10:
            imgId = R.drawable.dev_list_suo;
            break;
        /** 门磁 */
        case 96:
            imgId = R.drawable.dev_list_menci;
            if (dev.getDeviceName().contains("风雨")) {
                imgId = R.drawable.dev_list_fengyu;
            }
            break;
        case 257:
        case 261:
        case 512:
            imgId = R.drawable.dev_list_dengguang;
            break;
        case 258:
            imgId = R.drawable.dev_list_dengguang;
            break;
        case 262:
            imgId = R.drawable.dev_list_dengguang;
            break;
        /** 人体红外 */
        case 263:
            imgId = R.drawable.dev_list_rentihongwai;
            break;
        case 272:
        case 544:
            imgId = R.drawable.dev_list_dengguang;
            break;
        /** 遥控器 */
        case 353:
            imgId = R.drawable.dev_list_yaokong;
            break;
        case 354:
            imgId = R.drawable.dev_list_dengguang;
            break;
        /** 窗帘 */
        case 514:
            if (dev.getDeviceName().contains("升降帘")) {
                imgId = R.drawable.dev_list_chuanglian;
            }else {
                imgId = R.drawable.dev_list_chuanglian;
            }
            break;
        case 528:
            imgId = R.drawable.dev_list_dengguang;
            break;
        /** 温湿度传感器 */
        case 768:
        case 770:
            imgId = R.drawable.dev_list_wenshidu;
            break;
        /** 空调 */
        case 769:
            imgId = R.drawable.dev_list_kongtiao;
            break;
        /** 可燃气体探测 */
        case 776:
            imgId = R.drawable.dev_list_kerang;
            break;
        case 777:
            imgId = R.drawable.dev_list_dengguang;
            break;
        case 784:
            imgId = R.drawable.dev_list_yangan;
            break;
        /** 风雨传感器 */
        case 785:
        case 786:
            imgId = R.drawable.dev_list_fengyu;
            break;
        case 787:
            imgId = R.drawable.dev_list_yangan;
            break;
        case 788:
        case 789:
        case 790:
        case 791:
        case 792:
            imgId = R.drawable.dev_list_yangan;
            break;
        case 793:
        case 800:
        case 832:
            imgId = R.drawable.dev_list_dengguang;
            break;
        case 1024:
        case 1027:
            imgId = R.drawable.dev_list_dengguang;
            break;
        /** 传感器通用通道设备，按防区类型区分图标 */
        case 1026:
        	// Masking to 16 bits makes a zone type held as a negative short compare as unsigned:
        	// -32767 becomes 32769.
        	switch (dev.getZoneType()& 0xffff) {
		        case 13://人体红外
		        	imgId = R.drawable.dev_list_rentihongwai;
		            break;
		        case 21://门磁
		        	imgId = R.drawable.dev_list_menci;
		            if (dev.getDeviceName().contains("风雨")) {
		                imgId = R.drawable.dev_list_fengyu;
		            }
		            break;
		        case 40:
		        	  imgId = R.drawable.dev_list_yangan;
		            break;
		        case 42:
		        	 imgId = R.drawable.dev_list_shuijin;
			        break;
		        case 43:
		        	 imgId = R.drawable.dev_list_kerang;
			        break;
		        case 44:
		        case 45:
		        	 imgId = R.drawable.dev_list_baojing;
			        break;
		        case 277:
		        case 549:
		        	 imgId = R.drawable.dev_list_baojing;
			        break;
		        case 32769:
		        	 imgId = R.drawable.dev_list_yangan;
			        break;
		        default:
		            break;
		    }
        	break;
        default:
            break;
        }

        /** 查不到型号时使用开关图标 */
        if (imgId == 0) {
            imgId = R.drawable.dev_list_kaiguan;
        }
        return imgId;
    }

   

    /**
     * Lists one IR device's codes from iridlist. irdelaylist holds each code's delay at the same
     * index, and both lists grow and shrink together so their indexes stay aligned.
     */
    class IrAdapter extends BaseAdapter {
        DeviceInfo info;

        public IrAdapter(DeviceInfo info) {
            this.info = info;
            // The -1 id and 0 delay appended here give the list a row that can be tapped to start
            // picking a code; a row bound again keeps the one tap row it has.
            if (!info.iridlist.contains(-1) && !info.iridlist.contains(-2)) {
                info.iridlist.add(-1);
                info.irdelaylist.add((byte)(0));
            }
        }

        @Override
        public int getCount() {
            // The count includes the tap placeholder rows.
            return info.iridlist.size();
        }

        @Override
        public Object getItem(int position) {
            return info.iridlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            IrListViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MchangjingEditAct.this).inflate(R.layout.list_item_left_ir_data,
                        null);
                holder = new IrListViewHolder();
                holder.irName = (TextView) convertView.findViewById(R.id.item_txt_ir_name);
                holder.irDelaytime = (TextView) convertView.findViewById(R.id.item_txt_delaytime);
                convertView.setTag(holder);
            } else {
                holder = (IrListViewHolder) convertView.getTag();
            }
            // Listeners are replaced on every bind, so a recycled row acts on its current
            // position.
            holder.irName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads this device's IR types before the first dialog of the two-step chain
                    // in showIrChoiceDialog.
                    initIRType(info.getUId());
                    // The code goes to the tapped row, which shows its name and takes its delay; the -2
                    // placeholder appended below is the next row to tap.
                    showIrChoiceDialog((TextView) v, info, position, -1);
                    info.iridlist.add(-2); // 添加一个将来用于选择的临时拟定
                    info.irdelaylist.add((byte)(0)); // 添加一个将来用于时间的临时拟定
                    // The placeholder is added while the dialog is still open, so a new tap row
                    // appears whether or not a code is then picked.
                    IrAdapter.this.notifyDataSetChanged();
                }
            });
            holder.irDelaytime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delay list is loaded just before the dialog that reads it; the chosen
                    // byte goes to setIrDelay for this row.
                    initDelaytime();
                    showChoiceDialog((TextView) v, info, position, true);
                }
            });
            return convertView;
        }
    }
    class IrListViewHolder {
        public TextView irName;
        public TextView irDelaytime;
    }

    /**
     * Offers 0 to 239 seconds. Values from 128 up wrap to negative bytes (200 becomes -56), which
     * getDelayDataForBytes masks back.
     */
    protected void initDelaytime() {
        itemsTemp.clear();
        idsTemp.clear();
        for(int i = 0 ;i<240;i++){
            itemsTemp.add(i+" s");
            idsTemp.add((byte)i);
        }
    }
    
    /**
     * Labels and values pair up by index. Curtain id 514 uses its own label array but the same
     * value array as every other device.
     */
    protected void initDeviceState(int deviceId) {
        itemsTemp.clear();
        idsTemp.clear();
        
        int arr_id = R.array.dialog_state_array;
        
        if(deviceId == 514){ //窗帘，需要特殊处理
            arr_id = R.array.dialog_state_array_cl;
        }
        
        String[] states = getResources().getStringArray(arr_id);
        int[] ids  = getResources().getIntArray(R.array.dialog_state_value);
        
        for(String str : states){
            itemsTemp.add(str);
        }
        for(int st: ids){
            // The (byte) cast keeps only the low 8 bits of each value.
            idsTemp.add((byte)st);
        }
    }
    
    /**
     * Used by the action picker: the chosen value is written with setData and the member list is
     * redrawn. The which >= 0 check lets only list positions through.
     */
    protected void showChoiceDialog(final DeviceInfo info, final int pos) {
        new AlertDialog.Builder(this).setItems(itemsTemp.toArray(new String[itemsTemp.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0) {
                           info.setData(pos, idsTemp.get(which));
                           cJingListAdapter.notifyDataSetChanged();
                        }
                    }
                }).show();
    }
    
    /**
     * Only the first byte is used: 0 gives 关闭, 1 gives 打开, 2 gives 暂停, and anything else gives 未知.
     * The array needs at least one byte.
     */
    public String getActionDataForBytes(byte[] datas){
        Log.i("gss", "getActionDataForBytes:"+datas);
        int[] data = new int[datas.length];
        for(int i = 0;i<data.length;i++){
            data[i] = datas[i];
        }
        String mstr = "";
        if(data[0] == 0){
            mstr = "关闭";
        }else if(data[0] == 1){
            mstr =  "打开";
        }else if(data[0] == 2){
            mstr =  "暂停";
        }else {
            mstr =  "未知";
        }
        return mstr;
    }
    
    /**
     * Java bytes are signed, so values above 127 arrive negative and are masked back: -46 becomes
     * 210, giving "210 s".
     */
    public String getDelayDataForBytes(byte data){
        Log.i("gss", "getDelayDataForBytes:"+data);
        int str = data;
        if(str<0){str = str & 0xff;}
        return str+" s";
    }
}
