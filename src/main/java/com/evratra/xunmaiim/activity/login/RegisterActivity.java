/*
 * Runs one phone-number form in two modes picked by the boolean "is_register" extra, which
 * defaults to true: creating an account, or resetting a forgotten password. The next button's
 * handler validates the four fields and only then calls LoginAndRegisterHandle. Each network call
 * first checks the application's network flag and shows the loading view, and its callback hides
 * the view again by sending message 0 to myHandler. In register mode a code request first asks the
 * server about the number and only then requests the captcha. A successful captcha reply starts a
 * 60-second countdown that keeps the code button disabled.
 */
package com.evratra.xunmaiim.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.pushagent.PushManager;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.PushServiceConn;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.utilities.KeyUtils;

/**
 * 注册Activity
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
    /**
     * 是否是注册界面
     */
    private boolean is_register = true;
    /**
     * 网络请求时的加载框
     */
    private View loading;
    /**
     * 输入手机号的EditText
     */
    private EditText account_edit;

    /**
     * 输入密码的EditText
     */
    private EditText pwd_edit;
    /**
     * 再次输入新密码的EditText
     */
    private EditText pwd_edit_two;
    /**
     * 下一步按钮
     */
    private Button next_btn;
    /**
     * 获取验证码按钮
     */
    private Button get_verification_code_btn;
    /**
     * 输入验证码的EditText
     */
    private EditText verification_code_edit;
    /**
     * 跳转到登录界面按钮
     */
    private LinearLayout text_have_account;
    /**
     * 清空手机号的按钮
     */
    private ImageView icon_register_account_delete;
    /**
     * 清空验证码的按钮
     */
    private ImageView icon_code_delete;
    /**
     * 清空第一次输入密码的按钮
     */
    private ImageView icon_pwd_first_delete;
    /**
     * 清空第二次输入密码的按钮
     */
    private ImageView icon_pwd_second_delete;
    /**
     * 全局变量
     */
    private QYXApplication application;
    /***
     * 网络接口操作
     */
    private LoginAndRegisterHandle loginAndRegisterHandle = new LoginAndRegisterHandle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this screen to the application's activity list; onDestroy removes it, so the two
        // calls must stay paired.
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_register_layout);
        application = QYXApplication.getInstance();
        // The mode has to be read before initView, because initView uses it to choose the button
        // text, which elements are visible and the backgrounds.
        is_register = getIntent().getBooleanExtra("is_register", true);
        initView();
        initListener();
    }


    /**
     * 初始化组件
     */
    private void initView() {
        loading = findViewById(R.id.loading);
        account_edit = (EditText) findViewById(R.id.account_edit);
        pwd_edit = (EditText) findViewById(R.id.pwd_edit);
        pwd_edit_two = (EditText) findViewById(R.id.pwd_edit_two);
        verification_code_edit = (EditText) findViewById(R.id.verification_code_edit);
        next_btn = (Button) findViewById(R.id.next_btn);
        get_verification_code_btn = (Button) findViewById(R.id.get_verification_code_btn);
        text_have_account = (LinearLayout) findViewById(R.id.text_have_account);
        icon_register_account_delete = (ImageView) findViewById(R.id.icon_register_account_delete);
        icon_code_delete = (ImageView) findViewById(R.id.icon_code_delete);
        icon_pwd_first_delete = (ImageView) findViewById(R.id.icon_pwd_first_delete);
        icon_pwd_second_delete = (ImageView) findViewById(R.id.icon_pwd_second_delete);
        icon_register_account_delete.setOnClickListener(this);
        icon_code_delete.setOnClickListener(this);
        icon_pwd_first_delete.setOnClickListener(this);
        icon_pwd_second_delete.setOnClickListener(this);
        text_have_account.setOnClickListener(this);
        // Attached only after every field and clear icon is bound, since each watcher toggles one
        // of those icons.
        initTextWatcher();

        // Reset mode: the button reads "complete", the have-account link and logo are hidden, a
        // title bar with back button and divider is shown, and the four input rows get the normal
        // background on a white page.
        if (!is_register) {
            next_btn.setText(getResources().getString(R.string.complete));
            text_have_account.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title_text_view)).setText("密码找回");
            findViewById(R.id.the_logo).setVisibility(View.GONE);
            findViewById(R.id.title_text_rel).setVisibility(View.VISIBLE);
            findViewById(R.id.back_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.the_line).setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.the_layout))
                    .setBackgroundColor(getResources().getColor(
                            R.color.the_color_white));
            findViewById(R.id.account_layout).setBackgroundResource(
                    R.drawable.bg_normal);
            findViewById(R.id.verification_code_layout).setBackgroundResource(
                    R.drawable.bg_normal);
            findViewById(R.id.pwd_edit_layout).setBackgroundResource(
                    R.drawable.bg_normal);
            findViewById(R.id.pwd_edit_two_layout).setBackgroundResource(
                    R.drawable.bg_normal);
        } else {
            // Register mode sets every element explicitly instead of relying on layout defaults,
            // so the layout file can start in either state.
            text_have_account.setVisibility(View.VISIBLE);
            findViewById(R.id.the_logo).setVisibility(View.VISIBLE);
            findViewById(R.id.title_text_rel).setVisibility(View.GONE);
            findViewById(R.id.back_layout).setVisibility(View.GONE);
            findViewById(R.id.the_line).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.the_layout))
                    .setBackgroundResource(R.drawable.icon_bg_login);
            findViewById(R.id.account_layout).setBackgroundResource(
                    R.drawable.bg_white);
            findViewById(R.id.verification_code_layout).setBackgroundResource(
                    R.drawable.bg_white);
            findViewById(R.id.pwd_edit_layout).setBackgroundResource(
                    R.drawable.bg_white);
            findViewById(R.id.pwd_edit_two_layout).setBackgroundResource(
                    R.drawable.bg_white);
        }
    }

    /**
     * 初始化按钮的点击事件的监听
     */
    private void initListener() {
        // The back layout is visible only in reset mode, so in practice this finish is reachable
        // only there.
        findViewById(R.id.back_layout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });
        next_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                String account_name = account_edit.getText().toString();
                String account_pwd = pwd_edit.getText().toString();
                String account_pwd_two = pwd_edit_two.getText().toString();
                String verification_code = verification_code_edit.getText().toString();

                // Any empty field or a confirmation that differs from the password goes to
                // chekInfo, which shows one toast for the first problem. The rule checks below run
                // only when all four fields are filled and match.
                if (TextUtils.isEmpty(account_name)
                        || TextUtils.isEmpty(account_pwd)
                        || TextUtils.isEmpty(verification_code)
                        || TextUtils.isEmpty(account_pwd_two)
                        || !account_pwd_two.equals(account_pwd)) {
                    chekInfo(account_name, verification_code, account_pwd, account_pwd_two);
                } else {
                    // Accepts 6 to 16 characters inclusive: a 5-character password is rejected
                    // with the pwd_length toast, and a 6-character one continues.
                    if (checkPwdLength(account_pwd)) {
                        // The pattern matches any password that contains at least one whitespace
                        // character, so "abc def" is rejected here, while "abcdef" passes on to
                        // the character check.
                        boolean mat = account_pwd.matches("^(\\s|.*\\s+.*)$");
                        if (mat) {
                            QYXApplication.showToast(getResources().getString(R.string.phone_and_pwd_not_null));
                        } else {

                            // On Android the default charset is UTF-8, where each ASCII character
                            // takes one byte and other characters take more. Byte count and length
                            // therefore agree only for pure ASCII; for example, 4 ASCII plus 2
                            // three-byte characters give length 6 but 10 bytes.
                            if (account_pwd.getBytes().length != account_pwd.length()) {
                                QYXApplication.showToast(getResources().getString(R.string.pwd_can_not_contain_chinese_characters));
                            } else {
                                //注册
                                if (is_register) {
                                    // Only register mode checks the number's shape: it must start
                                    // with "1" and have exactly 11 characters. "1" followed by ten
                                    // digits passes, while a 10-character number or one starting
                                    // with "2" gets the phone_number_error toast. Reset mode sends
                                    // the number as typed.
                                    if (!(account_name.startsWith("1") && account_name.length() == 11)) {
                                        QYXApplication.showToast(getResources().getString(R.string.phone_number_error));
                                    } else {
                                        //注册
                                        register(account_name, account_pwd,
                                                verification_code);
                                    }
                                } else {
                                    //找回密码
                                    updatePwd(account_name, verification_code,
                                            account_pwd);
                                }
                            }


                        }
                    } else {
                        QYXApplication.showToast(getResources().getString(R.string.pwd_length));
                    }
                }
            }
        });

        get_verification_code_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String account_name = account_edit.getText().toString();
                if (!TextUtils.isEmpty(account_name)) {
                    // Rejects a space anywhere in the number, because removing the spaces changes
                    // the string. An empty field never reaches this check; it gets
                    // phone_number_error instead.
                    String temp = account_name.replace(" ", "");
                    if (!temp.equals(account_name)) {
                        QYXApplication.showToast(getResources().getString(R.string.phone_has_space));
                    } else {
                        //获取验证码
                        if (is_register) {
                            // Register mode verifies the number with the server before any code is
                            // sent. Reset mode skips that step and requests the code directly.
                            CheckMobileIsRegister(account_name);
                        } else {
                            getRegisterCaptcha(account_name);
                        }
                    }
                } else {
                    QYXApplication.showToast(getResources().getString(R.string.phone_number_error));
                }
            }
        });
    }

    /**
     * 获取验证码
     *
     * @param phoneNum
     */
    private void getRegisterCaptcha(String phoneNum) {
        // Without network only a toast is shown, so the loading view is never shown and has
        // nothing to hide.
        if (!application.is_have_network) {
            QYXApplication.showToast(R.string.no_network);
        } else {
            loading.setVisibility(View.VISIBLE);
            loginAndRegisterHandle.getRegisterCaptcha(phoneNum, new LoginAndRegisterHandle.IRegisterCaptchaResultListener() {
                @Override
                public void onRegisterCaptchaResult(int status, String msg, String vercode) {
                    // Message 0 is the only value myHandler acts on. Sending it hides the loading
                    // view on the thread that created the handler, which is the one that built
                    // this activity.
                    myHandler.sendEmptyMessage(0);
                    if (status == 0) {
                        if (timer != null) {
                            // Starts the 60-second countdown. The button disabled below becomes
                            // usable again only in the timer's onFinish.
                            timer.start();
                        }
                        get_verification_code_btn.setEnabled(false);
                        // The pressed-look background is swapped back to img_bg_code1 in onFinish,
                        // together with the label.
                        get_verification_code_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_bg_code2));
                    } else {
                        // A failure with an empty message hides the loading view silently.
                        if (!TextUtils.isEmpty(msg)) {
                            QYXApplication.showToast(msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * 注册账号
     *
     * @param mobile_phone        手机号
     * @param pwd                 第一次输入的密码
     * @param phone_validate_code 验证码
     */
    private void register(final String mobile_phone, final String pwd, String phone_validate_code) {
        if (!application.is_have_network) {
            QYXApplication.showToast(R.string.no_network);
        } else {
            loading.setVisibility(View.VISIBLE);
            KeyUtils keyUtils = new KeyUtils(this);
            // Sends the key from KeyUtils along with the phone, password and code, and the
            // login-result callback receives the user entity.
            loginAndRegisterHandle.registerApp(mobile_phone, pwd, phone_validate_code, keyUtils.getKey(), new LoginAndRegisterHandle.ILoginResultListener() {
                @Override
                public void onLoginResult(int status, String msg, QYXUserEntity mQyxUserEntity) {
                    myHandler.sendEmptyMessage(0);
                    // Moving on needs a call status of 0 plus a non-null entity whose own status
                    // is 0 or 1. Any other entity result only hides the loading view, with no
                    // toast.
                    if (status == 0) {
                        if (mQyxUserEntity != null) {
                            if (mQyxUserEntity.status == 1 || mQyxUserEntity.status == 0) {
                                //注册并登录成功后，开启Socket连接
                                PushServiceConn.getInstance(RegisterActivity.this).startConn();
                                // 设备为华为时主动请求Token
                                if (android.os.Build.MANUFACTURER.startsWith("HUAWEI") || android.os.Build.MANUFACTURER.equals("HUAWEI")) {
                                    // An explicit push-token request is made only on devices whose
                                    // manufacturer string begins with the given prefix; on other
                                    // devices only the socket connection above is started.
                                    PushManager.requestToken(RegisterActivity.this);
                                }
                                Intent intent = new Intent(RegisterActivity.this, EditNicknameActivity.class);
                                startActivity(intent);
                                // Finishing removes the filled form from the back stack, so Back
                                // from nickname editing does not return here.
                                finish();
                            }
                        }
                    } else {
                        QYXApplication.showToast(msg);
                    }
                }
            });
        }
    }

    /**
     * 重置账号密码
     *
     * @param mobile_phone        手机号
     * @param phone_validate_code 验证码
     * @param new_password        新密码
     */
    private void updatePwd(final String mobile_phone, String phone_validate_code, String new_password) {
        if (!application.is_have_network) {
            QYXApplication.showToast(R.string.no_network);
        } else {
            loading.setVisibility(View.VISIBLE);
            loginAndRegisterHandle.resetPwd(mobile_phone, phone_validate_code, new_password, new LoginAndRegisterHandle.IResetPwdResultListener() {
                @Override
                public void onResult(int status, String msg) {
                    myHandler.sendEmptyMessage(0);
                    // After a successful reset the login screen is opened, but this activity is
                    // not finished and stays underneath it.
                    if (status == 0) {
                        //重新登录
                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        QYXApplication.showToast(msg);
                    }
                }
            });
        }
    }

    /**
     * 检测手机号是否已注册
     *
     * @param mobile_phone 手机号
     */
    private void CheckMobileIsRegister(final String mobile_phone) {
        if (!application.is_have_network) {
            QYXApplication.showToast(R.string.no_network);
        } else {
            loading.setVisibility(View.VISIBLE);
            // Reuses the reset callback type because this check also reports just a status and a
            // message.
            loginAndRegisterHandle.checkMobileIsRegister(mobile_phone, new LoginAndRegisterHandle.IResetPwdResultListener() {
                @Override
                public void onResult(int status, String msg) {
                    myHandler.sendEmptyMessage(0);
                    // Only status 0 continues. The captcha request repeats the network check and
                    // shows the loading view again, which its own callback then hides.
                    if (status == 0) {
                        //获取验证码
                        getRegisterCaptcha(mobile_phone);
                    } else {
                        QYXApplication.showToast(msg);
                    }
                }
            });
        }

    }

    /**
     * 检测用户输入的数据是否正确
     *
     * @param name          手机号
     * @param code          验证码
     * @param pwd           新密码
     * @param newWordsAgain 确认密码
     */
    private void chekInfo(String name, String code, String pwd, String newWordsAgain) {
        // Tests run in a fixed order and only the first failure is reported. For example, a filled
        // number with empty code and password shows only the code_number_not_null toast.
        if (TextUtils.isEmpty(name)) {
            QYXApplication.showToast(getResources().getString(R.string.phone_number_error));
        } else if (TextUtils.isEmpty(code)) {
            QYXApplication.showToast(getResources().getString(R.string.code_number_not_null));

        } else if (TextUtils.isEmpty(pwd)) {
            QYXApplication.showToast(getResources().getString(R.string.pwd_not_null));

        } else if (TextUtils.isEmpty(newWordsAgain)) {
            QYXApplication.showToast("确认密码不能为空");

        } else if (pwd != newWordsAgain) {
            QYXApplication.showToast("密码与确认的密码需保持一致");
        }
    }

    /**
     * 判断输入的密码长度是否在要求的范围内
     *
     * @param pwd 要判断长度的密码
     * @return true: 符合；false：不符合
     */
    private boolean checkPwdLength(String pwd) {
        // Both bounds are inclusive, so lengths 6 and 16 return true, and 5 and 17 return false.
        if (pwd.length() < 6 || pwd.length() > 16) {
            return false;
        }
        return true;
    }

    /**
     * 隐藏加载框
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message values are ignored, and nothing happens while the loading view is
            // still unbound.
            if (msg.what == 0 && loading != null) {
                loading.setVisibility(View.GONE);
            }
        }

    };

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        // Stops the countdown so onTick and onFinish no longer change the button after the screen
        // is destroyed.
        timer.cancel();

        super.onDestroy();
    }

    /**
     * 获取验证码倒计时
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the milliseconds: with 59,999 ms left the label becomes the
            // send_code text followed by "59s", and it updates once per second.
            get_verification_code_btn.setText(getResources().getString(R.string.send_code) + millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Reverses what the captcha success path did: the button is enabled again, gets its
            // original background and loses the seconds suffix.
            get_verification_code_btn.setEnabled(true);
            get_verification_code_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_bg_code1));
            get_verification_code_btn.setText(getResources()
                    .getString(R.string.send_code));
        }
    };

    @Override
    public void onClick(View arg0) {
        // Each clear icon empties only its own field. The empty text then fires that field's
        // watcher, which hides the icon again. The have-account link simply finishes this
        // activity.
        switch (arg0.getId()) {
            case R.id.icon_register_account_delete:
                account_edit.setText("");
                break;
            case R.id.icon_code_delete:
                verification_code_edit.setText("");
                break;
            case R.id.icon_pwd_first_delete:
                pwd_edit.setText("");
                break;
            case R.id.icon_pwd_second_delete:
                pwd_edit_two.setText("");
                break;
            case R.id.text_have_account:
                finish();
                break;
        }

    }


    /**
     * edittext的监听器
     */
    private void initTextWatcher() {
        // Each of the four watchers uses only onTextChanged, showing its clear icon while the
        // field has text and hiding it when the field is empty. The before and after callbacks are
        // intentionally empty.
        account_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Fires on typing and on setText as well, so clearing the field from onClick hides
                // this icon because the new length is 0.
                icon_register_account_delete
                        .setVisibility(arg0.length() > 0 ? View.VISIBLE
                                : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        verification_code_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // The same length rule applies to the code field's clear icon.
                icon_code_delete.setVisibility(arg0.length() > 0 ? View.VISIBLE
                        : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        pwd_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // The same rule applies to the first password field, so a pasted password shows
                // the icon at once.
                icon_pwd_first_delete
                        .setVisibility(arg0.length() > 0 ? View.VISIBLE
                                : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        pwd_edit_two.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // The same rule applies to the confirmation field, so all four rows behave alike.
                icon_pwd_second_delete
                        .setVisibility(arg0.length() > 0 ? View.VISIBLE
                                : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

    }
}
