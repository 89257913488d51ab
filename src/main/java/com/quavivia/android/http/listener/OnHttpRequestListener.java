package com.quavivia.android.http.listener;

/**
 * Callback of an HTTP task; the text and image listeners add their OnSuccess.
 */
public interface OnHttpRequestListener {
	void OnProgress(long total_bytes, long downloaded_bytes);

	void OnFail(boolean isCache, String reason);
}
