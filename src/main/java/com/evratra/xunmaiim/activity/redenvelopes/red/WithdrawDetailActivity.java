/*
 * Shows the account and amount of a withdrawal, both passed in as the extras "zhifubao_account"
 * and "all_money". Tapping the finish button queries red-envelope details through
 * RedEnvelopsHandle while a loading view is visible. A successful reply returns the fresh balance
 * to the caller with result code 3 and closes the screen.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;

public class WithdrawDetailActivity extends Activity {
	private QYXApplication application;
	private TextView withdraw_account,withdraw_number,finish_btn;
	/**
	 * Amount string exactly as the caller sent it, displayed with a "¥" prefix, e.g. "10.00" shows
	 * as "¥10.00".
	 */
	String all_money = null;
	String zhifubao_account = null;
	private View loading;
	private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_detail);
		QYXApplication.getInstance().addActivity(this);
		application = QYXApplication.getInstance();
		// Both extras are read before initView, which writes them into the text views.
		all_money = getIntent().getStringExtra("all_money");
		zhifubao_account = getIntent().getStringExtra("zhifubao_account");
		initView();
		initData();
	}
	
	private void initView() {
		withdraw_account = (TextView) findViewById(R.id.withdraw_account);
		withdraw_number = (TextView) findViewById(R.id.withdraw_number);
		finish_btn = (TextView) findViewById(R.id.finish_btn);
		withdraw_account.setText(zhifubao_account);
		withdraw_number.setText("¥"+all_money);
		loading = findViewById(R.id.loading);
	}

	private void initData() {
			finish_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button does not close the screen at once; closing waits for the balance
					// query below.
					SearchBanlance();
				}
			});
	}
	/**
	 * 查询接口
	 */
	private void SearchBanlance(){
		loading.setVisibility(View.VISIBLE);
		redEnvelopsHandle.getRedDetail(new RedEnvelopsHandle.IRedDetailResultListener() {
			@Override
			public void onRedDetailResult(int respCode, boolean result, RedData.RedDetail redDetail) {
				// The loading view is hidden on every reply; on failure the screen stays open and
				// the button can be tapped again.
				loading.setVisibility(View.INVISIBLE);
				// Both the result flag and a zero response code are required before the balance is
				// used.
				if (result && respCode == 0) {
					Intent intents = new Intent();
					intents.putExtra("all_money", redDetail.balance.toString());
					// The caller receives result code 3 with the new balance under "all_money".
					WithdrawDetailActivity.this.setResult(3, intents);
					WithdrawDetailActivity.this.finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
	}
}
