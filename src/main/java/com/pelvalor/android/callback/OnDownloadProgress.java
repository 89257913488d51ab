package com.pelvalor.android.callback;

/**
 * 文件下载进度回调：total 为文件总字节数（未知时为 -1），down_total 为已下载字节数
 */
public interface OnDownloadProgress {
	void onProgress(long total, long down_total);
}
