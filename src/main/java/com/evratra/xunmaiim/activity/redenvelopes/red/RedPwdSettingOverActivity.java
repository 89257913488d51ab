/*
 * Shows a single confirmation layout whose only action is closing itself. initView binds the
 * finish button before initData attaches its click handler, and a tap on it ends the activity
 * without returning a result.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evratra.xunmaiim.R;

public class RedPwdSettingOverActivity extends Activity {
    private TextView finish_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_pwd_setting_over);
        initView();
        initData();
    }

    private void initView(){
        finish_btn = (TextView) findViewById(R.id.finish_btn);
    }

    String recharge_money = null;
    private void initData() {

        finish_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain finish, so control returns to whatever screen started this one.
                finish();
            }
        });
    }
}
