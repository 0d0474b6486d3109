/*
 * Hosts the main screen as a five-tab container: the bottom-bar areas swap which page fragment
 * fills main_fragment_linear, and each switch resets the title text and the title bar's left and
 * right buttons. Pages are created on first use and kept afterwards, and a switch hides the
 * current page and adds or shows the next one, so each page keeps its state. currentTab is shared
 * state: selectTab writes it, and the right button, onRestart and onActivityResult read it to
 * decide what to open or reload. On create the screen asks the application's serial link for
 * gateway and user data. Tapping the linearSeting area also checks for a stored account and opens
 * either the camera MainActivity or its login screen, behind a loading dialog that onRestart
 * closes on return.
 */
package com.galmelia.zyy_home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvomex.zyyzn.activity.AllDeviceListActivity;
import com.melvomex.zyyzn.activity.MainNewGroup;
import com.melvomex.zyyzn.activity.MainNewSeting;
import com.melvomex.zyyzn.activity.MainNewStore;
import com.melvomex.zyyzn.activity.MainNewUser;
import com.melvomex.zyyzn.fragment.MainBaseFragment;
import com.jwkj.activity.MainActivity;
import com.jwkj.data.SharedPreferencesManager;
import com.jwkj.entity.Account;
import com.jwkj.global.AccountPersist;
import com.jwkj.global.NpcCommon;
import com.jwkj.utils.T;
import com.jwkj.utils.Utils;
import com.jwkj.utils.WifiUtils;
import com.p2p.core.network.LoginResult;
import com.p2p.core.network.NetManager;
import com.galmelia.zyy_home.adapter.SelectVoicePopupWindow;
import com.galmelia.zyy_home.constant.AppManager;
import com.elraVel.appname.R;

import org.json.JSONObject;

/**
 * Although it extends MainBaseFragment, it uses activity callbacks and setContentView. The title
 * bar views mActionBarLeft, mActionBarRight and mActionBarTitle are not declared here, so they
 * come from that base class.
 */
public class MainNewActivity extends MainBaseFragment implements OnClickListener {
    LinearLayout linearHome, linearStore, linearVoice, linearSeting, linearUser, main_fragment_linear;
    ImageView imageHome, imageStore, imageSeting, imageUser, imageViewVoice;
    TextView main_btn_home, main_btn_store, main_btn_seting, main_btn_user, main_btn_voice;
    /**
     * Page fragments. Each is null until its tab is first opened, except mainFragment, which
     * initView creates. After that the same instance is reused on every visit.
     */
    MainNewGroup mainFragment;
    MainNewStore mainNewStore;
    MainNewSeting mainNewSeting;
    MainNewUser mainNewUser;
    VoiceControlActivity vControlActivity;
    private SelectVoicePopupWindow menuWindow;

    FrameLayout actionbar_head;
    /**
     * Tab index: 0 home, 1 MainNewStore, 2 MainNewUser, 3 MainNewSeting, 4 VoiceControlActivity.
     */
    int currentTab = 0;
    /**
     * Sent with the AllDeviceListActivity launch. onActivityResult does not check it and branches
     * on currentTab instead.
     */
    int requestCode = 1;

    /**
     * 切换的Fragment
     */
    private Fragment currentFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab pages are built anew below, so none is restored beside them after a recreation.
        super.onCreate(null);
        // The layout must be set before initView, because initView looks up every view by id in
        // it.
        setContentView(R.layout.activity_main_new);
        initData();
        initView();
        // 获取网关信息
        TApplication.instance.serial.getGateWayInfo();
        TApplication.instance.serial.GetUserString();
        // This runs last, after the content view and the first page are in place.
        TApplication.instance.checkAllowDialog(this);
    }

    private void initData() {
        TApplication.instance.checkGateway();
    }

    /**
     * Looks up the bottom-bar views, wires the five tab areas to onClick, puts the home page in
     * place and sets the two title bar buttons.
     */
    protected void initView() {
        main_fragment_linear = (LinearLayout) findViewById(R.id.main_fragment_linear);

        linearHome = (LinearLayout) findViewById(R.id.linearHome);
        linearStore = (LinearLayout) findViewById(R.id.linearStore);
        linearVoice = (LinearLayout) findViewById(R.id.linearVoice);
        linearSeting = (LinearLayout) findViewById(R.id.linearSeting);
        linearUser = (LinearLayout) findViewById(R.id.linearUser);

        imageHome = (ImageView) findViewById(R.id.imageViewHome);
        imageStore = (ImageView) findViewById(R.id.imageViewStore);
        imageSeting = (ImageView) findViewById(R.id.imageViewSeting);
        imageUser = (ImageView) findViewById(R.id.imageViewUser);
        imageViewVoice = (ImageView) findViewById(R.id.imageViewVoice);
        main_btn_home = (TextView) findViewById(R.id.main_btn_home);
        main_btn_store = (TextView) findViewById(R.id.main_btn_store);
        main_btn_voice = (TextView) findViewById(R.id.main_btn_voice);
        main_btn_seting = (TextView) findViewById(R.id.main_btn_seting);
        main_btn_user = (TextView) findViewById(R.id.main_btn_user);


        linearHome.setOnClickListener(this);
        linearStore.setOnClickListener(this);
        linearVoice.setOnClickListener(this);
        linearSeting.setOnClickListener(this);
        linearUser.setOnClickListener(this);
        actionbar_head = (FrameLayout) findViewById(R.id.actionbar_head);

        mainFragment = new MainNewGroup();
        currentFragment = mainFragment;
        // The home page is added directly, not through addOrShowFragment. currentFragment already
        // points to it, and addOrShowFragment does nothing when asked for the current page.
        getFragmentManager().beginTransaction().add(R.id.main_fragment_linear, mainFragment).commit();

        // Mirrors onBackPressed: from any other page it returns home, and on the home page it asks
        // before leaving.
        mActionBarLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentFragment != mainFragment) {
                    clickMain();
                } else {
                    exitDialog();
                }
            }
        });

        mActionBarRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right button does something only on tabs 0, 1 and 4. selectTab hides it on
                // tabs 2 and 3, and on tabs 0 and 1 when mainId is 0.
                switch (currentTab) {
                    case 0:
                        renameDialog();
                        break;
                    case 1:
                        Intent intent = new Intent(MainNewActivity.this, AllDeviceListActivity.class);
                        intent.putExtra("mFlag", currentTab);
                        startActivityForResult(intent, requestCode);
                        break;
                    case 4:
                        vControlActivity.showVoiceMenu(MainNewActivity.this);
                        break;
                }
            }
        });
        // currentTab is still 0 here, so selectTab first resets the home tab and then highlights it
        // again. The net result is that home is selected.
        clickMain();
    }

    /**
     * Opened by the right button on tab 0. It reads a name and asks the serial link to add a group
     * with that name.
     */
    protected void renameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.qy_dialog_rename, null);
        builder.setView(layout);
        longClickDialog = builder.create();
        longClickDialog.show();
        longClickDialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        final EditText editText = (EditText) layout.findViewById(R.id.qy_dialog_editText);

        layout.findViewById(R.id.qy_dialog_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                longClickDialog.dismiss();
            }
        });

        layout.findViewById(R.id.qy_dialog_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only input is rejected with a toast and the dialog stays
                // open. For example, "  " trims to length 0.
                if(editText.getText().toString().trim().length() < 1){
                    Toast.makeText(MainNewActivity.this, getString(R.string.sector_name_null), Toast.LENGTH_SHORT).show();
                }else {
                    // addGroup runs on the application's single-thread pool, off the UI thread.
                    // The name is read inside run, from the same EditText.
                    TApplication.instance.singleThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            TApplication.instance.serial.addGroup(editText.getText().toString().trim());
                        }
                    });

                    longClickDialog.dismiss();
                    // The home page reloads on the UI thread right after the task is queued,
                    // without waiting for addGroup to complete.
                    mainFragment.reFushData();
                }
            }
        });
    }

    private void onlyOneDialog() {
        final AlertDialog builder = new AlertDialog.Builder(MainNewActivity.this).create();
        builder.show();
        builder.getWindow().setContentView(R.layout.dialog_edit_number);
        TextView textViewTitle = (TextView) builder.getWindow().findViewById(R.id.textViewTitle);
        textViewTitle.setText(R.string.title_right_text_host_one);
        builder.getWindow().findViewById(R.id.textViewOK).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.getWindow().findViewById(R.id.textViewCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Tab 2 is set by the linearSeting click, which also shows progressDialog and may start
        // another activity. Coming back from that activity closes the dialog. Tab 3 reloads the
        // MainNewSeting page.
        switch (currentTab) {
            case 2:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            case 3:
                mainNewSeting.reFushData();
                break;
        }
    }

    /**
     * The request and result codes are ignored. mainNewStore is non-null in case 1, because tab 1
     * is only reached through clickStore, which creates it first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (currentTab) {
            case 1:
                mainNewStore.reFushData();
                break;
        }
    }

    /**
     * Back never leaves directly from a non-home page; it returns home first. On the home page it
     * asks before finishing.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != mainFragment) {
            clickMain();
        } else {
            exitDialog();
        }
    }

    /**
     * Reuses the dialog_edit_number layout with an exit title. The content is set after show(). OK
     * dismisses the dialog and finishes this activity; Cancel only dismisses it.
     */
    private void exitDialog() {
        final AlertDialog builder = new AlertDialog.Builder(MainNewActivity.this).create();
        builder.show();
        builder.getWindow().setContentView(R.layout.dialog_edit_number);
        TextView textViewTitle = (TextView) builder.getWindow().findViewById(R.id.textViewTitle);
        textViewTitle.setText(R.string.is_exit_login);
        builder.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        builder.getWindow().findViewById(R.id.textViewOK).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                finish();
            }
        });
        builder.getWindow().findViewById(R.id.textViewCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

    }

    /**
     * Routes the five bottom-bar areas to their tab switches. Any other id falls through with no
     * effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearHome:
                clickMain();
                break;
            case R.id.linearStore:
                clickStore();
                break;
            case R.id.linearVoice:
                clickVoice();
                break;
            case R.id.linearSeting:
                // Order matters: the loading dialog is shown first, then init() may start another
                // activity, then the tab switches to tab 2 so onRestart can close the dialog on
                // return.
                dialogLoading();
                init();
                clickSeting();
                break;
            case R.id.linearUser:
                clickUser();
                break;
        }

    }

    /**
     * Switches the highlighted tab. The first switch uses the old currentTab to grey out the previous
     * tab; the second highlights tab id. currentTab must be assigned only after both, or the previous
     * tab would never be reset.
     */
    private void selectTab(int id) {
        switch (currentTab) {
            case 0:
                imageHome.setBackgroundResource(R.drawable.main_btn_home_close);
                main_btn_home.setTextColor(getResources().getColor(R.color.hui_se_text));
                break;
            case 1:
                imageStore.setBackgroundResource(R.drawable.main_btn_store_close);
                main_btn_store.setTextColor(getResources().getColor(R.color.hui_se_text));
                break;
            case 2:
                imageSeting.setBackgroundResource(R.drawable.main_btn_user_close);
                main_btn_seting.setTextColor(getResources().getColor(R.color.hui_se_text));
                break;
            case 3:
                imageUser.setBackgroundResource(R.drawable.main_btn_seting_close);
                main_btn_user.setTextColor(getResources().getColor(R.color.hui_se_text));
                break;
            case 4:
                imageViewVoice.setImageResource(R.drawable.main_btn_yuying);
                main_btn_voice.setTextColor(getResources().getColor(R.color.hui_se_text));
                break;
        }

        // On tabs 0, 1 and 4 the right button appears only when TApplication.instance.mainId is
        // non-zero. GONE frees its space, while INVISIBLE on tabs 2 and 3 keeps it.
        switch (id) {
            case 0:
                main_btn_home.setTextColor(getResources().getColor(R.color.lan_se_text));
                imageHome.setBackgroundResource(R.drawable.main_btn_home_open);
                if(TApplication.instance.mainId == 0){
                    mActionBarRight.setVisibility(View.GONE);
                    mActionBarLeft.setVisibility(View.INVISIBLE);
                }else{
                    mActionBarRight.setVisibility(View.VISIBLE);
                    mActionBarLeft.setVisibility(View.INVISIBLE);
                    mActionBarRight.setImageResource(R.drawable.title_add);
                }
                break;
            case 1:
                main_btn_store.setTextColor(getResources().getColor(R.color.lan_se_text));
                imageStore.setBackgroundResource(R.drawable.main_btn_store_open);
                if(TApplication.instance.mainId == 0){
                    mActionBarRight.setVisibility(View.GONE);
                    mActionBarLeft.setVisibility(View.INVISIBLE);
                }else{
                    mActionBarRight.setVisibility(View.VISIBLE);
                    mActionBarLeft.setVisibility(View.INVISIBLE);
                    mActionBarRight.setImageResource(R.drawable.title_add);
                }
                break;
            case 2:
                main_btn_seting.setTextColor(getResources().getColor(R.color.lan_se_text));
                imageSeting.setBackgroundResource(R.drawable.main_btn_user_open);
                mActionBarRight.setVisibility(View.INVISIBLE);
                mActionBarLeft.setVisibility(View.INVISIBLE);
                break;
            case 3:
                main_btn_user.setTextColor(getResources().getColor(R.color.lan_se_text));
                imageUser.setBackgroundResource(R.drawable.main_btn_seting_open);
                mActionBarRight.setVisibility(View.INVISIBLE);
                mActionBarLeft.setVisibility(View.INVISIBLE);
                break;
            case 4:
                main_btn_voice.setTextColor(getResources().getColor(R.color.lan_se_text));
                imageViewVoice.setImageResource(R.drawable.main_btn_yuying_open);
                // With a non-zero mainId, tab 4 does not touch the left button, so it keeps
                // whatever visibility the previous tab gave it.
                if(TApplication.instance.mainId == 0){
                    mActionBarRight.setVisibility(View.GONE);
                    mActionBarLeft.setVisibility(View.INVISIBLE);
                }else{
                    mActionBarRight.setVisibility(View.VISIBLE);
                    mActionBarRight.setImageResource(R.drawable.title_right_bg_2);
                }
                break;
        }
        // From here on, currentTab names the tab now shown. The right button and the lifecycle
        // callbacks read it.
        currentTab = id;
    }

    /**
     * 点击主页
     */
    private void clickMain() {
        // Each click method follows the same steps: create the page once, show it, set the title,
        // then highlight the tab. Returning to a tab reuses the same fragment instance.
        if(mainFragment == null){
            mainFragment = new MainNewGroup();
        }
        addOrShowFragment(mainFragment);
        mActionBarTitle.setText(getString(R.string.main_btn_home));
        selectTab(0);
    }

    /**
     * 点击逻辑
     */
    private void clickStore() {
        if(mainNewStore == null){
            mainNewStore = new MainNewStore();
        }
        addOrShowFragment(mainNewStore);
        mActionBarTitle.setText(getString(R.string.title_store));
        selectTab(1);
    }

    /**
     * 点击语音控制
     */
    private void clickVoice() {
        // Tab 4's right button calls into vControlActivity. It is created here, before
        // selectTab(4) can make that button visible.
        if(vControlActivity == null){
            vControlActivity = new VoiceControlActivity();
        }
        addOrShowFragment(vControlActivity);
        mActionBarTitle.setText(getString(R.string.actionbar_title_voicecontrol));
        selectTab(4);
    }

    /**
     * 点击我的
     */
    private void clickSeting() {
        // Tab 2 shows the MainNewUser page under the title_seting title. The linearSeting click
        // reaches it only after dialogLoading and init.
        if(mainNewUser == null){
            mainNewUser = new MainNewUser();
        }
        addOrShowFragment(mainNewUser);
        mActionBarTitle.setText(getString(R.string.title_seting));
        selectTab(2);
    }

    /**
     * 点击个人中心
     */
    private void clickUser() {
        // Tab 3 shows the MainNewSeting page, which onRestart reloads whenever this activity comes
        // back while tab 3 is current.
        if(mainNewSeting == null){
            mainNewSeting = new MainNewSeting();
        }
        addOrShowFragment(mainNewSeting);
        mActionBarTitle.setText(getString(R.string.title_user));
        selectTab(3);
    }


    public void showVoiceMenu(Activity context) {
        // 在标题栏下方右对齐显示弹出菜单
        View view = context.findViewById(R.id.actionbar_head);
        int xoffInPixels = menuWindow.getWidth() - view.getWidth() + 10;
        menuWindow.showAsDropDown(view, -xoffInPixels,0);
    }

    /**
     * The current page is hidden, not removed, so it keeps its views and state. A page is added on
     * its first visit and shown on later ones. Example: home to store the first time adds store;
     * store to home shows home; home to store again only shows store. Asking for the current page
     * does nothing.
     */
    private void addOrShowFragment(Fragment fragment) {
        if (currentFragment != fragment){
            if(!fragment.isAdded()) { // 没添加
                getFragmentManager().beginTransaction().hide(currentFragment).add(R.id.main_fragment_linear, fragment).commit();
            }else{
                getFragmentManager().beginTransaction().hide(currentFragment).show(fragment).commit();
            }
            // Every later switch hides whichever page this names, so it must track the page that
            // is actually visible.
            currentFragment = fragment;
        }
    }
    private String mInputName;
    private String mInputPwd;
    ProgressDialog dialog;
    /**
     * Set when the login progress dialog is cancelled. LoginTask then skips its toasts and the
     * success navigation.
     */
    private boolean isDialogCancelled = false;

    private void login() {
        mInputName = "10000000000";
        mInputPwd = "PASSWORD_PLACEHOLDER";
        if (mInputName == null || mInputName.equals("")) {
            return;
        } else if (mInputPwd == null || mInputPwd.equals("")) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            Log.e("my", "isShowing");
        } else {
            dialog = new ProgressDialog(this);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    isDialogCancelled = true;
                }
            });
            dialog.setTitle(getResources().getString(R.string.loading));
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            isDialogCancelled = false;
            String name = "+86" + "-" + mInputName;
            new LoginTask(name,mInputPwd).execute();
        }
    }

    /**
     * Each call creates a new dialog and replaces the progressDialog reference. init and onRestart
     * dismiss only the one it currently holds. The custom layout is applied after show().
     */
    public void dialogLoading() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.uc_progress_dialog);
    }

    /**
     * Null until the first linearSeting tap, which is why onRestart checks it before dismissing.
     */
    ProgressDialog progressDialog;

    /**
     * First stores 0 under last_video. With a stored account it opens the camera MainActivity.
     * With no account, if WifiUtils reports an AP connection it shows a Wi-Fi warning instead of
     * opening the login screen.
     */
    public void init() {
        TApplication.editor.putInt("last_video", 0).commit();
        if (verifyLogin()) {
            Intent i = new Intent(this, MainActivity.class);
            this.startActivity(i);
        } else {
            if (WifiUtils.getInstance().isConnectAP()) {
                T.showLong(this, R.string.check_wifi);
                // No activity is started in this branch, so onRestart will not run to close the
                // dialog, and it is closed here instead.
                progressDialog.dismiss();
            } else {
                Intent i = new Intent(this, com.jwkj.activity.LoginActivity.class);
                this.startActivity(i);
            }
        }
    }

    /**
     * Returns true when AccountPersist has an active account for AppManager's current activity. As
     * a side effect it copies the account's three_number into NpcCommon.mThreeNum before the
     * camera screen opens.
     */
    private boolean verifyLogin() {
        Account info = AccountPersist.getInstance().getActiveAccountInfo(AppManager.getAppManager().currentActivity());
        if (info != null) {
            NpcCommon.mThreeNum = info.three_number;
            return true;
        }
        return false;
    }

    /**
     * Runs the network login off the UI thread after a one-second pause, then acts on the result's
     * error_code back on the UI thread.
     */
    class LoginTask extends AsyncTask {
        String username;
        String password;
        Context mContext;

        public LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
            this.mContext = MainNewActivity.this;
        }

        @Override
        protected Object doInBackground(Object... params) {
            Utils.sleepThread(1000L);
            return NetManager.getInstance(mContext).login(this.username, this.password);
        }

        @Override
        protected void onPostExecute(Object object) {
            JSONObject json = (JSONObject) object;
            LoginResult result = NetManager.createLoginResult(json);
            // error_code is parsed as an int, so a non-numeric code throws NumberFormatException
            // here before any case runs.
            switch (Integer.parseInt(result.error_code)) {
                // On success, and only if the dialog was not cancelled, it closes the dialog,
                // saves the name, password, country code and login type, updates the active
                // account and opens MainActivity.
                case 0:
                    if (!isDialogCancelled) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        SharedPreferencesManager.getInstance().putData(mContext,
                                "gwell", "recentName", mInputName);
                        SharedPreferencesManager.getInstance().putData(mContext,
                                "gwell", "recentPass", mInputPwd);
                        String code = "+86";
                        // Dropping the first character strips the plus sign, so "+86" is stored as
                        // "86".
                        code = code.substring(1, code.length());
                        SharedPreferencesManager.getInstance().putData(mContext,
                                "gwell", "recentCode", code);
                        SharedPreferencesManager.getInstance().putRecentLoginType(mContext, 0);
                        // Converting through long normalises the codes, so "007" is stored as "7".
                        // A non-numeric code throws instead.
                        String code1 = String.valueOf(Long.parseLong(result.rCode1));
                        String code2 = String.valueOf(Long.parseLong(result.rCode2));
                        // The stored account is updated in place when one exists, so any field not
                        // set below keeps its earlier value.
                        Account account = AccountPersist.getInstance().getActiveAccountInfo(mContext);
                        if (account == null)
                            account = new Account();
                        account.three_number = result.contactId;
                        account.phone = result.phone;
                        account.email = result.email;
                        account.sessionId = result.sessionId;
                        account.rCode1 = code1;
                        account.rCode2 = code2;
                        account.countryCode = result.countryCode;
                        AccountPersist.getInstance().setActiveAccount(mContext, account);
                        // The id is read back from what was just persisted rather than taken from
                        // result.
                        NpcCommon.mThreeNum = AccountPersist.getInstance().getActiveAccountInfo(mContext).three_number;

                        Intent login = new Intent(mContext, MainActivity.class);
                        MainNewActivity.this.startActivity(login);
                    }
                    break;
                // The dialog is dismissed even after a cancel; only the toast depends on
                // isDialogCancelled. Code 3 and the default case follow the same pattern.
                case 2:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (!isDialogCancelled)
                        T.showShort(mContext, R.string.account_no_exist);
                    break;
                case 3:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (!isDialogCancelled)
                        T.showShort(mContext, R.string.password_error);
                    break;
                // Code 998 starts a fresh task with the same credentials and leaves the dialog
                // open. Each retry waits another second, and there is no count, so it repeats for
                // as long as the server returns 998.
                case 998:
                    // 重新登录
                    new LoginTask(username, password).execute();
                    break;
                // Code 23 sends the session-error broadcast through the application context and
                // leaves the dialog as it is.
                case 23:
                    Intent i = new Intent();
                    i.setAction("com.galmelia.zyy_home.SESSION_ID_ERROR");
                    TApplication.instance.sendBroadcast(i);
                    break;
                default:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (!isDialogCancelled)
                        T.showShort(mContext, R.string.loginfail);
                    break;
            }
        }
    }

    /**
     * Kept as a field so the rename dialog's button listeners can dismiss it. Each renameDialog
     * call replaces it.
     */
    private AlertDialog longClickDialog;

    @Override
    protected void onDestroy() {
        // mainId is reset before the base teardown. While it is 0, selectTab hides the right
        // button on tabs 0, 1 and 4.
        TApplication.instance.mainId = 0;
        super.onDestroy();
    }
}
