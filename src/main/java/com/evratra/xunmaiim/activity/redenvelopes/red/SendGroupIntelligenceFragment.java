/*
 * Lets the user send a group red envelope paid from the wallet balance, topping up through Alipay
 * when the balance is short. The amount typed into edit_iq_red_money enables the send button only
 * for whole values from 1 to 200, and a click also requires a multiple of 5 before checkPassword
 * fetches the wallet detail. With enough balance a password dialog leads to sendRed; with too
 * little, a pay-way dialog leads to getDeviceInfo, which requests a fill order and runs Alipay on
 * a worker thread that posts its result to mHandler. After a successful payment, SearchFillMoney
 * polls the top-up and re-enters checkPassword in mode 2, which sends directly with the stored
 * password. reqNo ties the fill order, its query and the send request together.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class SendGroupIntelligenceFragment extends Fragment{
    private View view;
    private EditText edit_iq_red_money;
    private TextView text_send_iq_money,text_into_red;
    private EditText edit_iq_tell_content;
    //支付宝和余额底部弹窗
    private DialogWidget mDialogWidget,mChangeDialogWidget;
    /**
     * fill_money holds the amount text captured when the password dialog is built; reqNo is
     * created in checkPassword mode 1 and reused by the fill, query and send calls; to_cust_id
     * comes from the arguments.
     */
    private String fill_money,reqNo = "",to_cust_id;
    /**
     * Counts failed checks and is shared by SearchFillMoney polling and the balance retries in
     * checkPassword, so both draw on the same limit.
     */
    private int search_count =0;
    private View loading;
    private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付宝回调查询填充金额
                        SearchFillMoney(2,msg.getData().getString("payPwd"));
                    } else {
                        Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Asks the server whether the top-up under the current reqNo has arrived; on success it
     * continues into checkPassword with the same mode and password. On failure it retries after
     * one second while search_count stays at or below 2: from 0, failures one and two schedule a
     * retry and failure three shows the failure toast, so at most three queries run.
     */
    private void SearchFillMoney(final int is_enter_pwded, final String pay_password) {
        loading.setVisibility(View.VISIBLE);
        //循环查询填充金额
        redEnvelopsHandle.getInquireBalance(reqNo, new RedEnvelopsHandle.IIquireBalanceResultListener() {
            @Override
            public void getIquireBalance(int respCode, boolean result) {
                loading.setVisibility(View.GONE);
                if(result){
                    Toast.makeText(getActivity(),getResources().getString(R.string.fill_money_succeed),Toast.LENGTH_SHORT).show();
                    checkPassword(is_enter_pwded,pay_password);
                }else{
                    search_count++;
                    if(search_count <= 2){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SearchFillMoney(is_enter_pwded,pay_password);
                            }
                        },1000);
                    }else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_money_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The inflated view is cached, so returning to this pager page reuses it; it is detached from
     * any earlier parent because a view can only belong to one parent.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.activity_send_iqred, null);
            initView(view);
            initData(view);
        }
        ViewGroup parent = (ViewGroup) this.view.getParent();
        if (parent != null) {
            parent.removeView(this.view);
        }
        return view;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        if(bundle.containsKey("to_cust_id")){
            to_cust_id = bundle.getString("to_cust_id");
        }else if(bundle.containsKey("chat_id")){
            to_cust_id = bundle.getString("chat_id");
        }
    }

    private void initView(View view) {
        edit_iq_red_money = (EditText)view. findViewById(R.id.edit_iq_red_money);
        text_send_iq_money = (TextView)view. findViewById(R.id.text_send_iq_money);
        text_into_red = (TextView)view. findViewById(R.id.text_into_red);
        edit_iq_tell_content = (EditText)view. findViewById(R.id.edit_iq_tell_content);
        loading = view.findViewById(R.id.loading);
    }

    private void initData(View view) {
        //输入零钱金额,上限:200元
        edit_iq_red_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field resets the shown sum to 0.00 and removes the click listener,
                // which disables sending.
                if(charSequence.toString().isEmpty()){//如果输入金额为空
                    text_into_red.setBackgroundResource(R.drawable.btn_iq_nosel);
                    text_send_iq_money.setText("¥ "+"0.00");
                    text_into_red.setOnClickListener(null);
                }else{
                    // Parsed as a BigInteger, so the amount is in whole units.
                    BigInteger fill_money = new BigInteger(charSequence.toString());
                    final BigInteger  zero = new BigInteger("0");
                    BigInteger  five = new BigInteger("5");
                    BigInteger  limit_money = new BigInteger("200");
                    // divide[1] is the remainder after dividing by 5; for 35 it is 0 and the click
                    // proceeds, for 37 it is 2 and the click only shows a toast. The check runs at
                    // click time, not while typing.
                    final BigInteger[] divide = fill_money.divideAndRemainder(five);

                    // Only values from 1 to 200 inclusive get a listener; every text change
                    // replaces or clears the previous one.
                    if(fill_money.compareTo(zero) > 0 && fill_money.compareTo(limit_money) <= 0){
                        text_into_red.setBackgroundResource(R.drawable.btn_iq_sel);
                        text_send_iq_money.setText("¥ "+fill_money.toString());
                        text_into_red.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(divide[1].compareTo(zero) == 0){
                                    checkPassword(1,"");
                                }else{
                                    Toast.makeText(getActivity(),getResources().getString(R.string.count_integer),Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }else if(fill_money.compareTo(zero) == 0){
                        text_into_red.setBackgroundResource(R.drawable.btn_iq_nosel);
                        text_send_iq_money.setText("¥ "+fill_money.toString());
                        text_into_red.setOnClickListener(null);
                    }else if(fill_money.compareTo(limit_money) > 0){
                        Toast.makeText(getActivity(),getResources().getString(R.string.biggest_money),Toast.LENGTH_SHORT).show();
                        text_into_red.setBackgroundResource(R.drawable.btn_iq_nosel);
                        text_send_iq_money.setText("¥ "+fill_money.toString());
                        text_into_red.setOnClickListener(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Fetches the wallet detail and branches on it. With a payment password set and balance at
     * least the amount, mode 1 shows the password dialog and mode 2 sends at once. With too little
     * balance, mode 2 retries under the shared search_count limit and mode 1 offers the pay-way
     * dialog. Without a password it opens UpdatePayPwdActivity.
     */
    private void checkPassword(final int is_enter_pwded, final String pay_password) {
        loading.setVisibility(View.VISIBLE);
        if(is_enter_pwded == 1){
            // A fresh reqNo, customer id followed by the current milliseconds, is made only in
            // mode 1, so after a top-up the same number still links the fill order, its query and
            // the send.
            reqNo = QYXApplication.getCustId() + String.valueOf(System.currentTimeMillis());
        }
        redEnvelopsHandle.getRedDetail(new RedEnvelopsHandle.IRedDetailResultListener() {
            @Override
            public void onRedDetailResult(int respCode, boolean result, RedData.RedDetail redDetail) {
                loading.setVisibility(View.GONE);
                if(redDetail.settingTradePwd.equals("1")){//已设置支付密码
                    // The amount is read again from the field when the detail returns, so it
                    // reflects the current text.
                    BigDecimal bigDecimal = new BigDecimal(edit_iq_red_money.getText().toString());
                    if(redDetail.balance.compareTo(bigDecimal) >= 0){
                        if(is_enter_pwded == 1){
                            //余额足够，弹出输入密码界面
                            mDialogWidget = new DialogWidget(getActivity(), getDecorViewDialog(1,redDetail));
                            mDialogWidget.show();
                        }else if(is_enter_pwded == 2){
                            //已输入密码，重新进行红包发送
                            sendRed(2,edit_iq_red_money.getText().toString(),to_cust_id,pay_password,redDetail);
                        }
                    }else{//余额小于输入金额
                        if(is_enter_pwded == 2){
                            // A paid top-up may not be in the balance yet, so mode 2 waits a
                            // second and asks again; polls already spent in SearchFillMoney leave
                            // fewer retries here.
                            search_count++;
                            if(search_count <= 2){
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkPassword(is_enter_pwded,pay_password);
                                    }
                                },1000);
                            }else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.fill_money_failed), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            mChangeDialogWidget = new DialogWidget(getActivity(), getChangeViewDialog(redDetail.balance.toString(),redDetail));
                            mChangeDialogWidget.show();
                        }
                    }
                }else if(redDetail.settingTradePwd.equals("0")){//未设置支付密码
                    Toast.makeText(getActivity(),"尚未设置密码，请先设置密码",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), UpdatePayPwdActivity.class);
                    intent.putExtra("oldpwd", "");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 余额点击事件：输入密码界面
     */
    protected View getDecorViewDialog(final int txnChannel, final RedData.RedDetail redDetail) {
        // The amount is captured when the dialog is built, and the password callback sends exactly
        // this value.
        fill_money = edit_iq_red_money.getText().toString();
        PayPasswordView mPayPsdInputView = PayPasswordView.getInstance("¥"+fill_money,getResources().getString(R.string.xunmai_red),getActivity(), new PayPasswordView.OnPayListener() {
            @Override
            public void onSurePay(String psd) {
                mDialogWidget.dismiss();
                mDialogWidget = null;
                // The only call in this file passes 1, so the balance payment branch runs.
                if(txnChannel == 1){//余额支付
                    sendRed(1,fill_money,to_cust_id,psd,redDetail);
                }else if(txnChannel == 2){//支付宝支付
                    getDeviceInfo(fill_money,psd);
                }
            }

            @Override
            public void onCancelPay() {
                //输入密码的取消按钮
                mDialogWidget.dismiss();
                mDialogWidget = null;
            }
        });
        return mPayPsdInputView.getView();
    }

    /**
     * 余额不足，重新选择支付方式：选择支付底部弹窗
     */
    protected View getChangeViewDialog(String balance, final RedData.RedDetail redDetail) {
        // The current balance string is handed to the dialog for display.
        ChangePayWayView mChangePayWayView = ChangePayWayView.getInstance(balance,getActivity(), new ChangePayWayView.OnChangeListener() {
            @Override
            public void onZhifubaoWay() {
                mChangeDialogWidget.dismiss();
                mChangeDialogWidget = null;
                //跳转支付宝
                getDeviceInfo(edit_iq_red_money.getText().toString(),"");
            }

            @Override
            public void onCancelPay() {
                //选择支付方式的取消按钮
                mChangeDialogWidget.dismiss();
                mChangeDialogWidget = null;
            }

            @Override
            public void onLocalMoneyWay() {
                //选择本地余额支付，但是余额不足
                Toast.makeText(getActivity(),getResources().getString(R.string.click_balance_insufficient),Toast.LENGTH_SHORT).show();
            }
        });
        return mChangePayWayView.getView();
    }

    private void sendRed(int send_red, String send_red_edit_money, String to_cust_id, String password, RedData.RedDetail redDetail) {
        // Rounded to two decimals half-up, so "35" becomes "35.00"; the same string is passed as
        // both amount arguments.
        BigDecimal bd = new BigDecimal(send_red_edit_money).setScale(2, BigDecimal.ROUND_HALF_UP);
        String tell_content = getResources().getString(R.string.la_la_la);
        // The default blessing is replaced only when the text is non-blank after removing spaces;
        // the text is then kept with its spaces.
        if(!edit_iq_tell_content.getText().toString().replace(" ","").equals("") && edit_iq_tell_content.getText().toString().replace(" ","") != null){
            tell_content = edit_iq_tell_content.getText().toString();
        }
        loading.setVisibility(View.VISIBLE);
        // reqNo from checkPassword ties this send to any top-up made for it.
        redEnvelopsHandle.sendRed(to_cust_id, password, "1", bd.toString(), bd.toString(), reqNo, "2","3","1",tell_content,new RedEnvelopsHandle.ISendRedResultListener() {
            @Override
            public void SendRed(int respCode, boolean result, String respMsg) {
                loading.setVisibility(View.GONE);
                // Success needs both respCode 0 and result true, and then closes the host
                // activity; any other reply shows the server message.
                if(respCode == 0 && result){
                    getActivity().finish();
                }else{
                    Toast.makeText(getActivity(), respMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //获取充值订单并调起支付宝支付
    private void getDeviceInfo(String balance, final String password) {
        // Requests a fill order for the amount under reqNo; on respCode 0 the returned data is the
        // order string handed to payV2.
        loading.setVisibility(View.VISIBLE);

        redEnvelopsHandle.getFillMoney(balance, "写死的附言", reqNo, 2, new RedEnvelopsHandle.IFillMoneyResultListener() {
            @Override
            public void onFillMoney(int respCode, boolean result, String respMsg, final String data) {
                loading.setVisibility(View.GONE);
                if(respCode == 0){
                    // payV2 blocks while the payment runs, so it is started on a new thread and
                    // its result comes back as message 1 to mHandler.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(getActivity());
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(data, true);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;

                            Bundle bundle = new Bundle();
                            // The password rides along so the handler can pass it to
                            // SearchFillMoney after payment.
                            bundle.putString("payPwd",password);
                            msg.setData(bundle);

                            mHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }else{
                    Toast.makeText(getActivity(), respMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
