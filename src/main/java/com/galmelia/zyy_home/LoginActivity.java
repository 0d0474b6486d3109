/*
 * Login screen that restores saved credentials, logs the user in on a background thread and then
 * chooses a host before opening the main screen. login() sets a busy flag, shows a progress dialog
 * and either posts the account and password to the server through getAccount or asks TApplication
 * to link with no account. Results come back to the UI thread through handler codes: code 100
 * replaces TApplication's host list and hands it to accountLogin, which links to the only host or
 * lets the user pick one from a dialog. Codes 200 to 202 end in startMain, which opens the gesture
 * lock screen or the main screen. The fields account, pwd, isClick and dialog are shared by all
 * these steps, and the saved preferences drive checkEdit on each start or restart.
 */
package com.galmelia.zyy_home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.melvomex.zyyzn.activity.RegisterChangeNew;
import com.galmelia.zyy_home.adapter.MyHostListAdapter;
import com.galmelia.zyy_home.constant.AppManager;
import com.galmelia.zyy_home.model.Doc;
import com.galmelia.zyy_home.util.ApiClient;
import com.galmelia.zyy_home.util.JPushRegisterUtil;
import com.galmelia.zyy_home.util.JSONString;
import com.galmelia.zyy_home.util.NetManager;
import com.elraVel.appname.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivityTwo {
    private LinearLayout login_main;
    private View mLoginHead;
    private EditText mAccountEdt, mPwdEdt;
    private Button mLoginBtn, mLoginReg, mLoginForgetPwd;
    private CheckBox mPwdChb, mAutoChb;

    /**
     * Hold the values last read from the edit boxes or preferences, and are overwritten with the
     * chosen host's Name and Pwd once a host is picked.
     */
    private String account = "", pwd = "";
    private boolean rememberPwd = false, autoLogin = false;
    /**
     * Busy flag set by login() and cleared by the handler, so repeated taps are ignored until a
     * reply arrives.
     */
    private boolean isClick = false;
    public String message = "";
    /**
     * Progress dialog created by each login() call; the handler and startMain dismiss it, so it
     * must exist before any message arrives.
     */
    ProgressDialog dialog = null;

    /**
     * Runs on the UI thread and receives the messages posted by getAccount's worker thread; the
     * same handler is passed to LinkServer.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Error path: msg.obj carries the message text chosen in getAccount, and clearing
                // isClick lets the user try again.
                case -1:
                    dialog.dismiss();
                    isClick = false;
                    Toast.makeText(LoginActivity.this, (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                // msg.obj is the parsed host list, or an empty list when the server answered
                // "true"; it replaces the shared devData before accountLogin reads it.
                case 100:
                    List<Doc> list = (List<Doc>) msg.obj;
                    TApplication.instance.devData.clear();
                    TApplication.instance.devData.addAll(list);
                    accountLogin();
                    isClick = false;
                    break;
                // Codes 200, 201 and 202 differ only in their toast; each one opens the next
                // screen, and startMain dismisses the progress dialog in every case.
                case 200:
                    isClick = false;
                    showMsg(R.string.login_toast_host_ok);
                    startMain();
                    break;
                case 201:
                    dialog.dismiss();
                    isClick = false;
                    showMsg(R.string.login_toast_host_timeout);
                    startMain();
                    break;
                case 202:
                    dialog.dismiss();
                    isClick = false;
                    showMsg(R.string.login_toast_host_error);
                    startMain();
                    break;
                // Starts the update SDK's UI flow; MyUICheckUpdateCallback ignores completion.
                case 2050:
                    BDAutoUpdateSDK.uiUpdateAction(LoginActivity.this, new MyUICheckUpdateCallback());
                    break;
            }
        }
    };
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Writes each checkbox to the preference key that checkEdit reads on the next start,
            // so the remember and auto-login choices persist.
            switch (buttonView.getId()) {
                case R.id.chb_pwd:
                    // Sets the box to the state it already has, so no second change callback
                    // follows.
                    mPwdChb.setChecked(isChecked);
                    TApplication.editor.putBoolean("remember_pwd",
                            mPwdChb.isChecked());
                    TApplication.editor.commit();
                    break;
                case R.id.chb_auto:
                    mAutoChb.setChecked(isChecked);
                    TApplication.editor.putBoolean("auto_login",
                            mAutoChb.isChecked());
                    TApplication.editor.commit();
                    break;
            }

        }
    };


    /**
     * Update-check callback with an empty completion hook; nothing happens after the check ends.
     */
    private class MyUICheckUpdateCallback implements
            UICheckUpdateCallback {

        @Override
        public void onCheckComplete() {
        }
    }

    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the header only hides the soft keyboard.
                case R.id.login_head:
                    TApplication.instance.hideInput(mPwdEdt);
                    break;
                case R.id.btn_login:
                    // A manual login passes true so saveAccount stores the typed credentials
                    // according to the remember box.
                    login(true);
                    TApplication.instance.hideInput(mPwdEdt);
                    break;
                case R.id.login_forget_pwd:
                    Intent intent = new Intent(LoginActivity.this, RegisterChangeNew.class);
                    startActivity(intent);
                    break;
                case R.id.login_btn_reg:
                    Intent intents = new Intent(LoginActivity.this, RegisterNewActivity.class);
                    startActivity(intents);
                    break;
            }
        }
    };

    @Override
    @SuppressLint("CommitPrefEdits")
    protected void onCreate(Bundle savedInstanceState) {
        // The window format is set before super.onCreate, so the translucent format is in place
        // before any content is attached.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        initView();

        //极光推送注册设备
        JPushRegisterUtil.instance().startRegister();
        TApplication.instance.serial.getGateWayInfo();
    }

    @SuppressLint("NewApi")
    private void initView() {
        login_main = (LinearLayout) findViewById(R.id.login_main);

        mAccountEdt = (EditText) findViewById(R.id.edt_account);
        // While the box has focus its hint is parked in the view's tag and cleared; on losing
        // focus the tag is put back as the hint.
        mAccountEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText edt = (EditText) v;
                if (!hasFocus) {
                    edt.setHint(edt.getTag().toString());
                } else {
                    String hint = edt.getHint().toString();
                    edt.setTag(hint);
                    edt.setHint("");
                }

            }
        });
        mPwdEdt = (EditText) findViewById(R.id.edt_pwd);
        mPwdEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText edt = (EditText) v;
                if (!hasFocus) {
                    edt.setHint(edt.getTag().toString());
                } else {
                    String hint = edt.getHint().toString();
                    edt.setTag(hint);
                    edt.setHint("");
                }
            }
        });

        mPwdChb = (CheckBox) findViewById(R.id.chb_pwd);
        mAutoChb = (CheckBox) findViewById(R.id.chb_auto);
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        mLoginReg = (Button) findViewById(R.id.login_btn_reg);
        mLoginForgetPwd = (Button) findViewById(R.id.login_forget_pwd);

        mPwdChb.setOnCheckedChangeListener(checkedChangeListener);
        mAutoChb.setOnCheckedChangeListener(checkedChangeListener);
        mLoginBtn.setOnClickListener(myClickListener);
        mLoginReg.setOnClickListener(myClickListener);
        mLoginForgetPwd.setOnClickListener(myClickListener);
        // true allows an auto-login on first creation; onRestart passes false.
        checkEdit(true);
    }

    /**
     * Auto-login happens only when remember_pwd and auto_login are both true and isAuto is set; it
     * calls login(false), so nothing is re-saved.
     */
    private void checkEdit(boolean isAuto) {
        account = TApplication.config.getString("login_account", "");
        pwd = TApplication.config.getString("login_pwd", "");
        rememberPwd = TApplication.config.getBoolean("remember_pwd", false);
        autoLogin = TApplication.config.getBoolean("auto_login", false);

        if (rememberPwd) {
            mPwdChb.setChecked(rememberPwd);
            mAccountEdt.setText(account);
            mPwdEdt.setText(pwd);
            if (autoLogin) {
                mAutoChb.setChecked(autoLogin);
                if (isAuto) {
                    login(false);
                }
            }
        } else {
            // Without a remembered password the fields still show whatever saveAccount stored,
            // which is the account and an empty password.
            mAccountEdt.requestFocus();//mAccountEdt获取焦点
            mAccountEdt.setText(account);
            mPwdEdt.setText(pwd);
            mPwdChb.setChecked(rememberPwd);
            mAutoChb.setChecked(autoLogin);
        }
    }

    /**
     * Flow: guard, read trimmed fields (for example " abc " becomes "abc"), show progress,
     * optionally save, then either log in remotely or link with no account when either field is
     * empty.
     */
    private void login(boolean isSave) {
        if (isClick) {
            return;
        } else {
            isClick = true;
        }
        account = mAccountEdt.getText().toString().trim();
        pwd = mPwdEdt.getText().toString().trim();

        initDialog();

        if (isSave) {
            saveAccount();
        }

        if (!account.isEmpty() && !pwd.isEmpty()) {

            getAccount(account, pwd);

        } else {
            // The link code 1 with null credentials is used whenever the account or the password
            // is blank after trimming.
            TApplication.instance.LinkServer(handler, 1, null, null);
        }
    }

    /**
     * With no hosts posDevData becomes -1 and the main screen opens anyway; with one host its Name
     * and Pwd are used directly at index 0; with more the user must choose.
     */
    private void accountLogin() {
        if (TApplication.instance.devData.size() == 0) {
            TApplication.instance.posDevData = -1;
            showMsg(R.string.login_toast_host_empty);
            startMain();
        } else if (TApplication.instance.devData.size() == 1) {
            account = TApplication.instance.devData.get(0).get("Name");
            pwd = TApplication.instance.devData.get(0).get("Pwd");
            TApplication.instance.LinkServer(handler, 2, account, pwd);
            TApplication.instance.posDevData = 0;
            //进行权限检验
            TApplication.instance.checkHostPow(account, pwd);
        } else {
            selectAccountDialog();
        }
    }

    /**
     * The dialog is shown before its window content is set, so the custom layout replaces the one
     * installed when it was shown.
     */
    private void selectAccountDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_select_account);
        ListView list_dialog_host = (ListView) window
                .findViewById(R.id.list_dialog_host);
        final MyHostListAdapter adapter = new MyHostListAdapter(
                this, TApplication.instance.devData,
                R.layout.list_item_master, list_dialog_host);
        list_dialog_host.setAdapter(adapter);

        Button ok = (Button) window.findViewById(R.id.dialog_btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any position outside devData's range, such as a negative one, shows a toast and
                // keeps the dialog open.
                int pos = adapter.getSelectedPosition();
                if (pos >= 0
                        && pos < TApplication.instance.devData.size()) {
                    account = TApplication.instance.devData
                            .get(pos).get("Name");
                    pwd = TApplication.instance.devData.get(pos).get("Pwd");
                    TApplication.instance.LinkServer(handler, 2, account,
                            pwd);
                    // The chosen index is stored next to the link request, so later code can look
                    // up the active host in devData.
                    TApplication.instance.posDevData = pos;
                    //进行权限检验
                    TApplication.instance.checkHostPow(account, pwd);
                    dlg.dismiss();
                } else {
                    showMsg(R.string.login_toast_host_select);
                }

            }
        });
    }

    /**
     * Network work runs on a new thread; every outcome is packed into one Message and posted to
     * handler, so UI changes happen on the main thread.
     */
    private void getAccount(final String phone, final String pwd) {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                HashMap<String, Object> cansu = new HashMap<String, Object>() {
                    {
                        put("Phone", phone);
                        put("pwd", pwd);
                    }
                };
                if (NetManager.instance().isNetworkConnected()) {
                    String str = ApiClient
                            .getUrl(TApplication.instance,
                                    "https://api.example/APi/LoginUserNew.aspx",
                                    cansu);
                    // && binds tighter than ||, so a reply of one or two characters (for example
                    // "ok") or exactly "false" counts as a server error.
                    if (str.length() > 0 && str.length() < 3 || "false".equals(str)) {
                        msg.obj = getString(R.string.login_toast_connect_server_error);
                        msg.what = -1;
                    } else if ("true".equals(str)) {
                        msg.obj = new ArrayList<Doc>();
                        msg.what = 100;
                    } else if ("".equals(str)) {
                        msg.obj = getString(R.string.login_toast_connect_net_error);
                        msg.what = -1;
                    } else {
                        // Any longer reply is parsed as a JSON host list.
                        msg.obj = new JSONString().getlist(str);
                        msg.what = 100;
                    }
                } else {
                    msg.obj = getString(R.string.network_check);
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * With remember checked, both values are stored only when both are non-empty; unchecked stores
     * the account and blanks the saved password, so the account field is still refilled next time.
     */
    private void saveAccount() {
        rememberPwd = mPwdChb.isChecked();
        if (rememberPwd) {
            if (account.length() > 0 && pwd.length() > 0) {
                TApplication.editor.putString("login_account", account);
                TApplication.editor.putString("login_pwd", pwd);
                TApplication.editor.commit();
            }
        } else {
            TApplication.editor.putString("login_account", account);
            TApplication.editor.putString("login_pwd", "");
            TApplication.editor.commit();
        }
    }


    /**
     * Records that the new login flow ran and stores the login layout's current height for later
     * screens.
     */
    private void startMain() {
        TApplication.editor.putBoolean("new_login_model", true);
        TApplication.editor.putInt("window_height", login_main.getHeight());
        TApplication.editor.commit();
        boolean lockpatternControl = TApplication.config.getBoolean("lockpattern_control", false);
        dialog.dismiss();
        // When lockpattern_control is set, the gesture screen is opened for result with request
        // code 1, and onActivityResult opens the main screen only on RESULT_OK.
        if (lockpatternControl) {
            Intent intent = new Intent(getApplicationContext(), LockGesturePasswordActivity.class);
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(this, MainNewActivity.class);
            startActivity(intent);
        }
    }

    /**
     * super is not called, so Back never closes this screen directly; it asks first, and OK shuts
     * the whole app down.
     */
    @Override
    public void onBackPressed() {
        final AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        builder.getWindow().setContentView(R.layout.dialog_edit_number);
        TextView tv = (TextView) builder.getWindow().findViewById(R.id.textViewTitle);
        tv.setText(R.string.login_msg_exit);
        builder.getWindow().findViewById(R.id.textViewOK)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            builder.dismiss();
                            TApplication.instance.exit();
                            // Any exception during shutdown is only printed, leaving the app as it
                            // is.
                            AppManager.getAppManager().AppExit(LoginActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.getWindow().findViewById(R.id.textViewCancel)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        builder.dismiss();
                    }
                });
    }

    /**
     * A new dialog is built for each login attempt and its layout is set after show() so the
     * custom view replaces the default one.
     */
    private void initDialog() {
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(false);
        dialog.show();
        dialog.setContentView(R.layout.uc_progress_dialog);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // false re-reads saved state without auto-login, so coming back to this screen never logs
        // in again by itself.
        checkEdit(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Any other result from the gesture screen leaves the user on the login screen.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, MainNewActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
