/*
 * Shows the classroom screen: a scrollable row of radio-button tabs above a ViewPager, with one
 * page per channel. initView binds the views and calls initTab, which asks VideoClassHandle for
 * the channel list. Its callback builds the tabs, then initData builds the pages, so nothing
 * appears until a successful reply. Tab ids equal page indices, which lets the two drive each
 * other: checking a tab moves the pager, and a page change checks and centres its tab.
 */
package com.evratra.xunmaiim.activity.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.personl.SimpleViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：云课堂
 */
public class YunClassRoomActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    private TextView title;
    private ImageView back;
    public ViewPager myViewPager;
    private RadioGroup rgChannel = null;
    private HorizontalScrollView hvChannel;
    private SimpleViewPagerAdapter pageFragmentAdapter;
    private View loading_video_class;
    private VideoClassHandle videoClassHandle = new VideoClassHandle();
    private List<Fragment> listFragemnts;
    /**
     * Empty until the type-list callback fills it; initData and the tab loop both read it.
     */
    private List<Channel> channelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_yun_classroom);
        initView();
    }

    private void initView() {
        loading_video_class = findViewById(R.id.loading_video_class);
        // Stays visible until the callback hides it on success, on error or on a JSON failure.
        loading_video_class.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title_textview);
        title.setText(getResources().getString(R.string.about_yun_classroom));
        back = (ImageView) findViewById(R.id.back_imageView);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rgChannel = (RadioGroup) findViewById(R.id.rg_channel);
        myViewPager = (ViewPager) findViewById(R.id.viewpager_yun_classroom);
        hvChannel = (HorizontalScrollView) findViewById(R.id.video_channel);
        rgChannel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is used directly as the page index, which works only because each
                // button's id was set to its position.
                myViewPager.setCurrentItem(checkedId);
            }
        });
        myViewPager.setOnPageChangeListener(this);
        initTab();
    }

    /**
     * 初始化导航栏
     */
    private void initTab() {
        videoClassHandle.getTypeLists(new VideoClassHandle.IVideoResultListener() {
            @Override
            public void onVideoResult(int status, String msg, JSONObject mQyxUserEntity) {
                // A status of -1 shows the returned message; no tabs or pages are built.
                if (status == -1) {
                    loading_video_class.setVisibility(View.GONE);
                    Toast.makeText(YunClassRoomActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONArray jsonArray = mQyxUserEntity.getJSONArray("sortList");
                        channelList = Channel.getChannels(jsonArray);
                        for (int i = 0; i < channelList.size(); i++) {
                            RadioButton rb = (RadioButton) LayoutInflater.from(YunClassRoomActivity.this).inflate(R.layout.tab_rb, null);
                            // Ids run 0..n-1 in insertion order, which check(0) and setTab's
                            // getChildAt both rely on.
                            rb.setId(i);
                            rb.setText(channelList.get(i).name);
                            rb.setGravity(Gravity.CENTER);
                            DisplayMetrics dm = getResources().getDisplayMetrics();
                            int w_screen = dm.widthPixels;
                            RadioGroup.LayoutParams params;
                            // With six or more channels, each tab gets a sixth of the screen and
                            // the strip scrolls: 8 tabs on 1080 px are 180 each, 1440 in total.
                            // With fewer, the width is split evenly: 4 channels give 270 each.
                            if (channelList.size() >= 6) {
                                params = new RadioGroup.LayoutParams(w_screen / 6, RadioGroup.LayoutParams.WRAP_CONTENT);
                            } else {
                                params = new RadioGroup.LayoutParams((int) Math.ceil(w_screen / channelList.size()), RadioGroup.LayoutParams.WRAP_CONTENT);
                            }
                            rgChannel.addView(rb, params);
                        }
                        // The "topClass" array is passed on as a JSON string for the first page to
                        // parse.
                        initData(String.valueOf(mQyxUserEntity.getJSONArray("topClass")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loading_video_class.setVisibility(View.GONE);
                        Toast.makeText(YunClassRoomActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 初始化左右滑动的fragmen
     */
    private void initData(String topClass) {
        // The first channel gets a FeaturedFragment with both topClass and its id under "key";
        // every later channel gets an ExportFragment with only its id.
        listFragemnts = new ArrayList<>();
        for (int i = 0; i < channelList.size(); i++) {
            if (i == 0) {
                FeaturedFragment featuredFragment = new FeaturedFragment();
                Bundle featured = new Bundle();
                featured.putString("topClass",topClass);
                featured.putInt("key", channelList.get(i).id);
                featuredFragment.setArguments(featured);
                listFragemnts.add(featuredFragment);
            } else {
                ExportFragment frag = new ExportFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("key", channelList.get(i).id);
                frag.setArguments(bundle);
                listFragemnts.add(frag);
            }
        }
        pageFragmentAdapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), listFragemnts);
        myViewPager.setAdapter(pageFragmentAdapter);
        // 更新标题导航栏
        rgChannel.check(0);
        loading_video_class.setVisibility(View.GONE);
    }

    /**
     * 设置选中的Tab
     */
    private void setTab(int idx) {
        // Assumes the child at idx is the tab for page idx, as built in initTab.
        RadioButton rb = (RadioButton) rgChannel.getChildAt(idx);
        rb.setChecked(true);
        int left = rb.getLeft();
        int width = rb.getMeasuredWidth();
        DisplayMetrics metrics = new DisplayMetrics();
        YunClassRoomActivity.super.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Scrolls so the tab's centre sits at the screen centre: left 900, width 180 and screen
        // 1080 give 900 + 90 - 540 = 450. A negative value for early tabs leaves the strip at its
        // left edge.
        int len = left + width / 2 - screenWidth / 2;
        hvChannel.smoothScrollTo(len, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the checked tab and its scroll position in step with swipes.
        setTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
