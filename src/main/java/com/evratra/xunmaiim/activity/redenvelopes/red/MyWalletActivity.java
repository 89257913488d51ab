/*
 * Shows the wallet balance and sends the user on to the red-envelope, detail, top-up, withdrawal
 * and payment-password screens. The balance, the trade-password flag and the mobile number start
 * from the launching intent's extras, so the screen can show a balance at once. getRedDetail then
 * overwrites them on create and again after a top-up or withdrawal returns. The withdrawal button
 * and the help dialog both branch on these fields, so whatever the last successful query stored
 * decides where they lead.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.widget.BottomDialog;

//我的钱包
public class MyWalletActivity extends Activity {
    private TextView my_money_out;//提现
    private TextView my_money_int;//充值
    private TextView my_wallet_view_myred;
    private TextView my_wallet_view_detail;
    private TextView my_all_money;
    /**
     * Balance as the text the server or caller gave. While it is null the balance is not yet
     * known, and the withdrawal button shows a keep-network-connected message instead of
     * proceeding.
     */
    private String all_money = null;
    /**
     * "1" sends the help dialog's first option to the old-password check and lets withdrawal go
     * ahead. "0" sends the dialog to UpdatePayPwdActivity with an empty old password. Any other
     * value makes the dialog option do nothing.
     */
    private String settingTradePwd = null;
    private String mobile = null;
    //红包Handle
    private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();

    /**
     * Message 0 is sent from onActivityResult after a withdrawal reports success, and re-queries
     * the balance on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_layout);
        // Seeding from extras lets initView show a balance before the network reply arrives.
        all_money = getIntent().getStringExtra("all_money");
        settingTradePwd = getIntent().getStringExtra("settingTradePwd");
        mobile = getIntent().getStringExtra("mobile");
        initView();
        initData();
        // Must run after initView, because the callback writes into my_all_money.
        refreshData();
    }

    /**
     * Only a reply with respCode 0 and result true overwrites the fields and the label. On failure
     * the previous values, from extras or an earlier query, stay in place.
     */
    private void refreshData() {
        redEnvelopsHandle.getRedDetail(new RedEnvelopsHandle.IRedDetailResultListener() {

            @Override
            public void onRedDetailResult(int respCode, boolean result, RedData.RedDetail redDetail) {
                if (result && respCode == 0) {
                    all_money = redDetail.balance.toString();
                    my_all_money.setText("¥ " + redDetail.balance.toString());
                    settingTradePwd = redDetail.settingTradePwd.toString();
                    mobile = QYXApplication.getUserMobilePhone();
                }

            }
        });

    }

    private void initView() {
        my_wallet_view_myred = (TextView) findViewById(R.id.my_wallet_view_myred);
        my_wallet_view_detail = (TextView) findViewById(R.id.my_wallet_view_detail);
        my_money_int = (TextView) findViewById(R.id.my_money_int);
        my_money_out = (TextView) findViewById(R.id.my_money_out);
        my_all_money = (TextView) findViewById(R.id.my_all_money);
        // Without the extra the label keeps its layout text until refreshData succeeds.
        if (all_money != null) {
            my_all_money.setText("¥ " + all_money);
        }
        findViewById(R.id.title_color).setBackgroundColor(getResources().getColor(R.color.bg_line_white));

    }

    private void initData() {
        findViewById(R.id.back_red).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.red_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first listener handles the pay_safe button and the second the common_problem
                // button; -1 is passed through unchanged.
                BottomDialog.showBottomDialog(MyWalletActivity.this, getResources().getString(R.string.pay_safe), getResources().getString(R.string.common_problem), getResources().getString(R.string.cancel), -1, new IOnBottomDialogListener() {

                    @Override
                    public void onClicked() {
                        if ("1".equals(settingTradePwd)) {
                            Intent intent = new Intent(MyWalletActivity.this, CheckOldPayPwdActivity.class);
                            intent.putExtra("mobile", mobile);
                            startActivity(intent);
                        } else if ("0".equals(settingTradePwd)) {
                            Intent intent = new Intent(MyWalletActivity.this, UpdatePayPwdActivity.class);
                            intent.putExtra("oldpwd", "");
                            startActivity(intent);
                        }
                    }
                }, new IOnBottomDialogListener() {

                    @Override
                    public void onClicked() {
                        Intent intent = new Intent(MyWalletActivity.this, CommonProblemActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });

        my_wallet_view_myred.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, MyRedActivity.class);
                startActivity(intent);
                // Finishing here means that going back from MyRedActivity does not return to the
                // wallet.
                finish();
            }
        });

        my_wallet_view_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, RedDetailActivity.class);
                startActivity(intent);
            }
        });

        my_money_int.setOnClickListener(new View.OnClickListener() {//充值

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, FillMoneyActivity.class);
                intent.putExtra("all_money", all_money);
                // Request code 1 only triggers a balance query when the top-up screen answers with
                // result code 2.
                startActivityForResult(intent, 1);//1是充值的请求码
            }
        });
        my_money_out.setOnClickListener(new View.OnClickListener() {//提现

            @Override
            public void onClick(View v) {
                if (all_money != null) {
                    if (settingTradePwd.equals("1")) {
                        // The zero test compares text, so only these three exact spellings count
                        // as empty. For example, "0.00" shows the insufficient-balance toast,
                        // while "12.50" opens MoneyGetoutActivity.
                        if (!(all_money.equals("0") || all_money.equals("0.0") || all_money.equals("0.00"))) {
                            Intent intent = new Intent(MyWalletActivity.this, MoneyGetoutActivity.class);
                            intent.putExtra("all_money", all_money);
                            intent.putExtra("settingTradePwd", settingTradePwd);
                            startActivityForResult(intent, 0);//0是提现的请求码
                        } else {
                            Toast.makeText(MyWalletActivity.this, "余额不足，无法提现", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Every flag value other than "1" ends up here, so the user is sent to set
                        // a password with an empty old one.
                        Toast.makeText(getApplicationContext(), "请先设置支付密码", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(MyWalletActivity.this, UpdatePayPwdActivity.class);
                        intent.putExtra("oldpwd", "");
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请保持网络通畅", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same query and field updates as refreshData, called directly after a top-up instead of
     * through the handler.
     */
    private void inquireBalance() {
        redEnvelopsHandle.getRedDetail(new RedEnvelopsHandle.IRedDetailResultListener() {

            @Override
            public void onRedDetailResult(int respCode, boolean result, RedData.RedDetail redDetail) {
                if (respCode == 0 && result) {
                    all_money = redDetail.balance.toString();
                    my_all_money.setText("¥ " + all_money);
                    settingTradePwd = redDetail.settingTradePwd.toString();
                    mobile = QYXApplication.getUserMobilePhone();
                }


            }
        });

    }

    /**
     * Each request code is paired with its own result code: withdrawal (0) must answer 1, and
     * top-up (1) must answer 2. Any other combination, including a cancel, leaves the shown
     * balance untouched.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 1) {
            handler.sendEmptyMessage(0);
        } else if (requestCode == 1 && resultCode == 2) {
            inquireBalance();
        }

    }
}
