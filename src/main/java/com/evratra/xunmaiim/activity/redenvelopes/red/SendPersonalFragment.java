/*
 * A one-to-one red envelope is sent from this fragment. The user types an amount, limited to two
 * decimals and to the range (0, 200], and an optional greeting. Pressing send calls checkPassword
 * in mode 1, which fetches the account detail. If the balance covers the amount, a password dialog
 * appears and sendRed pays from the balance. If it is short, a pay-way dialog can start an Alipay
 * top-up through getDeviceInfo. The Alipay result reaches mHandler, which polls the balance with
 * SearchFillMoney and then re-enters checkPassword in mode 2 to send. is_have_click blocks repeat
 * presses until a dialog closes or a send starts.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class SendPersonalFragment extends Fragment {
	private View view;
	private TextView send_red_btn_nor;
	private DialogWidget mDialogWidget;
	/**
	 * Every server call in this fragment goes through this one handler: the account detail, the
	 * top-up order, the balance query and the send.
	 */
	private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();
	private String to_cust_id;
	private TextView send_red_money_number;
	private EditText send_red_edit_hope;
	private EditText send_red_edit_money;
	private RelativeLayout red_bg_theme;
	private DialogWidget mChangeDialogWidget;
	/**
	 * Counts failed checks across both retry loops, in SearchFillMoney and in checkPassword mode
	 * 2; retrying stops once it passes 2.
	 */
	private int search_count = 0;
	/**
	 * Request number shared by the top-up, the balance query and the send, so all three refer to
	 * one transaction; only checkPassword in mode 1 makes a new one.
	 */
	private String reqNo = "";
	// 防止重复点击
	private boolean is_have_click = false;
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {		
		// The view is inflated once and kept. When it is reused, it is first detached from its old
		// parent, because adding a view that already has a parent throws IllegalStateException.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_send_personal_red, null);
			initView(view);
			initData(view);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;

	}
	
	/**
	 * to_cust_id is read as soon as the arguments are set, so args must not be null here.
	 */
	public void setArguments(Bundle args) {
		super.setArguments(args);
		to_cust_id = args.getString("to_cust_id");
	}

	private void initView(View view) {
		send_red_money_number = (TextView) view.findViewById(R.id.send_red_money_number);
		red_bg_theme = (RelativeLayout) view.findViewById(R.id.red_bg_theme);
		send_red_edit_money = (EditText) view.findViewById(R.id.send_red_edit_money);
		send_red_edit_hope = (EditText) view.findViewById(R.id.send_red_edit_hope);
		send_red_btn_nor = (TextView) view.findViewById(R.id.send_red_btn_nor);
		loading =  view.findViewById(R.id.loading);
	}
	
	private void initData(View view) {
		send_red_edit_money.requestFocus();
		red_bg_theme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		send_red_edit_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Cuts the input to two decimals: for "12.345" the dot is at index 2, 6 - 1 - 2 =
				// 3 > 2, so the text becomes subSequence(0, 5) = "12.34" and the cursor moves to
				// the end.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						send_red_edit_money.setText(s);
						send_red_edit_money.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor after the dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					send_red_edit_money.setText(s);
					send_red_edit_money.setSelection(2);
				}

				// A leading zero may only be followed by a dot: "05" is cut back to "0". The early
				// return skips the amount checks, since setText fires this watcher again.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1
						&& !s.toString().substring(1, 2).equals(".")) {
					send_red_edit_money.setText(s.subSequence(0, 1));
					send_red_edit_money.setSelection(1);
					return;
				} else {
					String money = s.toString();
					 // A trailing dot gets a zero so that parseDouble accepts it: "3." becomes
					 // "3.0" and the label shows "¥ 3.0".
					 if( money.endsWith( "." )) money = money.replace( ".", ".0" ); 
					// 定额
					if (!money.isEmpty()) {
						// Only amounts in (0, 200] enable the button. Zero disables it without a
						// message; "200.01" also shows the too-big toast.
						if(!(Double.parseDouble(money)<=200&&Double.parseDouble(money)>0)){

							if(Double.parseDouble(money)==0){
								send_red_btn_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
								send_red_money_number.setText("¥ "+money);
								send_red_btn_nor.setOnClickListener(null);								
							}else{
								Toast.makeText(getActivity(),getResources().getString(R.string.biggest_money), Toast.LENGTH_SHORT).show();
								send_red_btn_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
								send_red_money_number.setText("¥ "+money);
								send_red_btn_nor.setOnClickListener(null);
							}

						}else{
							send_red_btn_nor.setBackgroundResource(R.drawable.btn_iq_sel);
							send_red_money_number.setText("¥ "+money);
							// Each valid edit replaces the listener. Mode 1 means the password
							// still has to be typed.
							send_red_btn_nor.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 是否输入支付密码		
									if(!is_have_click){
										is_have_click = true;
										checkPassword(1,"");
									}
								}
							});
						}

					}else{
						// An empty field resets the label to 0.00 and turns the button off.
						send_red_btn_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
						send_red_money_number.setText("¥ 0.00");
						send_red_btn_nor.setOnClickListener(null);
					}

				}

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * Runs after Alipay reports success. It asks whether the top-up for reqNo has arrived; if so,
	 * it goes on to checkPassword with the same mode and password. On each failure it retries
	 * after one second until search_count passes 2, so a fresh count allows three queries.
	 */
	private void SearchFillMoney(final int is_enter_pwded,final String pay_password){
		loading.setVisibility(View.VISIBLE);
		redEnvelopsHandle.getInquireBalance(reqNo, new RedEnvelopsHandle.IIquireBalanceResultListener() {
			
			@Override
			public void getIquireBalance(int respCode, boolean result) {
				loading.setVisibility(View.GONE);
				if(result){
					Toast.makeText(getActivity(),getResources().getString(R.string.fill_money_succeed), Toast.LENGTH_SHORT).show();
					if(!is_have_click){
						is_have_click = true;
						checkPassword(is_enter_pwded,pay_password);
					}
					
				}else{
					search_count +=1;
					if(search_count>2){
						Toast.makeText(getActivity(),getResources().getString(R.string.fill_money_failed), Toast.LENGTH_SHORT).show();
					}else{
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								SearchFillMoney(is_enter_pwded, pay_password);
							}
						}, 1000);
					}
				}
			}
		});
	}
		
	/**
	 * Dialog for a short balance. The Alipay choice tops up the typed amount with an empty
	 * password, so the later mode-2 send uses "". Cancel only closes the dialog. The wallet choice
	 * shows a toast and leaves the dialog open.
	 */
	protected View getChangeViewDialog(String balance, RedData.RedDetail redDetail) {
		return  ChangePayWayView.getInstance(balance,getActivity(), new ChangePayWayView.OnChangeListener() { 			
			@Override
			public void onZhifubaoWay() {
				mChangeDialogWidget.dismiss();
				mChangeDialogWidget=null;
				getDeviceInfo(send_red_edit_money.getText().toString(),"");
				is_have_click = false;
			}
			
			@Override
			public void onCancelPay() {
				mChangeDialogWidget.dismiss();
				mChangeDialogWidget=null;
				is_have_click = false;
			}
			
			@Override
			public void onLocalMoneyWay() {
				// 使用钱包支付
				Toast.makeText(getActivity(),getResources().getString(R.string.click_balance_insufficient), Toast.LENGTH_SHORT).show();
				
			}
		}).getView();
	}

	/**
	 * Trailing-dot input is padded as in the watcher: "5." gives fill_money "5.0", shown as
	 * "¥5.0". On confirm, channel 1 sends from the balance with the typed password, and channel 2
	 * starts a top-up that carries it. checkPassword passes 1.
	 */
	protected View getDecorViewDialog(final int txnChannel, RedData.RedDetail redDetail) {
		if(send_red_edit_money.getText().toString().endsWith(".")){
			fill_money =new StringBuilder(String.valueOf(send_red_edit_money.getText().toString())).append("0").toString();
		}else{
			fill_money = send_red_edit_money.getText().toString();
		}
		return PayPasswordView.getInstance("¥"+fill_money,getResources().getString(R.string.xunmai_red), getActivity(), new PayPasswordView.OnPayListener() {
			@Override
			public void onSurePay(String password) {
				// Both buttons drop the dialog reference after dismissing and clear the click
				// guard, so a later press builds a fresh dialog.
				mDialogWidget.dismiss();
				mDialogWidget=null;
					if(txnChannel==1){
						sendRed(1,fill_money, to_cust_id, password, redDetail);
					}else if(txnChannel==2){
						getDeviceInfo(fill_money,password);
					}
					
					is_have_click = false;
			}
			
			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget=null;
				is_have_click = false;
			}

		}).getView();
	}
	
	private String fill_money;
	private View loading;
	
	private void sendRed(int send_red, String send_red_edit_money, String to_cust_id, String password, RedData.RedDetail redDetail) {
		// The amount is rounded half-up to two places: "5.0" is sent as "5.00".
		BigDecimal bd = new BigDecimal(send_red_edit_money).setScale(2, BigDecimal.ROUND_HALF_UP);
		
		String hopeString = "财运亨通！";
		// Text made only of spaces counts as blank and keeps the default greeting; otherwise the
		// text is sent as typed, spaces included.
		if(!(send_red_edit_hope.getText().toString().replace(" ","").equals("") || send_red_edit_hope.getText().toString().replace(" ","") == null)){
			hopeString = send_red_edit_hope.getText().toString();
		}
		loading.setVisibility(View.VISIBLE);
		redEnvelopsHandle.sendRed(to_cust_id, password, "1", bd.toString(), bd.toString(), reqNo, "1", "1", "1", hopeString, new RedEnvelopsHandle.ISendRedResultListener() {
			@Override
			public void SendRed(int respCode, boolean result,String respMsg) {
				loading.setVisibility(View.GONE);
				// The screen closes only when respCode is 0 and result is true; every other
				// outcome shows respMsg.
				if(respCode==0){
					if(result){
						getActivity().finish();
					}else{
						Toast.makeText(getActivity(), respMsg, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), respMsg, Toast.LENGTH_SHORT).show();
				}
						
			}

		});
	}
		
	/**
	 * The handler is built with the fragment on the main thread, so the Alipay result posted from
	 * the pay thread is handled where views and toasts may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// Mode 2 sends without a dialog, using the password carried in the message
					// bundle.
					SearchFillMoney(2,msg.getData().getString("payPwd"));
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	/**
	 * Mode 1 is a press of the send button: it makes a new reqNo from the customer id followed by
	 * the current milliseconds. Mode 2 follows a finished top-up and reuses both reqNo and the
	 * password. A settingTradePwd of "1" leads to payment, "0" leads to password setup, and any
	 * other value does nothing.
	 */
	private void checkPassword(final int is_enter_pwded,final String pay_password) {
		loading.setVisibility(View.VISIBLE);
		if(is_enter_pwded==1){
			reqNo = new StringBuilder(String.valueOf(QYXApplication.getCustId())).append(String.valueOf(System.currentTimeMillis())).toString();
		}
		redEnvelopsHandle.getRedDetail(new RedEnvelopsHandle.IRedDetailResultListener() {
			@Override
			public void onRedDetailResult(int respCode, boolean result, RedData.RedDetail redDetail) {
				loading.setVisibility(View.GONE);
				if(redDetail.settingTradePwd.equals("1")){
					BigDecimal bigDecimal = new BigDecimal(send_red_edit_money.getText().toString());
					// The balance must be at least the typed amount. An equal amount, such as
					// 10.00 against "10", passes.
					if(redDetail.balance.compareTo(bigDecimal)>=0){
						if(is_enter_pwded==1){
							mDialogWidget = new DialogWidget(getActivity(), getDecorViewDialog(1,redDetail));
							mDialogWidget.show();
							mDialogWidget.setOnKeyListener(new DialogInterface.OnKeyListener() {
								
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									// Pressing back only clears the guard. Returning false lets
									// the dialog still handle back itself.
									if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){										
											is_have_click = false;
									}
									return false;
								}
							});
						}else if(is_enter_pwded==2){
							sendRed(2,send_red_edit_money.getText().toString(),to_cust_id, pay_password, redDetail);
							is_have_click = false;
						}	
					}else{
					// In mode 2 the top-up has succeeded but the balance does not yet cover the
					// amount. The check repeats each second under the shared search_count limit.
					if(is_enter_pwded==2){
						is_have_click = false;
						search_count +=1;
						if(search_count>2){
							Toast.makeText(getActivity(),getResources().getString(R.string.fill_money_failed), Toast.LENGTH_SHORT).show();
						}else{
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// The guard is cleared above, so each delayed retry takes it
									// again before calling back in.
									if(!is_have_click){
										is_have_click = true;
										checkPassword(is_enter_pwded, pay_password);
									}
									
								}
							}, 1000);
						}
					}else{
						mChangeDialogWidget = new DialogWidget(getActivity(),getChangeViewDialog(redDetail.balance.toString(),redDetail));
						mChangeDialogWidget.show();
						mChangeDialogWidget.setOnKeyListener(new DialogInterface.OnKeyListener() {
							
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){										
										is_have_click = false;
								}
								return false;
							}
						});
					}
					
				}
					
				}else if(redDetail.settingTradePwd.equals("0")){
					is_have_click = false;
					Toast.makeText(getActivity(),"尚未设置密码，请先设置密码", Toast.LENGTH_SHORT).show();
					// An empty oldpwd is passed because no password exists yet.
					Intent intent = new Intent(getActivity(),
							UpdatePayPwdActivity.class);
					intent.putExtra("oldpwd", "");
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Asks the server for a channel-2 top-up order tied to reqNo. The returned data is the order
	 * string handed to PayTask.payV2. That call blocks, so it runs on a new thread, and its result
	 * map is posted to mHandler together with the password.
	 */
	private void getDeviceInfo(String balance,final String password){
		loading.setVisibility(View.VISIBLE);
		redEnvelopsHandle.getFillMoney(balance,"写死的附言", reqNo, 2, new RedEnvelopsHandle.IFillMoneyResultListener() {		
			@Override
			public void onFillMoney(int respCode, boolean result,String respMsg,final String data) {								
				loading.setVisibility(View.GONE);
				if(respCode!=0||!result){
					Toast.makeText(getActivity(), respMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						PayTask alipay = new PayTask(getActivity());
						// The true argument lets the Alipay SDK show its own loading screen while
						// it works.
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
}
