package com.evratra.xunmaiim.activity.redenvelopes;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.evratra.xunmaiim.R;

/**
 * 倒计时文本
 */
public class CountDownTimerUtils extends CountDownTimer {

    /**
     * Updated on every tick and on finish, so it must stay attached while the timer runs.
     */
    private TextView mTextView;

    /**
     * @param textView          The TextView
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done
     *                          and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The view stays unclickable on every tick, so the code cannot be requested again until
        // onFinish makes it clickable.
        mTextView.setClickable(false);
        // Seconds are truncated, so 59500 ms shows "(59)重新获取".
        mTextView.setText( "("+millisUntilFinished / 1000+")"+"重新获取");
        mTextView.setBackgroundResource(R.drawable.bg_gray);

        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        ForegroundColorSpan graySpan = new ForegroundColorSpan(Color.WHITE);
        // Colors only the first two characters, e.g. "(5" of "(59)重新获取".
        spannableString.setSpan(graySpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);


    }

    @Override
    public void onFinish() {
        mTextView.setText("重新获取");
        mTextView.setClickable(true);
        mTextView.setBackgroundResource(R.drawable.btn_normal_shape_bg_normal);
    }
}
