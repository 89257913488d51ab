/*
 * Turns adapter items into child views and places them in left-to-right rows. setAdapter swaps the
 * data observer and calls reloadData, which discards all children and builds new ones from
 * getView; every change notification repeats this. Taps go through onTagClicked, which updates the
 * children's selected flags and reports them. onMeasure sums the rows to size the view, and
 * onLayout places the children row by row; both count each child's margins.
 */
package com.evratra.xunmaiim.views.flowUtils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the adapter's tag views out in rows, wrapping to a new row when one is full, and rebuilds
 * them whenever the adapter's data changes. The checked mode decides what a tap does: 0 nothing
 * (the adapter's own views handle taps), 1 one tag at most is selected, 2 each tap toggles its tag.
 * In modes 1 and 2 the select listener hears every tap, with the selected positions. An adapter
 * that implements OnInitSelectedPosition gives each tag's selection when the tags are built.
 */
public class FlowTagLayout extends ViewGroup {
	public static final int FLOW_TAG_CHECKED_NONE = 0;
	public static final int FLOW_TAG_CHECKED_SINGLE = 1;
	public static final int FLOW_TAG_CHECKED_MULTI = 2;

	private ListAdapter mAdapter;
	/**
	 * Set this before setAdapter: click listeners are attached only in reloadData, and only when
	 * the mode is not NONE.
	 */
	private int mTagCheckMode = FLOW_TAG_CHECKED_NONE;
	private OnTagSelectListener mOnTagSelectListener;

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reloadData();
		}
	};

	public FlowTagLayout(Context context) {
		super(context);
	}

	public FlowTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowTagLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTagCheckedMode(int tagMode) {
		mTagCheckMode = tagMode;
	}

	public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
		mOnTagSelectListener = onTagSelectListener;
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first, so its changes no longer rebuild this layout.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// Also runs for a null adapter, which just clears the tags.
		reloadData();
	}

	private void reloadData() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		boolean hasSelected = false;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			// convertView is always null, so the adapter makes a new view for every item on every
			// reload.
			View tag = mAdapter.getView(i, null, this);
			// In single mode only the first marked position is selected; if positions 1 and 3 are
			// marked, only 1 starts selected. In NONE mode nothing starts selected.
			boolean selected = mTagCheckMode != FLOW_TAG_CHECKED_NONE && mAdapter instanceof OnInitSelectedPosition
					&& ((OnInitSelectedPosition) mAdapter).isSelectedPosition(i)
					&& !(mTagCheckMode == FLOW_TAG_CHECKED_SINGLE && hasSelected);
			hasSelected |= selected;
			tag.setSelected(selected);
			addView(tag);
			if (mTagCheckMode != FLOW_TAG_CHECKED_NONE) {
				// position is captured per tag, so the callback reports the index the tag had when
				// it was built.
				tag.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onTagClicked(v, position);
					}
				});
			}
		}
		requestLayout();
	}

	private void onTagClicked(View tag, int position) {
		// Tapping a selected tag deselects it in both modes. Selecting in single mode first clears
		// every tag, so at most one stays selected.
		boolean select = !tag.isSelected();
		if (mTagCheckMode == FLOW_TAG_CHECKED_SINGLE && select) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setSelected(false);
			}
		}
		tag.setSelected(select);
		if (mOnTagSelectListener != null) {
			// These are child indices in order. They match adapter positions because reloadData
			// adds exactly one child per item, in order.
			List<Integer> selectedList = new ArrayList<Integer>();
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i).isSelected()) {
					selectedList.add(i);
				}
			}
			mOnTagSelectListener.onItemSelect(this, selectedList, position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// maxWidth is the space inside the padding. With an UNSPECIFIED width nothing wraps, and
		// all tags share one row.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int lineWidth = 0;
		int lineHeight = 0;
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 check keeps a tag wider than maxWidth on its own row without an
			// empty row before it. With maxWidth 300 and widths 120, 120, 100, the third brings
			// the row to 340, so it starts a second row; the widest row is 240.
			if (bounded && lineWidth > 0 && lineWidth + childWidth > maxWidth) {
				width = Math.max(width, lineWidth);
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// The last row is added only here, after the loop.
		width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// This is the same wrap test as in measuring, checked against the laid-out right edge
			// inside the padding.
			if (left > getPaddingLeft() && left + childWidth > maxRight) {
				left = getPaddingLeft();
				top += lineHeight;
				lineHeight = 0;
			}
			// Margins sit inside each slot, so the next tag starts after this one's right margin.
			child.layout(left + lp.leftMargin, top + lp.topMargin,
					left + lp.leftMargin + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
			left += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	/**
	 * Measuring and layout cast each child's params to MarginLayoutParams; these overrides make
	 * children from XML and from plain addView carry that type.
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
