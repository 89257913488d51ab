/*
 * Touch input reaches doScroll by two paths. A drag passes each finger movement straight in. A
 * fling or a settle starts the Scroller, and the animation runnable passes in its movement frame
 * by frame. doScroll and setCurrentItem update the shared currentItem and scrollingOffset, and
 * onDraw reads both to place each row. justify runs when a drag ends with no fling running, or
 * when the scroller finishes. It either starts a short settling scroll or, once the offset is
 * zero, clears the scrolling flag and sends onScrollingFinished.
 */
package com.pelvalor.android.weight.datepicker.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.pelvalor.android.weight.datepicker.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the current item sits in the middle between two lines, with
 * visibleItems rows in view. Dragging or flinging turns it; when it stops it settles on the
 * nearest item and tells the scrolling listeners. A cyclic wheel wraps from the last item to the
 * first.
 */
public class WheelView extends View {
	private WheelViewAdapter adapter;
	/**
	 * Index of the item drawn between the lines; setCurrentItem and doScroll keep it within
	 * 0..count-1 whenever the adapter has items.
	 */
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/** Pixels the items are moved down from their resting place, less than one item height. */
	private int scrollingOffset = 0;
	/**
	 * Set from the first move or settle until justify finds the offset at zero, so each listener
	 * call goes out once per scroll.
	 */
	private boolean scrolling = false;
	/**
	 * Finger y at the previous event, so each move passes only the change since then.
	 */
	private float lastTouchY;
	private final Scroller scroller;
	/**
	 * Scroller y already applied; reset to 0 before every fling or startScroll because both begin
	 * at y 0.
	 */
	private int lastScrollerY;
	private final GestureDetector gestureDetector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollerY = 0;
				// The fling bounds are about half the int range either way, so the scroller never
				// stops it early; doScroll does any clamping at the ends.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(animation);
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// Re-applies the current index so it is wrapped or clamped against the new adapter's
		// count.
		setCurrentItem(currentItem);
		requestLayout();
	}

	public WheelViewAdapter getViewAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap on a cyclic wheel and are clamped on the others, so a shorter
	 * adapter (fewer days in a month) keeps a valid item.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count > 0) {
			if (cyclic) {
				// The double modulo keeps negative indexes in range: with count 12, index -1 gives
				// ((-1 % 12) + 12) % 12 = 11.
				index = ((index % count) + count) % count;
			} else {
				index = Math.max(0, Math.min(index, count - 1));
			}
		} else {
			index = 0;
		}
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		// Row height is twice the text size and at least 1 px, so the divisions in doScroll and
		// justify never divide by zero.
		return Math.max(1, (int) (textPaint.getTextSize() * 2));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) textPaint.measureText("0000") + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = itemsCount();
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// drawText takes the baseline as y, so this shift puts the text's vertical middle on the
		// row's centre.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// One extra row on each side of the visible ones, so rows sliding in at the edges are
		// drawn while the offset moves.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half && count > 0; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			CharSequence text = adapter.getItemText(index);
			if (text == null) {
				continue;
			}
			textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text.toString(), centerX, centerY + i * itemHeight + scrollingOffset + baseline, textPaint);
		}
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return true;
		}
		// The detector returns true here only when it starts a fling, so that gesture's UP never
		// reaches justify; the animation calls it when the scroller ends.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops any running fling or settle, so the finger takes over from
				// where the items are.
				scroller.forceFinished(true);
				removeCallbacks(animation);
				lastTouchY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				startScrolling();
				doScroll((int) (event.getY() - lastTouchY));
				lastTouchY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Settles only when no fling is running; a running scroller calls justify itself
				// when it ends.
				if (scroller.isFinished()) {
					justify();
				}
				break;
		}
		return true;
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			// Iterates over a copy so a listener may add listeners during the call without
			// breaking the loop.
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** Moves the items by delta pixels, turning whole item heights into a new current item. */
	private void doScroll(int delta) {
		int count = itemsCount();
		if (count == 0) {
			scrollingOffset = 0;
			return;
		}
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// With itemHeight 60, currentItem 5 and offset 0, a delta of 130 gives steps 2, pos 3 and
		// offset 10. A negative offset works the same way because Java division truncates toward
		// zero.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		scrollingOffset -= steps * itemHeight;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else {
			// At the first item the wheel stops at index 0 with no offset if it would move down
			// past it; the next check does the same at the last item.
			if (pos <= 0 && (pos < 0 || scrollingOffset > 0)) {
				pos = 0;
				scrollingOffset = 0;
			}
			if (pos >= count - 1 && (pos > count - 1 || scrollingOffset < 0)) {
				pos = count - 1;
				scrollingOffset = 0;
			}
		}
		currentItem = pos;
		invalidate();
	}

	/** Settles on the nearest item, or ends the scroll when already there. */
	private void justify() {
		int itemHeight = getItemHeight();
		// Target is the scroll to the nearest resting place. With itemHeight 60, an offset of 40
		// needs 20 more, and doScroll turns the 60 into one step. An offset of 20 needs -20 back.
		int target = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2) {
			target = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			target = -itemHeight - scrollingOffset;
		}
		if (target != 0) {
			startScrolling();
			lastScrollerY = 0;
			// After this 200 ms settle, the animation calls justify again; it then finds target 0
			// and sends the finished call.
			scroller.startScroll(0, 0, 0, target, 200);
			post(animation);
		} else if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/**
	 * Each frame applies only the scroller's movement since the previous frame. It reposts itself
	 * until the scroller is done, then hands over to justify.
	 */
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollerY);
				lastScrollerY = y;
			}
			if (!scroller.isFinished()) {
				post(this);
			} else {
				justify();
			}
		}
	};
}
