/*
 * Runs the payment steps of rewarding a moment. checkPassword reads the wallet state. Depending on
 * whether a pay password is set and whether the balance covers amount, it opens the password
 * dialog, sends the reward, checks again, offers the pay-way dialog or asks for a password. The
 * Alipay path runs fillMoney on a worker thread, whose result returns through mHandler, then polls
 * with searchFillMoney, then calls checkPassword in mode 2. reqNo, set once per tap, links the
 * top-up and the reward. loading is shown around each request.
 */
package com.evratra.xunmaiim.activity.redenvelopes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.dynamic.DynamicHandle;
import com.evratra.xunmaiim.activity.redenvelopes.red.UpdatePayPwdActivity;
import com.evratra.xunmaiim.activity.redenvelopes.redalipay.PayResult;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.ChangePayWayView;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.DialogWidget;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.PayPasswordView;
import com.evratra.xunmaiim.callback.DynamicRewardCallBack.RewardSendCallBack;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 打赏动态的支付步骤：查询零钱账户（acct/query），已设支付密码且余额足够时输入支付密码后打赏
 * （xm-prp/reward/send）；余额不足时可用支付宝充值（trade/recharge）后再打赏；未设密码时去设置。
 * 打赏有了结果才回调 rewardSendClick(status, msg)，status 0 为成功。
 */
public class RedUtils {

	private Activity activity;
	private View loading;
	private String dynamicId;
	private String message;
	private String amount;
	private RewardSendCallBack callBack;
	private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();
	private DynamicHandle dynamicHandle = new DynamicHandle();
	private DialogWidget mDialogWidget;
	private DialogWidget mChangeDialogWidget;
	/**
	 * Built in mode 1 as the cust id followed directly by the millisecond time, with no separator.
	 */
	private String reqNo = "";
	/**
	 * Incremented by both retry loops below, so they share one limit of two retries.
	 */
	private int search_count = 0;

	/**
	 * custId is the moment's author; the server finds the payee from dynamicId, so it is not sent.
	 */
	public RedUtils(Activity activity, View loading, String dynamicId, String message, String amount, String custId) {
		this.activity = activity;
		this.loading = loading;
		this.dynamicId = dynamicId;
		this.message = message;
		this.amount = amount;
	}

	/**
	 * Mode 1 is the user's tap: a new reqNo, then the password dialog, or the pay-way dialog when
	 * the balance is short. Mode 2 follows an Alipay top-up and rewards at once with pay_password.
	 */
	public void checkPassword(final int is_enter_pwded, final String pay_password, RewardSendCallBack callBack) {
		this.callBack = callBack;
		if (is_enter_pwded == 1) {
			// Mode 2 keeps the reqNo the top-up was made under.
			reqNo = QYXApplication.getCustId() + String.valueOf(System.currentTimeMillis());
		}
		loading.setVisibility(View.VISIBLE);
		redEnvelopsHandle.getRedDetail(new RedEnvelopsHandle.IRedDetailResultListener() {
			@Override
			public void onRedDetailResult(int respCode, boolean result, RedData.RedDetail redDetail) {
				loading.setVisibility(View.GONE);
				// A missing detail or a missing password flag are both treated as a network
				// failure.
				if (redDetail == null || redDetail.settingTradePwd == null) {
					QYXApplication.showToast("请保持网络通畅");
				} else if (redDetail.settingTradePwd.equals("1")) {
					// BigDecimal compares by value, so a balance of 5.00 against amount "5" gives
					// 0 and counts as enough. new BigDecimal(amount) throws if amount is not
					// numeric.
					boolean enough = redDetail.balance != null
							&& redDetail.balance.compareTo(new BigDecimal(amount)) >= 0;
					if (enough && is_enter_pwded == 1) {
						mDialogWidget = new DialogWidget(activity, getDecorViewDialog());
						mDialogWidget.show();
					} else if (enough) {
						sendReward(pay_password);
					} else if (is_enter_pwded == 2) {
						// the top-up may not have reached the balance yet
						search_count++;
						// Up to two delayed re-checks one second apart, so at most three balance
						// reads after a top-up.
						if (search_count <= 2) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									checkPassword(is_enter_pwded, pay_password, RedUtils.this.callBack);
								}
							}, 1000);
						} else {
							QYXApplication.showToast(R.string.fill_money_failed);
						}
					} else {
						// A missing balance is shown as "0" in the pay-way dialog.
						String balance = redDetail.balance == null ? "0" : redDetail.balance.toString();
						mChangeDialogWidget = new DialogWidget(activity, getChangeViewDialog(balance));
						mChangeDialogWidget.show();
					}
				} else if (redDetail.settingTradePwd.equals("0")) {
					QYXApplication.showToast("尚未设置密码，请先设置密码");
					Intent intent = new Intent(activity, UpdatePayPwdActivity.class);
					// An empty "oldpwd" opens the screen for setting a first password.
					intent.putExtra("oldpwd", "");
					activity.startActivity(intent);
				}
			}
		});
	}

	private View getDecorViewDialog() {
		// The dialog shows amount with the currency sign in front.
		return PayPasswordView.getInstance("\u00A5" + amount, "打赏", activity, new PayPasswordView.OnPayListener() {
			@Override
			public void onSurePay(String password) {
				mDialogWidget.dismiss();
				// Cleared so the next tap builds a new dialog.
				mDialogWidget = null;
				sendReward(password);
			}

			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
			}
		}).getView();
	}

	private View getChangeViewDialog(String balance) {
		return ChangePayWayView.getInstance(balance, activity, new ChangePayWayView.OnChangeListener() {
			@Override
			public void onZhifubaoWay() {
				mChangeDialogWidget.dismiss();
				mChangeDialogWidget = null;
				// No password on this path: the reward after the top-up goes with "".
				fillMoney("");
			}

			@Override
			public void onCancelPay() {
				mChangeDialogWidget.dismiss();
				mChangeDialogWidget = null;
			}

			@Override
			public void onLocalMoneyWay() {
				// Paying from the balance is refused here because this dialog only opens when the
				// balance is short.
				QYXApplication.showToast(R.string.click_balance_insufficient);
			}
		}).getView();
	}

	private void sendReward(String password) {
		loading.setVisibility(View.VISIBLE);
		dynamicHandle.sendReward(dynamicId, password, amount, reqNo, message, new DynamicHandle.IRewardSendListener() {
			@Override
			public void onRewardSendResult(int respCode, boolean result, String respMsg) {
				loading.setVisibility(View.GONE);
				// Success needs both respCode 0 and result true. A failure that still carries 0 is
				// reported as -1, so the callback only sees status 0 on success.
				if (respCode == 0 && result) {
					QYXApplication.showToast("打赏成功");
					if (callBack != null) {
						callBack.rewardSendClick(0, respMsg);
					}
				} else {
					QYXApplication.showToast(TextUtils.isEmpty(respMsg) ? "打赏失败" : respMsg);
					if (callBack != null) {
						callBack.rewardSendClick(respCode == 0 ? -1 : respCode, respMsg);
					}
				}
			}
		});
	}

	/**
	 * Asks for an Alipay order of the reward's amount under the current reqNo and pays it.
	 */
	private void fillMoney(final String password) {
		loading.setVisibility(View.VISIBLE);
		redEnvelopsHandle.getFillMoney(amount, "打赏充值", reqNo, 2, new RedEnvelopsHandle.IFillMoneyResultListener() {
			@Override
			public void onFillMoney(int respCode, boolean result, String respMsg, final String data) {
				loading.setVisibility(View.GONE);
				if (result) {
					// payV2 runs off the main thread. Its result goes to mHandler as message 1,
					// with the password in the bundle under "payPwd".
					new Thread(new Runnable() {
						@Override
						public void run() {
							// payV2 blocks until the Alipay flow ends
							Map<String, String> payResult = new PayTask(activity).payV2(data, true);
							Message msg = mHandler.obtainMessage(1, payResult);
							Bundle bundle = new Bundle();
							bundle.putString("payPwd", password);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					}).start();
				} else if (TextUtils.isEmpty(respMsg)) {
					QYXApplication.showToast(R.string.fill_money_failed);
				} else {
					QYXApplication.showToast(respMsg);
				}
			}
		});
	}

	/**
	 * Polls the top-up under reqNo, at most three times one second apart, then rewards (mode 2).
	 */
	private void searchFillMoney(final String password) {
		loading.setVisibility(View.VISIBLE);
		redEnvelopsHandle.getInquireBalance(reqNo, new RedEnvelopsHandle.IIquireBalanceResultListener() {
			@Override
			public void getIquireBalance(int respCode, boolean result) {
				loading.setVisibility(View.GONE);
				// A recorded top-up leads to checkPassword in mode 2, which sends the reward once
				// the balance covers it.
				if (result) {
					QYXApplication.showToast(R.string.fill_money_succeed);
					checkPassword(2, password, callBack);
				} else {
					search_count++;
					if (search_count <= 2) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								searchFillMoney(password);
							}
						}, 1000);
					} else {
						QYXApplication.showToast(R.string.fill_money_failed);
					}
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Only message 1, posted by fillMoney's worker thread, is handled.
			if (msg.what == 1) {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				// 9000 is a finished payment; the server's record is checked by polling
				if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
					// The password travelled through the message bundle from fillMoney, so the
					// reward after polling uses the same one.
					searchFillMoney(msg.getData().getString("payPwd"));
				} else {
					QYXApplication.showToast("支付失败");
				}
			}
		}
	};
}
