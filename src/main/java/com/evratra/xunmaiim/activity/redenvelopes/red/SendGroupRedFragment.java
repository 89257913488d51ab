/*
 * Builds and sends a group red envelope from a count field and an amount field, with a
 * random-split mode and an equal-split mode. Two text watchers recompute the total label on each
 * edit and either arm the send button or disable it. A click calls checkPassword, which loads
 * account details through RedEnvelopsHandle; it then opens a password dialog that leads to
 * sendRed, or a pay-way dialog that leads to a top-up. The top-up runs an Alipay PayTask on a
 * worker thread and posts the result to mHandler, which polls the balance through SearchFillMoney
 * and then re-enters checkPassword in mode 2. The flag is_have_click, the serial reqNo and the
 * retry counter search_count are shared across this whole chain.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.RedData.RedDetail;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle.IFillMoneyResultListener;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle.IIquireBalanceResultListener;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle.IRedDetailResultListener;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle.ISendRedResultListener;
import com.evratra.xunmaiim.activity.redenvelopes.redalipay.PayResult;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.ChangePayWayView;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.ChangePayWayView.OnChangeListener;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.DialogWidget;
import com.evratra.xunmaiim.activity.redenvelopes.reddialog.PayPasswordView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * 功能:群红包
 */
public class SendGroupRedFragment extends Fragment {
	private View view;
	private TextView group_person_num,change_send_red_way_luck,change_send_red_way_common,red_total_count,title_text,send_group_red_nor,luck_common_money;
	private LinearLayout luck_group_red,common_group_red;
	private RelativeLayout red_bg_theme;
	private EditText group_red_num,send_groupred_edit_hope,every_red_count;
	/**
	 * Listener callbacks dismiss these dialogs through these fields and then set them to null, so
	 * each callback assumes its dialog is still the one showing.
	 */
	private DialogWidget mDialogWidget,mChangeDialogWidget;
	
	/**
	 * Overlay shown for the length of each network call and hidden in its callback.
	 */
	private View loading;	
	
	/**
	 * In mode 2 the amount field holds the total, and in mode 1 it holds the amount per packet.
	 * The value is sent as a string in sendRed.
	 */
	int send_kind=2;//默认拼手气
	/**
	 * Read from the fragment arguments and used only for the member-count label.
	 */
	private int has_count;//群成员数量
	private String chat_id;
	private RedEnvelopsHandle redEnvelopsHandle=new RedEnvelopsHandle();
	/**
	 * Shared by SearchFillMoney and by mode 2 of checkPassword. Each retry increments it, and
	 * retries stop once it passes 2.
	 */
	private int search_count=0;//记录刷新次数
	/**
	 * Replaced only when checkPassword runs in mode 1. The top-up order, the balance query and the
	 * send request that follow all reuse it, so one send attempt shares one serial.
	 */
	private String reqNo="";//每次操作的流水号reqNo
	/**
	 * Guards checkPassword against re-entry while a payment flow is open. Dialog cancel, the back
	 * key, a failed send and retry exhaustion clear it.
	 */
	private boolean is_have_click=false;//判断是否点击过
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:{
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) 
				{
					// The password travels in the message bundle under "payPwd". It is empty when
					// the top-up began from the pay-way dialog.
					SearchFillMoney(2, msg.getData().getString("payPwd"));
				} else {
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
	 * 查询充值到余额是否成功
	 */
	private void SearchFillMoney(final int IS_ENTER_PWDED, final String PAY_PASSWORD)
	{
		// Asks whether the top-up filed under the current reqNo has reached the balance. On
		// success it continues into checkPassword in mode 2, at most once because of
		// is_have_click. Otherwise it retries after one second while search_count stays at 2 or
		// less. Starting from zero, that allows three queries before the failure toast.
		loading.setVisibility(View.VISIBLE);
		redEnvelopsHandle.getInquireBalance(reqNo, new IIquireBalanceResultListener() {
			@Override
			public void getIquireBalance(int respCode,boolean result) {
				loading.setVisibility(View.GONE);
				if (result)
				{
					Toast.makeText(getActivity(), getResources().getString(R.string.fill_money_succeed), 0).show();
					if (!is_have_click) 
					{
						is_have_click=true;
						checkPassword(IS_ENTER_PWDED, PAY_PASSWORD);
					}
				}else 
				{
					search_count++;
					if (search_count<=2) 
					{
						new Handler().postDelayed(new Runnable() {
							public void run() {
								SearchFillMoney(IS_ENTER_PWDED, PAY_PASSWORD);
							}
						}, 1000);
					}else
					{
						Toast.makeText(getActivity(), getResources().getString(R.string.fill_money_failed), 0).show();
					}
				}
			}
		});
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated and wired only once and then reused on later calls.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_send_group_red, null);
			initView(view);
			initData(view);
		}
		// A reused view may still be attached to its old container, and a view with a parent
		// cannot be added again, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Overridden so that the group size and chat id are captured as soon as arguments are set.
		// A null bundle would throw here.
		has_count=args.getInt("has_count");
		chat_id=args.getString("chat_id");
	}
	
	private void initView(View mView) {
		red_bg_theme=(RelativeLayout) mView.findViewById(R.id.red_bg_theme);
		change_send_red_way_luck = (TextView) mView
				.findViewById(R.id.change_send_red_way_luck);
		change_send_red_way_common = (TextView) mView
				.findViewById(R.id.change_send_red_way_common);
		luck_group_red = (LinearLayout) mView.findViewById(R.id.luck_group_red);
		common_group_red = (LinearLayout) mView
				.findViewById(R.id.common_group_red);
		luck_common_money =(TextView) mView.findViewById(R.id.luck_common_money);
		title_text =(TextView) mView.findViewById(R.id.title_text);
		group_red_num =(EditText) mView.findViewById(R.id.group_red_num);
		every_red_count=(EditText) mView.findViewById(R.id.every_red_count);
		send_groupred_edit_hope =(EditText) mView.findViewById(R.id.send_groupred_edit_hope);
		send_group_red_nor =(TextView) mView.findViewById(R.id.send_group_red_nor);
		red_total_count =(TextView) mView.findViewById(R.id.red_total_count);
		group_person_num =(TextView) mView.findViewById(R.id.group_person_num);
		loading =mView.findViewById(R.id.loading);
	}

	private void initData(View mView) {
		group_red_num.requestFocus();
		group_person_num.setText("本群共有"+has_count+"人");
		// An empty listener makes the background clickable, so it consumes taps instead of letting
		// them fall through.
		red_bg_theme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {}
		});
		
		// Switching to random mode turns the per-packet amount into a total. For example, 3
		// packets at 1.50 give 4.5. The ".##" pattern has no minimum integer digit, so 0.5 comes
		// out as ".5", and the amount watcher then rewrites that leading dot as "0.".
		change_send_red_way_luck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				luck_group_red.setVisibility(View.VISIBLE);
				common_group_red.setVisibility(View.GONE);
				luck_common_money.setText(getResources().getText(R.string.red_total_money));
				send_kind=2;
				if (!group_red_num.getText().toString().equals("")&& !every_red_count.getText().toString().equals("")) 
				{
					DecimalFormat df=new DecimalFormat(".##"); 
					BigDecimal d=new BigDecimal(every_red_count.getText().toString());
					BigDecimal numBigDecimal=new BigDecimal(group_red_num.getText().toString()); 
					String st=df.format(d.multiply(numBigDecimal));
					every_red_count.setText(st);
					red_total_count.setText("¥ "+every_red_count.getText().toString());
				} 
			}
		});
		// Switching to equal mode divides the total by the count to two decimals, rounding
		// half-even. For example, 10 over 3 gives 3.33 each, and the label shows 3 × 3.33 = 9.99.
		// Setting the field also re-runs the amount watcher.
		change_send_red_way_common.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				luck_group_red.setVisibility(View.GONE);
				common_group_red.setVisibility(View.VISIBLE);
				luck_common_money.setText(getResources().getText(R.string.red_one_money));
				send_kind=1;
				if (!group_red_num.getText().toString().equals("")&& !every_red_count.getText().toString().equals("")) 
				{
					DecimalFormat df=new DecimalFormat(".##");
					BigDecimal d=new BigDecimal(every_red_count.getText().toString());
					BigDecimal numBigDecimal=new BigDecimal(group_red_num.getText().toString());
					BigDecimal st = d.divide(numBigDecimal,2,BigDecimal.ROUND_HALF_EVEN);
					every_red_count.setText(st.toString());
					red_total_count.setText("¥ "+numBigDecimal.multiply(st));
				}
			}
		});
		
		// Re-validates whenever the count changes, because the total and the 200-yuan ceiling both
		// depend on it.
		group_red_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence arg0, int arg1,
					int arg2, int arg3) {
				if (!arg0.toString().isEmpty()) {//判断红包个数不为空
					if (group_red_num.getText().toString().equals("")|| every_red_count.getText().toString().equals("")) {//数量或均分钱为空时
						send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
						red_total_count.setText("¥ 0.00");
						send_group_red_nor.setOnClickListener(null);
					} else
					{ 
						// Normalises a leading dot so that the BigDecimal parsing below accepts
						// the amount.
						if (every_red_count.getText().toString().startsWith(".")) 
						{
							every_red_count.setText(every_red_count.getText().toString().replace(".", "0."));
						}
						if (send_kind==2)//拼手气
						{
							red_total_count.setText("¥ "+every_red_count.getText().toString());
						}else if (send_kind==1)//普通
						{
							red_total_count.setText("¥ "+new BigDecimal(group_red_num.getText().toString()).multiply(new BigDecimal(every_red_count.getText().toString())));
						}
						// The total is parsed back out of the label by stripping the "¥ " prefix,
						// so the label format must stay as set just above.
						final BigDecimal allAmouts = new BigDecimal(red_total_count.getText().toString().replace("¥ ", ""));//总金额
						final BigDecimal count = new BigDecimal(group_red_num.getText().toString());
						final BigDecimal smallest = new BigDecimal("0.01");
						BigDecimal singleAmount = new BigDecimal(every_red_count.getText().toString());// 单个红包金额
						int red_numberString=Integer.valueOf(group_red_num.getText().toString());
						if (red_numberString>0&&singleAmount.compareTo(smallest)>=0) {
							// In random mode the ceiling scales with the count: 2 packets allow at
							// most 400. In equal mode the per-packet amount alone is capped at
							// 200.
							if (send_kind==2&&Double.parseDouble(red_total_count.getText().toString().replace("¥ ", ""))>(200.0*Integer.parseInt(arg0.toString()))
									|| send_kind==1&&singleAmount.compareTo(new BigDecimal("200"))>0) 
					        {
								Toast.makeText(getActivity(), "单个红包不能超过200元", Toast.LENGTH_SHORT).show();
								send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
								send_group_red_nor.setOnClickListener(null);
					        }else
					        {
								send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_sel);
								send_group_red_nor.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// The cap of 100 packets is checked only at click time, so
										// a larger count still arms the button.
										if (Integer.valueOf(group_red_num.getText().toString())>100)
										{
											Toast.makeText(getActivity(), "红包个数不能超过100个", Toast.LENGTH_SHORT).show();
										}else 
										{
											// The total must give each packet at least 0.01. For
											// example, a total of 0.05 over 10 packets needs 0.10
											// and is refused. The compared values were captured
											// when this listener was created, which was at the
											// last count edit.
											if (allAmouts.compareTo(smallest.multiply(count))>=0)
											{
												if (!is_have_click) {
													is_have_click=true;
													checkPassword(1, "");
												}
											} else {
												Toast.makeText(getActivity(), "单个红包不能低于0.01元", Toast.LENGTH_SHORT).show();
											}
										}
									}
								});
							}
						}
						else {
							send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
							send_group_red_nor.setOnClickListener(null);
						}
					}
				} else {
					send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
					red_total_count.setText("¥ 0.00");
					send_group_red_nor.setOnClickListener(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {}

			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		every_red_count.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				// Limits input to two decimals, fixes leading dots and zeros, and then applies the
				// same enable or disable rules as the count watcher. Each setText here fires this
				// watcher again with the corrected text.
				int posDot = arg0.toString().indexOf(".");
				// 判断是否已有小数点并且小数点之后是否达到三位数
				if (arg0.toString().contains(".") && arg0.length() - 1 - posDot > 2) {
					arg0 = arg0.toString().subSequence(0, posDot + 3);
					every_red_count.setText(arg0);
					// 光标随文本移动
					every_red_count.setSelection(arg0.length());
				}
				// 如果第一位是小数点
				if (arg0.toString().trim().substring(0).equals(".")) {
					// 在小数点前加0
					arg0 = "0" + arg0;
					// A lone "." becomes "0.", and the cursor is placed after the dot.
					every_red_count.setText(arg0);
					every_red_count.setSelection(2);
				}
				// 如果第一位是0
				if (arg0.toString().startsWith("0")
						&& arg0.toString().trim().length() > 1 && !arg0.toString().substring(1, 2).equals(".")) {
					// 判断第二位为数字
					every_red_count.setText(arg0.subSequence(0, 1));
					// A zero followed by a digit, as in "05", is cut back to "0". "0.x" is left
					// alone.
					every_red_count.setSelection(1);
				} else {
					String changes=arg0.toString();
					// 以小数点结尾时补0再计算
					if (changes.endsWith(".")) {
						// A trailing dot is padded, so "3." is parsed as "3.0".
						changes=changes.replace(".", ".0");
					}
					if (changes.isEmpty()|| changes.equals("0.") || group_red_num.getText().toString().isEmpty())
					{
						send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
						red_total_count.setText("¥ 0.00");
						send_group_red_nor.setOnClickListener(null);
						return ;
					}
					
					if (send_kind==2) 
					{
						final BigDecimal allAmouts = new BigDecimal(changes);//总金额
						final BigDecimal count = new BigDecimal(group_red_num.getText().toString());
						// In random mode the field is the total, so the limit is 200 times the
						// count. For example, a total of 401 over 2 packets is refused.
						if (Double.parseDouble(changes)>(200.0*Integer.parseInt(group_red_num.getText().toString()))) 
						{
							Toast.makeText(getActivity(), "单个红包不能超过200元", Toast.LENGTH_SHORT).show();
							send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
							red_total_count.setText("¥ "+changes);
							send_group_red_nor.setOnClickListener(null);
							return ;
						}else if (group_red_num.getText().toString().equals("")|| every_red_count.getText().toString().equals("")) {//数量或均分钱为空时
							send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
							red_total_count.setText("¥ 0.00");
							send_group_red_nor.setOnClickListener(null);
							return ;
						} 
						else { 
							if (every_red_count.getText().toString().startsWith(".")) 
							{
								every_red_count.setText(every_red_count.getText().toString().replace(".", "0."));
							}
							// In random mode the total label mirrors the field unchanged.
							red_total_count.setText("¥ "+every_red_count.getText().toString());
						
							final BigDecimal smallest = new BigDecimal("0.01");
							BigDecimal singleAmount = new BigDecimal(every_red_count.getText().toString());// 单个红包金额
						
						int red_numberString=Integer.valueOf(group_red_num.getText().toString());
						// Arms the button only for a positive count and an amount of at least
						// 0.01. Otherwise it drops the click listener and keeps the earlier
						// background.
						if (red_numberString>0&&singleAmount.compareTo(smallest)>=0) {
							
									send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_sel);
							}
							else {
								send_group_red_nor.setOnClickListener(null);
								return ;
							}
							// This click handler makes the same count-cap and minimum-share checks
							// as the one in the count watcher, using values captured from this
							// edit.
							send_group_red_nor.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									if (Integer.valueOf(group_red_num.getText().toString())>100)
									{
										Toast.makeText(getActivity(), "红包个数不能超过100个", Toast.LENGTH_SHORT).show();
									}else 
									{
										if (allAmouts.compareTo(smallest.multiply(count))>=0)
										{
											if (!is_have_click) {
												is_have_click=true;
												checkPassword(1, "");
											}
										} else {
											Toast.makeText(getActivity(), "单个红包不能低于0.01元", Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
						}
					}
					else if (send_kind==1)
					{
						// In equal mode the field is the per-packet amount, so 200 is a fixed cap
						// that does not depend on the count.
						if (Double.parseDouble(changes)>200) 
						{
							Toast.makeText(getActivity(), "单个红包不能超过200元", Toast.LENGTH_SHORT).show();
							send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
							red_total_count.setText("¥ "+changes);
							send_group_red_nor.setOnClickListener(null);
							return ;
						}
						// A zero amount disables the button but leaves the total label as it was.
						if (Double.parseDouble(changes)==0) 
						{
							send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
							send_group_red_nor.setOnClickListener(null);
						}else if (group_red_num.getText().toString().equals("")|| every_red_count.getText().toString().equals("")) {//数量或均分钱为空时
							send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_nosel);
							red_total_count.setText("¥ 0.00");
							send_group_red_nor.setOnClickListener(null);
						} 
						else { 
						if (every_red_count.getText().toString().startsWith(".")) 
						{
							every_red_count.setText(every_red_count.getText().toString().replace(".", "0."));
						}
						BigDecimal singleAmout = new BigDecimal(group_red_num.getText().toString());
						BigDecimal count = new BigDecimal(every_red_count.getText().toString());
						// The total is the count times the per-packet amount. Both inputs have at
						// most two decimals after truncation, so setScale(2) only pads: 3 × 1.5
						// shows as 4.50.
						red_total_count.setText("¥ "+singleAmout.multiply(count).setScale(2));
						BigDecimal smallest = new BigDecimal("0.01");
						BigDecimal singleAmount = new BigDecimal(every_red_count.getText().toString());// 单个红包金额
						
						int red_numberString=Integer.valueOf(group_red_num.getText().toString());
						if (red_numberString>0&&singleAmount.compareTo(smallest)>=0) {
							
									send_group_red_nor.setBackgroundResource(R.drawable.btn_iq_sel);
							}else {
								send_group_red_nor.setOnClickListener(null);
								return ;
							}
						
							send_group_red_nor.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									if (Integer.valueOf(group_red_num.getText().toString())>100)
									{
										Toast.makeText(getActivity(), "红包个数不能超过100个", Toast.LENGTH_SHORT).show();
									}else 
									{
										// Equal mode skips the minimum-share check at click time,
										// since the per-packet amount was already required to be
										// at least 0.01.
										if (!is_have_click) {
											is_have_click=true;
											checkPassword(1, "");
										}

									}
								}
							});
						}
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
	}
	
	/**
	 * 
	 * 检查是否设置支付密码
	 */
	private void checkPassword(final int IS_ENTER_PWDED, final String PAY_PASSWORD)
	{
		// Mode 1 is a fresh send from the button and mode 2 is a resume after a top-up. The serial
		// combines the customer id with the current milliseconds.
		loading.setVisibility(View.VISIBLE);
		if (IS_ENTER_PWDED==1) {
			reqNo = String.valueOf(QYXApplication.getCustId())+String.valueOf(System.currentTimeMillis());
		}
		redEnvelopsHandle.getRedDetail(new  IRedDetailResultListener() {
			@Override
			public void onRedDetailResult(int respCode, boolean result,RedDetail redDetail) 
			{
				loading.setVisibility(View.GONE);
				// A value of "1" means a trade password exists. "0" sends the user to set one with
				// an empty old password.
				if (redDetail.settingTradePwd.equals("1"))
				{
					// The amounts are re-read from the fields and the total label at callback
					// time, not taken from the click.
					final BigDecimal singleAmount = new BigDecimal(every_red_count.getText().toString());
					int red_number=Integer.parseInt(group_red_num.getText().toString());
					final BigDecimal allAmount = new BigDecimal(red_total_count.getText().toString().replace("¥ ", ""));
					// When the balance covers the total, mode 1 asks for the password and mode 2
					// sends at once with the password it was given.
					if (redDetail.balance.compareTo(allAmount)>=0) {
						if (IS_ENTER_PWDED == 1) {
							mDialogWidget = new DialogWidget(getActivity(),
									getDecorViewDialog(1,redDetail,allAmount.toString(),singleAmount.toString(),red_number));
							mDialogWidget.show();
							// Pressing back clears the guard so the send button works again.
							// Returning false still lets the dialog close itself.
							mDialogWidget.setOnKeyListener(new OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface arg0, int arg1,KeyEvent arg2) {
									switch (arg1) {
									case KeyEvent.KEYCODE_BACK:
										if (arg2.getAction() == KeyEvent.ACTION_DOWN) 
										{
											is_have_click=false;
										}
										break;
									}
									return false;
								}
							});
						}else if (IS_ENTER_PWDED == 2) {
							sendRed(allAmount.toString(),singleAmount.toString(),red_number,chat_id,PAY_PASSWORD,redDetail);
						}
					} else {
						// When the balance is short after a top-up (mode 2), the balance check is
						// retried every second using the same search_count as SearchFillMoney. In
						// mode 1 the user is offered another payment way.
						Toast.makeText(getActivity(), "余额不足，请用支付宝支付", Toast.LENGTH_SHORT).show();
						if (IS_ENTER_PWDED == 2) {
							search_count++;
							if (search_count<=2) {
								is_have_click=false;
								new Handler().postDelayed(new Runnable() {
									public void run() {
										if (!is_have_click) {
											is_have_click=true;
											checkPassword(IS_ENTER_PWDED, PAY_PASSWORD);
										}
									}
								}, 1000);
							}else
							{
								Toast.makeText(getActivity(), getResources().getString(R.string.fill_money_failed), 0).show();
								is_have_click=false;
							}
						}else 
						{
							mChangeDialogWidget = new DialogWidget(getActivity(),
									getChangeViewDialog(redDetail.balance.toString(),redDetail,allAmount.toString(),singleAmount.toString(),red_number));
							mChangeDialogWidget.show();
							mChangeDialogWidget.setOnKeyListener(new OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface arg0, int arg1,KeyEvent arg2) {
									switch (arg1) {
									case KeyEvent.KEYCODE_BACK:
										if (arg2.getAction() == KeyEvent.ACTION_DOWN) 
										{
											is_have_click=false;
										}
										break;
									}
									return false;
								}
							});
						}	
					}
				} else if(redDetail.settingTradePwd.equals("0"))
				{
					Toast.makeText(getActivity(), "尚未设置密码，请先设置密码", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(), UpdatePayPwdActivity.class);
					intent.putExtra("oldpwd", "");
					is_have_click=false;
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * 支付金额不足
	 * @param balance
	 */
	protected View getChangeViewDialog(String balance,final RedDetail redDetail,final String send_money,final String single_amount,final int red_count) {
		// Alipay tops up the full amount to send, not the shortfall from the current balance, and
		// passes an empty password. Choosing the local balance only shows a toast, because that
		// route already failed.
		return ChangePayWayView.getInstance(balance,getActivity(),new OnChangeListener() {
					@Override
					public void onZhifubaoWay() {
						mChangeDialogWidget.dismiss();
						mChangeDialogWidget=null;
						is_have_click=false;
						getDeviceInfo(send_money, "");
					}
					
					@Override
					public void onLocalMoneyWay() {
						Toast.makeText(getActivity(), getResources().getString(R.string.click_balance_insufficient), Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onCancelPay() {
						mChangeDialogWidget.dismiss();
						mChangeDialogWidget=null;
						is_have_click=false;
					}
				}).getView();
	}
	/**
	 * 支付密码
	 * @param send_money
	 */
	protected View getDecorViewDialog(final int txnChannel,final RedDetail redDetail,final String send_money,final String single_amount,final int red_count) {
		// txnChannel 1 sends straight away with the entered password. txnChannel 2 starts a top-up
		// and carries the password through to the resumed send.
		return PayPasswordView.getInstance("¥" + send_money,
				getResources().getString(R.string.xunmai_red), getActivity(),
				new PayPasswordView.OnPayListener() {
					@Override
					public void onSurePay(String password) {
						mDialogWidget.dismiss();
						mDialogWidget=null;
						is_have_click=false; 
						if (txnChannel == 1) {
							sendRed(send_money,single_amount,red_count,chat_id, password,redDetail);
						} else if (txnChannel == 2) {
							getDeviceInfo(send_money,password);
						}
					}
					@Override
					public void onCancelPay() {
						mDialogWidget.dismiss();
						mDialogWidget=null;
						is_have_click=false;
					}
				}).getView();
	}
	private void sendRed(final String send_red_edit_money,final String single_amount,final int red_count,final String chat_id,final String password,final RedDetail redDetail)
	{
		BigDecimal money = new BigDecimal(send_red_edit_money);
		money.setScale(2, BigDecimal.ROUND_HALF_UP);
		String hopeString = "财运亨通！";
		// Blank text or spaces only keep the default greeting.
		if (send_groupred_edit_hope.getText().toString().replace(" ", "").equals("")
				|| send_groupred_edit_hope.getText().toString().replace(" ", "") == null) {
			
		} else {
			hopeString = send_groupred_edit_hope.getText().toString();
		}
		//发红包请求
		loading.setVisibility(View.VISIBLE);
		// Sends the count, total, per-packet amount, the shared reqNo and send_kind. The literals
		// "2" and "1" are fixed for every group send made here.
		redEnvelopsHandle.sendRed(chat_id, password, 
				String.valueOf(red_count), send_red_edit_money, 
				single_amount, reqNo, 
				"2", String.valueOf(send_kind), 
				"1", hopeString, new ISendRedResultListener() {
					@Override
					public void SendRed(int respCode, boolean result,String respMsg)
					{
						loading.setVisibility(View.GONE);
						// The callback can arrive after the fragment has detached, so it stops
						// before touching the activity.
						if (getActivity() == null) {
							return;
						}
						// Success closes the host activity. Failure re-enables sending and shows
						// the server's message.
						if (respCode==0&&result) 
						{
							getActivity().finish();
						} else {
							is_have_click=false;
							Toast.makeText(getActivity(), respMsg, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
   /**
    * 充值到余额
    * @param balance
    * @param password
    */
	private void getDeviceInfo(final String balance,final String password)
	{
		loading.setVisibility(View.VISIBLE);
		// Requests a top-up order for the given amount under the current reqNo. Only respCode 0
		// proceeds, and then data holds the order string handed to Alipay.
		redEnvelopsHandle.getFillMoney(balance, "写死的附言", reqNo, 2, new IFillMoneyResultListener() {
			@Override
			public void onFillMoney(int respCode, boolean result,String respMsg, final String data) 
			{
				loading.setVisibility(View.GONE);
				if (respCode==0) 
				{
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							// payV2 blocks until the user finishes in Alipay, which is why it runs
							// on its own thread. The result returns to the main flow through
							// mHandler with the password in the bundle.
							PayTask alipay = new PayTask(getActivity());
							Map<String, String> result = alipay.payV2(data,true);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = result;
							Bundle bundle = new Bundle();
							bundle.putString("payPwd", password);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					};
					// 必须异步调用
					Thread payThread = new Thread(payRunnable);
					payThread.start(); 
				}
			}
		});
	}
}
