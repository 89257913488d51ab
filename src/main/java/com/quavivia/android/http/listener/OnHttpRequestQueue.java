package com.quavivia.android.http.listener;

/**
 * Tells the task queue that a task ended, by url or by its target object.
 */
public interface OnHttpRequestQueue {
	void OnComplete(String url);

	void OnComplete(Object v);
}
