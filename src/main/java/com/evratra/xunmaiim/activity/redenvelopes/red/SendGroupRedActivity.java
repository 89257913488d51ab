/*
 * Hosts the two group red-envelope fragments in a swipeable pager with a rotate-down page
 * animation. chat_id and has_count are read from the launching Intent and copied into each
 * fragment's arguments. The activity registers with the application's activity list on create and
 * removes itself on destroy. The pager opens on SendGroupRedFragment, with the balance fragment as
 * the page before it.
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
import com.evratra.xunmaiim.views.RotateDownPageTransformer;
import com.evratra.xunmaiim.views.ViewPagerCompat;

import java.util.ArrayList;
import java.util.List;

public class SendGroupRedActivity extends FragmentActivity implements ViewPager.OnPageChangeListener{
    private List<Fragment> listFragment;
    private ViewPagerCompat viewpager_send_person_red;
    private TextView title_text;
    /**
     * Defaults to 0 when the Intent has no "has_count" extra.
     */
    private int has_count;
    private String chat_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_send_person_red);
        has_count = getIntent().getIntExtra("has_count",0);
        chat_id = getIntent().getStringExtra("chat_id");
        initView();
        initData();
    }

    private void initData() {
        listFragment = new ArrayList<Fragment>();
        //钱包零钱
        SendGroupIntelligenceFragment mSendGroupIntelligenceFragment = new SendGroupIntelligenceFragment();
        //用于向Fragment传值
        Bundle mBundle1 = new Bundle();
        mBundle1.putString("chat_id",chat_id);
        mBundle1.putInt("has_count",has_count);
        // Arguments are set before the pager attaches the fragment, so the overridden setArguments
        // in SendGroupIntelligenceFragment picks up chat_id as its target.
        mSendGroupIntelligenceFragment.setArguments(mBundle1);
        listFragment.add(mSendGroupIntelligenceFragment);
        SendGroupRedFragment mSendGroupRedFragment = new SendGroupRedFragment();
        //用于向Fragment传值
        Bundle mBundle2 = new Bundle();
        mBundle2.putString("chat_id",chat_id);
        mBundle2.putInt("has_count",has_count);
        mSendGroupRedFragment.setArguments(mBundle2);
        listFragment.add(mSendGroupRedFragment);

        viewpager_send_person_red.setAdapter(new SimpleViewPagerAdapter(getSupportFragmentManager(),listFragment));
        // Index 1 is the second list entry, so the screen opens on SendGroupRedFragment.
        viewpager_send_person_red.setCurrentItem(1);
    }

    private void initView() {
        findViewById(R.id.back_red).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.red_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(SendGroupRedActivity.this, CommonProblemActivity.class);
                startActivity(mIntent);
            }
        });
        title_text = (TextView)findViewById(R.id.title_text);
        viewpager_send_person_red = (ViewPagerCompat)findViewById(R.id.viewpager_send_person_red);
        title_text.setText(getResources().getString(R.string.send_red));
        // The first argument true asks the pager to draw pages in reverse order while the
        // transformer runs.
        viewpager_send_person_red.setPageTransformer(true,new RotateDownPageTransformer());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removed from the application's activity list before the base class tears the activity
        // down.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
