/*
 * Lets the user withdraw part or all of a balance to a bound payout account. The balance and
 * whether a trade password is set arrive as intent extras. The last-used account and its bind id
 * are restored from the "datas" preferences and kept only if the server's bind list still has that
 * id. Edits to the amount toggle the confirm buttons and balance hint, and trim input to two
 * decimals. Confirming checks the account format and a 50 minimum, re-checks the password state
 * with the server, then sends the withdrawal from a password dialog; on success a detail screen
 * opens, and its result 3 closes this screen.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.AccountBean;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.DialogWidget;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.PayPasswordView;
import com.evratra.xunmaiim.utils.JudgeStyle;

import java.math.BigDecimal;
import java.util.List;

public class MoneyGetoutActivity extends Activity {

	private EditText withdraw_money;
	private TextView zhifubao_account;
	private TextView my_all_money;
	private TextView all_withdraw_btn;
	private TextView sure_withdraw_btn_false;
	private TextView sure_withdraw_btn_true;
	/**
	 * Balance text from the "all_money" extra; it is shown in the hint, copied into the field by
	 * the all-withdraw button and parsed as a double to compare against the typed amount.
	 */
	String all_money = null;
	private TextView money_is_more;
	private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();
	private DialogWidget mDialogWidget;
	/**
	 * "1" means a trade password exists; any other value makes the confirm button open the
	 * password-setting screen instead.
	 */
	String settingTradePwd = null;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private View loading;
	/**
	 * Server id of the chosen account; -1 means none, and then no "bindId" extra is sent to the
	 * account screen.
	 */
	private int bindId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_getout);
		all_money = getIntent().getStringExtra("all_money");
		settingTradePwd = getIntent().getStringExtra("settingTradePwd");
		initView();// 初始化视图
		// Must run after initView, because it writes to loading and zhifubao_account.
		initShareData();
		initData(); // 初始化点击事件

	}

	/**
	 * 读取上次保存的提现账户，并校验其是否仍在绑定列表中
	 */
	private void initShareData() {
		// Restores the saved account text ("pass") and its id ("bindids"), then asks the server
		// for the bound accounts; if the request fails, the label keeps its current text.
		share = getSharedPreferences("datas", MODE_PRIVATE);
		if (share.contains("pass")) {
			if (!share.getString("pass", "").equals("")
					&& share.getString("pass", "") != null) {
				final String account = share.getString("pass",
						getResources().getString(R.string.hint_account));
				bindId = share.getInt("bindids", -1);
				loading.setVisibility(View.VISIBLE);
				redEnvelopsHandle
						.getBindData(new RedEnvelopsHandle.IBindDataResultListener() {
							@Override
							public void onBindData(int respCode, boolean result,
									String respMsg, JSONArray data) {
								loading.setVisibility(View.GONE);
								if (respCode == 0 && result == true) {
									List<AccountBean> listAccountBeans = AccountBean
											.getAccountBeans(data);
									// Counts list entries whose id equals bindId; only zero versus
									// non-zero matters. Example: saved id 7, list ids 3 and 7
									// gives 1, so the saved text is shown.
									int has_default = 0;
									for (int i = 0; i < listAccountBeans.size(); i++) {
										if (bindId == listAccountBeans.get(i).id) {
											has_default++;
										}
									}
									if (has_default == 0) {
										bindId = -1;
										zhifubao_account.setText(getResources()
												.getString(R.string.hint_account));
									} else {
										zhifubao_account.setText(account);
									}
								}
							}
						});
			} else {
				zhifubao_account.setText(getResources().getString(
						R.string.hint_account));
			}
		} else {
			zhifubao_account.setText(getResources().getString(
					R.string.hint_account));
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		loading = findViewById(R.id.loading);
		withdraw_money = (EditText) findViewById(R.id.withdraw_money);
		zhifubao_account = (TextView) findViewById(R.id.zhifubao_account);
		my_all_money = (TextView) findViewById(R.id.my_all_money);
		all_withdraw_btn = (TextView) findViewById(R.id.all_withdraw_btn);
		sure_withdraw_btn_false = (TextView) findViewById(R.id.sure_withdraw_btn_false);
		sure_withdraw_btn_true = (TextView) findViewById(R.id.sure_withdraw_btn_true);
		my_all_money.setText("零钱余额 ¥" + all_money);
		money_is_more = (TextView) findViewById(R.id.money_is_more);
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
						finish();
					}
				});
		// 常见问题
		findViewById(R.id.red_problem).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MoneyGetoutActivity.this,
								CommonProblemActivity.class);
						startActivity(intent);
					}
				});
		// 全部提现点击事件
		all_withdraw_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting the text fires the watcher below, so the button and hint states update
				// as if the amount had been typed.
				withdraw_money.setText(all_money);
			}
		});

		// 输入框里的内容改变监听事件
		withdraw_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// onTextChanged runs before afterTextChanged, so an over-balance amount enabled
				// here is switched back to the disabled button below.
				if (withdraw_money.getText().toString().equals("")
						|| zhifubao_account.getText().toString().equals("")) {
					sure_withdraw_btn_false.setVisibility(View.VISIBLE);
					sure_withdraw_btn_true.setVisibility(View.GONE);
				} else {
					sure_withdraw_btn_false.setVisibility(View.GONE);
					sure_withdraw_btn_true.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text and a lone "." are skipped because Double.parseDouble would throw on
				// them.
				if (!s.toString().equals("") && !s.toString().equals(".")) {
					if (Double.parseDouble(s.toString()) <= Double
							.parseDouble(all_money)) {
						my_all_money.setVisibility(View.VISIBLE);
						all_withdraw_btn.setVisibility(View.VISIBLE);
						money_is_more.setVisibility(View.GONE);
					} else {
						my_all_money.setVisibility(View.GONE);
						all_withdraw_btn.setVisibility(View.GONE);
						money_is_more.setVisibility(View.VISIBLE);
						sure_withdraw_btn_false.setVisibility(View.VISIBLE);
						sure_withdraw_btn_true.setVisibility(View.GONE);
					}
				}

				// 最多保留两位小数
				String temp = s.toString();

				// Keeps at most two decimals: "12.345" has the dot at 2 and 6-2-1 = 3 digits after
				// it, so index 5 is deleted, giving "12.34". The delete re-enters this method with
				// the shorter text, which then stops. A dot at index 0 returns early and is not
				// trimmed.
				int posDot = temp.indexOf(".");
				if (posDot <= 0)
					return;
				if (temp.length() - posDot - 1 > 2) {
					s.delete(posDot + 3, posDot + 4);
				}
			}
		});

		// 支付宝点击
		zhifubao_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoneyGetoutActivity.this,
						AddAccountActivity.class);
				intent.putExtra("accounts", zhifubao_account.getText()
						.toString());
				if (bindId != -1) {
					intent.putExtra("bindId", bindId);
				}
				// Request code 1; onActivityResult treats result 2 as a picked account and result
				// 4 as a reload of the saved account.
				startActivityForResult(intent, 1);
			}
		});

		sure_withdraw_btn_true.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The account text must pass JudgeStyle's email or mobile check. BigDecimal then
				// compares exactly, so "49.99" is refused and "50" passes.
				if (JudgeStyle.isEmail(zhifubao_account.getText().toString())
						|| JudgeStyle.isMobile(zhifubao_account.getText()
								.toString())) {
					BigDecimal minWithDraw = new BigDecimal(50);
					BigDecimal inputMoney = new BigDecimal(withdraw_money
							.getText().toString());
					if (inputMoney.compareTo(minWithDraw) < 0) {
						Toast.makeText(MoneyGetoutActivity.this, "提现最低金额50元",
								Toast.LENGTH_SHORT).show();
					} else {
						// Even when the extra says "1", checkPassword asks the server again before
						// the dialog opens.
						if (settingTradePwd.equals("1")) {
							checkPassword();
						} else {
							Intent intent = new Intent(
									MoneyGetoutActivity.this,
									UpdatePayPwdActivity.class);
							intent.putExtra("oldpwd", "");
							startActivity(intent);
						}
					}
				} else {
					Toast.makeText(MoneyGetoutActivity.this, "请输入正确的支付宝账号",
							Toast.LENGTH_SHORT).show();
					// 邮箱或手机格式错误
				}
			}
		});
	}

	/**
	 * Re-reads settingTradePwd from the server. "1" opens the password dialog and "0" opens
	 * password setup. Any other value, or a failed request, only hides the loading view.
	 */
	private void checkPassword() {
		loading.setVisibility(View.VISIBLE);
		redEnvelopsHandle.getRedDetail(new RedEnvelopsHandle.IRedDetailResultListener() {

			@Override
			public void onRedDetailResult(int respCode, boolean result,
					RedData.RedDetail redDetail) {
				loading.setVisibility(View.GONE);
				if (respCode == 0 && result == true) {
					if (redDetail.settingTradePwd.equals("1")) {
						mDialogWidget = new DialogWidget(
								MoneyGetoutActivity.this, getDecorViewDialog());
						mDialogWidget.show();
					} else if (redDetail.settingTradePwd.equals("0")) {
						Toast.makeText(MoneyGetoutActivity.this, "尚未设置密码，请先设置密码",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(MoneyGetoutActivity.this,
								UpdatePayPwdActivity.class);
						intent.putExtra("oldpwd", "");
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * 得到自定义的弹出框
	 * 
	 * @return
	 */
	protected View getDecorViewDialog() {
		// Builds the dialog content showing the amount with a ¥ prefix and the red_cash label.
		// Both listeners dismiss and clear mDialogWidget. checkPassword assigns that field once
		// the DialogWidget is built around this view.
		return PayPasswordView.getInstance("¥"
				+ withdraw_money.getText().toString(), getResources()
				.getString(R.string.red_cash), this, new PayPasswordView.OnPayListener() {

			@Override
			public void onSurePay(String password) {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				WithdrawMoney(withdraw_money.getText().toString(), bindId,
						password);
			}

			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				Toast.makeText(getApplicationContext(), "交易已取消",
						Toast.LENGTH_SHORT).show();
			}
		}).getView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// AddAccountActivity returns the account text as "pws" and its id as "ids".
		if (requestCode == 1 && resultCode == 2) { // 返回支付宝账号
			Bundle bundle = data.getExtras();
			zhifubao_account.setText(bundle.getString("pws"));
			bindId = bundle.getInt("ids");
		} else if (requestCode == 3 && resultCode == 3) {
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		} else if (requestCode == 1 && resultCode == 4) {
			initShareData();
		}
	}

	/**
	 * Sends the amount, the bind id as a string and the password. Only the result flag decides
	 * success; respCode is not checked. On success the account text and id are saved for the next
	 * visit, then the detail screen opens with request code 3. On failure the server message is
	 * toasted.
	 */
	private void WithdrawMoney(String money, int id, String password) {
		loading.setVisibility(View.VISIBLE);
		redEnvelopsHandle.getoutMoney(money, String.valueOf(id), password,
				"写死的注释", new RedEnvelopsHandle.IMoneyGetOutResultListener() {
					@Override
					public void onMoneyGetOut(int respCode, boolean result,
							String respMsg, JSONObject data) {
						loading.setVisibility(View.GONE);
						if (result == true) {
							editor = share.edit();
							editor.putString("pass", zhifubao_account.getText()
									.toString());
							editor.putInt("bindids", bindId);
							editor.commit(); // 保存本次使用的提现账户
							Intent intents = new Intent(
									MoneyGetoutActivity.this,
									WithdrawDetailActivity.class);
							intents.putExtra("zhifubao_account", zhifubao_account
									.getText().toString());
							intents.putExtra("all_money", withdraw_money
									.getText().toString());
							startActivityForResult(intents, 3);
						} else {
							Toast.makeText(MoneyGetoutActivity.this, respMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes this activity out of the application's tracked activity list.
		QYXApplication.getInstance().removeActivity(this);
	}

}
