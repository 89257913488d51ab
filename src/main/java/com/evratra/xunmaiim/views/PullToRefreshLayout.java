package com.evratra.xunmaiim.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps one Pullable view (its child in the layout) and adds a refresh head above it and a
 * load-more foot below it. Pulling the content down past the head height and releasing calls
 * onRefresh, pulling it up past the foot height calls onLoadMore; nothing pulls until a listener
 * is set. The listener ends each with refreshFinish / loadmoreFinish: 0 done, 1 failed, 2 (load
 * more only) nothing more. The result shows for a second, then the head or foot hides.
 */
public class PullToRefreshLayout extends ViewGroup {
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/** A finger move of n pixels moves the content n / RADIO pixels. */
	private static final float RADIO = 2f;

	private int state = INIT;
	private OnRefreshListener mListener;

	private float lastY;
	/** Pixels the content is moved down (head shown) or up (foot shown, negative). */
	private float pullDownY = 0;
	private float pullUpY = 0;
	private int refreshDist;
	/** Set by a second finger: the rest of that gesture does not pull. */
	private boolean ignoreGesture;

	private View pullableView;
	private LinearLayout refreshView;
	private LinearLayout loadmoreView;
	private TextView refreshStateText;
	private TextView loadStateText;
	private ProgressBar refreshingProgress;
	private ProgressBar loadingProgress;

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			controlPullAll();
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		refreshDist = (int) (60 * context.getResources().getDisplayMetrics().density);
		refreshingProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		refreshStateText = new TextView(context);
		refreshView = row(context, refreshingProgress, refreshStateText);
		loadingProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		loadStateText = new TextView(context);
		loadmoreView = row(context, loadingProgress, loadStateText);
		changeState(INIT);
	}

	private LinearLayout row(Context context, ProgressBar progress, TextView text) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		text.setPadding(refreshDist / 6, 0, 0, 0);
		row.addView(progress);
		row.addView(text);
		return row;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount() && pullableView == null; i++) {
			if (getChildAt(i) instanceof Pullable) {
				pullableView = getChildAt(i);
			}
		}
		if (pullableView == null && getChildCount() > 0) {
			pullableView = getChildAt(0);
		}
		addView(refreshView);
		addView(loadmoreView);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Hides the head and foot and returns to the initial state, from which both pulls can start.
	 */
	public void controlPullAll() {
		removeCallbacks(hideRunnable);
		pullDownY = 0;
		pullUpY = 0;
		changeState(INIT);
		requestLayout();
	}

	/**
	 * @param refreshResult 0 refreshed, 1 failed
	 */
	public void refreshFinish(int refreshResult) {
		refreshingProgress.setVisibility(View.GONE);
		refreshStateText.setText(refreshResult == 1 ? "刷新失败" : "刷新成功");
		finish();
	}

	/**
	 * @param loadResult 0 loaded, 1 failed, 2 nothing more to load
	 */
	public void loadmoreFinish(int loadResult) {
		loadingProgress.setVisibility(View.GONE);
		loadStateText.setText(loadResult == 1 ? "加载失败" : loadResult == 2 ? "没有更多数据了" : "加载成功");
		finish();
	}

	private void finish() {
		state = DONE;
		removeCallbacks(hideRunnable);
		postDelayed(hideRunnable, 1000);
	}

	private void changeState(int to) {
		state = to;
		refreshingProgress.setVisibility(to == REFRESHING ? View.VISIBLE : View.GONE);
		loadingProgress.setVisibility(to == LOADING ? View.VISIBLE : View.GONE);
		switch (to) {
		case INIT:
			refreshStateText.setText("下拉刷新");
			loadStateText.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			refreshStateText.setText("释放立即刷新");
			break;
		case REFRESHING:
			refreshStateText.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			loadStateText.setText("释放立即加载");
			break;
		case LOADING:
			loadStateText.setText("正在加载...");
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			ignoreGesture = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			ignoreGesture = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = (ev.getY() - lastY) / RADIO;
			lastY = ev.getY();
			if (mListener == null || ignoreGesture || !(pullableView instanceof Pullable)
					|| state == REFRESHING || state == LOADING || state == DONE) {
				break;
			}
			Pullable pullable = (Pullable) pullableView;
			if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && pullable.canPullDown())) {
				pullDownY = Math.max(0, pullDownY + dy);
				changeState(pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
			} else if (pullUpY < 0 || (dy < 0 && pullable.canPullUp())) {
				pullUpY = Math.min(0, pullUpY + dy);
				changeState(-pullUpY >= refreshDist ? RELEASE_TO_LOAD : INIT);
			} else {
				break;
			}
			requestLayout();
			// The content does not scroll or click while it is being pulled.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE_TO_REFRESH) {
				pullDownY = refreshDist;
				changeState(REFRESHING);
				requestLayout();
				mListener.onRefresh(this);
			} else if (state == RELEASE_TO_LOAD) {
				pullUpY = -refreshDist;
				changeState(LOADING);
				requestLayout();
				mListener.onLoadMore(this);
			} else if (state == INIT && (pullDownY != 0 || pullUpY != 0)) {
				controlPullAll();
			}
			break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		if (pullableView != null) {
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
				pullableView.measure(exactWidth, heightMeasureSpec);
				height = pullableView.getMeasuredHeight();
			}
			pullableView.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
		int headHeight = MeasureSpec.makeMeasureSpec(refreshDist, MeasureSpec.EXACTLY);
		refreshView.measure(exactWidth, headHeight);
		loadmoreView.measure(exactWidth, headHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = b - t;
		refreshView.layout(0, offset - refreshDist, width, offset);
		if (pullableView != null) {
			pullableView.layout(0, offset, width, offset + contentHeight);
		}
		loadmoreView.layout(0, offset + contentHeight, width, offset + contentHeight + refreshDist);
	}

	/**
	 * Receives the pull-down refresh and the pull-up load-more requests.
	 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
