/*
 * Shows the page for a sent red packet still waiting to be received. The only behaviour is opening
 * the common-problem page from its link.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evratra.xunmaiim.R;

/**
 * 等待接收红包
 *
 */
public class SendRedWaittogetActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses its own waiting layout, which must contain a view with id red_problem or initView
        // fails.
        setContentView(R.layout.item_waitgetred);
        initView();
        initData();
    }

    private void initData() {

    }

    private void initView() {
        findViewById(R.id.red_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendRedWaittogetActivity.this, CommonProblemActivity.class);
                startActivity(intent);
            }
        });
    }
}
