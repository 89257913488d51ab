/*
 * Screen for sending a group red packet in one of two modes: fixed, where each packet gets the
 * typed amount and the total is count × amount, or random, where the typed amount is the total to
 * split. Two text watchers re-validate on every edit, update the shown total and attach or remove
 * the send button's listener. A tap runs checkPassword, which reads the account's balance and
 * trade-password setting. With enough balance, a password dialog leads to sendRed; otherwise a
 * payment-way dialog leads through a password check to an Alipay top-up in getDeviceInfo, whose
 * result reaches mHandler and is confirmed by SearchFillMoney before checkPassword runs again in
 * mode 2. The fields reqNo, search_count and is_have_click carry state across these asynchronous
 * steps.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;
import com.evratra.xunmaiim.activity.redenvelopes.redalipay.PayResult;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.ChangePayWayView;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.DialogWidget;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.PayPasswordView;

import java.math.BigDecimal;
import java.util.Map;

public class SendYuluRedActivity extends Activity {

	private TextView  title_text,luck_group_red;
	private TextView red_total_count;
	private EditText group_red_num,every_red_count;
	private EditText send_groupred_edit_hope;
	private TextView send_group_red_nor;
	private RelativeLayout red_bg_theme;
	/**
	 * mDialogWidget holds the payment-password dialog and mChangeDialogWidget the payment-way
	 * dialog; each is dismissed and set to null when its dialog closes through a listener
	 * callback.
	 */
	private DialogWidget mDialogWidget,mChangeDialogWidget;
	private View loading;
	/**
	 * Every server call here (account detail, password check, top-up order, top-up inquiry) goes
	 * through this one handler, and each answers through a listener callback.
	 */
	private RedEnvelopsHandle redEnvelopsHandle =  new RedEnvelopsHandle();
	private TextView luck_common_money;
	/**
	 * Counts failed checks after an Alipay top-up; both SearchFillMoney and the mode-2 balance
	 * re-check in checkPassword increment it and stop retrying once it passes 2.
	 */
	private int search_count=0;
	/**
	 * Decides whether the amount field means each packet's amount or the whole total, which
	 * changes the total shown, the 200 limit and the minimum check.
	 */
	private int send_kind=1; //1普通红包   2拼手气红包
	//订单号
	private String reqNo="";
	/**
	 * Lets one tap start only one payment flow. It is cleared when a dialog is cancelled or backed
	 * out of, when the password is confirmed, when no trade password exists, or when the balance
	 * still falls short after a top-up.
	 */
	private boolean is_have_click =false;
	/**
	 * send_kind is read before initData because the labels and the total calculation depend on it;
	 * a missing extra gives fixed mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.item_yulured);
		send_kind = getIntent().getIntExtra("send_kind", 1);
		initView();
		initData();
	}

	private void initView() {
		red_bg_theme = (RelativeLayout) findViewById(R.id.red_bg_theme);
		luck_group_red =  (TextView) findViewById(R.id.luck_group_red);
		luck_common_money = (TextView) findViewById(R.id.luck_common_money);
		title_text =(TextView) findViewById(R.id.title_text);
		group_red_num = (EditText) findViewById(R.id.group_red_num);
		every_red_count = (EditText) findViewById(R.id.every_red_count);
		send_groupred_edit_hope = (EditText) findViewById(R.id.send_groupred_edit_hope);
		send_group_red_nor =(TextView) findViewById(R.id.send_group_red_nor);
		red_total_count =(TextView) findViewById(R.id.red_total_count);
		loading = findViewById(R.id.loading);
	}

	private void initData() {
		group_red_num.requestFocus();
		if(send_kind==1){
			luck_common_money.setText(getResources().getText(R.string.red_one_money));
			luck_group_red.setText("每人可领取1个，金额相同且不超过200元");
		}else{
			luck_common_money.setText(getResources().getText(R.string.red_total_money));
			luck_group_red.setText("每人领取金额随机，金额不超过200元");
		}
		findViewById(R.id.back_red).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.red_problem).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SendYuluRedActivity.this, CommonProblemActivity.class);
				startActivity(intent);
			}
		});
		title_text.setText("发红包");
		// An empty listener still makes the background clickable, so taps on it are consumed
		// rather than passed to views beneath.
		red_bg_theme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		// Runs on each change to the packet count and re-derives the total and the send button
		// state from both fields.
		group_red_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(arg0.toString().isEmpty()){
					send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
					red_total_count.setText("¥ 0.00");
					send_group_red_nor.setOnClickListener(null);
				}else{
					// The count is already non-empty here, so this catches an empty amount field.
					if(group_red_num.getText().toString().equals("") || every_red_count.getText().toString().equals("")){
						send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
						red_total_count.setText("¥ 0.00");
						send_group_red_nor.setOnClickListener(null);
					}else{
						// A leading dot becomes "0.", e.g. ".5" becomes "0.5", so BigDecimal can
						// parse it; setText also fires the amount field's own watcher.
						if(every_red_count.getText().toString().startsWith(".")){
							every_red_count.setText(every_red_count.getText().toString().replace(".", "0."));
						}
						// In random mode the typed amount is already the total, so it is shown
						// unchanged.
						if(send_kind==2){
							red_total_count.setText("¥ "+every_red_count.getText().toString());
						}else if(send_kind==1){
							// Uses a BigDecimal product, e.g. 3 × 1.5 shows "¥ 4.50".
							red_total_count.setText("¥ "+new BigDecimal(group_red_num.getText().toString()).multiply(new BigDecimal(every_red_count.getText().toString())).setScale(2, BigDecimal.ROUND_HALF_UP));
						}

						//总金额 转为BigDecimal类型
						final BigDecimal allAmouts=new BigDecimal(red_total_count.getText().toString().replace("¥ ", ""));
						//数量转为BigDecimal
						final BigDecimal count=new BigDecimal(group_red_num.getText().toString());
						//最小金额
						final BigDecimal smallest=new BigDecimal("0.01");
						//金额
						BigDecimal singleAmount=new BigDecimal(every_red_count.getText().toString());
						// The button is enabled only for at least one packet and an amount of at
						// least 0.01; a count of "0" or an amount of "0.00" falls to the else
						// branch that disables it.
						if(Integer.valueOf(group_red_num.getText().toString())>0 && singleAmount.compareTo(smallest)>=0){
							// In random mode the total may not exceed 200 per packet, e.g. 3
							// packets allow at most 600. In fixed mode the amount itself may not
							// exceed 200.
							if(send_kind==2 && Double.parseDouble(red_total_count.getText().toString().replace("¥ ", ""))>200.0*Integer.parseInt(arg0.toString())
									|| send_kind==1 && singleAmount.compareTo(new BigDecimal("200"))>0){
								Toast.makeText(getApplicationContext(), "单个红包不能超过200元", Toast.LENGTH_SHORT).show();
								send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
								send_group_red_nor.setOnClickListener(null);
							}else{
								send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_sel);
								// The click re-reads the count to enforce at most 100 packets, but
								// compares the allAmouts and count captured at this edit,
								// requiring 0.01 per packet, e.g. 5 packets need a total of at
								// least 0.05.
								send_group_red_nor.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										if (Integer.valueOf(group_red_num.getText().toString()) > 100) {
											Toast.makeText(getApplicationContext(), "红包个数不能超过100个", Toast.LENGTH_SHORT).show();
										} else if (allAmouts.compareTo(smallest.multiply(count)) >= 0) {
											if(!is_have_click){
												is_have_click = true;
												checkPassword(1,"");
											}
										} else {
											Toast.makeText(getApplicationContext(), "单个红包不能低于0.01元", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}else{
							send_group_red_nor.setOnClickListener(null);
							send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
						}
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		// Runs on each change to the amount: it first normalises the text, then re-derives the
		// total and the send button state.
		every_red_count.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Cuts input to two decimals, e.g. "1.234" has 3 digits after the dot and becomes
				// "1.23", with the cursor moved to the end.
				if(arg0.toString().contains(".")){
	                if(arg0.length()-1-arg0.toString().indexOf(".")>2){
	                    arg0 = arg0.toString().subSequence(0,arg0.toString().indexOf(".")+3);
	                    every_red_count.setText(arg0);
	                    every_red_count.setSelection(arg0.length());
	                }
	            }
	            // A lone "." becomes "0." with the cursor placed after the dot.
	            if(arg0.toString().trim().substring(0).equals(".")){
	            	arg0="0"+arg0;
	                every_red_count.setText(arg0);
	                every_red_count.setSelection(2);
	            }

	            // A leading zero may only be followed by a dot, e.g. "05" is reset to "0" and the
	            // rest of this pass is skipped; the setText runs this watcher again on "0".
	            if(arg0.toString().startsWith("0")&&arg0.toString().trim().length()>1){
	                if(!arg0.toString().substring(1,2).equals(".")){
	                	every_red_count.setText(arg0.subSequence(0,1));
	                	every_red_count.setSelection(1);
	                	return;
	                }
	            }

				String changes = arg0.toString();
				// A trailing dot is completed for parsing, e.g. "3." becomes "3.0", while the
				// field itself keeps "3.".
				if(changes.endsWith(".")){
					changes=changes.replace(".", ".0");

				}
				// An empty amount, a bare "0." or an empty count disables the button and resets
				// the total.
				if(changes.isEmpty() || changes.equals("0.") || group_red_num.getText().toString().isEmpty()){
					send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
					red_total_count.setText("¥ 0.00");
					send_group_red_nor.setOnClickListener(null);
				}else{
					if(send_kind==2){
						//总金额 转为BigDecimal类型
						final BigDecimal allAmouts=new BigDecimal(changes);
						//数量转为BigDecimal
						final BigDecimal count=new BigDecimal(group_red_num.getText().toString());
						// Random mode caps the total at 200 per packet, e.g. 3 packets allow up to
						// 600, so 650 is rejected but still shown as the total.
						if(Double.parseDouble(changes)>200.0*Integer.parseInt(group_red_num.getText().toString())){
							Toast.makeText(getApplicationContext(), "单个红包不能超过200元", Toast.LENGTH_SHORT).show();
							send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
							red_total_count.setText("¥ "+changes);
							send_group_red_nor.setOnClickListener(null);
						}else{
							if(group_red_num.getText().toString().equals("") || every_red_count.getText().toString().equals("")){
								send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
								red_total_count.setText("¥ 0.00");
								send_group_red_nor.setOnClickListener(null);
							}else{
								if(every_red_count.getText().toString().startsWith(".")){
									every_red_count.setText(every_red_count.getText().toString().replace(".", "0."));
								}
								red_total_count.setText("¥ "+every_red_count.getText().toString());
								//最小金额
								final BigDecimal smallest=new BigDecimal("0.01");
								//金额
								BigDecimal singleAmount=new BigDecimal(every_red_count.getText().toString());
								// At least one packet and an amount of 0.01 are required before
								// the listener below is attached.
								if(Integer.valueOf(group_red_num.getText().toString())>0 && singleAmount.compareTo(smallest)>=0){
									send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_sel);
								}else{
									send_group_red_nor.setOnClickListener(null);
									return;
								}
								send_group_red_nor.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										if (Integer.valueOf(group_red_num.getText().toString()) > 100) {
											Toast.makeText(getApplicationContext(), "红包个数不能超过100个", Toast.LENGTH_SHORT).show();
										} else if (allAmouts.compareTo(smallest.multiply(count)) >= 0) {
											if(!is_have_click) {
												is_have_click = true;
												checkPassword(1,"");
											}
										} else {
											Toast.makeText(getApplicationContext(), "单个红包不能低于0.01元", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}
					}else if(send_kind==1){
						// Fixed mode checks the single amount alone against 200.
						if(Double.parseDouble(changes)>200){
							Toast.makeText(getApplicationContext(), "单个红包不能超过200元", Toast.LENGTH_SHORT).show();
							send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
							red_total_count.setText("¥ "+changes);
							send_group_red_nor.setOnClickListener(null);
						}else{
							// An amount equal to zero, e.g. "0.00", keeps the button disabled
							// without changing the total.
							if(Double.parseDouble(changes)==0){
								send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
								send_group_red_nor.setOnClickListener(null);
							}else{
								if(group_red_num.getText().toString().equals("") || every_red_count.getText().toString().equals("")){
									send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
									red_total_count.setText("¥ 0.00");
									send_group_red_nor.setOnClickListener(null);
								}else{
									if(every_red_count.getText().toString().startsWith(".")){
										every_red_count.setText(every_red_count.getText().toString().replace(".", "0."));
									}
									// Here singleAmout holds the packet count and count the
									// per-packet amount; their product, e.g. 4 × 2.50 = 10.00, is
									// shown at scale 2, and the amount has at most two decimals
									// after the truncation above.
									BigDecimal singleAmout=new BigDecimal(group_red_num.getText().toString());
									BigDecimal count=new BigDecimal(every_red_count.getText().toString());
									red_total_count.setText("¥ "+singleAmout.multiply(count).setScale(2));
									//最小金额
									final BigDecimal smallest=new BigDecimal("0.01");
									//金额
									BigDecimal singleAmount=new BigDecimal(every_red_count.getText().toString());
									if(Integer.valueOf(group_red_num.getText().toString())>0 && singleAmount.compareTo(smallest)>=0){
										send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_sel);
									}else{
										send_group_red_nor.setOnClickListener(null);
										return;
									}
									// This listener checks only the 100-packet cap, because the
									// 0.01 minimum and the 200 limit were already checked above.
									send_group_red_nor.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											if (Integer.valueOf(group_red_num.getText().toString()) > 100) {
												Toast.makeText(getApplicationContext(), "红包个数不能超过100个", Toast.LENGTH_SHORT).show();
											} else {
												if(!is_have_click) {
													is_have_click = true;
													checkPassword(1,"");
												}
											}
										}
									});
								}
							}
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	}

	/**
	 * is_enter_pwded 1 means a fresh tap that still needs the password dialog; 2 means the
	 * password was already verified and the account topped up, so sending goes straight through.
	 */
	private void checkPassword(final int is_enter_pwded, final String pay_password){
		loading.setVisibility(View.VISIBLE);
		if(is_enter_pwded ==1){
			// Only a fresh attempt gets a new order number, the customer id followed by the
			// current milliseconds, so the top-up and its later inquiry in mode 2 share the same
			// reqNo.
			reqNo = QYXApplication.getCustId()+String.valueOf(System.currentTimeMillis());
		}
		redEnvelopsHandle.getRedDetail(new RedEnvelopsHandle.IRedDetailResultListener() {
			@Override
			public void onRedDetailResult(int respCode, boolean result, RedData.RedDetail redDetail) {
				loading.setVisibility(View.GONE);
				// Continues only when the account has a trade password ("1"); "0" sends the user
				// to set one, and any other value ends with just the loading view hidden.
				if(redDetail.settingTradePwd.equals("1")){
					final String s = every_red_count.getText().toString();
					final BigDecimal singleAmount = new BigDecimal(s);
					final int  redCount =Integer.parseInt(group_red_num.getText().toString());
					// The total is read back from the displayed text by stripping the "¥ " prefix,
					// so it reflects the last watcher pass.
					String s1 = red_total_count.getText().toString().replace("¥ ", "");
					final BigDecimal allAmount = new BigDecimal(s1);
					if(redDetail.balance.compareTo(allAmount) >=0  ){
						if(is_enter_pwded == 1){
							mDialogWidget = new DialogWidget(SendYuluRedActivity.this, getDecorViewDialog(1,redDetail, allAmount.toString(), singleAmount.toString(), redCount));
							mDialogWidget.show();
							// Returning false leaves the back key to the dialog's default
							// handling, while the tap lock is released so a later tap can start a
							// new flow.
							mDialogWidget.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface arg0, int keyCode,
													 KeyEvent event) {
									if(keyCode ==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
										is_have_click = false;
									}
									return false;
								}
							});
						}else if(is_enter_pwded == 2){
							// The password passed in was verified before the top-up, so it is
							// forwarded without a second dialog.
							sendRed(allAmount.toString(), singleAmount.toString(), redCount, "", pay_password, redDetail);
						}
					}else{
						Toast.makeText(SendYuluRedActivity.this, "余额不足，请用支付宝支付", Toast.LENGTH_SHORT).show();
						// After a top-up the balance may lag, so the check repeats after one
						// second while the shared counter allows; e.g. starting from 0, two more
						// checks run before the failure message.
						if(is_enter_pwded == 2){
							is_have_click = false;
							search_count ++;
							if(search_count <= 2){
								Handler handler =new Handler();
								Runnable runnable =new Runnable() {
									@Override
									public void run() {
										// The lock was cleared just above, so the delayed run can
										// claim it unless another flow has started in the
										// meantime.
										if(!is_have_click){
											is_have_click = true;
											checkPassword(is_enter_pwded, pay_password);
										}
									}
								};
								handler.postDelayed(runnable, 1000);
							}else{
								Toast.makeText(SendYuluRedActivity.this, getResources().getString(R.string.fill_money_failed), Toast.LENGTH_SHORT).show();
							}
						}else{
							// A fresh attempt with too little balance opens a payment-way dialog
							// that shows the current balance.
							mChangeDialogWidget = new DialogWidget(SendYuluRedActivity.this, getChangeViewDialog(redDetail.balance.toString(),redDetail,allAmount.toString(), singleAmount.toString(), redCount));
							mChangeDialogWidget.show();
							mChangeDialogWidget.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface arg0, int keyCode,
													 KeyEvent event) {
									if(keyCode ==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
										is_have_click = false;
									}
									return false;
								}
							});
						}
					}
				}else if(redDetail.settingTradePwd.equals("0")){
					is_have_click = false;
					Toast.makeText(SendYuluRedActivity.this, "尚未设置密码，请先设置密码", Toast.LENGTH_SHORT).show();
					Intent in = new Intent(SendYuluRedActivity.this,UpdatePayPwdActivity.class);
					in.putExtra("oldpwd", "");
					startActivity(in);
				}
			}
		});
	}

	/**
	 * Builds the payment-way dialog content: the Alipay choice replaces it with a password dialog
	 * on channel 2, the balance choice only repeats that the balance is short and keeps the dialog
	 * open, and cancel closes it.
	 */
	protected View getChangeViewDialog(String balance, final RedData.RedDetail redDetail, final String send_money, final String single_amount, final int red_count) {
		return  ChangePayWayView.getInstance(balance, this, new ChangePayWayView.OnChangeListener() {
			@Override
			public void onZhifubaoWay() {
				mChangeDialogWidget.dismiss();
				mChangeDialogWidget = null;
				is_have_click = false;
				mDialogWidget = new DialogWidget(SendYuluRedActivity.this, getDecorViewDialog(2,redDetail,send_money,single_amount, red_count));
				mDialogWidget.show();
			}
			@Override
			public void onLocalMoneyWay() {
				Toast.makeText(SendYuluRedActivity.this, getResources().getString(R.string.click_balance_insufficient), Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onCancelPay()
			{
				mChangeDialogWidget.dismiss();
				mChangeDialogWidget = null;
				is_have_click = false;
			}
		}).getView();
	}

	/**
	 * Builds the password dialog for the given amount; txnChannel 1 pays from the balance through
	 * sendRed, and 2 starts an Alipay top-up of the same amount through getDeviceInfo.
	 */
	protected View getDecorViewDialog(final int txnChannel, final RedData.RedDetail redDetail, final String send_money, final String single_amount, final int red_count){
		return PayPasswordView.getInstance("¥"+send_money, getResources().getString(R.string.xunmai_red), this, new PayPasswordView.OnPayListener() {
			@Override
			public void onSurePay(final String password) {
				// The dialog is closed and the lock released before the server check, so a
				// rejected password only hides the loading view and the user must tap send again.
				mDialogWidget.dismiss();
				mDialogWidget = null;
				is_have_click = false;
				loading.setVisibility(View.VISIBLE);
				redEnvelopsHandle.getCheckPwd(password, new RedEnvelopsHandle.IChekPwdResultListener() {
					@Override
					public void onCheckPwd(int respCode, boolean result, String respMsg) {
						loading.setVisibility(View.GONE);
						// Both a zero code and a true result are required; anything else stops
						// here with no message.
						if(respCode == 0 && result ){
							if(txnChannel == 1){
								sendRed(send_money, single_amount, red_count, "", password, redDetail);
							}else if(txnChannel == 2){
								getDeviceInfo(send_money, password);
							}
						}
					}
				});
			}
			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				is_have_click = false;
			}
		}).getView();
	}

	/**
	 * Rounds both amounts half-up to two decimals, e.g. "4.5" becomes "4.50", passes everything as
	 * strings to NowTimerSendActivity, then finishes so back does not return to this form.
	 */
	private void sendRed(String send_red_edit_money, String single_amount, int red_count, String chat_id, String password, RedData.RedDetail redDetail){
		BigDecimal bd = new BigDecimal(send_red_edit_money);
		bd=bd.setScale(2,BigDecimal.ROUND_HALF_UP);
		BigDecimal bd_single_amount = new BigDecimal(single_amount);
		bd_single_amount = bd_single_amount.setScale(2, BigDecimal.ROUND_HALF_UP);
		String hopeString = "财运亨通！";
		// A wish that is blank or only spaces keeps the default text; otherwise the typed text is
		// sent as entered, spaces included.
		if(send_groupred_edit_hope.getText().toString().replace(" ", "").equals("")  || send_groupred_edit_hope.getText().toString().replace(" ", "") == null){
		} else {
			hopeString = send_groupred_edit_hope.getText().toString();
		}
		Intent intent = new Intent(this, NowTimerSendActivity.class);
		intent.putExtra("password", password);
		intent.putExtra("red_count", String.valueOf(red_count));
		intent.putExtra("send_red_edit_money", String.valueOf(bd));
		intent.putExtra("single_amount", String.valueOf(bd_single_amount));
		intent.putExtra("send_kind", String.valueOf(send_kind));
		intent.putExtra("hopeString",hopeString);
		intent.putExtra("reqNo", reqNo);
		startActivity(intent);
		this.finish();
	}

	/**
	 * balance here is the total to top up; the order is requested under the current reqNo with
	 * channel 2.
	 */
	private void getDeviceInfo( String balance, final String password ){
		//调用服务器接口
		loading.setVisibility( View.VISIBLE );
		redEnvelopsHandle.getFillMoney(balance, "写死的附言", reqNo, 2, new RedEnvelopsHandle.IFillMoneyResultListener() {
			@Override
			public void onFillMoney(int respCode, boolean result, String respMsg, final String data) {
				loading.setVisibility( View.GONE );
				if(respCode != 0 || !result){
					Toast.makeText(SendYuluRedActivity.this, getResources().getString(R.string.fill_money_failed), Toast.LENGTH_SHORT).show();
					return;
				}
				// PayTask.payV2 blocks while the Alipay flow runs, so it is called on a new
				// thread, and its result map is posted back to mHandler together with the
				// password.
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						PayTask alipay = new PayTask(SendYuluRedActivity.this);
						Map<String, String> result = alipay.payV2(data, true);

						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;

						Bundle bundle = new Bundle();
						bundle.putString("payPwd", password);
						msg.setData(bundle);

						mHandler.sendMessage(msg);
					}
				};

				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
		});
	}

	//支付宝支付回调
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// mHandler is created with the activity on the main thread, so this runs there and can
		// update views; only what 1, sent from getDeviceInfo, is handled.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1:
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					//对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					payResult.getResult();
					// Success passes the stored password on to SearchFillMoney in mode 2; any
					// other status shows a toast and the flow ends, because the tap lock was
					// already released in onSurePay.
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						//查看余额
						SearchFillMoney(2, msg.getData().getString("payPwd"));
					} else {
						//判断resultStatus 为非9000则代表可能支付失败
						Toast.makeText(SendYuluRedActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Asks the server whether the top-up for reqNo has arrived; on success it re-enters
	 * checkPassword, which re-reads the balance and sends in mode 2.
	 */
	private void SearchFillMoney(final int is_enter_pwded, final String pay_password){
		loading.setVisibility(View.VISIBLE);
		redEnvelopsHandle.getInquireBalance(reqNo, new RedEnvelopsHandle.IIquireBalanceResultListener() {
			@Override
			public void getIquireBalance(int respCode, boolean result) {
				loading.setVisibility(View.GONE);
				if(result){
					Toast.makeText(SendYuluRedActivity.this, getResources().getString(R.string.fill_money_succeed), Toast.LENGTH_SHORT).show();
					// The lock taken here is released again if checkPassword still finds the
					// balance short.
					if (!is_have_click) {
						is_have_click = true;
						checkPassword(is_enter_pwded, pay_password);
					}
				}else{
					// Failed inquiries retry every second while search_count stays at 2 or below,
					// e.g. from 0 that gives three inquiries in all; the same counter then also
					// limits the balance re-checks in checkPassword.
					search_count ++;
					if(search_count <= 2){
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								SearchFillMoney(is_enter_pwded, pay_password);
							}
						};
						handler.postDelayed(runnable, 1000);
					}else{
						Toast.makeText(SendYuluRedActivity.this, getResources().getString(R.string.fill_money_failed), Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
	}
}
