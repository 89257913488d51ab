/*
 * Entry screen that routes the user to the welcome, login or main tab screen. A launch from a
 * notification skips the layout: a logged-out user goes to login, otherwise KeyUtils sets the key
 * and success starts push and TabMenuActivity. A normal launch shows the splash layout and, after
 * 500 ms, picks welcome on first run, login when logged out or missing a phone number or token, or
 * key setup followed by signIn. Page tracking runs in onResume and onPause.
 */
package com.evratra.xunmaiim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.android.pushagent.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.contacts.NewFriendsNActivity;
import com.evratra.xunmaiim.activity.login.LoginActivity;
import com.evratra.xunmaiim.utilities.KeyUtils;

public class MainActivity extends Activity {
    private final String mPageName = MainActivity.class.getSimpleName();
    /**
     * Created at field initialisation with this activity; both setKey calls share this instance
     * and report back through ISetKeyListener.
     */
    KeyUtils keyUtils = new KeyUtils(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean is_from_notification = getIntent().getBooleanExtra("notification",false);
        // This path never calls setContentView or addActivity, yet onDestroy still calls
        // removeActivity for it.
        if(is_from_notification){
            if(QYXApplication.getIsLogoutConfig()){
                Intent intent = new Intent(MainActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                finish();
                return;
            }

            keyUtils.setKey(new KeyUtils.ISetKeyListener() {
                @Override
                public void onSetKeyResult(int keyUtilsRetCode) {
                    // Only 0 counts as success; any other code opens login. finish below runs
                    // after either branch.
                    if (keyUtilsRetCode == 0) {
                        PushServiceConn.getInstance(MainActivity.this).startConn();
                        startPush();
                        Intent intent = new Intent(MainActivity.this,
                                TabMenuActivity.class);
                        startActivity(intent);
                        int category = MainActivity.this.getIntent().getIntExtra("category",0);

                        // The tab screen is started first, then NewFriendsNActivity is started on
                        // top of it for categories 28, 7 or 8. The default category 0 opens
                        // nothing extra.
                        if(category==28 || category==7 || category==8){
                            Intent newsIntent = new Intent(MainActivity.this, NewFriendsNActivity.class);
                            startActivity(newsIntent);
                        }

                    } else {
                        Intent intent = new Intent(MainActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            });
            return;
        }
        // When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance finishes without
        // setting a layout or registering with QYXApplication.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }else{
            setContentView(R.layout.activity_main);
            QYXApplication.getInstance().addActivity(this);
            // The Handler is created on the main thread, so the routing runs there after the
            // splash layout has been visible for 500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(QYXApplication.getFirstTime()) {
                        startActivity(new Intent(MainActivity.this,WelcomeActivity.class));
                        finish();
                    }else if(QYXApplication.getIsLogoutConfig() || TextUtils.isEmpty(QYXApplication.getUserMobilePhone()) || TextUtils.isEmpty(QYXApplication.getAccessToken())){
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();
                    }else{
                        keyUtils.setKey(new KeyUtils.ISetKeyListener() {
                            @Override
                            public void onSetKeyResult(int keyUtilsRetCode) {
                                if (keyUtilsRetCode == 0) {
                                    // signIn finishes this activity itself, so this branch needs
                                    // no finish.
                                    signIn();
                                } else {
                                    Intent intent = new Intent(MainActivity.this,
                                            LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                    }
                }
            },500);
        }
    }

    public void startPush(){
        // Only a manufacturer string that starts with HUAWEI triggers a token request from the
        // push agent.
        if(Build.MANUFACTURER.startsWith("HUAWEI") || Build.MANUFACTURER.equals("HUAWEI")) {
            PushManager.requestToken(this);
        }
    }

    /**
     * Same steps as the notification success path, minus the category check: push connection,
     * optional token request, tab screen, then finish.
     */
    private void signIn(){
        PushServiceConn.getInstance(this).startConn();
        startPush();
        Intent intent = new Intent(MainActivity.this,
                TabMenuActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart( mPageName );
        MobclickAgent.onResume( this );
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( mPageName );
        MobclickAgent.onPause( this );
    }
}
