/*
 * Shows the recharged amount from the "recharge_money" extra with a ¥ prefix. The finish button
 * and Back both close it with result 3, which FillMoneyActivity takes as its cue to close as well.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

/**
 * 充值详情页面
 *
 */
public class FillMoneyDetailActivity extends Activity {

	private QYXApplication application;
	private TextView recharge_zfb_money,finish_btn;
	String recharge_money = null;
	private String moneyString;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_money_detail);

        // Registered with the application here and removed again in onDestroy.
        QYXApplication.getInstance().addActivity(this);

		application = QYXApplication.getInstance();
		
		recharge_money = getIntent().getStringExtra("recharge_money");
		
		initView();
		initData();
	}

	private void initView(){
		recharge_zfb_money = (TextView) findViewById(R.id.recharge_zfb_money);
		finish_btn = (TextView) findViewById(R.id.finish_btn);
		// String concatenation turns a missing extra into "¥null".
		recharge_zfb_money.setText("¥"+recharge_money);
	}

	private void initData(){
		finish_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Result 3 is the only value FillMoneyActivity acts on for request code 2.
				setResult(3,intent);
                finish();
			}
		});
	}
    @Override
    public void onBackPressed() {
        // Back sends the same result 3 as the finish button. It is set before
        // super.onBackPressed(), which finishes the screen with the result set at that moment.
        Intent intent = new Intent();
        setResult(3,intent);
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        QYXApplication.getInstance().removeActivity(this);
    }
}
