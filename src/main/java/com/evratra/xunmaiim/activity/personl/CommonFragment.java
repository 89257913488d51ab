/*
 * Shows a web page inside the fragment and offers a button that opens the same page in
 * WebViewActivity. onCreateView inflates the layout and hands it to initView. initView wires the
 * web view's clients and listeners before loading the page, so every handler is in place for the
 * first load. The chrome-listener and download callbacks are registered with empty bodies, so
 * those events are received and ignored.
 */
package com.evratra.xunmaiim.activity.personl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvotor.ui.ASWWebView;
import com.quavivia.android.http.listener.OnWebChromeClientListener;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.WebViewActivity;

/**
 * <p>
 * <b>Description:</b> 常见问题<br>
 * </p>
 */

public class CommonFragment extends Fragment {

    private ASWWebView webView_common_question;  //常见问题

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_common_show, null);
        initView(view);
        return view;
    }

    private void initView(View v) {

        webView_common_question = (ASWWebView)v.findViewById(R.id.webView_common_question);
        // A click on the view with id image starts WebViewActivity, passing the page address in
        // the "url" extra. The activity is reached through getActivity(), so the fragment must
        // still be attached when the click happens.
        v.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "http://feedback.example:9090/page/feedback.html");
                getActivity().startActivity(intent);
            }
        });
        webView_common_question.setWebChromeClient(new WebChromeClient());
        webView_common_question.OnChromeClientListener(new OnWebChromeClientListener() {
            @Override
            public void OnReceivedTitle(WebView view, String title) {

            }

            @Override
            public void OnReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void OnPageFinished(WebView view, String url) {

            }

            @Override
            public void OnProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void OnOpenFileChooser(Intent intent) {

            }
        });
        webView_common_question.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }
        });
        // Returning false from shouldOverrideUrlLoading lets this web view load followed links
        // itself instead of handing them to another app.
        webView_common_question.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // Loading is the last step, after the clients and listeners above are set.
        webView_common_question.loadUrl("http://feedback.example:9090/page/feedback.html");
    }
}
