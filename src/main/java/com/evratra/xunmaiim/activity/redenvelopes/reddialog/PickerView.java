package com.evratra.xunmaiim.activity.redenvelopes.reddialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts: the selected one in the middle, its neighbours above and below.
 * Dragging moves the wheel; on release it settles on the nearest text and tells the listener.
 */
public class PickerView extends View {

	/** Texts drawn above and below the selected one. */
	private static final int SHOWN = 2;

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private onSelectListener mSelectListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mLastDownY;
	/** How far the wheel is dragged from the selected text, in pixels. */
	private float mMoveLen;

	public interface onSelectListener {
		void onSelect(String text);
	}

	public PickerView(Context context) {
		super(context);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/** Shows a copy of the texts, the middle one selected. */
	public void setData(List<String> datas) {
		mDataList = new ArrayList<String>(datas);
		mCurrentSelected = mDataList.size() / 2;
		mMoveLen = 0;
		invalidate();
	}

	/** Selects the given text when it is one of the data. */
	public void setSelected(String mSelectItem) {
		int index = mDataList.indexOf(mSelectItem);
		if (index >= 0) {
			mCurrentSelected = index;
			mMoveLen = 0;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (density * 80), widthMeasureSpec),
				resolveSize((int) (density * 150), heightMeasureSpec));
	}

	private float itemHeight() {
		float h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().density * 150;
		return h / (SHOWN * 2 + 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return true;
		}
		float itemHeight = itemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// A drag of a whole row moves the selection one text, stopping at either end.
			while (mMoveLen > itemHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= itemHeight;
			}
			while (mMoveLen < -itemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += itemHeight;
			}
			mMoveLen = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, mMoveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = itemHeight();
		float centerY = getHeight() / 2f + mMoveLen;
		float maxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics());
		for (int i = -SHOWN; i <= SHOWN; i++) {
			int index = mCurrentSelected + i;
			if (index < 0 || index >= mDataList.size()) {
				continue;
			}
			float distance = Math.abs(i * itemHeight + mMoveLen) / itemHeight;
			float scale = Math.max(0.5f, 1 - distance * 0.2f);
			mPaint.setTextSize(maxSize * scale);
			mPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			mPaint.setAlpha((int) (255 * Math.max(0.3f, 1 - distance * 0.3f)));
			String text = mDataList.get(index);
			float x = (getWidth() - mPaint.measureText(text)) / 2;
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			float y = centerY + i * itemHeight - (fm.ascent + fm.descent) / 2;
			canvas.drawText(text, x, y, mPaint);
		}
	}
}
