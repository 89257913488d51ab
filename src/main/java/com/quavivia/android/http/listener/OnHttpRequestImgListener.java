package com.quavivia.android.http.listener;

import com.quavivia.android.http.net.HttpInvokeItem;

/**
 * Image request callback: the bitmap cache key and the request url.
 */
public interface OnHttpRequestImgListener extends OnHttpRequestListener {
	void OnSuccess(HttpInvokeItem item, boolean isCache, String key, String url);
}
