/*
 * Lets the user send a red packet of a whole-number amount to one recipient. Typing an amount
 * enables a send button. Its click runs checkPassword, which fetches the account detail through
 * RedEnvelopsHandle. With a trade password set and enough balance, a password dialog leads to
 * sendRed. With too little balance, a change-pay-way dialog leads to getDeviceInfo, which gets a
 * top-up order, pays it with PayTask on a worker thread and hands the outcome to mHandler. After a
 * successful payment, SearchFillMoney polls the top-up and calls checkPassword again in mode 2,
 * which sends at once. reqNo, search_count and is_have_click are shared by all of these callbacks.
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
import java.math.BigInteger;
import java.util.Map;

public class SendIntelligenceFragment extends Fragment {

    private EditText edit_iq_red_money, edit_iq_tell_content;
    private TextView text_into_red, text_send_iq_money;

    private View loading;
    private DialogWidget mDialogWidget;
    private DialogWidget mChangeDialogWidget;
    /**
     * to_cust_id is filled from the arguments; fill_money keeps the amount as it was when the
     * password dialog was built.
     */
    private String to_cust_id, fill_money;
    private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();
    /**
     * Request number made in checkPassword mode 1 and then reused by the top-up, the top-up
     * inquiry and the send, so all three refer to the same transaction.
     */
    private String reqNo = "";
    /**
     * Counts failed checks across both SearchFillMoney and checkPassword mode 2; each retry path
     * stops once it passes 2.
     */
    private int search_count = 0;

    private View view;
    /**
     * Set to true just before each checkPassword call so a second click cannot start another flow;
     * it is cleared when a dialog closes, a send fails, a retry is scheduled or no password is
     * set.
     */
    private boolean is_have_click = false;

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // The inflated layout is cached, so its listeners and typed text survive when the pager
        // asks for the view again.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_send_iqred, null);
            initView(view);
            initData(view);
        }
        // A cached view may still be attached to its old container, and a view with a parent
        // cannot be added to another, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void setArguments(Bundle args) {
        // args must not be null; to_cust_id wins over chat_id, and if neither key is present the
        // recipient stays null.
        super.setArguments(args);
        if(args.containsKey("to_cust_id")) {
            to_cust_id = args.getString("to_cust_id");
        } else if (args.containsKey("chat_id")) {
            to_cust_id = args.getString("chat_id");
        }
    }

    private void initView(View view) {

        edit_iq_red_money = (EditText) view.findViewById(R.id.edit_iq_red_money);
        text_send_iq_money = (TextView) view.findViewById(R.id.text_send_iq_money);
        text_into_red = (TextView) view.findViewById(R.id.text_into_red);
        edit_iq_tell_content = (EditText) view.findViewById(R.id.edit_iq_tell_content);
        loading = view.findViewById(R.id.loading);
    }

    private void initData(View view) {

        // 输入金额结果
        edit_iq_red_money.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty input resets the shown total and removes the click listener, so the button
                // does nothing.
                if (s.toString().isEmpty()) {
                    text_into_red.setBackgroundResource(R.drawable.btn_iq_nosel);
                    text_send_iq_money.setText("\u00a5 0.00");
                    text_into_red.setOnClickListener(null);
                } else {
                    // The text is parsed as an integer, so text with a decimal point or other
                    // non-digits would make this constructor throw.
                    final BigInteger bigInteger = new BigInteger(s.toString());
                    final BigInteger biggest_big = new BigInteger("0");
                    final BigInteger biggest_5 = new BigInteger("5");
                    final BigInteger biggest_200 = new BigInteger("200");
                    // result[1] is the remainder mod 5 and is only checked on click: 15 gives 0
                    // and proceeds, while 12 gives 2 and shows the count_integer toast.
                    final BigInteger[] result = bigInteger.divideAndRemainder(biggest_5);

                    // Amounts from 1 to 200 inclusive enable the button; the multiple-of-5 rule is
                    // enforced only when it is clicked.
                    if (bigInteger.compareTo(biggest_big) > 0 && bigInteger.compareTo(biggest_200) <= 0) {
                        text_into_red.setBackgroundResource(R.drawable.btn_iq_sel);
                        text_send_iq_money.setText("\u00A5 " + bigInteger.toString());
                        text_into_red.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (result[1].compareTo(biggest_big) == 0) {
                                    if(!is_have_click) {
                                        is_have_click = true;
                                        checkPassword(1, "");
                                    }
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.count_integer), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else if (bigInteger.compareTo(biggest_big) == 0) {
                        text_into_red.setBackgroundResource(R.drawable.btn_iq_nosel);
                        text_send_iq_money.setText("\u00A5 " + bigInteger.toString());
                        text_into_red.setOnClickListener(null);
                    } else if (bigInteger.compareTo(biggest_200) > 0) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.biggest_money), Toast.LENGTH_SHORT).show();
                        text_into_red.setBackgroundResource(R.drawable.btn_iq_nosel);
                        text_send_iq_money.setText("\u00A5 " + bigInteger.toString());
                        text_into_red.setOnClickListener(null);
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
     * Asks the server whether the top-up under reqNo has landed. On success it goes back to
     * checkPassword with the same mode and password. On failure it retries after one second:
     * starting from a count of 0, three failed inquiries raise search_count to 1, 2 and then 3,
     * and the third shows fill_money_failed.
     */
    private void SearchFillMoney(final int is_enter_pwded, final String pay_password) {
        loading.setVisibility(View.VISIBLE);
        redEnvelopsHandle.getInquireBalance(reqNo, new RedEnvelopsHandle.IIquireBalanceResultListener() {
            @Override
            public void getIquireBalance(int respCode, boolean result) {
                loading.setVisibility(View.GONE);
                if(result) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_money_succeed), Toast.LENGTH_SHORT).show();
                    // Checkout runs only if no other flow holds the click flag.
                    if(!is_have_click) {
                        is_have_click = true;
                        checkPassword(is_enter_pwded, pay_password);
                    }
                } else {
                    search_count++;
                    if(search_count <= 2) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SearchFillMoney(is_enter_pwded, pay_password);
                            }
                        }, 1000);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_money_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Mode 1 is the button click, which shows the password or change-pay-way dialog. Mode 2
     * resumes after a top-up and sends at once with pay_password.
     */
    private void checkPassword(final int is_enter_pwded, final String pay_password) {
        loading.setVisibility(View.VISIBLE);
        if(is_enter_pwded == 1) {
            // reqNo is the customer id followed by the current milliseconds. It is made new only
            // in mode 1, so mode 2 sends under the number the top-up used.
            reqNo = QYXApplication.getCustId() + String.valueOf(System.currentTimeMillis());
        }
        redEnvelopsHandle.getRedDetail(new RedEnvelopsHandle.IRedDetailResultListener() {
            @Override
            public void onRedDetailResult(int respCode, boolean result, RedData.RedDetail redDetail) {
                loading.setVisibility(View.GONE);
                if(redDetail.settingTradePwd.equals("1")) {//已设置支付密码
                    // The amount is read again from the field when the reply arrives, not taken
                    // from the click.
                    BigDecimal bigDecimal = new BigDecimal(edit_iq_red_money.getText().toString());
                    // For example, a balance of 10.00 against an amount of 15 counts as too
                    // little.
                    if(redDetail.balance.compareTo(bigDecimal) >= 0) {// 余额充足
                        if(is_enter_pwded == 1) {
                            mDialogWidget = new DialogWidget(getActivity(), getDecorViewDialog(1, redDetail));
                            mDialogWidget.show();
                            mDialogWidget.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Back only clears the click flag. Returning false leaves the
                                    // dialog's normal back handling, which closes it, in place.
                                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                                        is_have_click = false;
                                    return false;
                                }
                            });
                        } else if(is_enter_pwded == 2) {
                            sendRed(2, edit_iq_red_money.getText().toString(), to_cust_id, pay_password, redDetail);
                        }
                    } else if(is_enter_pwded == 2) {
                        is_have_click = false;
                        search_count++;
                        if(search_count <= 2) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!is_have_click) {
                                        is_have_click = true;
                                        checkPassword(is_enter_pwded, pay_password);
                                    }
                                }
                            }, 1000);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.fill_money_failed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // In mode 1 the user is offered another way to pay, shown with the current
                        // balance.
                        mChangeDialogWidget = new DialogWidget(getActivity(), getChangeViewDialog(redDetail.balance.toString(), redDetail));
                        mChangeDialogWidget.show();
                        mChangeDialogWidget.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                                    is_have_click = false;
                                return false;
                            }
                        });
                    }
                } else if(redDetail.settingTradePwd.equals("0")) {//未设置支付密码
                    // The user is sent to UpdatePayPwdActivity with an empty oldpwd extra to
                    // create a password.
                    is_have_click = false;
                    Toast.makeText(getActivity(), "尚未设置密码，请先设置密码", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), UpdatePayPwdActivity.class);
                    intent.putExtra("oldpwd", "");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * fill_money is captured when the view is built, so edits made while the dialog is open do not
     * change what onSurePay sends. txnChannel 1 sends straight away, and 2 tops up first.
     */
    protected View getDecorViewDialog(final int txnChannel, final RedData.RedDetail redDetail) {
        fill_money = edit_iq_red_money.getText().toString();
        return PayPasswordView.getInstance("\u00A5" + fill_money, getResources().getString(R.string.xunmai_red), getActivity(), new PayPasswordView.OnPayListener() {
            @Override
            public void onSurePay(String password) {
                // The dialog is closed and its reference cleared before the send or top-up starts.
                mDialogWidget.dismiss();
                mDialogWidget = null;
                if(txnChannel == 1) {
                    sendRed(1, fill_money, to_cust_id, password, redDetail);
                } else if(txnChannel == 2) {
                    getDeviceInfo(fill_money, password);
                }
                is_have_click = false;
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
     * onZhifubaoWay tops up the full typed amount with an empty password, so the later mode-2 send
     * passes an empty password. onLocalMoneyWay only warns, because the balance is already known
     * to be short.
     */
    protected View getChangeViewDialog(final String balance, final RedData.RedDetail redDetail) {
        return ChangePayWayView.getInstance(balance, getActivity(), new ChangePayWayView.OnChangeListener() {
            @Override
            public void onZhifubaoWay() {
                mChangeDialogWidget.dismiss();
                mChangeDialogWidget = null;
                is_have_click = false;
                getDeviceInfo(edit_iq_red_money.getText().toString(), "");
            }

            @Override
            public void onCancelPay() {
                mChangeDialogWidget.dismiss();
                mChangeDialogWidget = null;
                is_have_click = false;
            }

            @Override
            public void onLocalMoneyWay() {
                Toast.makeText(getActivity(), getResources().getString(R.string.click_balance_insufficient), Toast.LENGTH_SHORT).show();
            }
        }).getView();
    }

    // 发送智能红包
    private void sendRed(int send_red, String send_red_edit_money, String to_cust_id, String password, RedData.RedDetail redDetail) {
        // The amount is rounded half-up to two decimals, so "15" becomes "15.00". The same string
        // is passed as both amount arguments of the send.
        BigDecimal bd = new BigDecimal(send_red_edit_money).setScale(2, BigDecimal.ROUND_HALF_UP);
        // Without a message, or with only spaces, the default la_la_la text is used; otherwise the
        // message is sent as typed, spaces included.
        String hopeString = getResources().getString(R.string.la_la_la);
        if(!edit_iq_tell_content.getText().toString().replace(" ", "").equals("") && edit_iq_tell_content.getText().toString().replace(" ", "") != null)
            hopeString = edit_iq_tell_content.getText().toString();
        loading.setVisibility(View.VISIBLE);
        redEnvelopsHandle.sendRed(to_cust_id, password, "1", bd.toString(), bd.toString(), reqNo, "1", "3", "1", hopeString, new RedEnvelopsHandle.ISendRedResultListener() {
            @Override
            public void SendRed(int respCode, boolean result, String respMsg) {
                loading.setVisibility(View.GONE);
                // Success needs both respCode 0 and result true, and it closes the hosting
                // activity. Any other outcome frees the button and shows the server message.
                if(respCode == 0 && result) {
                    getActivity().finish();
                } else {
                    is_have_click = false;
                    Toast.makeText(getActivity(), respMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Gets a top-up order for the given amount under reqNo, then pays it with PayTask on a new
     * thread. If the order request fails, the spinner just hides with no message.
     */
    private void getDeviceInfo(final String balance, final String password) {
        loading.setVisibility(View.VISIBLE);
        redEnvelopsHandle.getFillMoney(balance, "写死的附言", reqNo, 2, new RedEnvelopsHandle.IFillMoneyResultListener() {
            @Override
            public void onFillMoney(int respCode, boolean result, String respMsg, final String data) {
                loading.setVisibility(View.GONE);
                if (result) {
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(getActivity());
                            // payV2 returns the payment outcome as a map, which is handed to the
                            // main thread together with the password.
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

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        });
    }

    /**
     * The handler is created when the fragment is constructed on the main thread, so handleMessage
     * runs there and can touch the views and start the next network call.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A successful payment continues in mode 2 with the password carried in
                        // the message bundle, so the send happens once the balance shows the
                        // top-up.
                        SearchFillMoney(2, msg.getData().getString("payPwd"));
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
