/*
 * Shows the details of a sent red packet: the sender's name and avatar, the blessing, a status
 * line and the list of people who received a share. onCreate reads the intent extras, then
 * initView binds the views and InitData fills them. For one-to-one packets (chatType 1) everything
 * comes from the extras. For group packets (chatType 2) opened for the first time, the data is
 * fetched by querying or opening the packet through RedEnvelopsHandle. The results replace
 * openRedDetail and allRecvs, and setMessage then redraws the page from those two fields.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvotor.ui.CircleImageView;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;
import com.evratra.xunmaiim.activity.redenvelopes.redadapter.AllRecvAdapter;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.utilities.QyxDateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话所有的接受红包的人的列表
 * 发送着的个人信息
 */
public class  SendQizhiRedActivity extends Activity {
    private CircleImageView image_send_head;
    private TextView text_my_red;
    private TextView text_red_content;
    private TextView text_my_blessing;
    private ListView listview_hongbao;
    private AllRecvAdapter allRecvAdapter;
    /**
     * Starts empty so that the adapter and setMessage see a valid list before any extras or
     * network result arrive; it is later replaced wholesale, not changed in place.
     */
    private List<RedData.AllRecv> allRecvs = new ArrayList<>();
    private TextView to_my_wallet;
    private TextView text_receive_money;
    private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();
    private JSONObject content_json; //从消息中获得的参数
    private String from_cust_name;
    /**
     * Read with a default of 0, so a caller that omits the extra gets the first-entry path.
     */
    private int is_first; //0: 首次进入该详情页面, 1:未首次进入该详情页面
    /**
     * Only read on the first group entry: 1 means only query the packet, any other value means try
     * to open (grab) it first.
     */
    private int inquire_red;
    /**
     * Defaults to 1 when absent; only 1 and 2 lead to content being shown in InitData.
     */
    private int chatType;//消息类型
    private RedData.OpenRedDetail openRedDetail;
    private JSONArray jsonArray;
    private String content;
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application's activity list; onDestroy removes it, so the two calls
        // must stay paired.
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.item_qizhihongbao);
        if (getIntent() != null){
            is_first = getIntent().getIntExtra("is_first", 0);
            // InitData reads from_cust_name, from_cust_id and rpId from this object, so the caller
            // must always pass it.
            content_json = JSONObject.parseObject(getIntent().getStringExtra("content_json"));
            chatType = getIntent().getIntExtra("chatType", 1);
            // A group packet on first entry carries no detail extras; its openRedDetail and
            // allRecvs are fetched in InitData instead.
            if (is_first == 0 && chatType == 2){

            }else {
                content = getIntent().getStringExtra("content");
                openRedDetail = (RedData.OpenRedDetail) getIntent().getSerializableExtra("openRedDetail");
                jsonArray = JSONArray.parseArray(getIntent().getStringExtra("allRecvs"));
                // With these extras present, setMessage can run straight away on the is_first == 1
                // path without a network call.
                allRecvs = RedData.AllRecv.getAllRecv(jsonArray);
            }
        }
        initView();
        InitData();
    }

    private void initView() {
        findViewById(R.id.back_red).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.red_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendQizhiRedActivity.this, CommonProblemActivity.class);
                startActivity(intent);
            }
        });
        ((TextView)findViewById(R.id.title_text)).setText(getResources().getString(R.string.pay_content));
        image_send_head = (CircleImageView) findViewById(R.id.image_send_head);
        text_my_red = (TextView) findViewById(R.id.text_my_red);
        text_my_blessing = (TextView) findViewById(R.id.text_my_blessing);
        text_red_content = (TextView) findViewById(R.id.text_red_content);
        listview_hongbao = (ListView) findViewById(R.id.listview_hongbao);
        to_my_wallet = (TextView) findViewById(R.id.to_my_wallet);
        text_receive_money = (TextView) findViewById(R.id.text_receive_money);
        loading = findViewById(R.id.loading);
    }

    /**
     * Must run after initView, since it writes into the views bound there.
     */
    private void InitData() {
        text_my_red.setText(content_json.getString("from_cust_name")+ "的红包");
        image_send_head.SetUrl(APIConfiguration.getAvatarUrlNormal(String.valueOf(content_json.getString("from_cust_id")), 1), false);
        if (chatType == 1){
            text_my_blessing.setText(content);
            // takeNum of 1 or more means the single packet was claimed; otherwise the text depends
            // on whether addTime still passes checkTimeLong.
            if (openRedDetail.takeNum >= 1){
                text_red_content.setText("一个红包共" + openRedDetail.singleAmount + "元");
            }else {
                //红包未被领取
                Long addTime = Long.parseLong(openRedDetail.addTime);
                if (QyxDateUtils.checkTimeLong(addTime)){
                    text_red_content.setText("红包金额共" + openRedDetail.singleAmount + "元，等待对方查收");
                }else {
                    // Example: totalAmount 10 and takeAmount 0 give a returned amount of 10 yuan.
                    text_red_content.setText("一个红包未领退回,共" + (openRedDetail.totalAmount.subtract(openRedDetail.takeAmount)) + "元\n预计24小时内退回到账户余额，详见账单");
                }
            }
            // One-to-one packets fill the list directly here; the group path does this inside
            // setMessage.
            allRecvAdapter = new AllRecvAdapter(allRecvs, this);
            listview_hongbao.setAdapter(allRecvAdapter);
        }else  if (chatType == 2){
            if (is_first == 0){ //第一次进入页面
                inquire_red = getIntent().getIntExtra("inquire_red", 1);
                if (inquire_red == 1){ //查询红包
                    loading.setVisibility(View.VISIBLE);
                    // Queries the packet by rpId; only a reply with code 0, result true and a
                    // non-null body replaces the fields and redraws the page. Any other reply just
                    // hides the loading view.
                    redEnvelopsHandle.getInQuireRed(content_json.getString("rpId"),"1", new RedEnvelopsHandle.IInQuireRedResultListener() {
                        @Override
                        public void InQuireRed(int code, boolean result,String msg, JSONObject jsonObject) {
                            loading.setVisibility(View.GONE);
                            if (code == 0 && result && jsonObject != null){//查询红包成功
                                openRedDetail = RedData.OpenRedDetail.getOpenRedDetail(jsonObject.getJSONObject("send"));
                                allRecvs = RedData.AllRecv.getAllRecv(jsonObject.getJSONArray("allRecv"));
                                setMessage();
                            }
                        }
                    });
                }else { //抢/领取红包
                    loading.setVisibility(View.VISIBLE);
                    // Tries to claim a share first; this reply carries the same send and allRecv
                    // sections as the query reply.
                    redEnvelopsHandle.openRed(content_json.getString("rpId"), new RedEnvelopsHandle.IOpenRedResultListener() {
                        @Override
                        public void onOpenRed(int code, boolean result, String msg, JSONObject jsonObject) {
                            loading.setVisibility(View.GONE);
                            // When opening fails, for example because the packet is already empty
                            // or already taken, the page falls back to a plain query so it still
                            // shows the current state.
                            if (!result){
                                redEnvelopsHandle.getInQuireRed(content_json.getString("rpId"),"1", new RedEnvelopsHandle.IInQuireRedResultListener() {
                                    @Override
                                    public void InQuireRed(int code, boolean result,String msg, JSONObject jsonObject) {
                                        loading.setVisibility(View.GONE);
                                        if (code == 0 && result && jsonObject != null){//查询红包成功
                                            openRedDetail = RedData.OpenRedDetail.getOpenRedDetail(jsonObject.getJSONObject("send"));
                                            allRecvs = RedData.AllRecv.getAllRecv(jsonObject.getJSONArray("allRecv"));
                                            setMessage();
                                        }
                                    }
                                });
                            }else {
                                // Success needs code 0 as well; a true result with any other code
                                // leaves the page unchanged apart from hiding the loading view.
                                if (code == 0 && result){//领取红包成功
                                    allRecvs = RedData.AllRecv.getAllRecv(jsonObject.getJSONArray("allRecv"));
                                    openRedDetail = RedData.OpenRedDetail.getOpenRedDetail(jsonObject.getJSONObject("send"));
                                    setMessage();
                                }
                            }
                        }
                    });
                }
            } else if (is_first == 1){
                setMessage();
            }
        }
    }

    /**
     * Redraws the whole page from openRedDetail and allRecvs, so both must be set before it is
     * called.
     */
    private void setMessage() {
        // Shows the wallet link and the user's own amount only if the current customer id appears
        // among the receivers, stopping at the first match. Every earlier non-matching entry hides
        // them. An empty list leaves their visibility unchanged.
        for (int i = 0; i < allRecvs.size(); i ++){
            // custId is turned into a string so it can be compared with the id string from
            // QYXApplication.
            if (((allRecvs.get(i).custId) + "").equals(QYXApplication.getCustId())){
                to_my_wallet.setVisibility(View.VISIBLE);
                text_receive_money.setVisibility(View.VISIBLE);
                text_receive_money.setText("¥" + allRecvs.get(i).amount.toString());
                break;
            }else {
                to_my_wallet.setVisibility(View.GONE);
                text_receive_money.setVisibility(View.GONE);
            }
        }
        text_my_blessing.setText(openRedDetail.blessing);
        // takeTimes must hold an integer string; Integer.valueOf throws on anything else.
        String formatTime = QyxDateUtils.getFormatTime(Integer.valueOf(openRedDetail.takeTimes));
        // Example: with 5 of 5 shares taken the packet counts as fully claimed. Only the sender
        // (custId equal to the current user) also sees the total amount.
        if (openRedDetail.takeNum == openRedDetail.totalNum){
            //红包被全部领取
            if (QYXApplication.getCustId().equals(openRedDetail.custId + "")){
                text_red_content.setText(openRedDetail.totalNum + "个红包共" + openRedDetail.totalAmount + "元， " + formatTime + "全部领完");
            }else {
                text_red_content.setText(openRedDetail.totalNum + "个红包， " + formatTime + "全部领完");
            }
        }else {
            //红包未被全部领取
            Long addTime = Long.parseLong(openRedDetail.addTime);
            // While addTime still passes checkTimeLong, the packet counts as open. After that, the
            // sender is told the unclaimed remainder is being returned.
            if (QyxDateUtils.checkTimeLong(addTime)){
                if (QYXApplication.getCustId().equals(openRedDetail.custId + "")){
                    text_red_content.setText(openRedDetail.takeNum + "/" + openRedDetail.totalNum + "个红包已被领取," + "共" + openRedDetail.takeAmount + "/" + openRedDetail.totalAmount + "元");
                }else {
                    text_red_content.setText(openRedDetail.takeNum + "/" + openRedDetail.totalNum + "个红包已被领取!");
                }
            }else {
                if (QYXApplication.getCustId().equals(openRedDetail.custId + "")){
                    // Example: totalNum 5, takeNum 3, totalAmount 10 and takeAmount 6 show 2
                    // unclaimed shares returning 4 yuan.
                    text_red_content.setText(openRedDetail.totalNum - openRedDetail.takeNum + "个红包未领退回,共" + (openRedDetail.totalAmount.subtract(openRedDetail.takeAmount)) + "元" + "\n预计24小时内退回到账户余额，详见账单");
                }else {
                    text_red_content.setText(openRedDetail.takeNum + "/" + openRedDetail.totalNum + "个红包已被领取!");
                }
            }
        }
        // A new adapter is built because the callbacks replace allRecvs with a new list that the
        // old adapter does not hold.
        allRecvAdapter = new AllRecvAdapter(allRecvs, this);
        listview_hongbao.setAdapter(allRecvAdapter);
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
