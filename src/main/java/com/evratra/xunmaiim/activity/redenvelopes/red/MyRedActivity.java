/*
 * Shows the user's red-envelope totals and leads to the received and sent lists and the two kinds
 * of send screen. Totals are fetched again in every onStart, so returning from another screen
 * refreshes them. Both the on-screen back button and the hardware back key open MyWalletActivity
 * and finish this activity, rather than just popping it. The activity registers with
 * QYXApplication in onCreate and unregisters in onDestroy.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;

/**
 * 我的红包页面
 */
public class MyRedActivity extends Activity {
	private LinearLayout received_red;
	private LinearLayout send_red;
	private TextView red_luck;
	private TextView red_ordinary;
	private TextView receive_total_money;
	private TextView receive_total_amount;
	private TextView send_total_money;
	private TextView send_total_amount;

	/**
	 * Used only for the totals request in onStart.
	 */
	private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_layout);
		QYXApplication.getInstance().addActivity(this);
		initView();// 初始化视图
		initData(); // 初始化点击事件
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		received_red = (LinearLayout) findViewById(R.id.received_red);
		send_red = (LinearLayout) findViewById(R.id.send_red);
		red_luck = (TextView) findViewById(R.id.red_luck);
		red_ordinary = (TextView) findViewById(R.id.red_ordinary);
		receive_total_money = (TextView) findViewById(R.id.receive_total_money);
		receive_total_amount = (TextView) findViewById(R.id.receive_total_amount);
		send_total_money = (TextView) findViewById(R.id.send_total_money);
		send_total_amount = (TextView) findViewById(R.id.send_total_amount);
		loading = findViewById(R.id.loading);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held key act once. Returning true consumes the event, so the
		// default back handling does not also finish this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 拦截系统返回按钮
			Intent intent = new Intent(MyRedActivity.this,
					MyWalletActivity.class);
			startActivity(intent);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化点击事件
	 */
	private void initData() {
		// 返回点击事件
		findViewById(R.id.back_red).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyRedActivity.this,
								MyWalletActivity.class);
						startActivity(intent);
						finish();
					}
				});
		// 常见问题
		findViewById(R.id.red_problem).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyRedActivity.this,
								CommonProblemActivity.class);
						startActivity(intent);
					}
				});
		// 我收到的红包点击事件
		received_red.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyRedActivity.this,
						MySendRedActivity.class);
				// Both lists use MySendRedActivity; "rec_or_send" 2 selects received envelopes and
				// 1 selects sent ones.
				intent.putExtra("rec_or_send", 2);
				startActivity(intent);
			}
		});
		// 我发出红包点击事件
		send_red.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyRedActivity.this,
						MySendRedActivity.class);
				intent.putExtra("rec_or_send", 1);
				startActivity(intent);
			}
		});
		// 手气红包按钮
		red_luck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyRedActivity.this,
						SendYuluRedActivity.class);
				// The same send screen serves both buttons; "send_kind" 2 comes from the luck
				// button and 1 from the ordinary one.
				intent.putExtra("send_kind", 2);
				startActivity(intent);
			}
		});
		// 普通红包按钮
		red_ordinary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyRedActivity.this,
						SendYuluRedActivity.class);
				intent.putExtra("send_kind", 1);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		// The loading view is hidden in the callback whether or not the request succeeds.
		loading.setVisibility(View.VISIBLE);
		redEnvelopsHandle.getCheckTotalRed(new RedEnvelopsHandle.ICheckTotalRedResultListener() {
			@Override
			public void onCheckTotalRedResult(int respCode, boolean result,
					RedData.TotalRedDetail totalRedDetail) {
				loading.setVisibility(View.GONE);
				if (respCode == 0 && result == true) {
					// Amounts get "元" appended and counts are wrapped as "收到…个" or "发出…个", using
					// each field's toString. On failure the earlier figures stay and a network
					// hint is toasted.
					receive_total_money.setText(totalRedDetail.recvAmount
							.toString() + "元");
					receive_total_amount.setText("收到"
							+ totalRedDetail.recvCount.toString() + "个");
					send_total_money.setText(totalRedDetail.sendAmount
							.toString() + "元");
					send_total_amount.setText("发出"
							+ totalRedDetail.sendCount.toString() + "个");
				} else {
					Toast.makeText(getApplicationContext(), "请保持网络通畅",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
