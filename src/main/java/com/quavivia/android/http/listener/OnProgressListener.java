/*
 * Receives a view load's byte progress, success with the loaded view, or a failure reason.
 */
package com.quavivia.android.http.listener;

import android.view.View;

/**
 * Image view loading callback.
 */
public interface OnProgressListener {
	void OnProgress(long total_bytes, long downloaded_bytes);

	void OnSuccess(View v);

	void OnFail(String reason);
}
