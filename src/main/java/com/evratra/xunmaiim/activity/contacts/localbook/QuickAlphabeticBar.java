/*
 * A letter strip that the phone-book adapter feeds with a map from each letter to its first row.
 * The touch position is turned into one of 27 equal cells. The chosen cell is highlighted in
 * onDraw, shown large in a popup and, if the map has that letter, the attached list is scrolled to
 * it. The popup appears only after init or initDialog has supplied an anchor, and scrolling needs
 * setListView; before either, touches still change the highlight.
 */
package com.evratra.xunmaiim.activity.contacts.localbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;

/**
 * A vertical A-Z/# bar beside a ListView. Touching a letter shows it in the middle of the screen
 * and moves the list to the first row the alpha indexer gives for it.
 */
public class QuickAlphabeticBar extends View {

	/**
	 * 27 cells, A to Z then #, the same letters ContactListAdapter produces.
	 */
	protected static final String[] LETTERS = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z", "#" };

	protected ListView mList;
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	/** Height the letters are spread over until the bar has been laid out. */
	private int mHight;
	/**
	 * Index of the highlighted cell, or -1 when no finger is down.
	 */
	private int choose = -1;
	private View mAnchor;
	private TextView mDialogText;
	private PopupWindow mDialog;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows the touched letter over the activity's window. */
	public void init(Activity ctx) {
		initDialog(ctx.getWindow().getDecorView());
	}

	protected void initDialog(View anchor) {
		mAnchor = anchor;
		// The popup is built once; later calls only change the anchor.
		if (mDialogText != null) {
			return;
		}
		int size = dp(72);
		mDialogText = new TextView(getContext());
		mDialogText.setGravity(Gravity.CENTER);
		mDialogText.setTextColor(Color.WHITE);
		mDialogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		mDialogText.setBackgroundColor(0x99000000);
		mDialog = new PopupWindow(mDialogText, size, size);
	}

	public void setListView(ListView mList) {
		this.mList = mList;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	public void setHight(int mHight) {
		this.mHight = mHight;
	}

	/** Moves the list so the given adapter row is at the top. */
	protected void scrollToPosition(int position) {
		if (mList != null) {
			// The header count is added so adapter row n lines up with list row n plus the
			// headers.
			mList.setSelectionFromTop(position + mList.getHeaderViewsCount(), 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width defaults to 24dp; height takes whatever the parent allows.
		setMeasuredDimension(resolveSize(dp(24), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	private int barHeight() {
		// Before layout getHeight is 0, so the value from setHight is used instead.
		return getHeight() > 0 ? getHeight() : mHight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = barHeight();
		if (height <= 0) {
			return true;
		}
		// For example, a 540px bar gives 20px per cell, so y=105 maps to cell 5, which is F.
		// Indexes outside 0 to 26, from touches well outside the bar, are ignored below.
		int index = (int) (event.getY() * LETTERS.length / height);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Acting only when the cell changes avoids repeated scrolls and redraws while the
			// finger stays in one cell.
			if (index >= 0 && index < LETTERS.length && index != choose) {
				choose = index;
				String letter = LETTERS[index];
				showLetter(letter);
				// Letters with no contacts have no entry, so the list stays where it is.
				Integer position = alphaIndexer == null ? null : alphaIndexer.get(letter);
				if (position != null) {
					scrollToPosition(position);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			invalidate();
			break;
		}
		return true;
	}

	private void showLetter(String letter) {
		if (mDialog == null) {
			return;
		}
		mDialogText.setText(letter);
		// The popup needs an attached window; without a window token the letter is set but not
		// shown.
		if (!mDialog.isShowing() && mAnchor != null && mAnchor.getWindowToken() != null) {
			mDialog.showAtLocation(mAnchor, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = barHeight();
		float cell = height / (float) LETTERS.length;
		// The text fills 80% of a cell but is never larger than 14dp.
		mPaint.setTextSize(Math.min(cell * 0.8f, dp(14)));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == choose ? 0xFF3399FF : 0xFF666666);
			float x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2;
			// The baseline is centred in the cell, then nudged up by half the descent.
			float y = cell * i + (cell + mPaint.getTextSize()) / 2 - mPaint.descent() / 2;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
