// Stand-in for Tencent LiteAV's TXLivePlayer: decodes and shows nothing. startPlay accepts any URL
// (0) but an empty one (-1), and reports the play's begin event (PLAY_EVT_PLAY_BEGIN, at position 0
// of an unknown duration 0) to the listener on the main thread, unless the play was stopped first.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {

	public static final int PLAY_TYPE_VOD_FLV = 2;
	public static final int PLAY_TYPE_VOD_HLS = 3;
	public static final int PLAY_TYPE_VOD_MP4 = 4;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ITXLivePlayListener listener;
	/** Counts startPlay and stopPlay calls, so a begin event of an earlier play is dropped. */
	private int play;

	public TXLivePlayer(Context context) {
	}

	public void setPlayerView(TXCloudVideoView view) {
	}

	public void setPlayListener(ITXLivePlayListener listener) {
		this.listener = listener;
	}

	public void setRenderMode(int mode) {
	}

	public void setRenderRotation(int rotation) {
	}

	public int startPlay(String url, int type) {
		if (TextUtils.isEmpty(url)) {
			return -1;
		}
		final int started = ++play;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (started == play && listener != null) {
					Bundle param = new Bundle();
					param.putInt("EVT_PLAY_PROGRESS", 0);
					param.putInt("EVT_PLAY_DURATION", 0);
					listener.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, param);
				}
			}
		});
		return 0;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void seek(int seconds) {
	}

	public void stopPlay(boolean clearLastFrame) {
		play++;
	}
}
