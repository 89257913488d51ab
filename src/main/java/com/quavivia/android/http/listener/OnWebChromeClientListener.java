/*
 * Lets a web view's owner handle a file chooser intent, load progress, the page finishing, a
 * received title, and load errors with their code, description and failing URL.
 */
package com.quavivia.android.http.listener;

import android.content.Intent;
import android.webkit.WebView;

/**
 * Page events of an ASWWebView.
 */
public interface OnWebChromeClientListener {
	void OnOpenFileChooser(Intent intent);

	void OnProgressChanged(WebView view, int newProgress);

	void OnPageFinished(WebView view, String url);

	void OnReceivedTitle(WebView view, String title);

	void OnReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
