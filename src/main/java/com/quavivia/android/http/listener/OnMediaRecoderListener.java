/*
 * Receives recorder events: start, failure with a message, and reaching the size or duration
 * limit.
 */
package com.quavivia.android.http.listener;

/**
 * Recorder callback.
 */
public interface OnMediaRecoderListener {
	void onStart();

	void onFail(String errmsg);

	void onOverMaxFileSize(int MaxFileSizeBytes);

	void onOverDuration(int MaxTimeMills);
}
