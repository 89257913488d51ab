/*
 * Builds the content of the pay password prompt and routes its two buttons to the caller's
 * OnPayListener. The constructor inflates the layout, fills in the title and amount, turns the
 * PayPwdEditText into six cells, and focuses it. getView returns the view for a host dialog to
 * show. The confirm button reads the typed digits and calls onSurePay only when all six are there.
 */
package com.evratra.xunmaiim.activity.redenvelopes.reddialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.red.PayPwdEditText;

/**
 * 输入支付密码: shows the title and amount and takes the six-digit pay password. Confirm hands a
 * complete password to onSurePay; cancel calls onCancelPay.
 */
@SuppressLint("InflateParams")
public class PayPasswordView {

    /**
     * Used both for the cells passed to initStyle and for the length check on confirm; the warning
     * toast also says six.
     */
    private static final int PWD_LENGTH = 6;

    private View mView;
    private PayPwdEditText pay_password_edit;
    private OnPayListener listener;

    public interface OnPayListener {
        void onSurePay(String password);

        void onCancelPay();
    }

    public PayPasswordView(String money, String title, Context context, OnPayListener listener) {
        this.listener = listener;
        mView = LayoutInflater.from(context).inflate(R.layout.pay_password_view, null);
        ((TextView) mView.findViewById(R.id.pay_password_title)).setText(title);
        ((TextView) mView.findViewById(R.id.pay_password_amount)).setText(money);
        pay_password_edit = (PayPwdEditText) mView.findViewById(R.id.pay_password_edit);
        // initStyle rounds the 0.33 dp dividers up to at least one pixel; the same grey is used
        // for the dividers and the dots.
        pay_password_edit.initStyle(R.drawable.edit_num_bg, PWD_LENGTH, 0.33f,
                R.color.opinion_response_gray, R.color.opinion_response_gray, 20);
        pay_password_edit.requestFocus();
        mView.findViewById(R.id.pay_password_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel neither clears the digits nor closes anything; that is left to the
                // listener.
                PayPasswordView.this.listener.onCancelPay();
            }
        });
        mView.findViewById(R.id.pay_password_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = pay_password_edit.getPwdText();
                // A short entry, such as four digits, only shows a toast, and the digits stay so
                // the user can finish typing.
                if (password.length() == PWD_LENGTH) {
                    PayPasswordView.this.listener.onSurePay(password);
                } else {
                    Toast.makeText(v.getContext(), "请输入6位支付密码", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same as calling the constructor.
     */
    public static PayPasswordView getInstance(String money, String title, Context context,
            OnPayListener listener) {
        return new PayPasswordView(money, title, context, listener);
    }

    public View getView() {
        return mView;
    }
}
