/*
 * Sets a new payment password: two fields share one watcher that enables the confirm button only
 * while both are non-empty, and the button sends the password only when both entries match
 * exactly. The request goes through RedEnvelopsHandle.setPayPwd with a loading view shown. On
 * success the screen opens RedPwdSettingOverActivity and finishes; otherwise it shows a toast and
 * keeps the entered text.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;

public class InputNewPasswordActivity extends Activity {
    private EditText edit_password_one, edit_password_two;
    private Button btn_sure;
    private ImageView back_img;

    private View loading;
    private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_new_password);
        ininview();
        initdatas();
    }

    private void initdatas() {
        // Both fields are watched, so the button state is re-evaluated when either field changes.
        TextWatcher passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Tests the fields themselves rather than s, which is why one watcher instance can
                // be attached to both.
                if (TextUtils.isEmpty(edit_password_one.getText().toString()) || TextUtils.isEmpty(edit_password_two.getText().toString())) {
                    // Disabling goes with the icon_green_blue background and enabling with
                    // my_money_blue, and the enabled and clickable flags are always switched
                    // together.
                    btn_sure.setBackground(getResources().getDrawable(R.drawable.icon_green_blue));
                    btn_sure.setEnabled(false);
                    btn_sure.setClickable(false);
                } else {
                    btn_sure.setBackground(getResources().getDrawable(R.drawable.my_money_blue));
                    btn_sure.setEnabled(true);
                    btn_sure.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        edit_password_one.addTextChangedListener(passwordWatcher);
        edit_password_two.addTextChangedListener(passwordWatcher);

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the two entries exactly, with no trimming; a mismatch shows the
                // two_pwd_not_same string and sends nothing.
                if(edit_password_one.getText().toString().equals(edit_password_two.getText().toString())){
                    updatePayPwd(edit_password_one.getText().toString());
                }else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.two_pwd_not_same),Toast.LENGTH_SHORT).show();
                }
            }
        });

        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void ininview() {
        edit_password_one = (EditText) findViewById(R.id.edit_password_one);
        edit_password_two = (EditText) findViewById(R.id.edit_password_two);
        btn_sure = (Button) findViewById(R.id.btn_sure_input_new_password);

        back_img = (ImageView) findViewById(R.id.back_input_new_password);

        loading = findViewById(R.id.loading);
    }

    //设置支付密码
    private void updatePayPwd(final String pay_pws_new){
        loading.setVisibility(View.VISIBLE);
        // Passes an empty string as the first argument, alongside the confirmed entry.
        redEnvelopsHandle.setPayPwd("", pay_pws_new, new RedEnvelopsHandle.ISetPayPwdResultListener() {
            @Override
            public void onSetPayPwd(int reqCode, boolean result) {
                // The loading view is hidden before the outcome is checked, so it clears on
                // failure too.
                loading.setVisibility(View.GONE);
                // Success needs both code 0 and a true result. Finishing afterwards means Back on
                // the completion screen does not return to this form.
                if(reqCode == 0&&result){
                    Intent intent = new Intent(InputNewPasswordActivity.this,RedPwdSettingOverActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    Toast.makeText(getApplicationContext(),"设置密码失败",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
