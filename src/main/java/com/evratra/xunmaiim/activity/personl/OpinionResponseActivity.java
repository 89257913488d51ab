/*
 * Hosts a two-page feedback screen: a pager with a common page at index 0 and an opinion page at
 * index 1, switched by a radio group. onCreate inflates the layout and registers the activity with
 * the application. It then runs initView before initData, because initData sets text and listeners
 * on the views that initView looks up. The opinion tab and page 1 are both chosen at start so the
 * tab and the page agree.
 */
package com.evratra.xunmaiim.activity.personl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.views.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈Activity
 *
 */
public class OpinionResponseActivity extends FragmentActivity{
	/**
	 * 返回按钮
	 */
	private ImageView back;
	/**
	 * 反馈标题
	 */
	private TextView fankui;

	private MyViewPager myViewPager;
	private RadioGroup radio_group_opinion;
	private RadioButton radio_button_common;
	private RadioButton radio_button_opinion;
	
	private List<Fragment> listFragemnts;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_opinion_response);
		QYXApplication.getInstance().addActivity(this);
		initView();
		initData();
	}
	
	private void initView() {
		back = (ImageView) findViewById(R.id.back_imageView);
		fankui = (TextView) findViewById(R.id.title_textview);
		myViewPager = (MyViewPager)findViewById(R.id.viewpager_opinion_response);
		// Pages are changed through the radio group listener set up in initData.
		myViewPager.setNoScroll(true);
		radio_group_opinion = (RadioGroup)findViewById(R.id.radio_group_opinion);
		radio_button_common = (RadioButton)findViewById(R.id.radio_button_common);
		radio_button_opinion = (RadioButton)findViewById(R.id.radio_button_opinion);
		// Checked here, before initData attaches the change listener, so this does not fire it;
		// initData selects page 1 itself to match.
		radio_button_opinion.setChecked(true);
		
	}
	
	private void initData() {
		fankui.setText(R.string.fankui);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The order of this list fixes the pager indexes the radio listener uses: 0 for the common
		// page and 1 for the opinion page.
		listFragemnts = new ArrayList<Fragment>();
		listFragemnts.add(new CommonFragment());
		listFragemnts.add(new OpinionResFragment());
		myViewPager.setAdapter(new SimpleViewPagerAdapter(getSupportFragmentManager(), listFragemnts));
		myViewPager.setCurrentItem(1);
		radio_group_opinion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_button_common:
					myViewPager.setCurrentItem(0);
					break;
				case R.id.radio_button_opinion:
					myViewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
	}
	
	
}
