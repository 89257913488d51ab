/*
 * Plays one audio path or URL at a time through a single shared MediaPlayer. Play stops or resets
 * earlier playback, sets the source, starts asynchronous preparation and registers callbacks.
 * Playback starts in onPrepared, and a second later position, duration and video size are reported
 * through onSeekComplete. Errors, completion and setup exceptions all go through Stop, which
 * releases the player and clears the field, so the next Play builds a new MediaPlayer. The
 * listener is read when each callback fires, so replacing it affects playback already under way.
 */
package com.quavivia.android.http.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.quavivia.android.http.listener.OnMediaPlayerListener;

/**
 * 音频播放器
 * <p/>
 */
public class Player {
    private MediaPlayer mMediaPlayer;
    private OnMediaPlayerListener mOnMediaPlayerListener;
    private static volatile Player instance;

    public static Player getInstance() {
        if (instance == null) {
            synchronized (Player.class) {
                if (instance == null) {
                    instance = new Player();
                }
            }
        }
        return instance;
    }

    public void SetOnMediaPlayerListener(OnMediaPlayerListener onMediaPlayerListener) {
        mOnMediaPlayerListener = onMediaPlayerListener;
    }

    /**
     * Returns false when no player exists or when isPlaying throws in a state that does not allow
     * the query.
     */
    public boolean GetIsPlaying() {
        boolean result = false;
        if (mMediaPlayer != null) {
            try {
                result = mMediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void Play(String audioPath) {
        try {
            // Stop clears mMediaPlayer, so a new player is created below; a player that exists but
            // is not playing is reused through reset, which returns it to the idle state that
            // setDataSource needs.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                Stop();
            }
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            } else {
                mMediaPlayer.reset();
            }
            mMediaPlayer.setDataSource(audioPath);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Preparation finishes later; start is called in onPrepared below, not here.
            mMediaPlayer.prepareAsync();

            //当定位(seek)完成时触发
            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (mOnMediaPlayerListener != null) {
                        // Position and duration are in milliseconds.
                        mOnMediaPlayerListener.onSeekComplete(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration(), mp.getVideoWidth(), mMediaPlayer.getVideoHeight());
                    }
                }
            });
            //当播放器发生错误时触发
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, final int what, final int extra) {
                    // The player is released first; the message joins both codes, e.g. what 1 and
                    // extra -1004 give "1:-1004".
                    Stop();
                    if (mOnMediaPlayerListener != null) {
                        mOnMediaPlayerListener.onFail(what + ":" + extra);
                    }
                    return false;
                }
            });
            //当音频播放完成时触发
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing on completion makes GetIsPlaying return false afterwards.
                    Stop();
                    if (mOnMediaPlayerListener != null) {
                        mOnMediaPlayerListener.onPlayComplete();
                    }
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                    // The Handler posts to the looper of the thread that delivers onPrepared.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If Stop has cleared the player within that second, nothing is
                            // reported.
                            if (mOnMediaPlayerListener != null && mMediaPlayer != null) {
                                mOnMediaPlayerListener.onSeekComplete(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration(), mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
                            }
                        }
                    }, 1000);
                }
            });
        } catch (final Exception e) {
            // Exceptions from setDataSource or preparation setup, such as a bad path, release the
            // player before onFail receives the message.
            Stop();
            if (mOnMediaPlayerListener != null) {
                mOnMediaPlayerListener.onFail(e.getMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * stop is skipped when the player is idle or in error. If reset or release throws,
     * mMediaPlayer stays set and onFail is reported.
     */
    public void Stop() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                // stop is not allowed in the idle or error state; the player is still released below.
            }
            try {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
                if (mOnMediaPlayerListener != null) {
                    mOnMediaPlayerListener.onFail(e.getMessage());
                }
            }
        }
    }
}
