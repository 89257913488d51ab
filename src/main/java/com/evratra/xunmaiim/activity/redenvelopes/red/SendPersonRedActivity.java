/*
 * Hosts the two red-packet sending fragments in a ViewPager under one title bar:
 * SendPersonalFragment on page 0 and SendIntelligenceFragment on page 1. Each gets the recipient
 * from the launching intent's to_cust_id extra. The activity registers with QYXApplication on
 * create and unregisters on destroy.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.personl.SimpleViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SendPersonRedActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewpager_send_person_red;
    private List<Fragment> listFragment;
    private TextView title_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_send_person_red);

        initView();
        initData();
    }

    private void initData() {
        // Page order follows list order, so the personal fragment is page 0 and the intelligence
        // fragment is page 1.
        listFragment = new ArrayList<>();
        SendPersonalFragment sendPersonalFragment = new SendPersonalFragment();
        Bundle bundle1 = new Bundle();
        // Each fragment gets its own bundle; SendIntelligenceFragment reads the id inside
        // setArguments, so it must be set before the pager shows the page.
        bundle1.putString("to_cust_id", getIntent().getStringExtra("to_cust_id"));
        sendPersonalFragment.setArguments(bundle1);
        listFragment.add(sendPersonalFragment);
        SendIntelligenceFragment sendIntelligenceFragment = new SendIntelligenceFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("to_cust_id", getIntent().getStringExtra("to_cust_id"));
        sendIntelligenceFragment.setArguments(bundle2);
        listFragment.add(sendIntelligenceFragment);
        viewpager_send_person_red.setAdapter(new SimpleViewPagerAdapter(getSupportFragmentManager(), listFragment));
        viewpager_send_person_red.setCurrentItem(0);
    }

    private void initView() {
        findViewById(R.id.back_red).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The help link opens CommonProblemActivity on top of this screen, which stays in the back
        // stack.
        findViewById(R.id.red_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendPersonRedActivity.this, CommonProblemActivity.class);
                startActivity(intent);
            }
        });
        title_text = (TextView) findViewById(R.id.title_text);
        viewpager_send_person_red = (ViewPager) findViewById(R.id.viewpager_send_person_red);
        // The page listener methods below are empty, so switching pages does not change the title.
        viewpager_send_person_red.setOnPageChangeListener(this);
        title_text.setText(getResources().getString(R.string.send_red));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes before super.onDestroy so the application's activity list no longer
        // holds this instance.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
