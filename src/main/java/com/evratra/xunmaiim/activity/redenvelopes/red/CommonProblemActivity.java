/*
 * Hosts three help fragments in a ViewPager and keeps three tab buttons, a sliding indicator and a
 * contact-service button in step with the current page. Both a button tap (OnClicker) and a swipe
 * (onPageSelected) restyle the tabs the same way: noselected greys all three buttons and shows the
 * contact button, then the chosen tab is turned black. Page 1 also hides the contact button, and
 * because noselected shows it again, it reappears on any other page. The indicator is one third of
 * the screen width, and onPageScrolled moves it by adjusting its left margin.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.personl.SimpleViewPagerAdapter;
import com.evratra.xunmaiim.activity.redenvelopes.redfragment.AllproblemFragment;
import com.evratra.xunmaiim.activity.redenvelopes.redfragment.ChongzhiProblemFragment;
import com.evratra.xunmaiim.activity.redenvelopes.redfragment.TixianProblemFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用问题和充值，提现问题整合的界面
 */
public class CommonProblemActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {
	private Button btn_all;
	private Button btn_chongzhi;
	private Button btn_tixian;
	private ViewPager pager;
	private View yindao;
	private List<Fragment> list;
	private SimpleViewPagerAdapter adapter;
	/**
	 * Screen width in pixels, set once in init; each tab and the indicator are a third of it.
	 */
	private int currentwidth;
	private Button btn_contect_service;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_problem);
		init();
	
		//实例化fragment
		list = new ArrayList<Fragment>();
		list.add(new AllproblemFragment());
		list.add(new ChongzhiProblemFragment());
		list.add(new TixianProblemFragment());
		adapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), list);
	    pager.setAdapter(adapter);
	    pager.setOnPageChangeListener(this);
	}

	private void init() {
		btn_all = (Button) findViewById(R.id.btn_all_problem);
		btn_chongzhi = (Button) findViewById(R.id.btn_chongzhi_problem);
		btn_tixian = (Button) findViewById(R.id.btn_tixian_problem);
		btn_contect_service = (Button) findViewById(R.id.btn_contact_service);
		pager = (ViewPager) findViewById(R.id.common_problem_viewpager);
		yindao = findViewById(R.id.yindao_common_problem);
		btn_all.setOnClickListener(new OnClicker());
		btn_chongzhi.setOnClickListener(new OnClicker());
		btn_tixian.setOnClickListener(new OnClicker());
		pager.setCurrentItem(0);
		noselected();
		btn_all.setTextColor(getResources().getColor(R.color.the_color_black));
		//获取屏幕宽度来初始化引导页
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		currentwidth = metrics.widthPixels;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) yindao.getLayoutParams();
		// For example, a 1080 px wide screen gives an indicator 360 px wide.
		layoutParams.width = currentwidth/3;
		yindao.setLayoutParams(layoutParams);
		
	}
	
	private void noselected()
	{
		btn_all.setTextColor(getResources().getColor(R.color.small_text_gray));
		btn_chongzhi.setTextColor(getResources().getColor(R.color.small_text_gray));
		btn_tixian.setTextColor(getResources().getColor(R.color.small_text_gray));
		btn_contect_service.setVisibility(View.VISIBLE);

		// Each call replaces the back listener with an equivalent one, so calling noselected
		// repeatedly has no extra effect.
		findViewById(R.id.back_red).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
	}
	/**
	 * Maps each button id to page index 0, 1 or 2. A real page change also fires onPageSelected,
	 * which applies the same styling again.
	 */
	class OnClicker implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_all_problem:
				pager.setCurrentItem(0);
				noselected();
				btn_all.setTextColor(getResources().getColor(R.color.the_color_black));
				
				break;
			case R.id.btn_chongzhi_problem:
				pager.setCurrentItem(1);
				noselected();
				btn_chongzhi.setTextColor(getResources().getColor(R.color.the_color_black));
				btn_contect_service.setVisibility(View.GONE);
				break;
			case R.id.btn_tixian_problem:
				pager.setCurrentItem(2);
				noselected();
				btn_tixian.setTextColor(getResources().getColor(R.color.the_color_black));
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// 页面滑动状态发生变化
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// 页面滑动过程中
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) yindao.getLayoutParams();
		// currentwidth/3 is integer division done before the float multiply: width 1080, position
		// 1 and offset 0.5 give 360 × 1.5 = 540 px.
		params.leftMargin = (int) (currentwidth/3 *(arg0+arg1));
		yindao.setLayoutParams(params);
	}

	@Override
	public void onPageSelected(int arg0) {
		switch (arg0) {
		case 0:
			noselected();
			btn_all.setTextColor(getResources().getColor(R.color.the_color_black));
			
			break;
		case 1:
			noselected();
			btn_chongzhi.setTextColor(getResources().getColor(R.color.the_color_black));
			// Only the page-1 tab hides the contact button; the other cases rely on noselected
			// having made it visible.
			btn_contect_service.setVisibility(View.GONE);
			break;
		case 2:
			noselected();
			btn_tixian.setTextColor(getResources().getColor(R.color.the_color_black));
			break;

		default:
			break;
		}
	}
}
