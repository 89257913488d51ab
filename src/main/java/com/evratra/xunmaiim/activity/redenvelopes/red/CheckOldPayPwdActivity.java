/*
 * Verifies the user's current pay password before letting them change it. The typed password comes
 * from a PayPwdEditText whose finish listener sends it to getCheckPwd. When the server accepts it,
 * UpdatePayPwdActivity opens with the password as "oldpwd" and this screen closes; any other
 * answer clears the input so the user can try again. The "forget password" link opens
 * PassWordResetActivity with the mobile number taken from the launching intent. Two local helpers
 * validate password length and the content of an old, new and confirm password triple, showing a
 * toast for the first rule that fails.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;

/**
 * 验证老密码
 */
public class CheckOldPayPwdActivity extends Activity {

    private PayPwdEditText pay_pwd_edit;
    private TextView text_forget_password;
    private View loading;

    private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();

    /**
     * Read from the "mobile" extra in onCreate; it is null if the launcher supplied none, and it
     * is forwarded unchanged to the reset screen.
     */
    private String mobile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_check_old_pay_pwd_layout);
        mobile = getIntent().getStringExtra("mobile");
        initView();
        initListener();
    }

    private void initView() {
        pay_pwd_edit = (PayPwdEditText) findViewById(R.id.pay_pwd_edit);
        text_forget_password = (TextView) findViewById(R.id.text_forget_password);
        this.loading= findViewById(R.id.loading);
    }

    private void initListener() {
        findViewById(R.id.back_red).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.red_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckOldPayPwdActivity.this, CommonProblemActivity.class);
                startActivity(intent);
            }
        });

        text_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //到重置密码的界面
                Intent intent = new Intent(CheckOldPayPwdActivity.this,PassWordResetActivity.class);
                intent.putExtra("mobile", mobile);
                startActivity(intent);
                // Finishing here means that returning from the reset screen does not land back on
                // the old-password check.
                finish();


            }
        });


        pay_pwd_edit.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.opinion_response_gray, R.color.opinion_response_gray, 20);
        pay_pwd_edit.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(final String str) {
                //检查密码
                loading.setVisibility(View.VISIBLE);
                // str is final so the callback can forward the exact password that passed the
                // check as "oldpwd".
                redEnvelopsHandle.getCheckPwd(str, new RedEnvelopsHandle.IChekPwdResultListener() {
                    @Override
                    public void onCheckPwd(int respCode, boolean result, String respMsg) {
                        loading.setVisibility(View.GONE);

                        // Success requires both respCode 0 and result true; anything else clears
                        // the cells for a retry.
                        if (respCode == 0 && result){
                            Intent intent = new Intent(CheckOldPayPwdActivity.this,UpdatePayPwdActivity.class);
                            intent.putExtra("oldpwd", str);
                            startActivity(intent);
                            finish();
                        }else{
                            pay_pwd_edit.clearText();
                        }
                    }


                });


            }
        });
    }

    /*检查密码长度是否符合规范*/
    private boolean checkPwdLength(String pwd) {
        // Accepts lengths 6 through 16 inclusive: a length of 5 gives false, while 6 and 16 give
        // true.
        boolean conform = true;
        if (!(pwd.length() >= 6 && pwd.length() <= 16)) {

            conform = false;
        }
        return conform;
    }

    /*检查密码是否符合规范*/
    private boolean checkPwd(String old_pwd, String new_pwd, String confirmPassword) {
        boolean conform = true;
        // With Android's UTF-8 default charset, any non-ASCII character takes more than one byte,
        // so byte and char counts differ; for example "ab中" has 3 chars but 5 bytes.
        if (old_pwd.getBytes().length != old_pwd.length()) {
            QYXApplication.showToast(getResources().getString(R.string.old_pwd_can_not_contain_chinese_characters));
            conform = false;
        } else if (new_pwd.getBytes().length != new_pwd.length()) {
            QYXApplication.showToast(getResources().getString(R.string.new_pwd_can_not_contain_chinese_characters));
            conform = false;
        } else if (confirmPassword.getBytes().length != confirmPassword.length()) {
            QYXApplication.showToast(getResources().getString(R.string.sure_pwd_can_not_contain_chinese_characters));
            conform = false;
        } else if (!new_pwd.equals(confirmPassword)) {
            QYXApplication.showToast(getResources().getString(R.string.two_pwd_not_same));
            conform = false;
        } else if (new_pwd.equals(confirmPassword) && (new_pwd.equals(old_pwd))) {

            QYXApplication.showToast(getResources().getString(R.string.new_old_pwd_same));
            conform = false;
        } else {
            // Runs only after every earlier rule passes; stripping spaces and comparing the result
            // detects a space anywhere in either password.
            String tempnew = new_pwd.replace(" ", "");
            String tempconfirm = confirmPassword.replace(" ", "");
            if (!tempnew.equals(new_pwd) || !tempconfirm.equals(confirmPassword)) {
                conform = false;
                QYXApplication.showToast(R.string.pwd_can_not_contain_space);
            }
        }
        return conform;
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed also finishes the activity, so the explicit finish only makes the
        // close happen first.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };
}
