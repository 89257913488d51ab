/*
 * Builds a recharge-method panel that offers only a cancel image and a zhifubao row, and turns
 * their clicks into calls on a listener supplied by the caller. Construction inflates the layout
 * and injects the fields. After that, getView returns the panel for the caller to attach.
 */
package com.evratra.xunmaiim.activity.redenvelopes.reddialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evratra.xunmaiim.R;

@SuppressLint("InflateParams")
public class RechargeWayView {
    private Context mContext;
    private OnChangeListener listener;
    private View mView;
    @ViewInject(R.id.pay_cancel)
    private ImageView cancel;
    @ViewInject(R.id.change_to_zhifubao)
    private RelativeLayout change_to_zhifubao;

    public RechargeWayView(String money, Context context, OnChangeListener listener) {
        getDecorView(money, context, listener);
    }

    public static RechargeWayView getInstance(String money, Context context, OnChangeListener listener) {
        return new RechargeWayView(money, context, listener);
    }

    /**
     * Injection must follow inflation so that cancel and change_to_zhifubao are set before onClick
     * compares clicked views against them by identity.
     */
    public void getDecorView(String money, Context context, OnChangeListener listener) {
        this.listener = listener;
        this.mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.item_recharge_way, null);
        ViewUtils.inject(this, mView);
    }

    public interface OnChangeListener {
        void onCancelPay();

        void onZhifubaoWay();
    }

    @OnClick({2131231617, 2131231612})
    private void onClick(View v) {
        // Any clicked view other than these two produces no callback.
        if (v == cancel)
            listener.onCancelPay();
        else if (v == change_to_zhifubao)
            listener.onZhifubaoWay();
    }

    public View getView() {
        return mView;
    }
}
