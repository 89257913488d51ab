/*
 * Shows a user's profile page. It takes a customer id from the launching Intent, falling back to
 * QYXApplication.getCustId(), fetches that user's details through a queued HTTP request and fills
 * in name, position, company, area, mobile, signature and a QR code image. The loading view is
 * shown before the request and hidden through myHandler when it fails or succeeds. After a
 * successful load, the title-bar share button opens a bottom dialog with the user's details. The
 * activity registers itself with QYXApplication in onCreate and unregisters in onDestroy.
 */
package com.evratra.xunmaiim.activity.personl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.alvotor.ui.RoundedImageView;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.invokeitems.contacts.GetUserDetailInvokeItem;
import com.evratra.xunmaiim.widget.BottomDialog;

public class HomePageActivity extends Activity {

    private TextView title_textView;
    private ImageView title_right_iv;
    private RelativeLayout title_right_iv_layout;

    private TextView homepage_name;
    private TextView homepage_position;
    private TextView homepage_company;
    private TextView homepage_area;
    private TextView homepage_mobile;
    private TextView homepage_description;
    private ImageView homepage_into_next;
    private RoundedImageView homepage_avator;
    private MaskImageView homepage_img_code;
    private View loading;

    /**
     * Id of the user whose page is shown; it is fixed once onCreate ends and is used by initData,
     * onResume and the QR code URL.
     */
    private String cust_id = null;
    private String userName = null;
    private boolean is_click = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_home_page);

        cust_id = getIntent().getStringExtra("cust_id");
        userName = getIntent().getStringExtra("userName");

        // initView must run before initData, which shows the loading view and later fills the
        // views that initView looks up.
        initView();

        if (cust_id == null) {
            cust_id = QYXApplication.getCustId();
        }
        initData(cust_id);
    }

    private void initView() {
        findViewById(R.id.back_imageView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loading = findViewById(R.id.loading);
        title_textView = (TextView) findViewById(R.id.title_textview);
        title_right_iv = (ImageView) findViewById(R.id.title_right_iv);

        title_right_iv_layout = (RelativeLayout) findViewById(R.id.title_right_iv_layout);
        // The share button is visible from the start, but its click listener is set only after a
        // successful load, so an early tap has no listener to run.
        title_right_iv_layout.setVisibility(View.VISIBLE);
        title_right_iv.setImageResource(R.drawable.icon_homepage_share);

        homepage_avator = (RoundedImageView) findViewById(R.id.homepage_avator);
        homepage_name = (TextView) findViewById(R.id.homepage_name);
        homepage_position = (TextView) findViewById(R.id.homepage_position);
        homepage_company = (TextView) findViewById(R.id.homepage_company);
        homepage_area = (TextView) findViewById(R.id.homepage_area);
        homepage_mobile = (TextView) findViewById(R.id.homepage_mobile);
        homepage_img_code = (MaskImageView) findViewById(R.id.homepage_img_code);
        homepage_into_next = (ImageView) findViewById(R.id.homepage_into_next);
        homepage_description = (TextView) findViewById(R.id.homepage_description);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate has resolved cust_id, and requests the avatar again on each resume
        // rather than once.
        homepage_avator.SetUrl(APIConfiguration.getAvatarUrlNormal(cust_id, 1), true);
    }

    private void initData(String cust_id) {
        loading.setVisibility(View.VISIBLE);
        GetUserDetailInvokeItem invokeItem = new GetUserDetailInvokeItem(cust_id);
        // Message 0 to myHandler hides the loading view on both failure and success; a null
        // result, a null user or a non-zero status leaves the page unfilled with no message shown.
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(invokeItem).SetRequestType(4), new OnHttpRequestTextListener() {

            @Override
            public void OnFail(boolean isCache, String reason) {
                myHandler.sendEmptyMessage(0);
                QYXApplication.showToast(reason);
            }

            @Override
            public void OnProgress(long total_bytes, long downloaded_bytes) {

            }

            @Override
            public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
                myHandler.sendEmptyMessage(0);
                GetUserDetailInvokeItem.GetUserDetailInvokeItemResult result = ((GetUserDetailInvokeItem) item).getOutput();

                if (result != null && result.user != null) {
                    if (result.status == 0) {
                        final QYXUserEntity user = result.user;
                        title_textView.setText(user.nickname + getResources().getString(R.string.homepage_title));
                        homepage_name.setText(user.nickname);

                        // A null or empty position shows a fixed placeholder text instead of
                        // hiding the row.
                        if (TextUtils.isEmpty(user.position) || user.position.equals("")) {
                            homepage_position.setText("职位不详");
                        } else {
                            homepage_position.setText(user.position);
                        }
                        homepage_company.setText(user.company);
                        // An empty area hides its view; nothing in this class makes it visible
                        // again.
                        if (TextUtils.isEmpty(user.area) || user.area.equals("")) {
                            homepage_area.setVisibility(View.GONE);
                        } else {
                            homepage_area.setText(user.area);
                        }
                        // TextView applies its InputFilters in setText, so a 25-character
                        // signature shows only its first 20 characters, while the default
                        // description is cut at 30.
                        InputFilter[] filter20 = {

                        new InputFilter.LengthFilter(20) };
                        InputFilter[] filter30 = {

                        new InputFilter.LengthFilter(30) };

						if (!TextUtils.isEmpty(user.signature)) {
						homepage_description.setFilters(filter20);
						homepage_description.setText(user.signature);
						} else {
						homepage_description.setFilters(filter30);
						homepage_description.setText(getResources().getString(R.string.homepage_code_description));
						}

                        homepage_mobile.setText("mobile: " + user.mobile);
                        // The QR image address ends with the customer id, so id 1001 gives
                        // .../custid/1001.html.
                        final String url = "http://qrcode.example:9090//admin/index.php/Home/Cust/pic/custid/" + cust_id + ".html";
                        homepage_img_code.SetUrl(url);
                        title_right_iv_layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Uses the user captured at load time, so the dialog gets the
                                // fetched details rather than re-reading the views.
                                BottomDialog.showBottomHomePageDialog(HomePageActivity.this, user.nickname, user.custid, user.position, user.company, user.area, user.mobile);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the page when an activity started with request code 0 returns result code 2.
        if (requestCode == 0 && resultCode == 2) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Undoes the addActivity registration from onCreate.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so its view changes happen there; only what == 0 is handled.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {// 隐藏加载提示
                if (loading != null)
                    loading.setVisibility(View.GONE);
            }
        }
    };

}
