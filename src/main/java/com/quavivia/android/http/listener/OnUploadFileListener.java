package com.quavivia.android.http.listener;

/**
 * File upload callback, keyed by the key given to the upload task.
 */
public interface OnUploadFileListener {
	void OnSuccess(String key, String response);

	void OnFail(String key, String reason);
}
