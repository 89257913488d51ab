/*
 * Runs a recharge: the amount field is kept to a number with at most two decimals, and the active
 * button first asks the server whether a trade password is set before offering a payment-method
 * dialog. Choosing Alipay asks the server for an order string under reqNo, pays it with the Alipay
 * SDK on a worker thread, and hands the outcome to mHandler on the main thread. A success status
 * starts SearchFillMoney, which queries the balance for the same reqNo with delayed retries and
 * then opens FillMoneyDetailActivity. When that screen reports result 3, this one returns result 2
 * and closes.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;
import com.evratra.xunmaiim.activity.redenvelopes.redalipay.PayResult;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.DialogWidget;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.RechargeWayView;

import java.util.Map;

/**
 * 充值页面
 *
 */
public class FillMoneyActivity extends FragmentActivity {
	private EditText recharge_money;
	private QYXApplication application;
	private DialogWidget mDialogWidget;
	/**
	 * Two views swapped by visibility: only recharge_btn_true has a click handler, and it is shown
	 * only while the amount parses to a number above zero.
	 */
	private TextView recharge_btn_false,recharge_btn_true;
	private RedEnvelopsHandle mRedEnvelopsHandle = new RedEnvelopsHandle();
	/**
	 * Read from the launching intent as "all_money" and handed to RechargeWayView when the method
	 * dialog is built.
	 */
	private String all_money;
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_fill_money);

	        QYXApplication.getInstance().addActivity(this);

	        application = QYXApplication.getInstance();
	        
	        all_money = getIntent().getStringExtra("all_money");
	        // initView must run first, because initData attaches listeners to the views it looks
	        // up.
	        initView();
	        initData();
	    }

	    private View loading;
	    private void initView(){
	        loading = findViewById(R.id.loading);
	        recharge_money = (EditText) findViewById(R.id.recharge_money);
	        recharge_btn_false = (TextView) findViewById(R.id.recharge_btn_false);
	        recharge_btn_true = (TextView) findViewById(R.id.recharge_btn_true);
	    }

	    private void initData(){
	        findViewById(R.id.back_red).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                FillMoneyActivity.this.finish();
	            }
	        });
	        findViewById(R.id.red_problem).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
					Intent intent = new Intent(FillMoneyActivity.this,CommonProblemActivity.class);
					startActivity(intent);
	            }
	        });


			recharge_money.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Keeps at most two digits after the point: for "12.345" the point is at index
					// 2, 6 - 1 - 2 = 3 > 2, so the text becomes subSequence(0, 5) = "12.34" and
					// the cursor moves to the end. setText re-enters this watcher with the
					// shortened text, while the outer call goes on with the reassigned s.
					if(s.toString().contains(".")){
						if(s.length() - 1 - s.toString().indexOf(".") > 2){
							s = s.toString().subSequence(0,s.toString().indexOf(".") + 3);
							recharge_money.setText(s);
							recharge_money.setSelection(s.length());
						}
					}
					// A lone "." becomes "0." with the cursor after the point, so the later parse
					// never sees a bare point.
					if(s.toString().trim().substring(0).equals(".")){
						s = "0" + s;
						recharge_money.setText(s);
						recharge_money.setSelection(2);
					}
					// A leading zero may only be followed by a point: "05" is cut back to "0" and
					// the method returns, because the nested call from setText has already set the
					// buttons for "0".
					if(s.toString().startsWith("0")&&
							s.toString().trim().length()>1){
						if(!s.toString().substring(1,2).equals(".")){
							recharge_money.setText(s.subSequence(0,1));
							recharge_money.setSelection(1);
							return;
						}
					}
					// Empty text and values of zero or less, such as "0" or "0.", show the
					// inactive view; anything above zero shows the clickable one.
					if(s.toString().isEmpty()){
						recharge_btn_true.setVisibility(View.GONE);
						recharge_btn_false.setVisibility(View.VISIBLE);
					}else {
						if(Double.parseDouble(s.toString()) > 0){
							recharge_btn_true.setVisibility(View.VISIBLE);
							recharge_btn_false.setVisibility(View.GONE);
						}else {
							recharge_btn_true.setVisibility(View.GONE);
							recharge_btn_false.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			recharge_btn_true.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkPassword();
				}
			});

	    }

		//检查是否设置过支付密码
		private void checkPassword(){
			// Builds the request number on each tap by joining the customer id and the current
			// time in milliseconds as text, e.g. id 42 and 5000 ms give "425000". getDeviceInfo
			// and SearchFillMoney both reuse this value, so the order and its balance query refer
			// to the same request.
			reqNo = String.valueOf(application.getCustId())+String.valueOf(System.currentTimeMillis());
			mRedEnvelopsHandle.getRedDetail(new RedEnvelopsHandle.IRedDetailResultListener(){
				@Override
				public void onRedDetailResult(int respCode, boolean result, RedData.RedDetail redDetail) {

					// Branches only on settingTradePwd: "1" opens the payment-method dialog, "0"
					// sends the user to set a password with an empty "oldpwd" extra, and any other
					// value does nothing.
					if(redDetail.settingTradePwd.equals("1")){
						mDialogWidget = new DialogWidget(FillMoneyActivity.this, getRechargeViewDialog());
						mDialogWidget.show();

					}else if(redDetail.settingTradePwd.equals("0")){
						Toast.makeText(FillMoneyActivity.this,"尚未设置密码，请先设置密码",Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(FillMoneyActivity.this, UpdatePayPwdActivity.class);
						intent.putExtra("oldpwd","");
						startActivity(intent);
					}
				}
			});
		}

		protected View getRechargeViewDialog() {
			// Both callbacks dismiss the dialog and drop the reference; the Alipay choice then
			// starts the order with the amount field's current text.
			View view = RechargeWayView.getInstance(all_money,FillMoneyActivity.this,new RechargeWayView.OnChangeListener() {
				@Override
				public void onZhifubaoWay() {
					mDialogWidget.dismiss();
					mDialogWidget = null;
					getDeviceInfo(recharge_money.getText().toString());
				} @Override
				public void onCancelPay() {
					mDialogWidget.dismiss();
					mDialogWidget = null;
				}
			}).getView();
			return view;
		}


	    private String orderinfo;

	    public static final String APPID = "";
	    public static final String RSA_PRIVATE = "";

		public static final String TARGET_ID = "";
		public static final String PID = "";
	    private String reqNo = "";
		//获得支付信息
		private void getDeviceInfo(final String balance) {
			// The loading view stays up until the server answers and is hidden whatever the
			// outcome.
			loading.setVisibility(View.VISIBLE);
			mRedEnvelopsHandle.getFillMoney(balance, "写死的附言", reqNo, 2, new RedEnvelopsHandle.IFillMoneyResultListener() {
				@Override
				public void onFillMoney(int respCode, boolean result, String respMsg, final String data) {

					loading.setVisibility(View.GONE);
					// Payment starts only when the call both succeeded and returned code 0; data
					// is the order string handed to the SDK.
					if (result&&respCode==0){
						// payV2 blocks until the Alipay flow finishes, so it runs on a new thread
						// and sends its result map back through mHandler with what = 1.
						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								PayTask alipay = new PayTask(FillMoneyActivity.this);

								Map<String, String> result = alipay.payV2(data, true);
								Message msg = new Message();
								msg.what = 1;
								msg.obj = result;
								mHandler.sendMessage(msg);

							}
						};

						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}
				}
			});


		}

	    @SuppressLint("HandlerLeak")
	    private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case 1: {
	                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
	                    payResult.getResult();// 同步返回需要验证的信息
	                    String resultStatus = payResult.getResultStatus();
	                    // 判断resultStatus 为9000则代表支付成功
	                    if (TextUtils.equals(resultStatus, "9000")) {
	                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
							SearchFillMoney();
	                    } else {
							// Every other status ends with this failure toast and no balance
							// query.
							Toast.makeText(FillMoneyActivity.this, "充值失败", Toast.LENGTH_SHORT)
									.show();
	                    }
	                    break;
	                }
	                default:
	                    break;
	            }
	        };
	    };

		/**
		 * Counts failed balance queries across calls to SearchFillMoney.
		 */
		private int search_count = 0;
		//查询充值结果，失败时延迟重试
		private void SearchFillMoney(){

			loading.setVisibility(View.VISIBLE);
			mRedEnvelopsHandle.getInquireBalance(reqNo, new RedEnvelopsHandle.IIquireBalanceResultListener() {
				@Override
				public void getIquireBalance(int respCode, boolean result) {

					// On success the detail screen is opened with request code 2 and the entered
					// amount, and onActivityResult waits for its answer.
					if(result){
						loading.setVisibility(View.GONE);
						Intent intent = new Intent(FillMoneyActivity.this, FillMoneyDetailActivity.class);
						intent.putExtra("recharge_money",recharge_money.getText().toString());
						startActivityForResult(intent,2);
					}else {
						// Retries after 1000 ms while the count is at most 2: starting from 0,
						// failures one and two each schedule another query and the third shows the
						// failure text. That makes at most three queries, with the loading view
						// visible between them.
						search_count++;
						if(search_count <= 2){
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									SearchFillMoney();
								}
							},1000);
						}else {
							loading.setVisibility(View.GONE);
                            String failed_tips = getResources().getString(R.string.fill_money_failed);
							Toast.makeText(FillMoneyActivity.this,failed_tips,Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 3 is what FillMoneyDetailActivity sets on both its finish button and Back; this
		// screen then passes result 2 to its own caller and closes, so both screens leave
		// together.
		if(requestCode == 2){
			if(resultCode == 3){
				Intent intent = new Intent();
				setResult(2,intent);
				finish();
			}
		}
	}

	@Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Pairs with addActivity in onCreate, so the application's activity list drops this
	        // screen.
	        QYXApplication.getInstance().removeActivity(this);
	    }
}
