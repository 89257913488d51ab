/*
 * Shows a three-tab ViewPager whose pages are RedAllFragment instances with index 0, 1 and 2.
 * Tapping a tab label and swiping both lead to the same state: the page changes, NOsel grays every
 * label, and the active one turns black. An indicator bar one third of the screen wide follows the
 * scroll position through onPageScrolled. The width is measured in init, so init must run before
 * any scroll callback.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.personl.SimpleViewPagerAdapter;
import com.evratra.xunmaiim.activity.redenvelopes.redfragment.RedAllFragment;

import java.util.ArrayList;
import java.util.List;

public class RedDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    private List<Fragment> list;
    private ViewPager pager;
    private SimpleViewPagerAdapter adapter;
    /**
     * Screen width in pixels, used for both the indicator's width and its offset.
     */
    private int currentwidth;
    private TextView btn_all, btn_shouru, btn_zhichu;
    private View yindao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_mingxi);
        init();
        list = new ArrayList<Fragment>();
        //获取Fragment
        for(int i=0;i<3;i++)
        {
            RedAllFragment mingxiFragment = new RedAllFragment();
            Bundle bundle = new Bundle();
            //传递索引参数
            bundle.putInt("index", i);
            mingxiFragment.setArguments(bundle);
            list.add(mingxiFragment);
        }

        //初始化适配器
        adapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), list);
        pager.setAdapter(adapter);
        // Registering this listener lets swipes recolor the labels and move the indicator as well
        // as taps.
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(0);
        // The first tab is selected by hand at start-up, because setCurrentItem(0) on the current
        // page may not fire onPageSelected.
        NOsel();
        btn_all.setTextColor(getResources().getColor(R.color.the_color_black));

        btn_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pager.setCurrentItem(0);
                NOsel();
                btn_all.setTextColor(getResources().getColor(R.color.the_color_black));
            }
        });
        btn_shouru.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pager.setCurrentItem(1);
                NOsel();
                btn_shouru.setTextColor(getResources().getColor(R.color.the_color_black));
            }
        });
        btn_zhichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(2);
                NOsel();
                btn_zhichu.setTextColor(getResources().getColor(R.color.the_color_black));
            }
        });
        findViewById(R.id.back_red).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.red_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the help screen without finishing this one.
                Intent intent = new Intent(RedDetailActivity.this,CommonProblemActivity.class);
                startActivity(intent);
            }
        });
    }

    private void init() {
        btn_all = (TextView) findViewById(R.id.btn_red_all);
        btn_shouru = (TextView) findViewById(R.id.btn_red_shouru);
        btn_zhichu = (TextView) findViewById(R.id.btn_red_zhichu);
        yindao = findViewById(R.id.yindao_view);
        pager = (ViewPager) findViewById(R.id.redmingxi_viewpager);
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        currentwidth = dm.widthPixels;
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) yindao.getLayoutParams();
        // The bar covers exactly one tab, e.g. a 1080 px screen gives 360 px.
        para.width = currentwidth / 3;
        yindao.setLayoutParams(para);
        }

        /**
         * Grays all three labels; every caller then colors one label black.
         */
        private void NOsel() {
            btn_all.setTextColor(getResources().getColor(R.color.small_text_gray));
            btn_shouru.setTextColor(getResources().getColor(R.color.small_text_gray));
            btn_zhichu.setTextColor(getResources().getColor(R.color.small_text_gray));
        }

        @Override

        public void onPageScrollStateChanged ( int arg0){
        }

        @Override

        public void onPageScrolled ( int arg0, float arg1, int arg2){
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) yindao.getLayoutParams();
            //按滑动位置设置引导线的左边距
            para.leftMargin = (int) (currentwidth / 3 * (arg0 + arg1));
            yindao.setLayoutParams(para);
        }

        @Override

        public void onPageSelected ( int arg0){

            // Positions outside 0–2 leave the label colors unchanged.
            switch (arg0) {
                case 0:
                    NOsel();
                    btn_all.setTextColor(getResources().getColor(R.color.the_color_black));
                    break;
                case 1:
                    NOsel();
                    btn_shouru.setTextColor(getResources().getColor(R.color.the_color_black));
                    break;
                case 2:
                    NOsel();
                    btn_zhichu.setTextColor(getResources().getColor(R.color.the_color_black));
                    break;
            }
        }
    }
