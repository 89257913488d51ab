/*
 * Shows the current user's red-envelope history for one year: received envelopes when type is 2,
 * otherwise the sent view, with a summary header above a paged list. onCreate binds the views and
 * sets the header and click handlers. onStart resets to page 1 and calls getInfo, which fetches
 * the selected year from RedEnvelopsHandle and builds a new adapter on success. The
 * pull-to-refresh listener shares the page, the_year and allPageList fields with getInfo: refresh
 * reloads page 1 and replaces the list, while load-more requests the next page and appends it.
 * Tapping a row opens SendQizhiRedActivity with a JSON summary of that envelope.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alvotor.ui.RoundedImageView;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.views.PullToRefreshLayout;
import com.evratra.xunmaiim.views.PullableDetailRedListView;
import com.evratra.xunmaiim.widget.BottomDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

public class MySendRedActivity extends Activity {

    private TextView check_year;
    private View loading;
    private MySendRedAdapter mySendRedAdapter;
    private RoundedImageView my_avatar;
    private TextView my_money_red;
    private TextView my_name_red;
    private TextView my_receive_red_best_count;
    private TextView my_receive_red_count;
    private TextView my_send_red_count;
    /**
     * Page size the server reported in the last refresh or load-more. A page holding fewer rows
     * than this is treated as the last one.
     */
    private int num;
    private LinearLayout receive_recv_detail;
    private LinearLayout send_recv_detail;
    private PullableDetailRedListView send_red_list;
    private TextView title_text;
    /**
     * 2 selects the received view. Any other value gets the sent header, but the adapter and the
     * row-click handler fill data only for 1 or 2.
     */
    private int type;
    private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();
    /**
     * 1-based index of the last page requested. Load-more raises it before the request and lowers
     * it again on failure or an empty page.
     */
    private int page = 1;
    /**
     * Rows currently shown, accumulated across pages. The row-click handler reads it by position,
     * so it must stay the array the adapter was given or refreshed with.
     */
    JSONArray allPageList = null;
    /**
     * Year filter sent with every request, kept as a string. It starts at the current calendar
     * year and changes only through the year dialog.
     */
    private String the_year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_send_red);
        // Registers with the application's activity list; onDestroy removes the same instance, so
        // the two calls must stay paired.
        QYXApplication.getInstance().addActivity(this);
        // A missing extra defaults to 1, so the screen falls back to the sent view.
        this.type = getIntent().getIntExtra("rec_or_send", 1);
        initView();
        initData();
    }

    private void initView() {
        this.my_name_red = (TextView) findViewById(R.id.my_name_red);
        this.my_money_red = (TextView) findViewById(R.id.my_money_red);
        this.my_send_red_count = (TextView) findViewById(R.id.my_send_red_count);
        this.send_red_list = (PullableDetailRedListView) findViewById(R.id.send_red_list);
        this.title_text = (TextView) findViewById(R.id.title_text);
        this.my_avatar = (RoundedImageView) findViewById(R.id.my_avatar);
        this.send_recv_detail = (LinearLayout) findViewById(R.id.send_recv_detail);
        this.receive_recv_detail = (LinearLayout) findViewById(R.id.receive_recv_detail);
        this.my_receive_red_count = (TextView) findViewById(R.id.my_receive_red_count);
        this.my_receive_red_best_count = (TextView) findViewById(R.id.my_receive_red_best_count);
        this.check_year = (TextView) findViewById(R.id.check_year);
        this.loading = findViewById(R.id.loading);
    }

    private void initData() {
        // Chooses the title, the name suffix and which of the two summary blocks is visible. The
        // other block is set to GONE so that only one set of counters shows.
        if (this.type == 2) {
            this.title_text.setText(getResources().getText(R.string.red_type_received));
            this.my_name_red.setText(new StringBuilder(String.valueOf(QYXApplication.config.getUserName())).append("共收到").toString());
            this.receive_recv_detail.setVisibility(View.VISIBLE);
            this.send_recv_detail.setVisibility(View.GONE);
        } else {
            this.title_text.setText(getResources().getText(R.string.red_type_send));
            this.my_name_red.setText(new StringBuilder(String.valueOf(QYXApplication.config.getUserName())).append("共发出").toString());
            this.send_recv_detail.setVisibility(View.VISIBLE);
            this.receive_recv_detail.setVisibility(View.GONE);
        }
        this.check_year.setText(this.the_year);
        // The header avatar is always the logged-in user's, whatever the mode.
        this.my_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(QYXApplication.getCustId(), 1), true);
        findViewById(R.id.back_red).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                MySendRedActivity.this.finish();
            }
        });
        findViewById(R.id.red_problem).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(MySendRedActivity.this, CommonProblemActivity.class);
                MySendRedActivity.this.startActivity(intent);
            }
        });
        this.check_year.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The year is read at click time, so the dialog offers only the current year and
                // the one before it; older years cannot be chosen here.
                final int year = Calendar.getInstance().get(Calendar.YEAR);
                BottomDialog.showBottomDialog(MySendRedActivity.this, String.valueOf(year), String.valueOf(year - 1), MySendRedActivity.this.getResources().getString(R.string.cancel), -1, new IOnBottomDialogListener() {

                    public void onClicked() {
                        MySendRedActivity.this.the_year = String.valueOf(year);
                        MySendRedActivity.this.check_year.setText(MySendRedActivity.this.the_year);
                        // Resets paging so that a later load-more continues from page 2 of the
                        // newly chosen year rather than from the old year's page count.
                        MySendRedActivity.this.page = 1;
                        MySendRedActivity.this.getInfo();
                    }
                }, new IOnBottomDialogListener() {

                    public void onClicked() {
                        MySendRedActivity.this.the_year = String.valueOf(year - 1);
                        MySendRedActivity.this.check_year.setText(MySendRedActivity.this.the_year);
                        MySendRedActivity.this.page = 1;
                        MySendRedActivity.this.getInfo();
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        // onStart runs every time the screen becomes visible again, for example after returning
        // from the detail screen, so the data is reloaded from page 1 and the refresh listener is
        // set again.
        this.page = 1;
        getInfo();
        ((PullToRefreshLayout) findViewById(R.id.refresh_view)).setOnRefreshListener(new PullToRefreshListener());
        super.onStart();
    }

    private void getInfo() {
        // The list stays hidden until the callback arrives. The callback restores both views
        // before checking success, so a failure does not leave the spinner showing.
        this.loading.setVisibility(View.VISIBLE);
        this.send_red_list.setVisibility(View.GONE);
        this.redEnvelopsHandle.getCheckYearRed(this.the_year, this.type, this.page, new RedEnvelopsHandle.ICheckYearRedResultListener() {

            @Override
            public void onCheckYearRedResult(int respCode, boolean result, RedData.YearRedDetail yearRedDetail) {
                MySendRedActivity.this.loading.setVisibility(View.GONE);
                MySendRedActivity.this.send_red_list.setVisibility(View.VISIBLE);
                if (respCode == 0 && result) {
                    // All counters come from the same response. For received mode, sumLunkiest
                    // fills the second counter, which sent mode does not show.
                    MySendRedActivity.this.my_money_red.setText("¥" + yearRedDetail.sumAmount.toString());
                    if (MySendRedActivity.this.type == 2) {
                        MySendRedActivity.this.my_receive_red_count.setText(yearRedDetail.total.toString());
                        MySendRedActivity.this.my_receive_red_best_count.setText(yearRedDetail.sumLunkiest.toString());
                    } else {
                        MySendRedActivity.this.my_send_red_count.setText(yearRedDetail.total.toString());
                    }
                    // A new adapter is built on each successful load, so any pages appended
                    // earlier by load-more are dropped and the list restarts at page 1's rows.
                    MySendRedActivity.this.allPageList = yearRedDetail.pageList;
                    MySendRedActivity mySendRedActivity = MySendRedActivity.this;
                    MySendRedActivity mySendRedActivity2 = MySendRedActivity.this;
                    mySendRedActivity.mySendRedAdapter = new MySendRedAdapter(mySendRedActivity2, mySendRedActivity2.allPageList, MySendRedActivity.this.type);
                    MySendRedActivity.this.send_red_list.setAdapter(MySendRedActivity.this.mySendRedAdapter);
                    MySendRedActivity.this.send_red_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            try {
                                // The row is converted to a string and parsed again as an org.json
                                // object. getString throws JSONException when a key is missing,
                                // and the catch below turns that into a tap that does nothing.
                                JSONObject jsonObject = new JSONObject(MySendRedActivity.this.allPageList.get(arg2).toString());
                                JSONObject content_json = new JSONObject();
                                // Received rows carry the sender's id and name. Sent rows use the
                                // row's "id" as rpId and the current user as the sender. For any
                                // other type, content_json stays empty.
                                if (MySendRedActivity.this.type == 2) {
                                    content_json.put("rpId", jsonObject.getString("rpId"));
                                    content_json.put("from_cust_id", jsonObject.getString("sendCustId"));
                                    content_json.put("from_cust_name", jsonObject.getString("sendCustName"));
                                } else if (MySendRedActivity.this.type == 1) {
                                    content_json.put("rpId", jsonObject.getString("id"));
                                    content_json.put("from_cust_id", QYXApplication.getCustId());
                                    content_json.put("from_cust_name", QYXApplication.config.getUserName());
                                }
                                Intent intent = new Intent();
                                intent.setClass(MySendRedActivity.this, SendQizhiRedActivity.class);
                                intent.putExtra("inquire_red", 1);
                                intent.putExtra("is_first", 0);
                                intent.putExtra("chatType", 2);
                                intent.putExtra("content_json", content_json.toString());
                                MySendRedActivity.this.startActivity(intent);
                                // Matches the reload from page 1 that onStart performs when this
                                // screen comes back.
                                MySendRedActivity.this.page = 1;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }
                // Any non-zero code or false result ends up here. The list is visible again but
                // keeps its previous contents.
                QYXApplication.showToast("网络连接失败，请稍后重试");
            }
        });
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Refresh and load-more can finish before getInfo has ever succeeded, leaving the list and
     * adapter null. This creates them on demand so that the refresh and addAll calls that follow
     * have something to work on.
     */
    private void ensureListAdapter() {
        if (this.allPageList == null) {
            this.allPageList = new JSONArray();
        }
        if (this.mySendRedAdapter == null) {
            this.mySendRedAdapter = new MySendRedAdapter(this, this.allPageList, this.type);
            this.send_red_list.setAdapter(this.mySendRedAdapter);
        }
    }

    private class PullToRefreshListener implements PullToRefreshLayout.OnRefreshListener {
        private PullToRefreshListener() {
        }

        /**
         * Unlike getInfo, this does not hide the list, so the existing rows stay visible while
         * page 1 reloads.
         */
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            MySendRedActivity.this.loading.setVisibility(View.VISIBLE);
            MySendRedActivity.this.page = 1;
            MySendRedActivity.this.redEnvelopsHandle.getCheckYearRed(MySendRedActivity.this.the_year, MySendRedActivity.this.type, MySendRedActivity.this.page, new RedEnvelopsHandle.ICheckYearRedResultListener() {

                @Override
                public void onCheckYearRedResult(int respCode, boolean result, RedData.YearRedDetail yearRedDetail) {
                    MySendRedActivity.this.loading.setVisibility(View.GONE);
                    if (respCode == 0 && result) {
                        // num is stored so that load-more can decide whether a returned page was
                        // the last one.
                        MySendRedActivity.this.num = Integer.valueOf(yearRedDetail.pageSize).intValue();
                        MySendRedActivity.this.allPageList = yearRedDetail.pageList;
                        MySendRedActivity.this.ensureListAdapter();
                        MySendRedActivity.this.mySendRedAdapter.refresh(MySendRedActivity.this.allPageList);
                        // 0 is passed on success and 1 on failure.
                        pullToRefreshLayout.refreshFinish(0);
                        return;
                    }
                    pullToRefreshLayout.refreshFinish(1);
                }
            });
        }

        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            MySendRedActivity.this.loading.setVisibility(View.VISIBLE);
            // Raised before the request so the callback and any later load-more both see the page
            // being fetched.
            MySendRedActivity.this.page++;
            MySendRedActivity.this.redEnvelopsHandle.getCheckYearRed(MySendRedActivity.this.the_year, MySendRedActivity.this.type, MySendRedActivity.this.page, new RedEnvelopsHandle.ICheckYearRedResultListener() {

                @Override
                public void onCheckYearRedResult(int respCode, boolean result, RedData.YearRedDetail yearRedDetail) {
                    MySendRedActivity.this.loading.setVisibility(View.GONE);
                    if (respCode != 0 || !result) {
                        // Rolled back so the next pull asks for the same page again.
                        MySendRedActivity.this.page--;
                        pullToRefreshLayout.loadmoreFinish(1);
                    } else if (respCode == 0 && result) {
                        MySendRedActivity.this.num = Integer.valueOf(yearRedDetail.pageSize).intValue();
                        MySendRedActivity.this.ensureListAdapter();
                        // The page is empty, so there is nothing to append. Rolling back keeps
                        // page on the last page that held data, and the layout is finished with 2.
                        if (yearRedDetail.pageList.size() == 0) {
                            MySendRedActivity.this.page--;
                            pullToRefreshLayout.loadmoreFinish(2);
                        } else if (yearRedDetail.pageList.size() > 0 && yearRedDetail.pageList.size() < MySendRedActivity.this.num) {
                            pullToRefreshLayout.loadmoreFinish(2);
                            MySendRedActivity.this.allPageList.addAll(yearRedDetail.pageList);
                            MySendRedActivity.this.mySendRedAdapter.refresh(MySendRedActivity.this.allPageList);
                        } else if (yearRedDetail.pageList.size() == MySendRedActivity.this.num) {
                            MySendRedActivity.this.allPageList.addAll(yearRedDetail.pageList);
                            pullToRefreshLayout.loadmoreFinish(0);
                            MySendRedActivity.this.mySendRedAdapter.refresh(MySendRedActivity.this.allPageList);
                        }
                    }
                }
            });
        }
    }
}
