/*
 * Shows a first-run guide of full-screen images in a ViewPager. A row of gray dots sits under the
 * pages, with a separate point view that slides over them as the pages scroll. initData builds one
 * ImageView and one dot for each entry of imageRes, then measures the dot spacing after a short
 * delay. onPageScrolled uses that spacing to place the point, and onPageSelected shows the button
 * only on the last page. Both the button and the skip text open LoginActivity and close this
 * screen.
 */
package com.evratra.xunmaiim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity  implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * The number of entries sets both the page count and the dot count; the spacing measurement
	 * needs at least two.
	 */
	private int[] imageRes = { R.drawable.start_one, R.drawable.start_two, R.drawable.start_three
			};

	private ViewPager mViewPager;
	private TextView mButton;
	private List<ImageView> mImageLists;
	private LinearLayout mLlAllPoint;
	private View mPoint;
	/**
	 * Pixel distance between the left edges of neighbouring dots. It is 0 until the delayed
	 * measurement runs, so the point does not move for scrolls before then.
	 */
	private int mWidth;
	private TextView mSkip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		QYXApplication.setFirstTime();
		initView();
		initData();
	}


	private void initData() {
		mImageLists = new ArrayList<ImageView>();
		for (int i = 0; i < imageRes.length; i++) {
			ImageView image = new ImageView(this);
			image.setBackgroundResource(imageRes[i]);
			mImageLists.add(image);
			View view = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(getApplicationContext(), 10),
					DensityUtil.dip2px(getApplicationContext(), 10));
			// The first dot has no left margin; each later dot gets a 10dp gap before it.
			if (i != 0)
				params.leftMargin = DensityUtil.dip2px(getApplicationContext(), 10);
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.button_circle_gray);
			mLlAllPoint.addView(view);
		}
		GuuideAdapter adapter = new GuuideAdapter();
		mViewPager.setAdapter(adapter);
		//设置缩放效果
		mViewPager.setPageTransformer(true, new DepthPageTransformer());

		// The 20 ms delay gives the dots time to be laid out before they are measured, since
		// getLeft returns 0 until layout.
		mPoint.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: if the second dot starts 40 px to the right of the first, mWidth is 40.
				mWidth = mLlAllPoint.getChildAt(1).getLeft() - mLlAllPoint.getChildAt(0).getLeft();
			}
		}, 20);
	}

	private class GuuideAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The same ImageView objects are reused, so each must be removed here before
			// instantiateItem can add it to the container again.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mImageLists.get(position));
			return mImageLists.get(position);
		}

		@Override
		public int getCount() {
			return mImageLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own ImageView, so plain identity is enough here.
			return view == object;
		}
	}

	private void initView() {
		setContentView(R.layout.activity_welcome_layout);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mButton = (TextView) findViewById(R.id.button);
		mViewPager.setOnPageChangeListener(this);
		mButton.setOnClickListener(this);
		mLlAllPoint = (LinearLayout) findViewById(R.id.ll_all_point);
		mPoint = findViewById(R.id.point);
		mSkip = (TextView) findViewById(R.id.skip);
		mSkip.setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		// Shared by the button and the skip text.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// With mWidth 40, scrolling halfway from page 1 to page 2 (position 1, offset 0.5) moves
		// the point to 60 px.
		int newposition = (int) (mWidth * (position + positionOffset));
		mPoint.setTranslationX(newposition);

	}

	@Override
	public void onPageSelected(int position) {
		if (position == mImageLists.size() - 1) {
			mButton.setVisibility(View.VISIBLE);
		} else {
			mButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so Umeng analytics records the time this screen is in
		// front.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
