/*
 * Hosts one in-app web page. onCreate reads the launch intent and loads either the privacy policy
 * address, whenever a "type" extra is present, or the "url" extra. initView and initListener then
 * wire the title, the back and close buttons, and a bottom menu. The menu's four actions all work
 * on the url field, which holds the launch address and is not updated as the user follows links
 * inside the page. Back steps through the WebView history before finishing, and onResume/onPause
 * pass the lifecycle on to the WebView.
 */
package com.evratra.xunmaiim.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alvotor.ui.ASWWebView;
import com.quavivia.android.http.listener.OnWebChromeClientListener;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.dynamic.DynamicHandle;
import com.evratra.xunmaiim.activity.mycollect.CollectHandle;
import com.evratra.xunmaiim.activity.talk.PickTalkActivity;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.widget.NewBottomDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 通用的Webview Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {

	private View loading;
	private RelativeLayout title_right_layout;

	private ASWWebView webView;
	private TextView titleTextView;

	/**
	 * Taken from the "type" extra (default 0); the value 1 makes initView show the privacy policy
	 * title.
	 */
	private int type = 0;

	private ArrayList<String> loadHistoryUrls = new ArrayList<String>();

	/**
	 * Stays "" when the activity is opened with a "type" extra, so in that mode the copy action
	 * does nothing.
	 */
	String url = "";

	private CollectHandle mCollectHandle = new CollectHandle();

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview);
		// Paired with removeActivity in onDestroy, so the application's activity list does not
		// keep a finished screen.
		QYXApplication.getInstance().addActivity(this);
		// Must be read before initView, because initView chooses the title from it.
		type = getIntent().getIntExtra("type", 0);
		initView();
		if (savedInstanceState != null) {

			// The loadUrl calls below still run after this, so they load the start page again over
			// the restored state.
			webView.restoreState(savedInstanceState);
		}

		// Only the presence of the extra is checked, not its value: even "type"=0 loads the
		// privacy policy and leaves url empty.
		if (getIntent().hasExtra("type")) {
			type = getIntent().getIntExtra("type", 0);
			webView.loadUrl(APIConfiguration.GetPrivacyPolicyUrl());
		} else {
			url = getIntent().getStringExtra("url");
			// The address is recorded even when it is null or empty.
			loadHistoryUrls.add(url);
			// A null or empty address loads nothing and leaves the page blank.
			if (!TextUtils.isEmpty(url)) {
				webView.loadUrl(url);
			}
		}

		// Must run after initView, because the listeners use title_right_layout, which initView
		// looks up.
		initListener();

	}

	public   void initView() {

		loading = findViewById(R.id.loading);
		
		title_right_layout=(RelativeLayout) findViewById(R.id.title_right_layout);

		findViewById(R.id.colse_tv).setVisibility(View.VISIBLE);
		webView = ((ASWWebView) findViewById(R.id.webView));
		titleTextView = (TextView) findViewById(R.id.title_textview);

		if (type == 1)
			titleTextView.setText(getResources().getString(
					R.string.privacy_policy));

		// Once the page reports its title, that title replaces the text set above, including the
		// privacy policy label.
		webView.OnChromeClientListener(new OnWebChromeClientListener() {
			@Override
			public void OnOpenFileChooser(Intent intent) {

			}

			@Override
			public void OnReceivedTitle(WebView webview, String title) {
				// Titles longer than 8 characters cap the view's width at 8 ems.
				if (title.length() > 8) {
					titleTextView.setMaxEms(8);
					titleTextView.setText(title);
				} else
					titleTextView.setText(title);
				titleTextView.setText(title);
			}

			@Override
			public void OnReceivedError(WebView webview, int errorCode,
					String description, String failingUrl) {

			}

			@Override
			public void OnProgressChanged(WebView view, int newProgress) {

			}

			@Override
			public void OnPageFinished(WebView view, String url) {

			}
		});

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
			}
		});
		// Returning false makes the WebView load every link itself, so navigation stays in this
		// screen.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
	}

	public   void initListener() {
		// The title-bar back button behaves exactly like the hardware back key.
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onback();
			}
		});

		findViewById(R.id.colse_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		title_right_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewBottomDialog.showBottomDialog(WebViewActivity.this, new IOnBottomDialogListener() {
					
					@Override
					public void onClicked() {
						// Wraps the launch address in a QyxMsg with category 51 and opens
						// PickTalkActivity with it under the key "forwardMsg".
						QyxMsg qyxMsg = new QyxMsg();
	            		qyxMsg.content = url;

	            		Bundle bundle = new Bundle();
	            		bundle.putParcelable("forwardMsg", qyxMsg);
	    				qyxMsg.category = 51;
	    				Utils.startActivity(WebViewActivity.this, PickTalkActivity.class, bundle);
					}
				},new IOnBottomDialogListener() {
					
					@Override
					public void onClicked() {
						// The spinner stays up until onDynamicResult. It is then hidden whatever
						// the status, and RESTART_DYNAMIC_ACTION is broadcast.
						loading.setVisibility(View.VISIBLE);
						DynamicHandle mDynamicHandle = new DynamicHandle();
						mDynamicHandle.sendDynamic(url, null, new DynamicHandle.IDynamicResult() {
							
							@Override
							public void onDynamicResult(int status, String msg) {
								if(!TextUtils.isEmpty(msg)){
									QYXApplication.showToast(msg);
								}
								loading.setVisibility(View.GONE);
								Intent intent = new Intent(BroadcastAction.RESTART_DYNAMIC_ACTION);
								sendBroadcast(intent);
							}
						});
					}
				},new IOnBottomDialogListener() {
					
					@Override
					public void onClicked() {
						// Collecting happens only while the network flag is set; otherwise a toast
						// is shown. The JSON (type 1, the address, and the user's name and id) is
						// passed to addCollectNew as a string.
						if(QYXApplication.is_have_network){
							JSONObject json = new JSONObject();
							json.put("type", 1);
							json.put("content", url);
							json.put("from_cust_name", QYXApplication.config.getUserName());
							json.put("from_cust_id", QYXApplication.getCustId());
							mCollectHandle
							.addCollectNew(
									1,
									QYXApplication.getCustId(),
									null,
									null,
									103,
									QYXApplication.getCustId(),
									QYXApplication.config
											.getUserName(),
									QYXApplication.config
											.getUserName(),
									json.toString(), "",
									null, 0, null, 1);
						}else{
							Toast.makeText(WebViewActivity.this, "\u65e0\u6cd5\u7f51\u7edc\u8fde\u63a5\uff0c\u8bf7\u5728\u6709\u7f51\u73af\u5883\u4e0b\u8fdb\u884c\u64cd\u4f5c", Toast.LENGTH_SHORT).show();
						}
					}
				},new IOnBottomDialogListener() {
					
					@Override
					public void onClicked() {
						// Copying and its toast happen only for a non-empty address.
						if (!TextUtils.isEmpty(url)) {
							// Below API 11 the older android.text.ClipboardManager is used;
							// otherwise the address goes in as plain-text ClipData labelled
							// "Copied Text".
							if (Build.VERSION.SDK_INT < 11) {
								android.text.ClipboardManager clip = (ClipboardManager)getSystemService(Activity.CLIPBOARD_SERVICE); 
								clip.setText(url);
							} else {
								android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText(
										"Copied Text", url);
								clipboard.setPrimaryClip(clip);
							}
							QYXApplication
									.showToast(getResources()
											.getString(
													R.string.text_copied_to_the_clipboard));
						}
					}
				});
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		// Below API 11 the call goes through reflection. Any failure is only printed, so
		// super.onResume still runs.
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= 11) {
				webView.onResume();
			} else {
				try {
					Method method;
					method = webView.getClass().getMethod("onResume");
					method.invoke(webView);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		onback();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		// Mirrors onResume: a direct call from API 11 and up, reflection below, with failures
		// printed and super.onPause always reached.
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= 11) {
				webView.onPause();
			} else {
				try {
					Method method;
					method = webView.getClass().getMethod("onPause");
					method.invoke(webView);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
		super.onPause();
	}

	/**
	 * Each press goes back one page in the WebView history, and the activity finishes only when
	 * there is no page left to go back to.
	 */
	private void onback() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
	
}
