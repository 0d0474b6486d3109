/*
 * Fragment that turns held-button speech into either a local voice command or a chat-API query,
 * then shows and speaks the reply. Pressing voice_start starts mIat with recognizerListener, which
 * joins partial results in resultsString and posts the last one to handler as message 20. The
 * handler first tries startSpeech, which matches the text against stored command names, and
 * otherwise calls getTulingData. That method's background thread fills tlText, tlUrl or detailUrl
 * and posts one VOICE_MSG_* code back, so the handler reads those shared fields rather than
 * msg.obj. Helper methods reset and set yuState markers on TApplication's device list.
 */
package com.galmelia.zyy_home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fbee.zllctl.DeviceInfo;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.galmelia.zyy_home.adapter.SelectVoicePopupWindow;
import com.galmelia.zyy_home.data.DataManager;
import com.galmelia.zyy_home.util.ApiClient;
import com.galmelia.zyy_home.util.JSONString;
import com.galmelia.zyy_home.util.JsonParser;
import com.galmelia.zyy_home.util.NetManager;
import com.galmelia.zyy_home.util.StringUtil;
import com.galmelia.zyy_home.util.StringUtils;
import com.galmelia.zyy_home.util.URLs;
import com.galmelia.zyy_home.util.Utils;
import com.elraVel.appname.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceControlActivity extends Fragment {

	private static final String TAG = "[VoiceControl]";
	private static final boolean DEBUG = true;

	// 语音合成对象
	private SpeechSynthesizer mTts;
	// 语音识别对象
	private SpeechRecognizer mIat;
	// 语音听写UI
	private RecognizerDialog mIatDialog;
	// 语音输入
	private ImageView voice_start;
	// 语音显示
	public TextView txtTalk,txtTuling;
	/**
	 * Loaded from string resources when the fragment object is constructed, so
	 * TApplication.instance must already be set by then.
	 */
	private String AND = TApplication.instance.getString(R.string.voice_command_and);
	private String ALL1 = TApplication.instance.getString(R.string.voice_command_all1);
	private String ALL2 = TApplication.instance.getString(R.string.voice_command_all2);
	/**
	 * Device names sent to the recognizer as user words; each uploadUserwords call replaces this
	 * list.
	 */
	public List<String> allNames = null;
	// 上传词表返回码
	private int ret = 0;
	// 缓存
	private SharedPreferences mSharedPreferences;
	private SensorManager mSensorManager;

	private Context mContext;
	
	public SelectVoicePopupWindow menuWindow;
	
	/**
	 * Codes posted by getTulingData; the handler also uses 1 and 20, so a new code must avoid
	 * those values.
	 */
	private static final int VOICE_MSG_TEXT = 101;
	private static final int VOICE_MSG_URL = 102;
	private static final int VOICE_MSG_LIST = 103;
	private static final int VOICE_MSG_ERROR = 104;
	private static final int VOICE_MSG_FLIGHT = 105;
	
	/**
	 * Refreshed from the voice_control setting on each startSpeech call; when true, the handler
	 * shows replies but does not speak them.
	 */
	public boolean voiceControl = false;
	
	/**
	 * Written by the worker thread in getTulingData before it posts its message, then read by the
	 * handler; they are not cleared between queries, so a response that lacks a field leaves the
	 * previous reply's value in place.
	 */
	public String tlText = "";
	public String tlUrl = "";
	public String detailUrl = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_voicecontrol, container, false);
		// initView must run before initData, because uploadUserwords in initData uses mIat, which
		// initView creates.
		initView(view);
		initData();
		return view;
	}
	
	private void initData() {
		mContext = this.getActivity();
		// 上传用户词表
		uploadUserwords();
		// 更新设备列表
		TApplication.instance.updataDevice();
		// 初始化状态
		initDeviceState(2);

		typeValue = getResources().getIntArray(R.array.voice_device_type_value);
		typeArray = getResources().getStringArray(R.array.voice_device_type_array);
		
		mIatDialog = new RecognizerDialog(this.getActivity(), mInitListener);
	}

	private void initView(View view) {
		voice_start = (ImageView) view.findViewById(R.id.voice_start);
		txtTalk = (TextView) view.findViewById(R.id.voice_txt_talk);
		txtTuling = (TextView) view.findViewById(R.id.voice_txt_tuling);
		
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(this.getActivity(), mInitListener);

		// 初始化合成对象
		mTts = SpeechSynthesizer.createSynthesizer(this.getActivity(), mInitListener);

		// 设置听写参数
		mIat.setParameter("domain", "iat");
		mIat.setParameter("language", "zh_cn");
		mIat.setParameter("accent", "mandarin");

		// Synthesis settings come from this preference file; each missing key falls back to the
		// default given here, such as speed 50 or stream type 3.
		mSharedPreferences = this.getActivity().getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);

		mTts.setParameter("engine_type", "cloud");
		// 设置合成语速
		mTts.setParameter("speed", mSharedPreferences.getString("speed_preference", "50"));
		// 设置合成音调
		mTts.setParameter("pitch", mSharedPreferences.getString("pitch_preference", "50"));
		// 设置合成音量
		mTts.setParameter("volume", mSharedPreferences.getString("volume_preference", "50"));
		// 设置播放器音频流类型
		mTts.setParameter("stream_type", mSharedPreferences.getString("stream_preference", "3"));
		mTts.setParameter("voice_name", "xiaoyan");

		// 前端点与后端点超时
		mIat.setParameter("vad_bos", "3000");
		mIat.setParameter("vad_eos", "10000");
		// Choosing an entry in the popup changes the synthesis voice for later speech; the adapter
		// item at the clicked position must be a String.
		menuWindow = new SelectVoicePopupWindow(getActivity(), new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuWindow.dismiss();
				String voiceName = (String) parent.getAdapter().getItem(position);
				mTts.setParameter("voice_name", voiceName);
			}
		});
		// A press starts a fresh recognition and the release stops capturing, so the user holds
		// the button while speaking; returning true keeps the later events of the gesture coming
		// to this listener.
		voice_start.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startListening();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mIat.stopListening();
				}
				return true;
			}

		});
	}
	// 上传用户词表
	public void uploadUserwords() {
		// Builds lexicon JSON such as {"userword":[{"name":"iflytek","word":["Lamp","Fan"]}]} from
		// the device names, with JSONObject.quote escaping each name; an empty name list gives an
		// empty word array.
		StringBuilder sb = new StringBuilder();
		allNames = TApplication.instance.getAllNames();
		sb.append("{\"userword\":[{\"name\":\"iflytek\",\"word\":[");
		for(int i=0;i<allNames.size();i++){
			sb.append(JSONObject.quote(allNames.get(i)));
			if(i!=allNames.size()-1){
				sb.append(",");
			}
		}
		sb.append("]}]}");
		String contents = sb.toString();
		// 指定引擎类型
		mIat.setParameter("engine_type", "cloud");
		mIat.setParameter("text_encoding", "utf-8");
		ret = mIat.updateLexicon("userword", contents, lexiconListener);
		if (ret != 0) {
			sendMyToast(getString(R.string.voice_toast_upload_failure) + ret);
		}
	}
	private void dialogDemo() {
		// 显示听写对话框
		mIatDialog.setListener(mRecognizerDialogListener);
		mIatDialog.show();
	}
	/**
	 * Clears the previous transcript and both text views and stops any reply being spoken, so each
	 * utterance starts from empty text.
	 */
	public void startListening() {
		mIat.startListening(recognizerListener);
		resultsString = "";
		txtTalk.setText("");
		txtTuling.setText("");
		mTts.stopSpeaking();
	}
	/**
	 * Joined transcript for the current utterance; startListening resets it and the result
	 * callbacks append to it.
	 */
	String resultsString = "";
	private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each part is parsed and appended; only the last part posts the joined text as
			// message 20.
			if (null != results) {
				String iattext = JsonParser.parseIatResult(results.getResultString());
				resultsString += StringUtil.format(iattext);
			}
			if (isLast) {
				handler.obtainMessage(20, resultsString).sendToTarget();
			}
		}

		// 出错回调
		@Override
		public void onError(SpeechError error) {
			sendMyToast(error.getPlainDescription(true));
		}

	};

	// 上传词典回调
	private LexiconListener lexiconListener = new LexiconListener() {
		@Override
		public void onLexiconUpdated(String lexiconId, SpeechError error) {
			if (error != null) {
				sendMyToast(error.toString());
			}
		}
	};
	// 初始化监听器
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			if (code != 0) {
				sendMyToast(getString(R.string.voice_toast_init_failure) + code);
			}
		}
	};
	// 消息处理
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 carries a reply line; a success toast appears only when the line contains
			// the acknowledgement marker.
			case 1:
				String line = msg.obj.toString();
				if (line.trim().length() > 0 && line.contains("*JOYRILL*OK#")) {
					sendMyToast(getString(R.string.operation_ok));
				}
				break;
			// Final transcript: it is shown, then tried as a local command, and sent to the chat
			// API only when startSpeech finds no match; an empty transcript does neither, but
			// listening is still stopped.
			case 20:
				String result = msg.obj.toString();
				// 给输入文字
				if(result.length()>0){
					txtTalk.setText(result);
					txtTalk.setVisibility(View.VISIBLE);
					if(!startSpeech(result)){
						getTulingData(result);
					}
				}
				mIat.stopListening();
				break;
			// The text, URL and list cases all start the same way: show tlText, hide the
			// transcript, and speak tlText unless voiceControl is set.
			case VOICE_MSG_TEXT:
				txtTuling.setText(tlText);
				txtTalk.setText("");
				txtTalk.setVisibility(View.GONE);
				if(tlText!=null&&!tlText.isEmpty()){
					// 播放语音
					if(!voiceControl){
						mTts.startSpeaking(tlText, mTtsListener);
					}
				}
				break;
			// Also opens tlUrl in VoiceWebView, passed as the action extra, when it is not empty.
			case VOICE_MSG_URL:
				txtTuling.setText(tlText);
				txtTalk.setText("");
				txtTalk.setVisibility(View.GONE);
				if(tlText!=null&&!tlText.isEmpty()){
					// 播放语音
					if(!voiceControl){
						mTts.startSpeaking(tlText, mTtsListener);
					}
				}
				// 打开网页
				if(tlUrl!=null&&!tlUrl.isEmpty()){
					Intent intent = new Intent(); 
					intent.putExtra("action", tlUrl);
					intent.setClass(getActivity(), VoiceWebView.class);
					startActivity(intent);
				}
				break;
			// Opens the first list entry's detail link; getTulingData sets detailUrl to empty for
			// an empty list, so no page opens then.
			case VOICE_MSG_LIST:
				txtTuling.setText(tlText);
				txtTalk.setText("");
				txtTalk.setVisibility(View.GONE);
				if(tlText!=null&&!tlText.isEmpty()){
					// 播放语音
					if(!voiceControl){
						mTts.startSpeaking(tlText, mTtsListener);
					}
				}
				// 打开网页
				if(detailUrl!=null&&!detailUrl.isEmpty()){
					Intent intent = new Intent(); 
					intent.putExtra("action", detailUrl);
					intent.setClass(getActivity(), VoiceWebView.class);
					startActivity(intent);
				}
				break;
			// Here detailUrl holds the raw list JSON rather than a link, and VoiceFlightActivity
			// parses it; the reply is not spoken in this case.
			case VOICE_MSG_FLIGHT:
				txtTuling.setText(tlText);
				txtTalk.setText("");
				txtTalk.setVisibility(View.GONE);
				// 打开航班列表
				Intent intent = new Intent(getActivity(),VoiceFlightActivity.class); 
				intent.putExtra("list", detailUrl);
				startActivityForResult(intent, 2);
				break;
			// Only shows tlText, which is either the network-check message or whatever text was
			// last received.
			case VOICE_MSG_ERROR:
				txtTuling.setText(tlText);
				txtTalk.setText("");
				txtTalk.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	// 点击事件
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.voice_start:
				startListening();
				break;
			case R.id.actionbar_right:
				showVoiceMenu(getActivity());
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 语音识别监听器
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {

		}

		@Override
		public void onError(SpeechError error) {
			sendMyToast(error.getPlainDescription(true));
		}

		@Override
		public void onResult(final RecognizerResult result, boolean isLast) {
			// Parsing runs on TApplication's thread pool rather than in the callback, and results
			// reach the views only through handler.
			TApplication.instance.singleThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					if (null != result) {
						// A sentence may come in several parts: it is handled once, with its last part.
						String iattext = JsonParser.parseIatResult(result.getResultString());
						resultsString += StringUtil.format(iattext);
						if (isLast) handler.obtainMessage(20, resultsString).sendToTarget();
					} else {
						handler.post(new Runnable() {
							public void run() {
								sendMyToast(getString(R.string.voice_toast_distinguish_empty));
							}
						});
					}
				}
			});
		}

		@Override
		public void onEndOfSpeech() {

		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

		}

		@Override
		public void onVolumeChanged(int volume, byte[] arg1) {
			if (DEBUG)
				Log.d("gss", "当前正在说话，音量大小：" + volume);
		}
	};
	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			if (error != null) {
				sendMyToast(error.getPlainDescription(true));
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle arg3) {
		}

	};
	@Override
	public void onStart() {
		super.onStart();
		// When the hosting activity was started with isVoice set to 1, listening starts by itself
		// unless Utils.isFastClick(2000) returns true.
		int flags = this.getActivity().getIntent().getIntExtra("isVoice", -1);
		if(flags==1&&!Utils.isFastClick(2000)){
			startListening();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recognizer and synthesizer are stopped before they are destroyed, which releases their
		// connections when the fragment goes away.
		mIat.cancel();
		mIat.destroy();
		mTts.stopSpeaking();
		// 退出时释放连接
		mTts.destroy();
	}
	protected void sendMyToast(final String plainDescription) {
		Toast.makeText(getActivity(), plainDescription, Toast.LENGTH_SHORT).show();
	}

	// 语音处理---------------------------------------------------------------------
	public void showVoiceMenu(Activity context) {
		// Puts the popup's right edge 10 pixels left of the head's right edge: with a menu width
		// of 300 and a head width of 200, offset is 100 and the popup shifts 110 pixels left.
		View v = context.findViewById(R.id.actionbar_head);
		int offset = v.getWidth();
		int w_menu = menuWindow.getWidth();
		offset = w_menu - offset;
		menuWindow.showAsDropDown(v, -(10 + offset), 0);
	}
	/**
	 * Looks for a stored command name equal to the transcript, ignoring case; on a match it speaks
	 * the transcript, runs the command through DataManager and returns true, so the caller skips
	 * the chat API.
	 */
	public boolean startSpeech(String str) {
		Log.d("gss", TAG + "startSpeech  >>>" + str);
		float[] score = { 0F, 0F, 0F };
		List<String> list = DataManager.getAllVoiceName(mContext);
		voiceControl = TApplication.config.getBoolean("voice_control", false);
		for (final String voiceName : list) {
			if (voiceName.equalsIgnoreCase(str)) {
				mTts.startSpeaking(str, mTtsListener);
				String result = DataManager.execVoiceCommand(mContext, voiceName);
				Log.d("gss", TAG + "voiceName  >>>" + result);
				if (!voiceControl && "".equals(result)) {
				}
				return true;
			}
		}
		return false;
	}
	// 查看数据
	public void testDeviceState() {
		// Logs each device's yuState for debugging.
		for (DeviceInfo dev : TApplication.instance.devicelist) {
			Log.d("gss", TAG + "yuState :" + dev.yuState);
		}
	}
	/**
	 * Resets every device whose yuState is at most num to 0; with num 2, states 0, 1 and 2 all
	 * become 0 and higher values are kept.
	 */
	public void initDeviceState(int num) {
		for (DeviceInfo dev : TApplication.instance.devicelist) {
			if (dev.yuState <= num){
				dev.yuState = 0;
			}
		}
	}
	/**
	 * Returns the devices whose yuState is 1 and whose name equals other, ignoring case; the list
	 * is empty when none match.
	 */
	public List<DeviceInfo> getDevice(String other) {
		List<DeviceInfo> infolist = new ArrayList<DeviceInfo>();
		for (DeviceInfo dev : TApplication.instance.devicelist) {
			if (dev.yuState == 1 && other.equalsIgnoreCase(dev.getDeviceName())) {
				infolist.add(dev);
			}
		}
		return infolist;
	}
	/**
	 * Longest-prefix match, case-sensitive: for "Lamp2 on" with devices "Lamp" and "Lamp2", Lamp2
	 * wins because 5 characters beat 4. An empty device name never wins, and the result is null
	 * when no name starts the text.
	 */
	public DeviceInfo getNearDevice(String other) {
		DeviceInfo resultInfo = null;
		int length = 0;
		for (DeviceInfo dev : TApplication.instance.devicelist) {
			if (other.startsWith(dev.getDeviceName()) && dev.getDeviceName().length() > length) {
				resultInfo = dev;
				length = dev.getDeviceName().length();
			}
		}
		return resultInfo;
	}
	/**
	 * A null argument moves every state-0 device to 1; a non-empty uid array sets the listed
	 * devices to 1 whatever their state; an empty array changes nothing.
	 */
	public void setMemberState(int[] uids) {
		if (uids == null) {
			for (DeviceInfo dev : TApplication.instance.devicelist) {
				if (dev.yuState == 0)
					dev.yuState = 1;
			}
		} else if (uids.length >= 1) {
			for (DeviceInfo dev : TApplication.instance.devicelist) {
				if (StringUtils.inArray(dev.getUId(), uids)) {
					dev.yuState = 1;
				}
			}
		}
	}
	/**
	 * Moves the state-0 devices that report the given type to 1.
	 */
	public void setTypeState(short devID) {
		Log.d("gss", TAG + "setType  ===" + devID);
		for (DeviceInfo dev : TApplication.instance.devicelist) {
			if (dev.yuState == 0 && dev.isType(devID)) {
				dev.yuState = 1;
			}
		}
	}
	/**
	 * Moves every state-0 device to 2; a later initDeviceState(2) turns them back to 0.
	 */
	public void removeState() {
		for (DeviceInfo dev : TApplication.instance.devicelist) {
			if (dev.yuState == 0){
				dev.yuState = 2;
			}
		}
	}
	// 语音设备类型
	int[] typeValue = null;
	String[] typeArray = null;
	

	/**
	 * Sends the request on a new thread with the transcript URL-encoded as info, then sends one
	 * message to handler whose what is chosen from the reply.
	 */
	public void getTulingData(final String str) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// 网络处理
				if (NetManager.instance().isNetworkConnected()) {
					try {
						HashMap<String,Object> cansu = new HashMap<String, Object>(){{
							put("info",URLEncoder.encode(str,"UTF-8"));
							put("key","YOUR_TULING_API_KEY");
						}};
						String reply = ApiClient.getUrl(TApplication.instance, URLs.TULING_API, cansu);
						JSONObject jo = new JSONString(reply).getObject();
						// A reply with no code keeps -1 and is handled as an error.
						int code = -1;
						if(jo.has("code")){
							code = jo.getInt("code");
						}
						if(jo.has("text")){
							// <br> tags are stripped; a reply without text leaves tlText at the
							// previous value.
							tlText = jo.getString("text").replaceAll("\\<br\\>", "");
						}
						// 100000 and unlisted codes give text, 200000 needs url, 302000, 305000
						// and 308000 need list for a link, 306000 needs list for flights, and -1
						// or 40001 to 40007 give an error.
						switch (code) {
						case -1:
							msg.what = VOICE_MSG_ERROR;
							break;
						case 40001:
						case 40002:
						case 40003:
						case 40004:
						case 40005:
						case 40006:
						case 40007:
							msg.what = VOICE_MSG_ERROR;
							break;
						case 100000:
							msg.what = VOICE_MSG_TEXT;
							break;
						case 200000:
							if(jo.has("url")){
								tlUrl=jo.getString("url");
								msg.what = VOICE_MSG_URL;
							}else{
								msg.what = VOICE_MSG_ERROR;
							}
							break;
						case 302000:
						case 305000:
						case 308000:
							if(jo.has("list")){
								JSONArray jarr = jo.getJSONArray("list");
								// Only the first entry's detailurl is kept; an empty list clears
								// detailUrl.
								if(jarr.length()>0){
									detailUrl = jarr.getJSONObject(0).getString("detailurl");
								}else{
									detailUrl = "";
								}
								msg.what = VOICE_MSG_LIST;
							}else{
								msg.what = VOICE_MSG_ERROR;
							}
							break;
						case 306000:
							if(jo.has("list")){
								// The whole list is forwarded as a JSON string for
								// VoiceFlightActivity to parse.
								detailUrl = jo.getString("list");
								msg.what = VOICE_MSG_FLIGHT;
							}else{
								msg.what = VOICE_MSG_ERROR;
							}
							break;
						default:
							msg.what = VOICE_MSG_TEXT;
							break;
						}
					} catch (UnsupportedEncodingException e){
						e.printStackTrace();
						msg.what = VOICE_MSG_ERROR;
					} catch (JSONException e) {
						msg.what = VOICE_MSG_ERROR;
						e.printStackTrace();
					}
				} else {
					msg.what = VOICE_MSG_ERROR;
					tlText = VoiceControlActivity.this.getString(R.string.network_check);
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
}
