/*
 * Shows and edits the app's settings: message alert toggles, the cache size, and entry points to
 * the password, pay-password, feedback and about screens. onCreate reads the "settingTradePwd"
 * extra first, then wires the views, then loads the stored toggle values. Toggle state lives in
 * int fields (1 = on) that mirror QYXApplication.config; each click flips a field, redraws every
 * toggle and writes the values back. Confirmation dialogs guard the clearing of cache and chat
 * history and the logout, which stops the chat service, opens login and clears the tracked
 * activities.
 */
package com.evratra.xunmaiim.activity.personl;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.umeng.analytics.MobclickAgent;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.PushServiceConn;
import com.evratra.xunmaiim.activity.WebViewActivity;
import com.evratra.xunmaiim.activity.login.LoginActivity;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;
import com.evratra.xunmaiim.activity.redenvelopes.red.CheckOldPayPwdActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.UpdatePayPwdActivity;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.utilities.DataCleanManager;
import com.evratra.xunmaiim.widget.BottomDialog;
import com.evratra.xunmaiim.widget.DialogUtility;

/**
 * The activity is its own click listener for the four toggle icons; the other rows get anonymous
 * listeners in initLisenter.
 */
public class SettingActivity extends Activity implements OnClickListener {
    private ImageView voice_btn, shake_btn, new_msg_notic_btn, lockscreen_btn, has_new_version; // 声音,震动,新消息,锁屏
    private View new_msg_voice, lockscreen_view, voice_view;
    private RelativeLayout question_response;
    private View lockscreen_layout, voice_layout, shake_layout;
    /**
     * Each flag holds 1 for on; the UI code tests only for 1, so any other stored value is shown
     * as off.
     */
    private int voice = 0, shake = 0, new_msg_notice = 0, new_msg_lockscreen = 0; // 设置
    /**
     * These two message stores are emptied together by clearHistory.
     */
    private TopListMsgManager topListMsgManager = new TopListMsgManager();
    private TalkMsgManager takeMsgManager = new TalkMsgManager();
    private TextView cache_size, pwd_has_or_no;
    /**
     * Carries the "settingTradePwd" extra: "1" when a pay password already exists, "0" when none
     * is set. It is read without a null check in initLisenter and initData.
     */
    private String settingTradePwd;
    private final String mPageName = SettingActivity.class.getSimpleName();
    private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application's activity list; onDestroy removes it again, so the two
        // calls must stay paired.
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_setting_layout);
        // Read before initLisenter and initData because both compare this string.
        settingTradePwd = getIntent().getStringExtra("settingTradePwd");
        // Views must be looked up before initData, which sets their images and visibility.
        initView();
        initLisenter();
        initData();
    }

    private void initView() {
        TextView title_textview = findViewById(R.id.title_textview);
        title_textview.setText(getResources().getString(R.string.setting));
        has_new_version = findViewById(R.id.has_new_version);
        voice_btn = findViewById(R.id.voice_btn);
        shake_btn = findViewById(R.id.shake_btn);
        new_msg_notic_btn = findViewById(R.id.new_msg_notic_btn);
        lockscreen_btn = findViewById(R.id.lockscreen_btn);
        new_msg_voice = findViewById(R.id.new_msg_voice);
        lockscreen_layout = findViewById(R.id.lockscreen_layout);
        lockscreen_view = findViewById(R.id.lockscreen_view);
        voice_layout = findViewById(R.id.voice_layout);
        voice_view = findViewById(R.id.voice_view);
        shake_layout = findViewById(R.id.shake_layout);
        ImageView single_pwd_btn = findViewById(R.id.single_pwd_btn);
        question_response = findViewById(R.id.question_response);
        cache_size = findViewById(R.id.cache_size);
        pwd_has_or_no = findViewById(R.id.pwd_has_or_no);

        try {
            long file_size;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // With external storage mounted, the figure is the sum of four directories:
                // internal cache, internal files, external cache and external files. For example,
                // 2 MB + 1 MB + 3 MB + 0 MB gives 6 MB.
                file_size = DataCleanManager.getFileSize(getCacheDir()) + DataCleanManager.getFileSize(getFilesDir()) + DataCleanManager.getFileSize(getExternalCacheDir()) + DataCleanManager.getFileSize(getExternalFilesDir(""));
                Log.e("file_size1", "getCacheDir:" + DataCleanManager.getFileSize(getCacheDir()) + "getFilesDir:" + DataCleanManager.getFileSize(getFilesDir()) + "getExternalCacheDir:" + DataCleanManager.getFileSize(getExternalCacheDir())
                        + "getExternalFilesDir:" + DataCleanManager.getFileSize(getExternalFilesDir("")));
            } else {
                // Without mounted external storage, only the two internal directories are counted,
                // which matches what clearCache can clean in that state.
                file_size = DataCleanManager.getFileSize(getCacheDir()) + DataCleanManager.getFileSize(getFilesDir());
                Log.e("file_size2", "getCacheDir:" + DataCleanManager.getFileSize(getCacheDir()) + "getFilesDir:" + DataCleanManager.getFileSize(getFilesDir()));
            }
            // If any size call throws, the catch below leaves cache_size with whatever text the
            // layout gave it.
            String size = DataCleanManager.getFormatSizeMB(file_size);
            cache_size.setText(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the four toggle icons use this activity's onClick; the single_pwd_btn found above
        // gets no listener here.
        voice_btn.setOnClickListener(this);
        shake_btn.setOnClickListener(this);
        lockscreen_btn.setOnClickListener(this);
        new_msg_notic_btn.setOnClickListener(this);
        //是否显示有新版本
        if (QYXApplication.getNewVersion()) {
            has_new_version.setVisibility(View.VISIBLE);
        }
    }

    private void initLisenter() {
        findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        findViewById(R.id.setting_update_pwd_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the login password change screen; the pay password has its own row below.
                Intent intent = new Intent(SettingActivity.this, UpdatePwdActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.setting_check_new_version).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                // The about page is loaded from the configured base URL with "aboutus.html"
                // appended.
                intent.putExtra("url", APIConfiguration.getBaseUrlOne() + "aboutus.html");
                startActivity(intent);
            }
        });
        findViewById(R.id.setting_clear_msg_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                clearHistory();
            }
        });
        findViewById(R.id.setting_exit_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showExitDialog();
            }
        });
        findViewById(R.id.setting_clear_cache_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                clearCache();
            }
        });
        findViewById(R.id.setting_update_paypwd_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With "1", the user must confirm the old pay password first. With "0",
                // UpdatePayPwdActivity opens directly with an empty "oldpwd" extra. Any other
                // value makes the row do nothing.
                if (settingTradePwd.equals("1")) {
                    Intent intent = new Intent(SettingActivity.this, CheckOldPayPwdActivity.class);
                    startActivity(intent);
                } else if (settingTradePwd.equals("0")) {
                    Intent intent = new Intent(SettingActivity.this, UpdatePayPwdActivity.class);
                    intent.putExtra("oldpwd", "");
                    startActivity(intent);
                }
            }
        });
        question_response.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, OpinionResponseActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // Loads the stored values into the fields that onClick flips later; nothing is written
        // back to config here.
        voice = QYXApplication.config.getMsgVoice();
        shake = QYXApplication.config.getMsgShake();
        new_msg_notice = QYXApplication.config.getMsgNotice();
        if (voice == 1) {
            voice_btn.setImageResource(R.drawable.img_button_toggle_on);
        } else {
            voice_btn.setImageResource(R.drawable.img_button_toggle_off);
        }
        if (shake == 1) {
            shake_btn.setImageResource(R.drawable.img_button_toggle_on);
        } else {
            shake_btn.setImageResource(R.drawable.img_button_toggle_off);
        }
        // When notifications are off, the voice, shake and lock-screen rows and their dividers are
        // hidden, as setAllMsgPush also does.
        if (new_msg_notice == 1) {
            new_msg_notic_btn.setImageResource(R.drawable.img_button_toggle_on);
        } else {
            new_msg_notic_btn.setImageResource(R.drawable.img_button_toggle_off);
            new_msg_voice.setVisibility(View.GONE);
            voice_layout.setVisibility(View.GONE);
            voice_view.setVisibility(View.GONE);
            shake_layout.setVisibility(View.GONE);
            lockscreen_layout.setVisibility(View.GONE);
            lockscreen_view.setVisibility(View.GONE);
        }
        // The lock-screen flag is read and drawn on its own path, apart from the three flags that
        // setAllMsgPush handles.
        setLockScreen();
        // The label tells the user whether the row changes an existing pay password or sets a new
        // one.
        if (settingTradePwd.equals("1")) {
            pwd_has_or_no.setText(getResources().getText(R.string.change_pay_pwd));
        } else {
            pwd_has_or_no.setText(getResources().getText(R.string.pay_pwd));
        }
    }

    private void setLockScreen() {
        // Rereads the value from config rather than trusting the field, so after onClick saves it
        // the icon shows what is actually stored.
        new_msg_lockscreen = QYXApplication.config.getMsgLockScreen();
        if (new_msg_lockscreen == 1) {
            lockscreen_btn.setImageResource(R.drawable.img_button_toggle_on);
        } else {
            lockscreen_btn.setImageResource(R.drawable.img_button_toggle_off);
        }
    }

    private void showExitDialog() {
        // Only the confirm callback is handled here, so dismissing the dialog leaves the user
        // logged in.
        BottomDialog.showBottomDialog(SettingActivity.this,
                getResources().getString(R.string.exit_app_dialog), "", "",
                -1, new IOnBottomDialogListener() {
                    @Override
                    public void onClicked() {
                        exitApp();
                    }
                });

    }

    private void exitApp() {
        // Logout order: the chat service is stopped, the login screen is started, the unread
        // notification count is reset, the notification with id 0 is cancelled, the status check
        // flag is cleared, and finally the tracked activities are cleared.
        PushServiceConn.getInstance(SettingActivity.this).stopChatService();
        Intent intent_login = new Intent(SettingActivity.this, LoginActivity.class);
        startActivity(intent_login);
        QYXApplication.notification_sum = 0;
        NotificationManager mNotificationManager = (NotificationManager) QYXApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(0);
        QYXApplication.IS_CHECK_CUST_STATUS = false;
        QYXApplication.getInstance().ClearAllActivity();
    }

    private void clearCache() {
        // Cleaning happens only after the user confirms in the dialog.
        DialogUtility.showDialog(SettingActivity.this, R.string.clear_all_cache,
                R.string.clear, R.string.cancel, true,
                new IOnBottomDialogListener() {

                    @Override
                    public void onClicked() {
                        try {
                            long file_size;
                            // External directories are cleaned only while storage is mounted;
                            // otherwise only the internal cache and files are removed.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                DataCleanManager.cleanInternalCache(SettingActivity.this);
                                DataCleanManager.cleanFiles(SettingActivity.this);
                                DataCleanManager.cleanExternalCache(SettingActivity.this);
                                DataCleanManager.cleanExternalFile(SettingActivity.this);
                                // The directories are measured again after cleaning, so the label
                                // shows what remains instead of assuming zero.
                                file_size = DataCleanManager.getFileSize(getCacheDir()) + DataCleanManager.getFileSize(getFilesDir()) + DataCleanManager.getFileSize(getExternalCacheDir())
                                        + DataCleanManager.getFileSize(getExternalFilesDir(""));
                                Log.e("file_size3", "getCacheDir:" + DataCleanManager.getFileSize(getCacheDir()) + "getFilesDir:" + DataCleanManager.getFileSize(getFilesDir())
                                        + "getExternalCacheDir:" + DataCleanManager.getFileSize(getExternalCacheDir()) + "getExternalFilesDir:" + DataCleanManager.getFileSize(getExternalFilesDir("")));
                            } else {
                                DataCleanManager.cleanInternalCache(SettingActivity.this);
                                DataCleanManager.cleanFiles(SettingActivity.this);
                                file_size = DataCleanManager.getFileSize(getCacheDir()) + DataCleanManager.getFileSize(getFilesDir());
                                Log.e("file_size4", "getCacheDir:" + DataCleanManager.getFileSize(getCacheDir()) + "getFilesDir:" + DataCleanManager.getFileSize(getFilesDir()));
                            }
                            String size = DataCleanManager.getFormatSizeMB(file_size);
                            cache_size.setText(size);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The "delete completed" toast is shown even when cleaning or measuring
                        // threw inside the try block.
                        QYXApplication.showToast(getResources().getString(
                                R.string.delete_completed));
                    }
                });
    }

    private void clearHistory() {
        DialogUtility.showDialog(SettingActivity.this, R.string.clear_all_msg,
                R.string.clear, R.string.cancel, true,
                new IOnBottomDialogListener() {

                    @Override
                    public void onClicked() {
                        // Clears both the chat message store and the top list store.
                        takeMsgManager.clearEmpty();
                        topListMsgManager.clearEmpty();
                        // 通知消息列表 清空角标
                        Intent intent = new Intent();
                        // The broadcast lets the message list reset its unread badge counts.
                        intent.setAction(BroadcastAction.ACTION_CLEAR_MSG_COUNT);
                        sendBroadcast(intent);
                        QYXApplication
                                .showToast(getResources().getString(
                                        R.string.delete_completed));
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Calls finish before handing on to the default back handling.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops this activity from the application's list before the framework destroys it.
        QYXApplication.getInstance().removeActivity(SettingActivity.this);
        super.onDestroy();
    }

    @Override
    public void onClick(View arg0) {
        // Each toggle flips its field between 1 and 0. For example, with new_msg_notice = 1 a tap
        // sets it to 0, and setAllMsgPush then hides six rows and stores 0.
        switch (arg0.getId()) {
            case R.id.new_msg_notic_btn:
                // This case tests for 0 rather than 1, so a stored value other than 0 or 1 is
                // switched to 0.
                if (new_msg_notice == 0) {
                    new_msg_notice = 1;
                } else {
                    new_msg_notice = 0;
                }
                break;
            case R.id.voice_btn:
                if (voice == 1) {
                    voice = 0;
                } else {
                    voice = 1;
                }
                break;
            case R.id.shake_btn:
                if (shake == 1) {
                    shake = 0;
                } else {
                    shake = 1;
                }
                break;
            case R.id.lockscreen_btn:
                if (new_msg_lockscreen == 1) {
                    new_msg_lockscreen = 0;
                } else {
                    new_msg_lockscreen = 1;
                }
                // The lock-screen value is saved right away and its icon redrawn, because
                // setAllMsgPush does not handle it.
                QYXApplication.config.setMsgLockScreen(new_msg_lockscreen);
                setLockScreen();
                break;
            default:
                break;
        }
        // Runs after every click, including the lock-screen and default cases, so shake, voice and
        // notice are redrawn and saved each time.
        setAllMsgPush(shake, voice, new_msg_notice);

    }

    /**
     * Redraws the three toggles from the given values and shows or hides the dependent rows. It
     * then saves all three values to config, even the ones that did not change.
     */
    private void setAllMsgPush(int shock, int beep, int new_msg_notice) {
        if (shock == 1) {
            shake_btn
                    .setImageResource(R.drawable.img_button_toggle_on);
        } else {
            shake_btn
                    .setImageResource(R.drawable.img_button_toggle_off);
        }
        if (beep == 1) {
            voice_btn
                    .setImageResource(R.drawable.img_button_toggle_on);
        } else {
            voice_btn
                    .setImageResource(R.drawable.img_button_toggle_off);
        }
        // Notifications on shows the voice, shake and lock-screen rows and dividers; off hides
        // them with GONE so they take no space.
        if (new_msg_notice == 1) {
            new_msg_notic_btn
                    .setImageResource(R.drawable.img_button_toggle_on);
            new_msg_voice.setVisibility(View.VISIBLE);
            voice_layout.setVisibility(View.VISIBLE);
            voice_view.setVisibility(View.VISIBLE);
            shake_layout.setVisibility(View.VISIBLE);
            lockscreen_layout.setVisibility(View.VISIBLE);
            lockscreen_view.setVisibility(View.VISIBLE);
        } else {
            new_msg_notic_btn
                    .setImageResource(R.drawable.img_button_toggle_off);
            new_msg_voice.setVisibility(View.GONE);
            voice_layout.setVisibility(View.GONE);
            voice_view.setVisibility(View.GONE);
            shake_layout.setVisibility(View.GONE);
            lockscreen_layout.setVisibility(View.GONE);
            lockscreen_view.setVisibility(View.GONE);
        }
        // Config is written only after the views are updated, and from the arguments, not the
        // fields. onClick passes the fields, so the two agree.
        QYXApplication.config.setMsgShake(shock);
        QYXApplication.config.setMsgVoice(beep);
        QYXApplication.config.setMsgNotic(new_msg_notice);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts under the class's simple name and is paired with onPageEnd in
        // onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page is ended before the session pause, in reverse order of onResume.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

}
