/*
 * Receives a player's seek result with position, duration and video size, its completion, and
 * failures.
 */
package com.quavivia.android.http.listener;

/**
 * Player callback.
 */
public interface OnMediaPlayerListener {
	void onSeekComplete(int currentMills, int totalMills, int videoWidth, int videoHeight);

	void onPlayComplete();

	void onFail(String reason);
}
