/*
 * Second step of sending a red envelope or transfer: the user picks immediate or timed sending for
 * the amounts passed in as extras. Immediate sending opens a chat picker with request 1, and timed
 * sending opens SendTimerRedActivity with request 2. onActivityResult reads the chosen target
 * ("result") and "chat_type" from the returned intent and calls sendRed or sendTimeRed. A
 * successful send returns RESULT_OK to the caller and closes this screen. The activity registers
 * itself with the application's activity list in onCreate and removes itself in onDestroy.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.group.MyGroupsActivity;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;
import com.evratra.xunmaiim.activity.talk.PickTalkActivity;

//即刻发送 和 定时发送 选项
public class NowTimerSendActivity extends Activity {
    private TextView now_send;//即时发送
    private TextView timer_send;//定时发送
    private String password;
    /**
     * The value "1" selects the single-chat picker and forces send_kind to "1". Any other value
     * goes through the group list.
     */
    private String red_count;//转账 或 红包个数
    private String send_red_edit_money;//总金额
    private String single_amount;//单个金额
    /**
     * Taken from the extra, but overwritten with "1" in onActivityResult whenever red_count is
     * "1".
     */
    private String send_kind;
    private String hopeString;
    private View loading;
    //发红包Handle
    private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();
    /**
     * Passed unchanged to both sendRed and sendTimeRed.
     */
    private String reqNo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_timer_layout);
        // Paired with removeActivity in onDestroy, so the application list does not keep a
        // finished screen.
        QYXApplication.getInstance().addActivity(this);
        password = getIntent().getStringExtra("password");
        red_count = getIntent().getStringExtra("red_count");
        send_red_edit_money = getIntent().getStringExtra("send_red_edit_money");
        single_amount = getIntent().getStringExtra("single_amount");
        send_kind = getIntent().getStringExtra("send_kind");
        hopeString = getIntent().getStringExtra("hopeString");
        reqNo = getIntent().getStringExtra("reqNo");
        initView();
        initData();
    }

    private void initView() {
        now_send = (TextView) findViewById(R.id.now_send);
        timer_send = (TextView) findViewById(R.id.timer_send);
        loading = findViewById(R.id.loading);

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
                Intent intent = new Intent(NowTimerSendActivity.this, CommonProblemActivity.class);
                startActivity(intent);
            }
        });
        //即时发送
        now_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both branches use request code 1 and set is_red, so onActivityResult treats
                // either picker's answer as an immediate send.
                if ((red_count.equals("1"))) {
                    Intent intent = new Intent(NowTimerSendActivity.this, PickTalkActivity.class);
                    intent.putExtra("is_red", true);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(NowTimerSendActivity.this, MyGroupsActivity.class);
                    intent.putExtra("is_red", true);
                    startActivityForResult(intent, 1);
                }

            }
        });
        //定时发送
        timer_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The timer screen gets the total and the count, and its result must carry a
                // "time" extra for the request-2 branch.
                Intent intent = new Intent(NowTimerSendActivity.this, SendTimerRedActivity.class);
                intent.putExtra("is_red", true);
                intent.putExtra("send_red_edit_money", send_red_edit_money);
                intent.putExtra("red_count", red_count);
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on; a cancelled picker or timer leaves this screen as it was.
        if (resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            String chat_type = data.getStringExtra("chat_type");
            // Applied before both branches, so a single-recipient send always goes out with kind
            // "1", whatever the previous screen passed.
            if (red_count.equals("1")) {
                send_kind = "1";
            }
            if (requestCode == 1) {//点击立即发送
                // The loading view stays visible until the callback hides it, on success and on
                // failure.
                loading.setVisibility(View.VISIBLE);
                // The argument order differs from sendTimeRed below: here reqNo comes before
                // chat_type, while there time is first and reqNo is last.
                redEnvelopsHandle.sendRed(result, password, red_count, send_red_edit_money, single_amount, reqNo, chat_type, send_kind, "11148", hopeString, new RedEnvelopsHandle.ISendRedResultListener() {

                    @Override
                    public void SendRed(int respCode, boolean result, String respMsg) {
                        loading.setVisibility(View.GONE);
                        if (respCode == 0 && result) {
                            Intent intent = new Intent();
                            // The caller receives RESULT_OK with an empty intent, and this screen
                            // closes.
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // On failure the server's respMsg is shown and the screen stays open,
                            // so the user can pick a target again and resend.
                            Toast.makeText(NowTimerSendActivity.this, respMsg, Toast.LENGTH_SHORT).show();
                        }


                    }
                });
            } else if (requestCode == 2) {//点击定时发送
                loading.setVisibility(View.VISIBLE);
                // Supplied by SendTimerRedActivity in the intent it returns with RESULT_OK.
                String time = data.getStringExtra("time");
                redEnvelopsHandle.sendTimeRed(time, result, password, red_count, send_red_edit_money, single_amount, chat_type, send_kind, "11148", hopeString, reqNo, new RedEnvelopsHandle.ISendTimeRedResultListener() {

                    @Override
                    public void SendTimeRed(int respCode, boolean result, String respMsg) {
                        loading.setVisibility(View.GONE);
                        if (respCode == 0 && result) {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(NowTimerSendActivity.this, respMsg, Toast.LENGTH_SHORT).show();
                        }


                    }
                });
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
