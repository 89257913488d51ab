/*
 * Collects the new payment password as the first step of changing it. The current password arrives
 * in the "oldpwd" extra. When the PayPwdEditText reports a finished entry, a value equal to the
 * old one is cleared and a toast is shown. Any other value is sent on, together with the old one,
 * to ReUpdatePayPwdActivity, and this screen closes. The activity adds itself to the application's
 * activity list in onCreate and removes itself in onDestroy.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

public class UpdatePayPwdActivity extends Activity{

    /**
     * Current password from the launching intent; each finished entry is compared with it, and it
     * is passed on unchanged to the confirmation screen.
     */
    private String oldPwd = null;
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        };
    };

    private PayPwdEditText pay_pwd_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_update_pay_pwd_layout);
        oldPwd = getIntent().getStringExtra("oldpwd");
        initView();
        initListener();
    }

    private void initView() {
        pay_pwd_edit = (PayPwdEditText)findViewById(R.id.pay_pwd_edit);
    }

    private void initListener(){
        findViewById(R.id.back_red).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        findViewById(R.id.red_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UpdatePayPwdActivity.this,CommonProblemActivity.class);
                startActivity(intent);
            }
        });
        pay_pwd_edit.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.opinion_response_gray, R.color.opinion_response_gray, 20);
        pay_pwd_edit.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) {
                // Example: with old password "123456", entering "123456" shows the toast and
                // empties the field for another try, while "654321" goes on to the confirmation
                // screen.
                if (oldPwd.equals(str)) {
                    QYXApplication.showToast("新密码和旧密码不能相同");
                    pay_pwd_edit.clearText();
                }else{
                    Intent intent = new Intent(UpdatePayPwdActivity.this,ReUpdatePayPwdActivity.class);
                    // The new entry travels as "first_pwd" and the old one as "oldpwd", so the
                    // next screen receives both values.
                    intent.putExtra("first_pwd", str);
                    intent.putExtra("oldpwd", oldPwd);
                    startActivity(intent);
                    // Finishing here means that going back from the confirmation screen skips this
                    // entry step.
                    finish();
                }
            }
        });
    }



    /**
     * True only for lengths 6 through 16 inclusive: "12345" (5 chars) fails, while "123456" and a
     * 16-character string pass.
     */
    private boolean checkPwdLength(String pwd)
    {
        if (pwd.length() < 6 || pwd.length() > 16) {
            return false;
        }
        return true;
    }

    /**
     * Checks run in a fixed order; the first one that fails shows its toast and leaves the result
     * false, and true comes back only if every check passes. A byte count that differs from the
     * char count means a multi-byte character: under UTF-8, "密码12" is 4 chars but 8 bytes, so it
     * fails.
     */
    private boolean checkPwd(String old_pwd,String new_pwd,String confirmPassword)
    {
        boolean result = false;
        if (old_pwd.getBytes().length != old_pwd.length()) {
            QYXApplication.showToast(getResources().getString(R.string.old_pwd_can_not_contain_chinese_characters));
        } else if (new_pwd.getBytes().length != new_pwd.length()) {
            QYXApplication.showToast(getResources().getString(R.string.new_pwd_can_not_contain_chinese_characters));
        } else if (confirmPassword.getBytes().length != confirmPassword.length()) {
            QYXApplication.showToast(getResources().getString(R.string.sure_pwd_can_not_contain_chinese_characters));
        } else if (!new_pwd.equals(confirmPassword)) {
            QYXApplication.showToast(getResources().getString(R.string.two_pwd_not_same));
        } else if (new_pwd.equals(confirmPassword) && new_pwd.equals(old_pwd)) {
            QYXApplication.showToast(getResources().getString(R.string.new_old_pwd_same));
        }else{
            // Removing spaces and comparing with the original detects any space: "12 34" becomes
            // "1234", which differs, so the space toast is shown.
            String tempnew = new_pwd.replace(" ", "");
            String tempconfirm = confirmPassword.replace(" ","");
            if (tempnew.equals(new_pwd) && tempconfirm.equals(confirmPassword)) {
                result = true;
            }else{
                QYXApplication.showToast(R.string.pwd_can_not_contain_space);
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Undoes the addActivity call from onCreate, so the application's list no longer holds
        // this instance.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
