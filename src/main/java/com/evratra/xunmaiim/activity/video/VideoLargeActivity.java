/*
 * Plays one on-demand video full screen with TXLivePlayer, starting from the position passed in
 * the "progress" extra and handing the latest position back as "mProgress" when the screen closes.
 * onCreate binds the views, then initData starts playback. The player reports back through
 * onPlayEvent, which drives the seek bar and the time labels and keeps mProgress current. The
 * play/pause button, the seek bar listener and the lifecycle callbacks share mVideoPlay,
 * mVideoPause and mStartSeek to decide whether to pause, resume or restart.
 */
package com.evratra.xunmaiim.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

public class VideoLargeActivity extends Activity implements ITXLivePlayListener {

    private ImageView img_enlarge, img_start_pause, img_back1;
    private TextView mTextDuration, mTextStart;
    private SeekBar mSeekBar;
    private RelativeLayout relative_video_back;
    /**
     * Time in milliseconds of the last seek or label refresh. onPlayEvent skips UI updates that
     * arrive within 500 ms of it.
     */
    private long mTrackingTouchTS = 0;
    /**
     * True while the user has paused; onResume checks it so that a manual pause survives a trip to
     * the background.
     */
    private boolean mVideoPause = false;
    /**
     * True from the first start until an end event in onPlayEvent clears it; while false, the
     * button restarts the stream instead of toggling pause.
     */
    private boolean mVideoPlay;
    /**
     * True while a finger is on the seek bar, so progress events do not move the thumb under it.
     */
    private boolean mStartSeek = false;
    private TXCloudVideoView mPlayerView;
    // 播放类型：2 点播flv，3 点播hls，4 点播mp4
    private int mPlayType = 4;
    private TXLivePlayer mLivePlayer;    //点播
    private String vodUrl = "http://baobab.wdjcdn.com/1451897812703c.mp4";
    /**
     * Render mode and rotation are applied only in startPlayRtmp, not on the first start in
     * initData.
     */
    private int mCurrentRenderMode;
    private int mCurrentRenderRotation;
    /**
     * Playback position, formatted as seconds by the mm:ss code. It is seeded from the intent,
     * updated by progress events and returned to the caller.
     */
    private int mProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        mCurrentRenderMode = 1;
        mCurrentRenderRotation = 0;
        setContentView(R.layout.activity_video_large);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, so playback then starts from the beginning.
        mProgress = intent.getIntExtra("progress", 0);

        initView();
        initData();
    }

    /**
     * Starts playback at once with the default type 4, without URL checking or result checking.
     * Later restarts go through startPlayRtmp instead.
     */
    private void initData() {
        if (mLivePlayer == null) {
            mLivePlayer = new TXLivePlayer(this);
        }
        mVideoPlay = false;
        mLivePlayer.setPlayerView(mPlayerView);
        mLivePlayer.setPlayListener(this);
        mLivePlayer.startPlay(vodUrl, mPlayType);
        // Set true whatever startPlay returned, so the first button tap always toggles pause
        // rather than restarting.
        mVideoPlay = true;

        img_start_pause.setImageResource(R.drawable.icon_pause);
        img_start_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a stream is active, the tap flips pause and resume and swaps the icon.
                // After an end event has cleared mVideoPlay, it restarts through startPlayRtmp and
                // marks playing only if that start returned true.
                if (mVideoPlay) {
                    if (mPlayType == 2 || mPlayType == 3 || mPlayType == 4) {
                        if (mVideoPause) {
                            img_start_pause.setImageResource(R.drawable.icon_pause);
                            mLivePlayer.resume();
                        } else {
                            img_start_pause.setImageResource(R.drawable.icon_start);
                            mLivePlayer.pause();
                        }
                        mVideoPause = !mVideoPause;
                    } else {
                        stopPlayRtmp();
                        mVideoPlay = !mVideoPlay;
                    }
                } else {
                    if (startPlayRtmp(vodUrl)) {
                        mVideoPlay = !mVideoPlay;
                    }
                }
            }
        });
    }

    /**
     * Only pauses and shows the start icon; the player object is kept for reuse.
     */
    private void stopPlayRtmp() {
        img_start_pause.setImageResource(R.drawable.icon_start);
        if (mLivePlayer != null) {
            mLivePlayer.pause();
        }
    }

    /**
     * Validates the URL, which also sets mPlayType, reapplies the view, listener, rotation and
     * mode, then starts. Returns true only when startPlay returns 0. A result of -2 adds a toast,
     * and any nonzero result puts back the start icon.
     */
    private boolean startPlayRtmp(String vodUrl) {
        boolean flag = false;
        if (!checkPlayUrl(vodUrl)) {
            return flag;
        }
        img_start_pause.setImageResource(R.drawable.icon_pause);
        mLivePlayer.setPlayerView(mPlayerView);
        mLivePlayer.setPlayListener(this);
        mLivePlayer.setRenderRotation(mCurrentRenderRotation);
        mLivePlayer.setRenderMode(mCurrentRenderMode);
        int result = mLivePlayer.startPlay(vodUrl, mPlayType);
        if (result == -2) {
            Toast.makeText(getApplicationContext(), "非腾讯云链接地址，若要放开限制，请联系腾讯云商务团队", Toast.LENGTH_SHORT).show();
        }
        if (result != 0) {
            img_start_pause.setImageResource(R.drawable.icon_start);
            return flag;
        }
        flag = true;
        return flag;
    }

    /**
     * Accepts only http and https URLs. An rtmp URL passes the first check but is rejected in the
     * else branch with a second toast, and an empty or null URL fails at once.
     */
    private boolean checkPlayUrl(final String playUrl) {
        boolean flag = false;
        if (TextUtils.isEmpty(playUrl) || (!playUrl.startsWith("http://") && !playUrl.startsWith("https://") && !playUrl.startsWith("rtmp://"))) {
            Toast.makeText(getApplicationContext(), "播放地址不合法，目前仅支持rtmp,flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
            return flag;
        }
        flag = true;
        if (playUrl.startsWith("http://") || playUrl.startsWith("https://")) {
            if (playUrl.contains(".flv")) {
                mPlayType = 2;
            } else if (playUrl.contains(".m3u8")) {
                mPlayType = 3;
            } else {
                if (playUrl.toLowerCase().contains(".mp4")) {
                    mPlayType = 4;
                } else {
                    mPlayType = 4;
                }
            }
        } else {
            flag = false;
            Toast.makeText(getApplicationContext(), "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    private void initView() {

        mTextDuration = (TextView) findViewById(R.id.duration1);
        mTextStart = (TextView) findViewById(R.id.play_start1);
        mTextDuration.setTextColor(Color.rgb(255, 255, 255));
        mTextStart.setTextColor(Color.rgb(255, 255, 255));

        img_back1= (ImageView) findViewById(R.id.img_back1);
        img_back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow, the enlarge button and the system back key all return mProgress
                // with result code -1 (RESULT_OK).
                Intent intent = new Intent(VideoLargeActivity.this, VideoClassActivity.class);
                intent.putExtra("mProgress",mProgress);
                setResult(-1, intent);
                finish();
            }
        });
        mPlayerView = (TXCloudVideoView) findViewById(R.id.video_view1);
        img_start_pause = (ImageView) findViewById(R.id.img_start_pause1);
        relative_video_back = (RelativeLayout) findViewById(R.id.relative_video_back1);
        relative_video_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the overlay hides it, and tapping the video shows it again.
                relative_video_back.setVisibility(View.GONE);
            }
        });
        mPlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relative_video_back.setVisibility(View.VISIBLE);
            }
        });
        mSeekBar = (SeekBar) findViewById(R.id.seekbar1);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Turns seconds into mm:ss: 125 gives "02:05". Minutes are not capped, so 3725
                // gives "62:05".
                mTextStart.setText(String.format("%02d:%02d", progress / 60, progress % 60));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mStartSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mLivePlayer != null) {
                    // Seeks to the thumb position. Stamping mTrackingTouchTS holds off progress
                    // refreshes for 500 ms so the thumb does not jump back to a stale position.
                    mLivePlayer.seek(seekBar.getProgress());
                }
                mTrackingTouchTS = System.currentTimeMillis();
                mStartSeek = false;
            }
        });
        img_enlarge= (ImageView) findViewById(R.id.img_enlarge1);
        img_enlarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VideoLargeActivity.this, VideoClassActivity.class);
                intent.putExtra("mProgress",mProgress);
                setResult(-1, intent);
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPlayType == 2 || mPlayType == 3 || mPlayType == 4) {
            if (mLivePlayer != null) {
                // Pauses rather than stops, so onResume can continue from the same point.
                mLivePlayer.pause();
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                stopPlayRtmp();
            }
        }
        if (mPlayerView != null) {
            // Paired with mPlayerView.onResume in onResume.
            mPlayerView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayerView != null) {
            mPlayerView.onResume();
        }
        // Resumes only when a stream is active and the user had not paused it.
        if (mVideoPlay && !mVideoPause && mLivePlayer != null && (mPlayType == 2 || mPlayType == 3 || mPlayType == 4)) {
            mLivePlayer.resume();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(VideoLargeActivity.this, VideoClassActivity.class);
        intent.putExtra("mProgress",mProgress);
        setResult(-1, intent);
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
        // The player is stopped after super.onDestroy, then the view is released.
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
        }
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
        }
    }

    @Override
    public void onNetStatus(Bundle status) {

    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        // On event 2004, sets the bar's maximum to the duration and seeks to mProgress, so
        // playback continues from the position passed in. This is skipped while dragging or inside
        // the 500 ms window.
        if (event == 2004) {//开始点播视频
            if (!mStartSeek) {
                int duration = param.getInt("EVT_PLAY_DURATION");
                long curTS = System.currentTimeMillis();
                // 距上次拖动或刷新不足500毫秒时不更新界面
                if (Math.abs(curTS - mTrackingTouchTS) >= 500) {
                    mTrackingTouchTS = curTS;
                    if (mSeekBar != null) {
                        mSeekBar.setMax(duration);
                        mSeekBar.setProgress(mProgress);
                    }
                    if (mTextStart != null) {
                        mTextStart.setText(String.format("%02d:%02d", mProgress / 60, mProgress % 60));
                    }
                    if (mTextDuration != null) {
                        mTextDuration.setText(String.format("%02d:%02d", duration / 60, duration % 60));
                    }
                    if (mSeekBar != null) {
                        mSeekBar.setMax(duration);
                    }
                    mLivePlayer.seek(mProgress);
                }
            }
        } else if (event == 2005) {
            if (!mStartSeek) {
                int progress = param.getInt("EVT_PLAY_PROGRESS");
                // mProgress is updated before the throttle check, so the returned position stays
                // current even when the UI is not refreshed.
                mProgress = progress;
                int duration = param.getInt("EVT_PLAY_DURATION");
                long curTS = System.currentTimeMillis();
                // 距上次拖动或刷新不足500毫秒时不更新界面
                if (Math.abs(curTS - mTrackingTouchTS) >= 500) {
                    mTrackingTouchTS = curTS;
                    if (mSeekBar != null) {
                        mSeekBar.setProgress(progress);
                    }
                    if (mTextStart != null) {
                        mTextStart.setText(String.format("%02d:%02d", progress / 60, progress % 60));
                    }
                    if (mTextDuration != null) {
                        mTextDuration.setText(String.format("%02d:%02d", duration / 60, duration % 60));
                    }
                    if (mSeekBar != null) {
                        mSeekBar.setMax(duration);
                    }
                }
            }
        } else if (event == -2301 || event == 2006) {
            // Events -2301 and 2006 end playback. Clearing both flags makes the next button tap
            // restart, and resetting mProgress to 0 means 0 is returned to the caller.
            stopPlayRtmp();
            mVideoPlay = false;
            mVideoPause = false;
            mProgress = 0;
            if (mTextStart != null) {
                mTextStart.setText("00:00");
            }
            if (mSeekBar != null) {
                mSeekBar.setProgress(0);
            }
        }
    }
}
