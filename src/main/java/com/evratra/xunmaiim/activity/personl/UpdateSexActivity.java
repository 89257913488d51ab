/*
 * Lets the user pick a sex value and hands it back to the calling screen as an activity result
 * with the int extra "sex" (0, 1 or 2). The starting intent supplies the current value in
 * "sex_type", which chooses the indicator image to show. It also supplies "isUpdatePersonalInfo",
 * which decides whether a pick of 1 or 0 is first saved on the server through
 * UpdatePersonInfoCommonHandle before the result is set. A loading view covers the server wait,
 * and myHandler hides it again when either callback arrives. The screen registers itself with
 * QYXApplication on create and removes itself on destroy.
 */
package com.evratra.xunmaiim.activity.personl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.callback.OnCommonCallBack;
import com.evratra.xunmaiim.invokeitems.person.UpdateInfoInvokItem;

/**
 * 更改性别
 */
public class UpdateSexActivity extends Activity {
    /** 女 */
    private ImageView   girl_iv;
    /** 男 */
    private ImageView boy_iv , all_iv;
    /**
     * Current value: 0 matches the girl_iv row, 1 the boy_iv row and 2 the all_iv row. Any other
     * value leaves all three indicators as the layout defines them.
     */
    private int sex=0;
    private View loading;
    /**
     * When true, a pick of 0 or 1 is saved on the server first. When false, every pick is just
     * returned to the caller.
     */
    private boolean isUpdatePersonalInfo = true;// 是否修改个人信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_update_sex_layout);
        sex=getIntent().getIntExtra("sex_type", 0);
        // The field's current value is the default, so a missing extra keeps the value true.
        isUpdatePersonalInfo = getIntent().getBooleanExtra("isUpdatePersonalInfo", isUpdatePersonalInfo);
        // Views must be bound before the listeners and the visibility switch below use them.
        initView();
        initLisenter();
        
        if(sex==1){
            girl_iv.setVisibility(View.GONE);
            all_iv.setVisibility(View.GONE);
            boy_iv.setVisibility(View.VISIBLE);
        }else if(sex==0){
            boy_iv.setVisibility(View.GONE);
            all_iv.setVisibility(View.GONE);
            girl_iv.setVisibility(View.VISIBLE);
        }else if(sex==2){
            boy_iv.setVisibility(View.GONE);
            girl_iv.setVisibility(View.GONE);
            all_iv.setVisibility(View.VISIBLE);
        }
        // The third option row and all_view are shown here only in return-only mode.
        if(!isUpdatePersonalInfo) {
            findViewById(R.id.update_sex_all_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.all_view).setVisibility(View.VISIBLE);
        }
    }
    
    private void initView(){
        ((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.sex));
        boy_iv = (ImageView)findViewById(R.id.update_sex_boy_iv);
        girl_iv = (ImageView)findViewById(R.id.update_sex_girl_iv);
        all_iv = (ImageView)findViewById(R.id.update_sex_all_iv);
        loading = findViewById(R.id.loading) ;
    }
    
    private void initLisenter(){
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Picking the third option never calls the server; it returns 2 at once in either mode.
        findViewById(R.id.update_sex_all_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                girl_iv.setVisibility(View.GONE);
                boy_iv.setVisibility(View.GONE);
                all_iv.setVisibility(View.VISIBLE);
                Intent i = new Intent();
                i.putExtra("sex", 2);
                setResult(Activity.RESULT_OK, i);
                finish();

            }
        });
        
        findViewById(R.id.update_sex_boy_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                girl_iv.setVisibility(View.GONE);
                boy_iv.setVisibility(View.VISIBLE);
                all_iv.setVisibility(View.GONE);
                // Example: with the flag true, tapping this row calls updateSex(1) and the screen
                // stays open until the server answers. With the flag false, it returns sex=1 and
                // closes immediately.
                if(isUpdatePersonalInfo){//修改个人信息
                    updateSex(1);
                }else{
                    Intent i = new Intent();
                    i.putExtra("sex", 1);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            }
        });
        
        findViewById(R.id.update_sex_girl_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boy_iv.setVisibility(View.GONE);
                all_iv.setVisibility(View.GONE);
                girl_iv.setVisibility(View.VISIBLE);
                if(isUpdatePersonalInfo){
                    updateSex(0);
                }else{
                    Intent i = new Intent();
                    i.putExtra("sex", 0);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            }
        });
    }
    
    /**
     * On success with status 0, it shows the server message, returns the value and closes. A
     * non-zero status only hides the loading view. A failure hides it and shows the reason.
     */
    private void updateSex(final int value){
        // With no network flagged, nothing is sent and the loading view is never shown.
        if (!QYXApplication.is_have_network) {
            QYXApplication.showToast(R.string.no_network);
        }else {
            loading.setVisibility(View.VISIBLE);
        // value + "" turns the int into its decimal text, so 1 becomes "1".
        UpdatePersonInfoCommonHandle.udpatePersonInfo("sex", new StringBuilder(value + "").toString(), new OnCommonCallBack() {
            
            @Override
            public void onSuccess(Object result) {
                // Both callbacks post message 0, so the loading view is hidden through myHandler
                // rather than directly inside the callback.
                myHandler.sendEmptyMessage(0);
                UpdateInfoInvokItem.UpdateInfoInvokItemResult results = (UpdateInfoInvokItem.UpdateInfoInvokItemResult) result;
                if(results != null)
                {
                    if(results.status==0)
                    {
                        QYXApplication.showToast(results.msg);
                        Intent i = new Intent();
                        i.putExtra("sex", value);
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    }
                }
            }
            
            @Override
            public void onFailed(String reason) {
                myHandler.sendEmptyMessage(0);
                QYXApplication.showToast(reason);
            }
        });
        }
    }
    
    /**
     * Only message 0 is handled; it hides the loading view once it has been bound.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0)
            {
                if(loading != null)
                    loading.setVisibility(View.GONE);
            }
            
        }
        
    };

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Paired with addActivity in onCreate, so the application's activity list drops this
        // screen when it is destroyed.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
