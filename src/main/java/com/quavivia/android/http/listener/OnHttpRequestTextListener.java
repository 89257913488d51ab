package com.quavivia.android.http.listener;

import com.quavivia.android.http.net.HttpInvokeItem;

/**
 * Text request callback: the item (already deserialized when set) and the body.
 */
public interface OnHttpRequestTextListener extends OnHttpRequestListener {
	void OnSuccess(HttpInvokeItem item, boolean isCache, String result);
}
