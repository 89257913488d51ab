/*
 * Shows the item_personalred layout and makes its help icon open CommonProblemActivity; initData
 * is empty, so nothing else on the screen reacts to input.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.evratra.xunmaiim.R;

public class SendZhiliRedContentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_personalred);
        initView();
        initData();
    }
    private void initData() {
        
    }
    private void initView() {
        // Each tap starts a new CommonProblemActivity with no extras, and this screen stays
        // beneath it on the back stack.
        findViewById(R.id.red_problem).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendZhiliRedContentActivity.this,CommonProblemActivity.class);
                startActivity(intent);
            }
        });
    }
}
