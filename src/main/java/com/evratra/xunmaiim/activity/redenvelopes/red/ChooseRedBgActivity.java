/*
 * Shows the red-envelope background choice with its radio group disabled; back, the help icon and
 * the sure button are the only actions, and back and sure both just close the screen without
 * returning a result.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.evratra.xunmaiim.R;

public class ChooseRedBgActivity extends Activity {
    private RadioGroup select_bg_group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_red_bg_layout);
        initData();
        initView();
    }


    private void initView() {
        select_bg_group = (RadioGroup) findViewById(R.id.select_bg_group);
        // This disables the group view itself; initData runs before initView and does no work.
        select_bg_group.setEnabled(false);
        findViewById(R.id.back_red).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.red_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseRedBgActivity.this, CommonProblemActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {

    }

}
