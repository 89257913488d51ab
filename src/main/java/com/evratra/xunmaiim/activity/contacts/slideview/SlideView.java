package com.evratra.xunmaiim.activity.contacts.slideview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evratra.xunmaiim.R;

/**
 * A list row that slides left to show the delete holder (id holder) behind its content. The list
 * (MyListView) hands it the touch events of the row under the finger.
 */
public class SlideView extends FrameLayout {

	/** 收起 */
	public static final int SLIDE_STATUS_OFF = 0;
	/** 开始滑动 */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** 滑出 */
	public static final int SLIDE_STATUS_ON = 2;

	private static final int DURATION = 150;

	private ViewGroup mViewContent;
	private View mHolder;
	private OnSlideListener mOnSlideListener;
	private float mLastX;
	private float mLastY;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		super(context);
		View.inflate(context, R.layout.contacts_slide_view, this);
		mViewContent = (ViewGroup) findViewById(R.id.slide_view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/** Slides the content back over the holder. */
	public void shrink() {
		if (mViewContent.getTranslationX() != 0) {
			slideTo(0);
		}
	}

	/** Follows a horizontal drag; on release the row opens when more than half the holder shows. */
	public void onRequireTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int holderWidth = mHolder.getWidth();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mViewContent.animate().cancel();
			notifySlide(SLIDE_STATUS_START_SCROLL);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - mLastX;
			if (Math.abs(dx) >= Math.abs(y - mLastY)) {
				float t = mViewContent.getTranslationX() + dx;
				mViewContent.setTranslationX(Math.max(-holderWidth, Math.min(0, t)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean open = holderWidth > 0 && -mViewContent.getTranslationX() > holderWidth / 2f;
			slideTo(open ? -holderWidth : 0);
			notifySlide(open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
			break;
		}
		mLastX = x;
		mLastY = y;
	}

	private void slideTo(float translationX) {
		mViewContent.animate().translationX(translationX).setDuration(DURATION).start();
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}
}
