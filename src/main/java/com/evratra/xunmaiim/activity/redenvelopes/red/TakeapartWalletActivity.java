/*
 * Shows a guess-the-amount screen that must be passed before a red packet is opened. The user
 * types a number and the button checks it against the answer passed in the intent. Each text
 * change re-parses the input and attaches a new click listener holding that value, so a click
 * always judges the latest text. Wrong or out-of-range guesses only update a shaking hint line.
 * The right guess calls snatchRed, marks the stored message as answered, broadcasts a refresh and,
 * for two response cases, opens the details screen before closing.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.protocol.QyxMsg;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;

import java.math.BigInteger;

public class TakeapartWalletActivity extends Activity {
    private TextView title_text;
    private ImageView red_problem;
    private TextView text_judgement;
    private EditText edit_intelligence;
    private Button btn_open_red;
    private View loading;
    /**
     * Read from the intent only for group chats (chat_type 2) and passed on to the group details
     * screen; otherwise it stays 0.
     */
    private int mHasCount = 0;
    private BigInteger answer;
    private JSONObject content_json;
    /**
     * Defaults to 1 when the extra is missing; the values 1 and 2 lead to different detail screens
     * after a successful snatch.
     */
    private int chat_type ;
    private String mChat_id;
    private String content;
    private QyxMsg qyxMsg = new QyxMsg();
    private TalkMsgManager talkMsgMqanager = new TalkMsgManager();
    private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();
    private int answer_less = 0;//提示答案偏小次数
    private int answer_more = 0;//提示答案偏大次数
    private int answer_all = 3;//提示答案总数量
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_takeapart_wallet);
        // The expected answer arrives as decimal text and is held as a BigInteger, so every
        // comparison below goes through compareTo.
        answer = new BigInteger(getIntent().getStringExtra("answer"));
        content_json = JSONObject.parseObject(getIntent().getStringExtra("content_json"));
        chat_type = getIntent().getIntExtra("chat_type", 1);
        mChat_id = getIntent().getStringExtra("mChat_id");
        content = getIntent().getStringExtra("content");
        qyxMsg = getIntent().getParcelableExtra("message");
        if(chat_type == 2){
            mHasCount = getIntent().getIntExtra("has_count", 0);
        }
        initView();
    }
    private void initView() {
        findViewById(R.id.back_red).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("拆红包");
        red_problem = (ImageView)findViewById(R.id.red_problem);
        red_problem.setVisibility(View.GONE);
        text_judgement = (TextView) findViewById(R.id.text_judgement);
        edit_intelligence = (EditText) findViewById(R.id.edit_intelligence);
        btn_open_red = (Button) findViewById(R.id.btn_open_red);
        loading = findViewById(R.id.loading);
        // Moves the hint up to 100 pixels right and back over one second. The cycle interpolator
        // returns it to the start, and setFillAfter(false) leaves no offset afterwards.
        final Animation translateAnimation = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
        translateAnimation.setDuration(1000);
        translateAnimation.setInterpolator(TakeapartWalletActivity.this, android.R.anim.cycle_interpolator);
        translateAnimation.setFillAfter(false);
        edit_intelligence.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text disables the button by setting the unselected background and removing
                // its listener.
                if(s.toString().isEmpty()){
                    btn_open_red.setBackgroundResource(R.drawable.btn_iq_nosel);
                    btn_open_red.setOnClickListener(null);
                }else{
                    final BigInteger amount = new BigInteger(s.toString());
                    final BigInteger zeroAmount = new BigInteger("0");
                    BigInteger remainAmount = new BigInteger("5");
                    final BigInteger twoAmount = new BigInteger("200");
                    // The remainder by 5 is computed here, once per text change, and read at click
                    // time. For example, 37 gives remainder 2, so it is reported as not a
                    // multiple.
                    final BigInteger result[] = amount.divideAndRemainder(remainAmount);
                    // Only a positive value enables the button; 0 takes the branch below, which
                    // disables it again.
                    if(amount.compareTo(zeroAmount) > 0){
                        btn_open_red.setBackgroundResource(R.drawable.btn_iq_sel);
                        btn_open_red.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                text_judgement.setVisibility(View.VISIBLE);
                                text_judgement.startAnimation(translateAnimation);
                                // Checks run in a fixed order: above 200 first, then not a
                                // multiple of 5, then the comparison with the answer. So 205 gets
                                // the too-big message even though it is a multiple of 5.
                                if(amount.compareTo(twoAmount) > 0){
                                    text_judgement.setText(getResources().getString(R.string.biggest_money));
                                }else if(result[1].compareTo(zeroAmount) != 0){
                                    text_judgement.setText(getResources().getString(R.string.judge_red_no_multiple));
                                }else if(answer.compareTo(amount) == 0){
                                    text_judgement.setText(getResources().getString(R.string.judge_red_right));
                                    loading.setVisibility(View.VISIBLE);
                                    // The loading view stays visible until the callback runs, and
                                    // the callback hides it whatever the response.
                                    redEnvelopsHandle.snatchRed(content_json.getString("rpId"),new RedEnvelopsHandle.ISnatchRedResultListener() {
                                        @Override
                                        public void onSnatchRed(int respCode, boolean hasReceived, String respMsg, JSONObject data) {
                                            loading.setVisibility(View.GONE);
                                            //更新消息遮罩
                                            content_json.put("intelligence_first", "1");
                                            // The stored message row is rewritten by msg_no with
                                            // the flag added, and the broadcast tells open chat
                                            // screens to reload; both happen before the response
                                            // code is checked.
                                            qyxMsg.content_json = content_json.toString();
                                            talkMsgMqanager.updateMsgJsonByMsgNo(qyxMsg.msg_no, qyxMsg);
                                            sendBroadcast(new Intent(BroadcastAction.REFRESH_TALK_RESOURCE_ACTION));
                                            // Details open only for code 0 with hasReceived, or
                                            // code 3301 without it; in every case the activity
                                            // finishes afterwards.
                                            if((respCode == 0 && hasReceived) || (respCode == 3301 && !hasReceived)){
                                                Intent intent = new Intent();
                                                if(chat_type == 1){
                                                    intent.setClass(TakeapartWalletActivity.this, ReceiveRedActivity.class);
                                                    intent.putExtra("to_cust_id", mChat_id);
                                                }else if(chat_type == 2){
                                                    intent.setClass(TakeapartWalletActivity.this, SendQizhiRedActivity.class);
                                                    intent.putExtra("chat_id", mChat_id);
                                                    intent.putExtra("has_count", mHasCount);
                                                    // inquire_red is 0 for the code 0 case and 1 for the
                                                    // code 3301 case.
                                                    if(respCode == 0 && hasReceived){
                                                        intent.putExtra("inquire_red", 0);
                                                    }else{
                                                        intent.putExtra("inquire_red", 1);
                                                    }
                                                }
                                                intent.putExtra("is_first", 0);
                                                intent.putExtra("chatType", chat_type);
                                                intent.putExtra("rpId", content_json.getString("rpId"));
                                                intent.putExtra("content", content);
                                                intent.putExtra("from_cust_name", content_json.getString("from_cust_name"));
                                                intent.putExtra("content_json", content_json.toString());
                                                startActivity(intent);
                                            }
                                            finish();
                                        }
                                    });
                                }else if(answer.compareTo(amount) > 0){
                                    // The guess is below the answer. The hint text cycles through
                                    // PromptAnswerLess by answer_less modulo answer_all, so the
                                    // fourth low guess shows entry 0 again.
                                    text_judgement.setText(getResources().getStringArray(R.array.PromptAnswerLess)[answer_less % answer_all]);
                                    answer_less ++;
                                }else if(answer.compareTo(amount) < 0){
                                    // Guesses above the answer cycle through PromptAnswerMore the
                                    // same way, using their own counter.
                                    text_judgement.setText(getResources().getStringArray(R.array.PromptAnswerMore)[answer_more % answer_all]);
                                    answer_more ++;
                                }
                            }
                        });
                    }else if(amount.compareTo(zeroAmount) == 0){
                        btn_open_red.setBackgroundResource(R.drawable.btn_iq_nosel);
                        btn_open_red.setOnClickListener(null);
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate, so the application's activity list drops this
        // screen.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
