/*
 * Shows a user's profile card. It resolves a customer id from the Intent or from
 * QYXApplication.getCustId(), loads that user's details through a queued HTTP request and fills in
 * name, position, company, mobile, signature and a QR code image. Tapping the QR code opens it
 * enlarged in a dialog. The title-bar share button calls getImage, which asks the server for a
 * share image and downloads it on a background thread to wx_share_homepage.jpg in external
 * storage. Through message 3 on myHandler, it then opens the ShareSDK one-key share screen on that
 * file. Message 0 on the same handler hides the loading view after each request.
 */
package com.evratra.xunmaiim.activity.personl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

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
import com.evratra.xunmaiim.invokeitems.person.GetHomePageBgInvokeItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import com.quavivia.android.http.utils.StringUtils;

public class HomePageNewActivity extends Activity {

    private TextView title_textView;
    private ImageView title_right_iv;
    private RelativeLayout title_right_iv_layout;

    private TextView homepage_name;
    private TextView homepage_position;
    private TextView homepage_company;
    private TextView homepage_mobile;
    private TextView homepage_description;
    private RoundedImageView homepage_avator;
    private RoundedImageView homepage_img_code;
    private View loading;

    /**
     * Resolved in onCreate from the Intent extra or from QYXApplication.getCustId(); both the
     * profile request and the share-image request use it.
     */
    private String cust_id = null;
    private boolean is_click = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_home_page_new);

        cust_id = getIntent().getStringExtra("cust_id");

        initView();

        if (cust_id == null) {
            cust_id = QYXApplication.getCustId();
        }
        // initData runs after initView, since it shows the loading view and its callback fills the
        // views found there.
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
        // Shown early, but the click that starts sharing is attached only after the profile loads
        // successfully.
        title_right_iv_layout.setVisibility(View.VISIBLE);
        title_right_iv.setImageResource(R.drawable.icon_homepage_share);

        homepage_avator = (RoundedImageView) findViewById(R.id.homepage_avator);
        homepage_name = (TextView) findViewById(R.id.homepage_name);
        homepage_position = (TextView) findViewById(R.id.homepage_position);
        homepage_company = (TextView) findViewById(R.id.homepage_company);
        homepage_mobile = (TextView) findViewById(R.id.homepage_mobile);
        homepage_img_code = (RoundedImageView) findViewById(R.id.homepage_img_code);
        homepage_description = (TextView) findViewById(R.id.homepage_description);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the avatar on every resume, using the cust_id resolved in onCreate.
        homepage_avator.SetUrl(APIConfiguration.getAvatarUrlNormal(cust_id, 1), true);
    }

    private void initData(String cust_id) {
        loading.setVisibility(View.VISIBLE);
        GetUserDetailInvokeItem invokeItem = new GetUserDetailInvokeItem(cust_id);
        // Both callbacks send message 0 to hide the loading view; a null result, null user or
        // non-zero status leaves the fields unfilled with no message shown.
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
                        // Once the profile has loaded, the page drops its title text.
                        title_textView.setVisibility(View.GONE);
                        homepage_name.setText(user.nickname);

                        // Each optional field hides both its value view and its label view
                        // (R.id.position, R.id.company, R.id.description) when the value is null
                        // or empty, so no bare label remains.
                        if (TextUtils.isEmpty(user.position) || user.position.equals("")) {
                            homepage_position.setVisibility(View.GONE);
                            findViewById(R.id.position).setVisibility(View.GONE);
                        } else {
                            homepage_position.setText(user.position);
                            findViewById(R.id.position).setVisibility(View.VISIBLE);
                        }
                        if (!TextUtils.isEmpty(user.company)) {
                            homepage_company.setText(user.company);
                            findViewById(R.id.company).setVisibility(View.VISIBLE);
                        } else {
                            homepage_company.setVisibility(View.GONE);
                            findViewById(R.id.company).setVisibility(View.GONE);
                        }
                        InputFilter[] filter20 = {

                        new InputFilter.LengthFilter(20) };
                        InputFilter[] filter30 = {

                        new InputFilter.LengthFilter(30) };

                        // setText runs through the 20-character LengthFilter, so a longer
                        // signature is cut to its first 20 characters.
                        if (!TextUtils.isEmpty(user.signature)) {
                            homepage_description.setFilters(filter20);
                            homepage_description.setText(user.signature);
                            findViewById(R.id.description).setVisibility(View.VISIBLE);
                        } else {
                            homepage_description.setVisibility(View.GONE);
                            findViewById(R.id.description).setVisibility(View.GONE);
                        }
                        homepage_mobile.setText(user.mobile);
                        // The same URL, ending in the customer id, feeds both the small QR image
                        // and the enlarged one in showCode.
                        final String url = "http://qrcode.example:9090//admin/index.php/Home/Cust/pic/custid/" + cust_id + ".html";
                        homepage_img_code.SetUrl(url);
                        homepage_img_code.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showCode(url);
                            }
                        });
                        title_right_iv_layout.setVisibility(View.VISIBLE);
                        // Sharing first fetches and downloads the share image; the share screen
                        // opens only after that download finishes.
                        title_right_iv_layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                getImage();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Called only from myHandler on message 3, after getImage has written the file this method
     * points ShareSDK at; ShareSDK.initSDK runs before the OnekeyShare is built.
     */
    private void showShareHomePage() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(false);
        oks.setImagePath(Environment.getExternalStorageDirectory() + "/wx_share_homepage.jpg");
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Builds a new dialog on each call; findViewById can find the image view only after
     * setContentView, and tapping the enlarged code dismisses the dialog.
     */
    protected void showCode(String url) {
        final Dialog dialog = new Dialog(this, R.style.MyCodeDialog);
        dialog.setContentView(R.layout.my_code_dialog);
        dialog.show();
        ((MaskImageView) dialog.findViewById(R.id.dialog_title)).SetUrl(url);
        ((MaskImageView) dialog.findViewById(R.id.dialog_title)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the loading view and asks the server for the share image address; a failure only hides
     * the loading view, with no toast.
     */
    protected void getImage() {
        loading.setVisibility(View.VISIBLE);
        GetHomePageBgInvokeItem invokeItem = new GetHomePageBgInvokeItem(cust_id);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(invokeItem).SetRequestType(2), new OnHttpRequestTextListener() {

            @Override
            public void OnFail(boolean isCache, String reason) {

                Message msg = myHandler.obtainMessage();
                msg.what = 0;
                myHandler.sendMessage(msg);
            }

            @Override
            public void OnProgress(long total_bytes, long downloaded_bytes) {

            }

            @Override
            public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
                Message msg = myHandler.obtainMessage();
                msg.what = 0;
                myHandler.sendMessage(msg);
                // Declared final so the download thread below can read result.url.
                final GetHomePageBgInvokeItem.GetHomePageBgInvokeItemResult result = ((GetHomePageBgInvokeItem) item).getOutput();

                if (result != null) {
                    if (result.status == 0) {
                        // The download runs on its own thread because Android does not allow
                        // network access on the main thread; it reports back only through
                        // myHandler.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // The returned image address goes, through
                                    // StringUtils.encodeParams, into the url parameter of the
                                    // shareImageDowLoad endpoint on the base URL.
                                    String path = APIConfiguration.getBaseUrl() + "hiplus-api/hiplus/shareImageDowLoad?url=" + StringUtils.encodeParams(result.url);
                                    URL url = new URL(path);
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    // 6 * 1000 gives a 6000 ms connect timeout; no read timeout is
                                    // set here.
                                    conn.setConnectTimeout(6 * 1000);
                                    try {
                                    // Any status other than 200 throws, and the catch below only
                                    // prints it; since the loading view was already hidden, the
                                    // tap ends with no visible result.
                                    if (conn.getResponseCode() == 200) {
                                        InputStream inSream = conn.getInputStream();
                                        // Each share overwrites the same fixed file, which
                                        // showShareHomePage later reads by the same path.
                                        readAsFile(inSream, new File(Environment.getExternalStorageDirectory() + "/wx_share_homepage.jpg"));
                                        // Message 3 is sent only after readAsFile has returned, so
                                        // the file is complete and closed before the share screen
                                        // opens.
                                        Message msg = new Message();
                                        msg.what = 3;
                                        myHandler.sendMessage(msg);
                                    } else {
                                        throw new RuntimeException("请求url失败");
                                    }
                                    } finally {
                                        // Disconnects after both a success and a thrown error.
                                        conn.disconnect();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }.start();
                    }
                }
            }
        });
    }

    /**
     * Copies the stream into file in 1024-byte chunks until read returns -1, replacing any earlier
     * file. It closes both streams, also when the copy fails.
     */
    public static void readAsFile(InputStream inSream, File file) throws Exception {
        try {
            FileOutputStream outStream = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int len = -1;
                // Only len bytes of each read are written, so a 2500-byte image is copied as 1024,
                // 1024 and 452 bytes.
                while ((len = inSream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
            } finally {
                outStream.close();
            }
        } finally {
            inSream.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes the page when an activity started with request code 0 returns result code 2.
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
        // Removes the registration made in onCreate.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Bound to the main thread's Looper, this handler is the only way the download thread reaches
     * the UI: message 0 hides the loading view and message 3 opens the share screen.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {// 隐藏加载提示
                if (loading != null)
                    loading.setVisibility(View.GONE);
            } else if (msg.what == 3) {
                showShareHomePage();
            }
        }
    };

}
