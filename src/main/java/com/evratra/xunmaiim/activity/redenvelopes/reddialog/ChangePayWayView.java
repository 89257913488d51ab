/*
 * Builds a payment-method chooser panel and forwards its clicks to a listener supplied by the
 * caller. The constructor or getInstance inflates the layout, injects the annotated fields and
 * shows the amount. The caller then adds the result of getView to its own container. A click on
 * the cancel image, the local-money row or the zhifubao row becomes one listener call.
 */
package com.evratra.xunmaiim.activity.redenvelopes.reddialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evratra.xunmaiim.R;

/**
 * 余额支付和充值方式
 */
@SuppressLint("InflateParams")
public class ChangePayWayView {
    private Context mContext;
    private OnChangeListener listener;
    private View mView;
    @ViewInject(R.id.personal_using_money)
    private TextView personal_using_money;
    @ViewInject(R.id.pay_cancel)
    private ImageView cancel;
    @ViewInject(R.id.change_to_local_money)
    private RelativeLayout change_to_local_money;
    @ViewInject(R.id.change_to_zhifubao)
    private RelativeLayout change_to_zhifubao;

    public ChangePayWayView(String money, Context context, OnChangeListener listener) {
        getDecorView(money, context, listener);
    }

    public static ChangePayWayView getInstance(String money, Context context, OnChangeListener listener) {
        return new ChangePayWayView(money, context, listener);
    }

    /**
     * Setting the text must come after ViewUtils.inject, because until then personal_using_money
     * is still null. The money string is shown as given with 元 appended, so "12.50" appears as
     * 12.50元.
     */
    public void getDecorView(String money, Context context, OnChangeListener listener) {
        this.listener = listener;
        this.mContext = context;
        // Because the root is null, the layout params on the layout's root element are not applied
        // at inflation.
        mView = LayoutInflater.from(mContext).inflate(R.layout.item_change_pay_way, null);
        ViewUtils.inject(this, mView);
        personal_using_money.setText(money + "元");
    }

    public interface OnChangeListener {
        void onCancelPay();

        void onLocalMoneyWay();

        void onZhifubaoWay();
    }

    @OnClick({2131231614, 2131231616, 2131231617, 2131231612})
    private void onClick(View v) {
        // Clicked views are matched by identity against the injected fields, so any other view
        // falls through with no callback.
        if (v == cancel)
            listener.onCancelPay();
        else if (v == change_to_local_money)
            listener.onLocalMoneyWay();
        else if (v == change_to_zhifubao)
            listener.onZhifubaoWay();
    }

    public View getView() {
        return mView;
    }
}
