/*
 * Shows the page for a red packet whose unclaimed shares are being returned. It reuses the detail
 * layout and wires only the common-problem link.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evratra.xunmaiim.R;

/**
 *红包未领退回
 *
 */
public class SendRedNoCompleteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_qizhihongbao);
        initView();
        initData();
    }

    private void initData() {

    }

    /**
     * Only the problem link gets a handler; none of the other views in the layout are filled.
     */
    private void initView() {
        findViewById(R.id.red_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendRedNoCompleteActivity.this, CommonProblemActivity.class);
                startActivity(intent);
            }
        });
    }
}
