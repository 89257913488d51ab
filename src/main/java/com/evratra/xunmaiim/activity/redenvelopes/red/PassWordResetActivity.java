/*
 * Resets the payment password through an SMS code for the mobile number passed in the "mobile"
 * extra. Tapping send starts a 60-second countdown on the send label, builds a request number and
 * asks the server to send a code. The next button is only enabled while the code field is
 * non-empty. It submits the typed code with the same request number, and on success opens
 * InputNewPasswordActivity and closes this screen. The request number in reqnos is the state that
 * ties the send step to the check step.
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
import android.widget.TextView;
import android.widget.Toast;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.CountDownTimerUtils;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;

//重置支付密码
public class PassWordResetActivity extends Activity {
    private EditText edit_check_code;
    private TextView text_phone_number;
    private Button btn_next;
    private View loading;
    private TextView text_send_code;
    //红包Handle
    private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();
    private ImageView back_img;
    /**
     * Null until the first send tap. Each tap replaces it, so CheckCode always uses the request
     * number of the latest code sent.
     */
    private String reqnos = null;
    private String mobile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_word_reset);
        QYXApplication.getInstance().addActivity(this);
        mobile = getIntent().getStringExtra("mobile");
        initview();
        initdata();
    }

    private void initdata() {
        text_send_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 60000 ms total with a 1000 ms tick; a fresh timer is created on every tap.
                CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(text_send_code, 60000, 1000);
                mCountDownTimerUtils.start();
                // Customer id followed by the current milliseconds. For example, id "c1" at
                // 1234567890123 ms gives "c11234567890123".
                reqnos = QYXApplication.getCustId() + String.valueOf(System.currentTimeMillis());
                // The number is read back from the label that initview filled from the "mobile"
                // extra.
                Sendcheckcode(text_phone_number.getText().toString(), reqnos);
            }
        });
        edit_check_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing the first character enables the button and switches it to the blue
                // background; clearing the field disables it again.
                if (!TextUtils.isEmpty(edit_check_code.getText().toString())) {
                    btn_next.setBackground(getResources().getDrawable(R.drawable.my_money_blue));
                    btn_next.setEnabled(true);
                    btn_next.setClickable(true);
                } else {
                    btn_next.setBackground(getResources().getDrawable(R.drawable.icon_green_blue));
                    btn_next.setEnabled(false);
                    btn_next.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes the code as typed together with reqnos from the most recent send tap.
                CheckCode(edit_check_code.getText().toString(), reqnos);

            }
        });
        back_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void Sendcheckcode(String mobil, String reqnos) {
        // The loading view stays up until forgetPwd's callback hides it, whatever the outcome.
        loading.setVisibility(View.VISIBLE);
        redEnvelopsHandle.forgetPwd(mobil, reqnos, new RedEnvelopsHandle.IForgetPwdResultListener() {

            @Override
            public void ForgetPwd(int respCode, boolean result, String respMsg) {
                loading.setVisibility(View.GONE);
                // Success requires both respCode 0 and result true; otherwise the server's respMsg
                // is shown.
                if (respCode == 0 && result) {
                    Toast.makeText(PassWordResetActivity.this, "验证码已发出", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PassWordResetActivity.this, respMsg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void CheckCode(String code, String reqnos) {
        loading.setVisibility(View.VISIBLE);
        redEnvelopsHandle.CheckCode(code, reqnos, new RedEnvelopsHandle.CheckCodeResultListener() {
            @Override
            public void CheckCode(int respCode, boolean result, String respMsg) {
                loading.setVisibility(View.GONE);
                if (respCode == 0 && result) {
                    Intent intent = new Intent(PassWordResetActivity.this, InputNewPasswordActivity.class);
                    startActivity(intent);
                    // Finishing means that going back from the new-password screen does not return
                    // to the code step.
                    finish();
                } else {
                    // Every failed check shows the same fixed wrong-code message, not the server's
                    // respMsg.
                    Toast.makeText(PassWordResetActivity.this, "验证码不正确，请重新输入！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initview() {
        edit_check_code = (EditText) findViewById(R.id.edit_your_short_message_code);
        text_phone_number = (TextView) findViewById(R.id.text_your_phone_number);
        btn_next = (Button) findViewById(R.id.btn_next_password_reset);
        text_send_code = (TextView) findViewById(R.id.text_send_check_code);
        // Filled here so that the send-code click can read the number from this label.
        text_phone_number.setText(mobile);
        back_img = (ImageView) findViewById(R.id.back_reset_password);
        loading = findViewById(R.id.loading);
    }

    @Override
    protected void onDestroy() {
        // Removes the entry that addActivity created in onCreate.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
