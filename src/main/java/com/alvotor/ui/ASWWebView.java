/*
 * Wraps WebView with JavaScript and DOM storage enabled, and installs a WebViewClient and a
 * WebChromeClient that pass page-finished, load-error, progress, title and file-chooser events on
 * to one listener. Every constructor calls init after super, so each instance gets these clients
 * however it is built or inflated. The listener field is read only when an event fires, so
 * OnChromeClientListener may be called before or after a load starts. Events that arrive while the
 * listener is null are dropped.
 */
package com.alvotor.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavivia.android.http.listener.OnWebChromeClientListener;

/**
 * A WebView with JavaScript on that reports its page events to an OnWebChromeClientListener.
 * A client set later with setWebViewClient/setWebChromeClient replaces the reporting one.
 */
public class ASWWebView extends WebView {
	/**
	 * Shared by both clients; while it is null, only the default super handling runs.
	 */
	private OnWebChromeClientListener mOnWebChromeClientListener;

	public ASWWebView(Context context) {
		super(context);
		init();
	}

	public ASWWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ASWWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);

		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The default handling runs first, and then the listener is told.
				super.onPageFinished(view, url);
				if (mOnWebChromeClientListener != null) {
					mOnWebChromeClientListener.OnPageFinished(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (mOnWebChromeClientListener != null) {
					mOnWebChromeClientListener.OnReceivedError(view, errorCode, description, failingUrl);
				}
			}
		});

		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (mOnWebChromeClientListener != null) {
					mOnWebChromeClientListener.OnProgressChanged(view, newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (mOnWebChromeClientListener != null) {
					mOnWebChromeClientListener.OnReceivedTitle(view, title);
				}
			}

			/**
			 * Hands the chooser intent to the listener; the page's request itself is declined.
			 */
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				if (mOnWebChromeClientListener != null) {
					// Only the chooser intent built from the page's parameters is passed on;
					// filePathCallback is not handed to the listener.
					mOnWebChromeClientListener.OnOpenFileChooser(fileChooserParams.createIntent());
				}
				return false;
			}
		});
	}

	public void OnChromeClientListener(OnWebChromeClientListener l) {
		mOnWebChromeClientListener = l;
	}
}
