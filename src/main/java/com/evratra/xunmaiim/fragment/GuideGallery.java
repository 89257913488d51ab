package com.evratra.xunmaiim.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * The apply page's banner. A fling moves one picture; a touch pauses the fragment's automatic
 * rotation until the finger lifts; the selected picture's item id (its index among the banner
 * pictures) marks the matching dot.
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {
	private ApplyFragment imageFragment;

	public GuideGallery(Context context) {
		super(context);
	}

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageFragment(ApplyFragment fragment) {
		imageFragment = fragment;
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ApplyFragment.changePointView((int) id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (imageFragment != null) {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				imageFragment.timeTaks.timeCondition = false;
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// The fragment's watcher thread resumes the rotation within 1.5 s.
				imageFragment.timeFlag = false;
			}
		}
		return super.onTouchEvent(event);
	}
}
