/*
 * A pager hosts two envelope-sending screens, SendIntelligenceFragment first and
 * SendPersonalFragment second. Each gets the to_cust_id from the launching intent in its own
 * Bundle. The title bar has a back button and a help button that opens CommonProblemActivity. The
 * activity adds itself to the application's activity list on create and removes itself on destroy.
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

public class SendPersonalRedActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {
	private ViewPagerCompat viewpager_send_person_red;
	private TextView title_text;
	private List<Fragment> listFragment;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_send_person_red);
		initView();
		initData();
	}

	private void initData() {
		// Page indexes follow the list order, so index 1 is the personal fragment.
		listFragment = new ArrayList<Fragment>();
		SendIntelligenceFragment sendIntelligenceFragment = new SendIntelligenceFragment();
		Bundle bundle2 = new Bundle();
		// Each fragment needs its own Bundle, because setArguments is called once per fragment.
		bundle2.putString("to_cust_id",getIntent().getStringExtra("to_cust_id"));
		sendIntelligenceFragment.setArguments(bundle2);
		listFragment.add(sendIntelligenceFragment);	
		
		SendPersonalFragment sendIntelligenceFragment1 = new SendPersonalFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putString("to_cust_id",getIntent().getStringExtra("to_cust_id"));
		sendIntelligenceFragment1.setArguments(bundle1);
		listFragment.add(sendIntelligenceFragment1);
	
		viewpager_send_person_red.setAdapter(new SimpleViewPagerAdapter(getSupportFragmentManager(), listFragment));
		// The pager opens on the personal page, not on the first one.
		viewpager_send_person_red.setCurrentItem(1);
		
	}

	private void initView() {
		findViewById(R.id.back_red).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.red_problem).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(SendPersonalRedActivity.this,CommonProblemActivity.class);
				startActivity(intent);
			}
		});
		title_text = (TextView) findViewById(R.id.title_text);
		viewpager_send_person_red = (ViewPagerCompat) findViewById(R.id.viewpager_send_person_red);
		title_text.setText(getResources().getString(R.string.send_red));
		// Passing true draws the pages in reverse order while the rotation transform runs.
		viewpager_send_person_red.setPageTransformer(true, new RotateDownPageTransformer());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	protected void onDestroy() {
		// The activity leaves the application's list before super.onDestroy, mirroring addActivity
		// in onCreate.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}
}
