package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Pay password entry: a row of cells, one dot per typed digit, over a transparent numeric
 * EditText that takes the input. The listener is told when every cell is filled.
 */
public class PayPwdEditText extends RelativeLayout {

	private EditText editText;
	private TextView[] cells = new TextView[0];
	private int pwdLength = 6;
	private OnTextFinishListener onTextFinishListener;

	public interface OnTextFinishListener {
		void onFinish(String str);
	}

	public PayPwdEditText(Context context) {
		super(context);
	}

	public PayPwdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PayPwdEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Builds the cells.
	 *
	 * @param bgResId      background drawable of the row
	 * @param pwdLength    number of digits
	 * @param splitWidthDp width of the lines between cells, in dp
	 * @param splitColorId colour resource of those lines
	 * @param pwdColorId   colour resource of the dots
	 * @param pwdSizeSp    size of the dots, in sp
	 */
	public void initStyle(int bgResId, int pwdLength, float splitWidthDp, int splitColorId,
			int pwdColorId, int pwdSizeSp) {
		this.pwdLength = pwdLength;
		removeAllViews();
		Context context = getContext();

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundResource(bgResId);
		int splitWidth = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				splitWidthDp, getResources().getDisplayMetrics()));
		int splitColor = getResources().getColor(splitColorId);
		int pwdColor = getResources().getColor(pwdColorId);
		cells = new TextView[pwdLength];
		for (int i = 0; i < pwdLength; i++) {
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundColor(splitColor);
				row.addView(line, new LinearLayout.LayoutParams(splitWidth,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			TextView cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(pwdColor);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, pwdSizeSp);
			row.addView(cell, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
			cells[i] = cell;
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		editText = new EditText(context);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(pwdLength) });
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setTextColor(Color.TRANSPARENT);
		editText.setCursorVisible(false);
		editText.setLongClickable(false);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				for (int i = 0; i < cells.length; i++) {
					cells[i].setText(i < s.length() ? "●" : "");
				}
				if (s.length() == PayPwdEditText.this.pwdLength && onTextFinishListener != null) {
					onTextFinishListener.onFinish(s.toString());
				}
			}
		});
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnTextFinishListener(OnTextFinishListener onTextFinishListener) {
		this.onTextFinishListener = onTextFinishListener;
	}

	/** The digits typed so far. */
	public String getPwdText() {
		return editText == null ? "" : editText.getText().toString();
	}

	public void clearText() {
		if (editText != null) {
			editText.setText("");
		}
	}
}
