/*
 * Records microphone audio as AMR-NB to a given path through one shared MediaRecorder. Start stops
 * any earlier recording, sets source, format, encoder, output file and optional duration and size
 * limits, then prepares and starts, calling onStart on success. Reaching a limit stops the
 * recording and reports that limit; setup exceptions stop it and report onFail. Stop always
 * releases the recorder and clears the field, so each Start builds a new MediaRecorder and
 * GetVisualizer returns 0 between recordings.
 */
package com.quavivia.android.http.media;

import android.media.MediaRecorder;
import android.os.Build;

import com.quavivia.android.http.listener.OnMediaRecoderListener;

/**
 * 音频录制器
 * <p/>
 */
public class Recorder {

    private MediaRecorder mMediaRecorder;
    private OnMediaRecoderListener mOnMediaRecoderListener;

    /**
     * Duration limit in milliseconds; every Start overwrites it, and the info listener reads it
     * back when reporting that the limit was reached.
     */
    private int mMaxDuration = 60 * 1000;
    /**
     * A value of 0 sets no size limit, because setMaxFileSize is called only for positive values.
     */
    private int mMaxFileSizeBytes = 0;//最大存储空间

    private static volatile Recorder instance;

    public static Recorder getInstance() {
        if (instance == null) {
            synchronized (Recorder.class) {
                if (instance == null) {
                    instance = new Recorder();
                }
            }
        }
        return instance;
    }

    /**
     * getMaxAmplitude gives the highest amplitude since the previous call, so polling it yields
     * one level per interval; without a recorder the result is 0.
     */
    public int GetVisualizer() {
        return mMediaRecorder != null ? mMediaRecorder.getMaxAmplitude() : 0;
    }

    public Recorder SetOnMediaRecoderListener(OnMediaRecoderListener onMediaRecoderListener) {
        mOnMediaRecoderListener = onMediaRecoderListener;
        return this;
    }

    public void Start(String mCurPath, int maxDuration) {
        // Passes 0 as the size, so only the duration limit applies.
        Start(mCurPath, maxDuration, 0);
    }

    public void Start(String mCurPath, int maxDuration, int maxFileSizeBytes) {
        mMaxDuration = maxDuration;
        mMaxFileSizeBytes = maxFileSizeBytes;
        try {
            if (mMediaRecorder != null) {
                Stop();
            }
            // Stop has cleared mMediaRecorder, so this check always creates a fresh recorder.
            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
            }
            //这里设置样音频的来源
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Both branches choose AMR_NB. MediaRecorder requires source, then format, then
            // encoder and output file, then prepare; calling setAudioEncoder before
            // setOutputFormat throws IllegalStateException.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            } else {
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            }
            //这里设置样音频编码的格式
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            //这里设置样音频的保存的路径，可以指定任意你想设置的路径，
            mMediaRecorder.setOutputFile(mCurPath);
            //设置录音的时间
            if (mMaxDuration > 0) {
                // Example: Start(path, 30000) halts the recording after 30 seconds, while
                // Start(path, 0) sets no duration limit.
                mMediaRecorder.setMaxDuration(mMaxDuration);
            }
            //设置最大保存空间
            if (mMaxFileSizeBytes > 0) {
                mMediaRecorder.setMaxFileSize(mMaxFileSizeBytes);
            }
            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        // The recorder is released before the callback, so the listener can start
                        // a new recording from it.
                        Stop();
                        if (mOnMediaRecoderListener != null) {
                            mOnMediaRecoderListener.onOverDuration(mMaxDuration);
                        }
                    } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN) {
                        // An unknown info event is only reported; recording goes on.
                        if (mOnMediaRecoderListener != null) {
                            mOnMediaRecoderListener.onFail("MEDIA_RECORDER_INFO_UNKNOWN");
                        }
                    } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                        Stop();
                        if (mOnMediaRecoderListener != null) {
                            mOnMediaRecoderListener.onOverMaxFileSize(mMaxFileSizeBytes);
                        }
                    }
                }
            });

            mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    String msg;
                    if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
                        msg = "MEDIA_RECORDER_ERROR_UNKNOWN";
                    } else {
                        // Other errors send the extra code as text, e.g. -1007 becomes "-1007";
                        // the recorder is not stopped here.
                        msg = String.valueOf(extra);
                    }
                    if (mOnMediaRecoderListener != null) {
                        mOnMediaRecoderListener.onFail(msg);
                    }
                }
            });
            mMediaRecorder.prepare();
            // start must follow a successful prepare; a failure in either goes to the catch below.
            mMediaRecorder.start();
            if (mOnMediaRecoderListener != null) {
                mOnMediaRecoderListener.onStart();
            }
        } catch (final Exception e) {
            // Releases a partly configured recorder; if stop also throws on it, onFail is called
            // from Stop and again below.
            Stop();
            e.printStackTrace();
            if (mOnMediaRecoderListener != null) {
                mOnMediaRecoderListener.onFail(e.getMessage());
            }
        }
    }

    public void Stop() {
        try {
            if (mMediaRecorder != null) {
                // If stop throws, e.g. when no audio was captured yet, the recorder is still
                // reset and released below.
                mMediaRecorder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mOnMediaRecoderListener != null) {
                mOnMediaRecoderListener.onFail(e.getMessage());
            }
        } finally {
            if (mMediaRecorder != null) {
                MediaRecorder recorder = mMediaRecorder;
                // The field is cleared before reset and release, so once Stop begins GetVisualizer
                // and a later Start see no recorder, even if release throws.
                mMediaRecorder = null;
                recorder.reset();
                recorder.release();
            }
        }
    }
}
