/*
 * Shows the gateway's device list in one of five modes chosen by the "intent_type" extra: show
 * (members of the current group), all, in (a 60-second join window), out (removing devices) and
 * add (editing group membership). onCreate calls init, initView, initBindView, initSensor and
 * initData in that order. init reads the mode and has TApplication rebuild devicelist, and
 * initView needs that mode to pick the grid or the list. initSensor writes to text views that
 * initView has just found. Every adapter wraps the shared TApplication.instance.devicelist, so
 * click positions index that list directly. mHandler is registered as the application's msgHandler
 * and applies background results and application events on the UI thread.
 */
package com.galmelia.zyy_home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fbee.zllctl.DeviceInfo;
import com.fbee.zllctl.GroupInfo;
import com.fbee.zllctl.SenceInfo;
import com.melvomex.zyyzn.activity.DevThtbActivity;
import com.melvomex.zyyzn.activity.HumitureActivity;
import com.galmelia.zyy_home.adapter.DeviceGridAdapter;
import com.galmelia.zyy_home.adapter.DeviceListAdapter;
import com.galmelia.zyy_home.adapter.MySingleAdapter;
import com.elraVel.appname.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class PanelRoomActivity extends BaseActivity implements OnClickListener {
	private final static String TAG="[Room]";
	/**
	 * Controls only the Log.d call in setSensor.
	 */
	private final static boolean DEBUG=true;
	Button panel_btn;
	ImageView qy_top_img;
	/**
	 * Set to this in init and used as the source context for the Intents built in
	 * itemClickListener.
	 */
	public  Context context;// 上下文
	public String groupName="";
	/**
	 * Replaced by curGroupInfo only in show and add modes. In the other modes it stays an empty
	 * GroupInfo, which message 2005 still writes member ids into.
	 */
	private GroupInfo mGroup =new GroupInfo();
	private LinearLayout mLayoutInput,panel_header,mLayoutBind,panel_main;
	private AlertDialog longClickDialog;
	private EditText mEditName;
	private TextView mTxtName;
	/**
	 * Holds the "intent_type" extra. Every mode branch compares a literal with equals, so a null
	 * or unknown extra matches no branch, and initView then sets no adapter.
	 */
	private String type="";
	private TextView mTempTxt,mPm25Txt,mHumidityTxt,mSensorTxt;
	ProgressDialog dialog=null;
	private ListView listview=null;
	private DeviceListAdapter listAdapter;
	private DeviceGridAdapter gridAdapter;
	/**
	 * Set to true only in in mode at creation. Message 2051 toasts once and then clears it, so
	 * only the first gateway-info reply after getGateWayInfo is shown.
	 */
	private boolean isShowWayInfo=false;
	private ListView mListViewSrc,mListViewTarget;
	MySingleAdapter adapterSrc,adapterTarget;
	/**
	 * Backing list for the source column of the bind panel. Its contents are replaced in place
	 * with clear and add, so the adapter keeps the same list reference.
	 */
	private List<Map<String, ?>> itemsSrc = new ArrayList<Map<String, ?>>();
	/**
	 * Backing list for the target column. Each row maps "name" to a label and "info" to the
	 * SenceInfo or DeviceInfo that bind casts back.
	 */
	private List<Map<String, ?>> itemsTarget = new ArrayList<Map<String, ?>>();
	/**
	 * srcPos indexes the rows added by initBindSrc (0 binds a scene, 1 binds a device, 2 unbinds a
	 * device), and targetPos indexes itemsTarget. A value of -1 means nothing is selected, and
	 * onClick refuses to bind while targetPos is negative.
	 */
	private int srcPos=-1,targetPos=-1;
	/**
	 * Set by a long press. It is the device that rename, delete and bind act on.
	 */
	DeviceInfo curDevice=null;
	private GridView mGrid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panel);
		mActionBarRight.setVisibility(View.GONE);
		panel_btn=(Button)findViewById(R.id.panel_btn);
		init();
		initView();
		initBindView();
		initSensor();
		initData();
		// init has already registered the handler, and onResume will register it again. Each
		// registration points the application at this instance.
		TApplication.instance.msgHandler=mHandler;
		if("intent_type_in".equals(type)){
			isShowWayInfo=true;
			// The reply arrives as message 2051 and is shown only while isShowWayInfo is true.
			TApplication.instance.serial.getGateWayInfo();//首次请求log输出
		}
	}
	
	@Override
	public void onBackPressed() {
		// Setting curSecend to -1 ends the join countdown, since message 2027 treats any value of
		// 0 or less as stopped. Clearing curGroupInfo also makes the refresh check in
		// changeMember's thread fail once the activity has left.
		TApplication.instance.curGroupInfo=null;
		TApplication.instance.curSecend=-1;
		finish();
	}
	
	/**
	 * Only in mode does anything here: it opens a 60-second window, and the button then reads
	 * "(60)" after the base text. Later values arrive through message 2027.
	 */
	private void initData() {
		if("intent_type_all".equals(type)){
			
		}else if("intent_type_in".equals(type)){
			TApplication.instance.curSecend=60;
			TApplication.instance.foreachWayIn();
			panel_btn.setText(getString(R.string.dialog_way_in_base_time)+"("+TApplication.instance.curSecend+")");
		}
	}

	/**
	 * Resets the readings to "-", then pushes every sensor-bearing device except id 4 through
	 * setSensor. When several devices fill the same field, the last one in devicelist wins.
	 */
	private void initSensor() {
		mTempTxt.setText("-");
		mHumidityTxt.setText("-");
		mPm25Txt.setText("-");
		for (DeviceInfo device : TApplication.instance.devicelist) {
			if(device.hasSensor>0 && device.getDeviceId()!=4){
				device.setClusterId(0);
				device.setAttribID(0);
				device.showSensor();
				setSensor(device);
			}
		}
	}

	/**
	 * Sets the title and buttons for each mode and has TApplication rebuild devicelist for it.
	 * Show and add call getGroupName on curGroupInfo directly, so the caller must set curGroupInfo
	 * before starting either mode.
	 */
	private void init() {
		context=this;
		type=getIntent().getStringExtra("intent_type");
		TApplication.instance.msgHandler=mHandler;
		TApplication.instance.updataGroup(false);
		if("intent_type_show".equals(type)){
			mGroup=TApplication.instance.curGroupInfo;
			groupName=mGroup.getGroupName();
			mActionBarTitle.setText(groupName);
			int[] uids=mGroup.getMemberArray(true);
			TApplication.instance.updataDevice(uids);//判断设备归属(1)
			TApplication.instance.updataDeviceFromGroup();
		}else if("intent_type_all".equals(type)){
			mActionBarRight.setVisibility(View.GONE);
			TApplication.instance.updataDeviceOutSensor();
		}else if("intent_type_in".equals(type)){
			mActionBarTitle.setText(R.string.dialog_way_in);
			mActionBarRight.setVisibility(View.GONE);
			panel_btn.setVisibility(View.VISIBLE);
			panel_btn.setText(R.string.dialog_way_in_base);
			panel_btn.setOnClickListener(this);
			TApplication.instance.updataDevice();//更新设备
		}else if("intent_type_out".equals(type)){
			mActionBarTitle.setText(R.string.dialog_way_out);
			mActionBarRight.setVisibility(View.GONE);
			TApplication.instance.updataDeviceList();//更新
		}else if("intent_type_add".equals(type)){
			mGroup=TApplication.instance.curGroupInfo;
			groupName=mGroup.getGroupName();
			mActionBarTitle.setText(groupName);
			mActionBarRight.setVisibility(View.GONE);
			panel_btn.setVisibility(View.VISIBLE);
			panel_btn.setText(R.string.dialog_save);
			panel_btn.setOnClickListener(this);
			int[] uids=mGroup.getMemberArray(true);
			TApplication.instance.updataDeviceList(uids);//判断设备归属(2)
			TApplication.instance.updataDeviceFromGroup();
		}
		
	}

	/**
	 * Add mode uses the list with a DeviceListAdapter that is given the mode. Every other mode
	 * uses the grid. Out mode replaces the normal item click with a delete confirmation and has no
	 * long press.
	 */
	private void initView() {
		qy_top_img = (ImageView)this.findViewById(R.id.qy_top_img);
		qy_top_img.setVisibility(View.GONE);
		LinearLayout qy_top_linnear = (LinearLayout)this.findViewById(R.id.qy_top_linnear);
		qy_top_linnear.setVisibility(View.GONE);
		mTempTxt=(TextView)findViewById(R.id.lbl_temp);
		mPm25Txt=(TextView)findViewById(R.id.lbl_pm25);
		mHumidityTxt=(TextView)findViewById(R.id.lbl_humidity);
		mSensorTxt=(TextView)findViewById(R.id.btn_sensor);
		listview=(ListView)findViewById(R.id.listview_device);
		mGrid=(GridView)findViewById(R.id.grid_device);
		if("intent_type_all".equals(type)){
			listview.setVisibility(View.GONE);
			mGrid.setVisibility(View.VISIBLE);
			mGrid.setOnItemClickListener(itemClickListener);
			mGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
		        @Override
		        public boolean onItemLongClick(AdapterView<?> parent, View view,
		                int position, long id) {
		        	// The adapter is built on this same list, so the grid position is a devicelist
		        	// index.
		        	curDevice= TApplication.instance.devicelist.get(position);
		        	longClickItemDialog();
		            // Returning true marks the long press as consumed.
		            return true;  //返回true,不会直接执行click
		        }
		    });
			gridAdapter=new DeviceGridAdapter(this, TApplication.instance.devicelist);
			mGrid.setAdapter(gridAdapter);
		}else if("intent_type_show".equals(type)){
			listview.setVisibility(View.GONE);
			mGrid.setVisibility(View.VISIBLE);
			mGrid.setOnItemClickListener(itemClickListener);
			mGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
		        @Override
		        public boolean onItemLongClick(AdapterView<?> parent, View view,
		                int position, long id) {
		        	curDevice= TApplication.instance.devicelist.get(position);
		        	longClickItemDialog();
		            return true;  //返回true,不会直接执行click
		        }
		    });
			gridAdapter=new DeviceGridAdapter(this, TApplication.instance.devicelist);
			mGrid.setAdapter(gridAdapter);
		}else if("intent_type_add".equals(type)){
			listview.setVisibility(View.VISIBLE);
			mGrid.setVisibility(View.GONE);
			listAdapter=new DeviceListAdapter(this, TApplication.instance.devicelist,type);
			listview.setAdapter(listAdapter);
		}else if("intent_type_out".equals(type)){
			listview.setVisibility(View.GONE);
			mGrid.setVisibility(View.VISIBLE);
			mGrid.setOnItemClickListener(new OnItemClickListener(){  
	            public void onItemClick(AdapterView<?> arg0, View arg1, int position,  
	                    long arg3) {
	            	deleteDialog(position);
	            }  
	        });
			gridAdapter=new DeviceGridAdapter(this, TApplication.instance.devicelist);
			mGrid.setAdapter(gridAdapter);
		}else if("intent_type_in".equals(type)){
			listview.setVisibility(View.GONE);
			mGrid.setVisibility(View.VISIBLE);
			mGrid.setOnItemClickListener(itemClickListener);
			mGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
		        @Override
		        public boolean onItemLongClick(AdapterView<?> parent, View view,
		                int position, long id) {
		        	curDevice= TApplication.instance.devicelist.get(position);
		        	longClickItemDialog();
		            return true;  //返回true,不会直接执行click
		        }
		    });
			gridAdapter=new DeviceGridAdapter(this, TApplication.instance.devicelist);
			mGrid.setAdapter(gridAdapter);
		}
		// These rename and bind panels are shared by all modes, so they are looked up after the
		// mode switch.
		mLayoutInput=(LinearLayout)findViewById(R.id.layout_input);
		mLayoutBind=(LinearLayout)findViewById(R.id.layout_bind);
		panel_main=(LinearLayout)findViewById(R.id.panel_main);
		mEditName=(EditText)findViewById(R.id.edit_name);
		mTxtName=(TextView)findViewById(R.id.txt_device_name);
		mTxtName.setText(R.string.ir_type_txt_name);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		
		findViewById(R.id.btn_bind_ok).setOnClickListener(this);
		findViewById(R.id.btn_bind_cancel).setOnClickListener(this);
	}
	
	/**
	 * Clicking a source row reloads the target column: row 0 loads scenes, and rows 1 and 2 load
	 * bindable devices. The target selection is cleared each time. Clicking the source row that is
	 * already selected is ignored, so the current target choice survives.
	 */
	private void initBindView() {
		mListViewSrc = (ListView)findViewById(R.id.listview_src);
		mListViewTarget = (ListView)findViewById(R.id.listview_target);
		adapterSrc=new MySingleAdapter(PanelRoomActivity.this,itemsSrc, R.layout.fragment_clock_add_item );
		adapterSrc.setBgRes(R.color.custom_voice_item_bg);
		mListViewSrc.setAdapter(adapterSrc);
		adapterTarget=new MySingleAdapter(PanelRoomActivity.this,itemsTarget, R.layout.fragment_clock_add_item );
		adapterTarget.setBgRes(R.color.custom_voice_item_bg);
		mListViewTarget.setAdapter(adapterTarget);
        mListViewSrc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        		if(srcPos!=position){
        			srcPos=position;
        			adapterSrc.setSelectedPosition(srcPos);
        			if(srcPos==0){
        				initBindScence();
        				adapterTarget.setSelectedPosition(-1);
                		adapterTarget.notifyDataSetChanged();
        			}else if(srcPos==1){
        				initBindDevice();
        				adapterTarget.setSelectedPosition(-1);
                		adapterTarget.notifyDataSetChanged();
        			}else if(srcPos==2){
        				initBindDevice();
        				adapterTarget.setSelectedPosition(-1);
                		adapterTarget.notifyDataSetChanged();
        			}
        		}
           }
        });
        mListViewTarget.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       		@Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
       			// Only records the choice. Nothing is sent until btn_bind_ok.
       			targetPos=position;
       			adapterTarget.setSelectedPosition(targetPos);
       		}
       	});
        
	}
	
    /**
     * The order of these three rows fixes the srcPos values that bind and onClick test. The
     * selection resets to -1 because the rows are rebuilt.
     */
    private void initBindSrc(){
		srcPos=-1;
    	itemsSrc.clear();
		Map<String,Object> m= new HashMap<String, Object>();
		m.put("name", "绑定场景");
		itemsSrc.add(m);
    	Map<String,Object> m1= new HashMap<String, Object>();
		m1.put("name", "绑定设备");
		itemsSrc.add(m1);
    	Map<String,Object> m2= new HashMap<String, Object>();
		m2.put("name", "解绑设备");
		itemsSrc.add(m2);
    }
    
    /**
     * Offers only devices that pass checkBindDevice and stores each DeviceInfo under "info" so
     * bind can read it back by targetPos.
     */
    private void initBindDevice(){
		targetPos=-1;
    	itemsTarget.clear();
    	for (DeviceInfo info : TApplication.instance.devicelist) {
    		if(checkBindDevice(info)){
    			Map<String,Object> m= new HashMap<String, Object>();
    			m.put("name", info.getDeviceName());
    			m.put("info", info);
    			itemsTarget.add(m);
    		}
		}
    }
    
    /**
     * Returns true only for the listed ids and false for every other id. Id 4, the only type whose
     * long press shows the bind button, is not listed, so the pressed device never appears as its
     * own target.
     */
    private boolean checkBindDevice(DeviceInfo info){
    	boolean isSwitch=false;
    	switch (info.getDeviceId()) {
			case 0:
			case 2:
			case 9:
			case 257:
			case 258:
			case 261:
			case 272:
			case 512:
			case 528:
			case 544:
			case 256:
				isSwitch = true;
				break;
		}
    	return isSwitch;
    }
    
    /**
     * Lists every scene without filtering. This is also the default target list when the bind
     * panel opens.
     */
    private void initBindScence(){
		targetPos=-1;
    	itemsTarget.clear();
    	for (SenceInfo scence : TApplication.instance.scencelist) {
    		Map<String,Object> m= new HashMap<String, Object>();
			m.put("name", scence.getSenceName());
			m.put("info", scence);
			itemsTarget.add(m);
		}
    }
    
    /**
     * Confirmation for removing the single device at grid position i. OK closes the dialog before
     * the removal starts.
     */
    public  void deleteDialog(final int i){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		longClickDialog = builder.create();
		longClickDialog.show();
		longClickDialog.getWindow().setContentView(R.layout.dialog_edit_number);
		TextView textViewTitle = (TextView) longClickDialog.getWindow().findViewById(R.id.textViewTitle);
		textViewTitle.setText(R.string.dialog_way_out_confirm);
		longClickDialog.getWindow().findViewById(R.id.textViewOK).setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				longClickDialog.dismiss();
				deleteDevice(i);
			}
		});
		longClickDialog.getWindow().findViewById(R.id.textViewCancel).setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				longClickDialog.dismiss();
			}
		});
    }
    
    /**
     * The index is checked against the list size before any work starts. Message 100 shows the
     * progress dialog, the device is looked up and deleted on the application's single-thread
     * pool, and message 101 dismisses the dialog after DeviceReflush.
     */
    protected void deleteDevice(final int i) {
    	if (i < TApplication.instance.devicelist.size()) {
    		mHandler.sendEmptyMessage(100);
    		TApplication.instance.singleThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					DeviceInfo device = TApplication.instance.devicelist.get(i);
					TApplication.instance.serial.deleteDevice(device);
					TApplication.instance.DeviceReflush();
					mHandler.sendEmptyMessage(101);
				}
			});
		}
	}
    
    /**
     * Confirmation for removing every member device at once. It is reached from the panel button's
     * out-mode branch and hands off to startWayOut.
     */
    public  void deleteDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		longClickDialog = builder.create();
		longClickDialog.show();
		longClickDialog.getWindow().setContentView(R.layout.dialog_edit_number);
		TextView textViewTitle = (TextView) longClickDialog.getWindow().findViewById(R.id.textViewTitle);
		textViewTitle.setText(R.string.dialog_way_out_confirm);
		longClickDialog.getWindow().findViewById(R.id.textViewOK).setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				startWayOut();
				longClickDialog.dismiss();
			}
		});
		longClickDialog.getWindow().findViewById(R.id.textViewCancel).setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				longClickDialog.dismiss();
			}
		});
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Both buttons of the rename panel restore the grid; only OK renames. An empty name is
			// rejected inside reName, but the panel still closes.
			reName();
			mGrid.setVisibility(View.VISIBLE);
			mLayoutInput.setVisibility(View.GONE);
			TApplication.instance.hideInput(mEditName);
			break;
		case R.id.btn_cancel:
			mGrid.setVisibility(View.VISIBLE);
			mLayoutInput.setVisibility(View.GONE);
			break;
		case R.id.btn_bind_ok:
			// A target must be chosen. When none is, the toast names a scene if the scene source
			// is selected and a device otherwise.
			if(targetPos>=0){
				bind();
				mGrid.setVisibility(View.VISIBLE);
				mLayoutBind.setVisibility(View.GONE);
			}else{
				if(srcPos==0)
					this.sendMyToast(R.string.toast_clock_add_err_scence);
				else
					this.sendMyToast(R.string.toast_clock_add_err_device);
			}
			break;
		case R.id.btn_bind_cancel:
			mGrid.setVisibility(View.VISIBLE);
			mLayoutBind.setVisibility(View.GONE);
			break;
		case R.id.panel_btn:
			if ("intent_type_in".equals(type)) {
				startWayIn();
			}else if ("intent_type_out".equals(type)) {
				deleteDialog();
			}else if ("intent_type_add".equals(type)) {
				// changeMember sends its commands on its own thread. The confirmation toast and
				// the return happen at once, before those commands finish.
				changeMember();
				sendMyToast(R.string.toast_device_save_ok);
				onBackPressed();
			}
			break;
		/**
		 * 长按
		 */
		case R.id.btn_dialog_rename:
			// Swaps the grid for the rename panel with an empty field. The device to rename is the
			// curDevice from the long press.
			longClickDialog.dismiss();
			mGrid.setVisibility(View.GONE);
			mLayoutInput.setVisibility(View.VISIBLE);
			mEditName.setText("");
			break;
		case R.id.btn_dialog_del:
			longClickDialog.dismiss();
			// In all and in modes the device is removed from the network entirely. In show mode it
			// only leaves mGroup, and the group view is refreshed.
			if("intent_type_all".equals(type)||"intent_type_in".equals(type)){
				TApplication.instance.serial.deleteDevice(curDevice);
				TApplication.instance.DeviceReflush();
			}else if("intent_type_show".equals(type)){
				TApplication.instance.serial.deleteDeviceFromGroup(curDevice, mGroup);
				TApplication.instance.updataDeviceFromGroup();
			}
			break;
		case R.id.btn_dialog_cancel:
			longClickDialog.dismiss();
			break;
		case R.id.btn_dialog_bind:
			longClickDialog.dismiss();
			mGrid.setVisibility(View.GONE);
			mLayoutBind.setVisibility(View.VISIBLE);
			// The panel opens with no source selected and scenes preloaded as targets. If a target
			// is picked before a source, srcPos is still -1, bind matches no branch and sends
			// nothing, and the panel still closes.
			initBindSrc();//绑定来源，0为场景
			initBindScence();
			adapterTarget.setSelectedPosition(-1);
    		adapterTarget.notifyDataSetChanged();
    		adapterSrc.setSelectedPosition(-1);
    		adapterSrc.notifyDataSetChanged();
			break;
		}
	}
	
	/**
	 * srcPos picks the command, and the "info" cast matches what that source row loaded into
	 * itemsTarget. A scene id of 0x1A3, for example, is masked to 0xA3 before it is sent as one
	 * byte.
	 */
	private void bind() {
		if(srcPos==0){
			SenceInfo target =(SenceInfo)itemsTarget.get(targetPos).get("info");
			TApplication.instance.serial.ModifySceneSwitchZCL(curDevice, (byte) 4, (byte) (target.getSenceId() & 0xff));
		}else if(srcPos==1){
			DeviceInfo target =(DeviceInfo)itemsTarget.get(targetPos).get("info");
			TApplication.instance.serial.bindDevices(curDevice, target);
		}else if(srcPos==2){
			DeviceInfo target =(DeviceInfo)itemsTarget.get(targetPos).get("info");
			TApplication.instance.serial.unBindDevice(curDevice, target);
		}
	}
	
	/**
	 * Toggles the join window. While curSecend is above 0 it is stopped by setting -1; otherwise
	 * it restarts at 60 and foreachWayIn is called again.
	 */
	private void startWayIn(){
		if (TApplication.instance.curSecend >0) {
			TApplication.instance.curSecend=-1;
			panel_btn.setText(R.string.dialog_way_in_base);
			sendMyToast(R.string.dialog_way_in_stop);
		}else{
			TApplication.instance.curSecend=60;
			TApplication.instance.foreachWayIn();
			panel_btn.setText(getString(R.string.dialog_way_in_base_time)+"("+TApplication.instance.curSecend+")");
			sendMyToast(R.string.dialog_way_in_start);
		}
	}
	
	/**
	 * Trims the input; an empty result only shows a toast. The name is sent as bytes in the
	 * platform default charset, the local name is updated, and message 2006 redraws the grid.
	 */
	private void reName(){
		String name=mEditName.getText().toString().trim();
		if(name.isEmpty()){
			sendMyToast(R.string.toast_name_empty);
		}else{
			TApplication.instance.serial.ChangeDeviceName(curDevice, name.getBytes());
			curDevice.setDeviceName(name);
			mHandler.sendEmptyMessage(2006);
		}
	}
	
	/**
	 * The XOR marks devices whose ticked state differs from the stored membership. With
	 * isMemberBase false and isMember true a device is added; with true and false it is removed;
	 * when both match it is skipped. Commands go out one at a time 220 ms apart, iterating a copy
	 * of devicelist.
	 */
	private void changeMember(){
		new Thread(){
			@Override
			public void run() {
				for (DeviceInfo device : TApplication.instance.devicelist) {
					device.isMemberChange=device.isMember^device.isMemberBase;
				}
				List<DeviceInfo> changelist=new ArrayList<DeviceInfo>();
				changelist.addAll(TApplication.instance.devicelist);
				for (DeviceInfo device : changelist) {
					if(device.isMemberChange){
						if(device.isMemberBase==false){//membership
							TApplication.instance.serial.addDeviceToGroup(device, mGroup);
						}else{//deleteMembership
							TApplication.instance.serial.deleteDeviceFromGroup(device, mGroup);
						}
						SystemClock.sleep(220);
						// Asks for a group refresh (message 2028, 200 ms) only while the
						// application's current group is still this group.
						if(TApplication.instance.curGroupInfo!=null&&TApplication.instance.curGroupInfo.getGroupId()==mGroup.getGroupId()){
							//更新此group
							TApplication.instance.sendMsgHandler(2028,200);
						}
						
					}
				}
			};
		}.start();
		
	}
	
	/**
	 * Runs on its own thread over a copy of devicelist. If no device is marked isMember it only
	 * toasts. Otherwise it shows progress (100), deletes each member 200 ms apart, refreshes, and
	 * dismisses the dialog (101).
	 */
	private void startWayOut(){
		new Thread(){
			@Override
			public void run() {
				List<DeviceInfo> changelist=new ArrayList<DeviceInfo>();
				changelist.addAll(TApplication.instance.devicelist);
				boolean hasMember=false;
				for (DeviceInfo device : changelist) {
					if(device.isMember){
						hasMember=true;
					}
				}
				if(hasMember){
					mHandler.sendEmptyMessage(100);
					for (DeviceInfo device : changelist) {
						if(device.isMember){
							TApplication.instance.serial.deleteDevice(device);
							SystemClock.sleep(200);
						}
					}
					TApplication.instance.DeviceReflush();
					mHandler.sendEmptyMessage(101);
				}else{
					sendMyToast(R.string.toast_clock_add_err_device);
				}
				
			};
		}.start();
		
	}
	
	@SuppressLint("InflateParams")
	private void longClickItemDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout=inflater.inflate(R.layout.dialog_room_item_long_click, null);
		builder.setView(layout);
		longClickDialog = builder.create();
		longClickDialog.show();
		layout.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		layout.findViewById(R.id.btn_dialog_rename).setOnClickListener(this);
		if(curDevice.getDeviceId()==4){
			layout.findViewById(R.id.btn_dialog_bind).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.view_dialog_bind).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.btn_dialog_bind).setOnClickListener(this);
		}
		Button btnDel=(Button)layout.findViewById(R.id.btn_dialog_del);
		btnDel.setOnClickListener(this);
		if("intent_type_all".equals(type)||"intent_type_in".equals(type)){
			btnDel.setText(R.string.dialog_way_out_base);
		}else if("intent_type_show".equals(type)){
			//从归属组中删除
			btnDel.setText(R.string.dialog_delete);
		}
		if ("intent_type_in".equals(type)) {
			btnDel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Records the tapped device in curDeviceInfo for the screen it may open, then acts on its id.
	 * Either it toggles the state or it opens a detail screen.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener(){   
      
        public void onItemClick(AdapterView<?> parent, View view, int position,  
                long id) 
        { 
            TApplication.instance.curDeviceInfo =TApplication.instance.devicelist.get(position);
            final DeviceInfo info=TApplication.instance.devicelist.get(position);
            // Both toggle forms below give the same result: state 0 becomes 1, and any non-zero
            // state, 5 for example, becomes 0.
            int state=info.getDeviceState();
            switch(info.getDeviceId()){
            case 0x0000:
            case 0x0002:
            case 0x0004:
            case 0x0100:
            	TApplication.instance.setDeviceState(info, (state==0)?1:0);
            	break;
            case 0x0009:
            	TApplication.instance.setDeviceState(info, (state!=0)?0:1);
                break;
            case 0x000A:
            {
            	// This screen receives the UID under "UID", while HumitureActivity receives it
            	// under "data" and DevThtbActivity receives the whole DeviceInfo under "data".
            	Intent intent=new Intent(PanelRoomActivity.this.context,PersonalKeyActivity.class);
            	intent.putExtra("devname",info.getDeviceName());
            	intent.putExtra("UID",info.getUId());
            	PanelRoomActivity.this.startActivity(intent);
            }
            	break;
            case 0x0060:
            	TApplication.instance.setDeviceState(info, (state!=0)?0:1);
                break;
            case 0x0101:
            case 0x0110:
            case 0x0200:
            case 0x0220:
            {
            	Intent intent=new Intent(PanelRoomActivity.this.context,FunctionColorActivity.class);
				intent.putExtra("devname",info.getDeviceName());
				PanelRoomActivity.this.startActivity(intent);
            }
            	break;
            case 0x0102:
            case 0x0105:
            case 0x0210:
            {
            	Intent intent=new Intent(PanelRoomActivity.this.context,FunctionColorActivity.class);
				intent.putExtra("devname",info.getDeviceName());
				PanelRoomActivity.this.startActivity(intent);
            }
            	break;
            case 0x0106:
            case 0x0107:
            case 0x0300:
            case 0x0302:
            {
            	Intent intent=new Intent(PanelRoomActivity.this.context,HumitureActivity.class);
				intent.putExtra("devname",info.getDeviceName());
				intent.putExtra("data",info.getUId());
				PanelRoomActivity.this.startActivity(intent);
            }
            	break;
            case 0x0161:
            {
            	Intent intent=new Intent(PanelRoomActivity.this.context,FunctionIRActivity.class);
				intent.putExtra("devname",info.getDeviceName());
				PanelRoomActivity.this.startActivity(intent);
            }
                break;
            // Tapping this id does nothing.
            case 0x0162:
            	break;
            case 0x0202:
            {
            	Intent intent=new Intent(PanelRoomActivity.this.context,FunctionGearActivity.class);
				intent.putExtra("devname",info.getDeviceName());
				PanelRoomActivity.this.startActivity(intent);
            }
                break;
            case 0x0301:
            {
            	Intent intent=new Intent(PanelRoomActivity.this.context,DevThtbActivity.class);
				intent.putExtra("devname",info.getDeviceName());
				intent.putExtra("data",info);
				PanelRoomActivity.this.startActivity(intent);
            }
            	break;
            case 0x0308:
            case 0x0309:
            case 0x0310:
            case 0x0311:
            case 0x0312:
            case 0x0313:
            case 0x0314:
            case 0x0315:
            case 0x0316:
            case 0x0317:
            case 0x0318:
            case 0x0319:
            case 0x0320:
            case 0x0340:
            case 0x0400:
            case 0x0402:
            case 0x0403:
            	TApplication.instance.setDeviceState(info, (state!=0)?0:1);
                break;
            default:
            	TApplication.instance.setDeviceState(info, (state!=0)?0:1);
            	break;
            }
        }
	};
	
	/**
	 * Updates the header readings from one sensor device, choosing the field by its device id. Ids
	 * that are not handled here change nothing.
	 */
	private void setSensor(DeviceInfo sensor) {
		if(DEBUG){
			Log.d("gss",TAG+"setSensor ==  "+sensor.getClusterId());
		}
		switch (sensor.getDeviceId()) {
		case 0x0302:
		{
			// 低16位为温度，高16位为湿度
			int temp=sensor.getSensordata();
			// Storing both halves under keys 1026 and 1029 lets later per-key reads find them. For
			// example, (4520 << 16) | 2350 displays as 23.5 ℃ and 45.2 %.
			sensor.setSensordata(1026,temp&0XFFFF);
			sensor.setSensordata(1029,temp>>16);
			mTempTxt.setText(((float)(temp&0XFFFF)/100f)+" ℃");
			mHumidityTxt.setText(((float)(temp>>16)/100f)+" %");
		}
			break;
		case 0x0300:
			if (sensor.hasSensorkey(1026)) {
				// Unlike 0x0302, this raw value is shown without scaling or a unit.
				mTempTxt.setText(sensor.getSensordata(1026)+"");
			}
			Log.i("gss1", sensor.getSensordata(1026)+"");
			break;
		case 0x0309:
			if (sensor.hasSensorkey(1045)) {
				// Shows the raw value of key 1045 in the PM2.5 field.
				mPm25Txt.setText(sensor.getSensordata(1045)+"");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity as the application's handler while it is in the foreground, and
		// onPause clears the registration.
		TApplication.instance.msgHandler=mHandler;
	}
	
	@Override
	protected void onPause() {
		TApplication.instance.msgHandler=null;
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       
    }
	
	/**
	 * Created on the main thread with the no-argument constructor, so every case runs on the UI
	 * thread, including messages posted from changeMember, startWayOut and the thread pool.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
            case(100):
            	// Each message 100 creates a new dialog in the shared field. Message 101 dismisses
            	// whichever dialog was created last.
            	dialog=new ProgressDialog(PanelRoomActivity.this);
    			dialog.setIndeterminate(false);
    			dialog.setCancelable(true);
    			dialog.show();
    			dialog.setContentView(R.layout.uc_progress_dialog);
            	break;
            case(101):
            	if (dialog != null) {
    				dialog.dismiss();
    			}
            	break;
            case(2001):
            	// Rebuilds devicelist in the form the current mode uses and redraws the matching
            	// adapter. In in mode a toast is shown as well while the join window is open.
            	if("intent_type_all".equals(type)){
    				TApplication.instance.updataDevice();
    				gridAdapter.notifyDataSetChanged();
    			}else if("intent_type_in".equals(type)){
    				TApplication.instance.updataDevice();
    				gridAdapter.notifyDataSetChanged();
    				if (TApplication.instance.curSecend>0) {
    					sendMyToast(R.string.toast_room_new_device);
					}
    			}else if("intent_type_add".equals(type)){
    				int[] uids=mGroup.getMemberArray(true);
    				TApplication.instance.updataDeviceList(uids);
    				listAdapter.notifyDataSetChanged();
    			}
    			else if("intent_type_out".equals(type)){
    				TApplication.instance.updataDeviceList();
    				gridAdapter.notifyDataSetChanged();
    			}
            	break;
            case(2005)://更新Device归属
            	// The member ids replace mGroup's array before the mode-specific rebuild, so
            	// hasMember in message 2026 uses the new membership.
            	int[] uids=(int[])msg.obj;
            	mGroup.setMemberArray(uids);
            	if("intent_type_show".equals(type)){
            		TApplication.instance.updataDevice(uids);
    				gridAdapter.notifyDataSetChanged();
    			}else if("intent_type_add".equals(type)){
    				TApplication.instance.updataDeviceList(uids);
    				listAdapter.notifyDataSetChanged();
    			}
            	initSensor();
            	// fall through
            case(2006):
            	// Only the grid modes are redrawn here. Add mode's list adapter is notified in the
            	// 2005 branch, and out mode is not redrawn by this case.
            	if("intent_type_all".equals(type)||"intent_type_show".equals(type)||"intent_type_in".equals(type)){
            		gridAdapter.notifyDataSetChanged();
            	}
            	break;
            case(2028):
            	// Posted by changeMember after each membership command to reload the group's
            	// devices.
            	TApplication.instance.updataDeviceFromGroup();
            	break;
            case(2051):
            	if (isShowWayInfo) {
            		String info=(String)msg.obj;
    				sendMyToast(info);
    			}
    			// Cleared even when nothing was shown, so later replies are never toasted.
    			isShowWayInfo=false;
            	break;
            case(2026)://更新Sensor数据
            	DeviceInfo sensor=(DeviceInfo)msg.obj;
            	// All and in modes accept any sensor. Show mode accepts only sensors whose UId
            	// belongs to mGroup.
            	if("intent_type_all".equals(type)||"intent_type_in".equals(type)){
            		setSensor(sensor);
    			}else if("intent_type_show".equals(type)){
    				if(mGroup.hasMember(sensor.getUId()))
    					setSensor(sensor);
    			}
            	break;
            case(2027):
            	// Updates the join-window label on each countdown step. A value of 0 or less shows
            	// the plain text, and a positive value appends the seconds.
            	if("intent_type_in".equals(type)){
    				if (TApplication.instance.curSecend<=0) {
    					panel_btn.setText(R.string.dialog_way_in_base);
    				}else {
    					panel_btn.setText(getString(R.string.dialog_way_in_base_time)+"("+TApplication.instance.curSecend+")");
    				}
    			}
            	break;
            }
        }
    };
}
