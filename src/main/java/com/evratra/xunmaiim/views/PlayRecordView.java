/*
 * Custom layout that shows a voice message's playback state as an icon centred in the view, with a
 * duration label on the right edge. init builds both children once; the play methods then swap the
 * icon's background and, for the animated states, start it as an AnimationDrawable. Callers pick
 * sent or received artwork through the isReceived flag.
 */
package com.evratra.xunmaiim.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evratra.xunmaiim.R;

/**
 * 显示语音播放状态,包括停止与正在播放两种状态切换
 */
public class PlayRecordView extends RelativeLayout {
    public ImageView imageView;
    TextView textView;

    public PlayRecordView(Context context) {
        super(context);
        init(context);
    }

    public PlayRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor ends here, so imageView and textView exist before any public method runs.
     */
    private void init(Context context) {
        imageView = new ImageView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(lp);
        addView(imageView);

        LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLp.addRule(ALIGN_PARENT_RIGHT);
        textLp.addRule(CENTER_VERTICAL);
        textView = new TextView(getContext());
        textView.setLayoutParams(textLp);
        addView(textView);
    }

    public void stopPlay(boolean isReceived) {
        // Layout params are rebuilt centred on each state change before the drawable is swapped.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setBackgroundResource(isReceived ? R.drawable.ic_receive_record : R.drawable.ic_send_record);
    }

    public void startPlay(boolean isReceived) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setBackgroundResource(isReceived ? R.drawable.ic_receive_record_animation : R.drawable.ic_send_record_animation);
        // The chosen drawable must be an animation list, since the background is cast to
        // AnimationDrawable and started.
        AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
        anim.start();
    }

    public void startCustomAnimation(int resourceId){
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        lp.addRule(CENTER_VERTICAL);
        imageView.setLayoutParams(lp);
        imageView.setBackgroundResource(resourceId);
        // resourceId must name an animation drawable for this cast to succeed.
        AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
        anim.start();
    }

    public void endCustomAnimation(int resourceId){
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        lp.addRule(CENTER_VERTICAL);
        imageView.setLayoutParams(lp);
        imageView.setBackgroundResource(resourceId);
    }

    public void setDuration(long duration){
        // Converts milliseconds to whole seconds, dropping the remainder: 5400 gives "5''".
        textView.setText(String.valueOf(duration/1000) + "''");
    }
}
