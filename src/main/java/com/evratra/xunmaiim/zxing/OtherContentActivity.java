/*
 * Displays the string from the launching intent's "content" extra beneath a fixed title, and
 * closes when the back layout is tapped or the back key is pressed. The activity adds itself to
 * the application's activity list when created and removes itself when destroyed, so that list
 * holds it only while it lives.
 */
package com.evratra.xunmaiim.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

public class OtherContentActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 所有 初始化的activity 都必须添加到Application
        QYXApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_other_content);

        Bundle bundle = getIntent().getExtras();
        // Needs extras on the intent, since the bundle is dereferenced directly.
        String content = bundle.getString("content");

        TextView content_tv = (TextView) findViewById(R.id.content_tv);
        content_tv.setText(content);

        TextView title = (TextView) findViewById(R.id.title_textview);
        title.setText(getResources().getString(R.string.dialog_title));

        // The tapped back area closes the screen without returning any result.
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // 程式结束 activity 都必须从Application中移除
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
