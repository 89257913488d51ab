/*
 * Lets the user report a contact or group by picking one of six categories, entering text and
 * submitting from the title bar. A tap on a category row goes through onClick to
 * updateSelectedType, which stores spam_type_id and shows only that row's check icon. The submit
 * listener requires non-empty text and then calls reportContact. reportContact also requires a
 * network connection and a chosen category before it calls ContactsHandle.reportFriends with the
 * target id and the type taken from the intent. While the request runs the loading view is
 * visible; myHandler message 0 hides it, and a status-0 reply closes the screen.
 */
package com.evratra.xunmaiim.activity.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.callback.OnCommonCallBack;
import com.evratra.xunmaiim.invokeitems.contacts.ReportFriendsInvokItem;

public class ReportContactsOrGroupActivity extends Activity implements OnClickListener {
	private EditText editText;
	private View loading;
	private String to_cust_id = "";
	/**
	 * Read from the "type" intent extra, defaulting to 1, and passed unchanged to reportFriends.
	 */
	private int type = 1;
	private RelativeLayout eroticism_layout, ad_layout, falseMessage_layout, harassMessage_layout, others_layout, reactionary_message_layout;
	private ImageView ad_iv, falseMessage_iv, harassMessage_iv, eroticism_iv, others_iv, reactionary_msg_iv;
	private boolean is_eroticism_selected, is_ad_selected, is_swindle_selected, is_tort_selected, is_others_selected;
	/**
	 * 0 means no category chosen yet; reportContact refuses to send while it stays 0.
	 */
	private int spam_type_id = 0; //1:反动信息, 2:骚扰信息, 3:色情信息, 4:虚假信息, 5:广告信息, 6:其他
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_report_contacts_layout);
		// getStringExtra returns null when the extra is absent, and that null is passed on to the
		// report call.
		to_cust_id = getIntent().getStringExtra("to_cust_id");
		type = getIntent().getIntExtra("type", 1);
		initView();
		initListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		loading = findViewById(R.id.loading);
		eroticism_iv = (ImageView) findViewById(R.id.eroticism_iv);
		ad_iv = (ImageView) findViewById(R.id.ad_iv);
		harassMessage_iv = (ImageView) findViewById(R.id.harass_message_iv);
		reactionary_msg_iv = (ImageView) findViewById(R.id.reactionary_msg_iv);
		falseMessage_iv = (ImageView) findViewById(R.id.false_message_iv);
		others_iv = (ImageView) findViewById(R.id.others_iv);
		eroticism_layout = (RelativeLayout) findViewById(R.id.eroticism_layout);
		ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
		falseMessage_layout = (RelativeLayout) findViewById(R.id.false_message_layout);
		harassMessage_layout = (RelativeLayout) findViewById(R.id.harass_message_layout);
		reactionary_message_layout = (RelativeLayout) findViewById(R.id.reactionary_message_layout);
		others_layout = (RelativeLayout) findViewById(R.id.others_layout);
		editText = (EditText) findViewById(R.id.editText);
        ((TextView) findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.submit));
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.report));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.hideSoftKeyboard(editText);
						finish();
					}
				});

		// Empty text is rejected here with a toast before the network and category checks in
		// reportContact run.
		findViewById(R.id.title_right_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String content = editText.getText().toString();
                        if (TextUtils.isEmpty(content) == false) {
							reportContact(content, to_cust_id);
                        } else {
                            QYXApplication.showToast(getResources().getString(R.string.input_report_content));
                        }
					}
				});
		eroticism_layout.setOnClickListener(this);
		ad_layout.setOnClickListener(this);
		harassMessage_layout.setOnClickListener(this);
		falseMessage_layout.setOnClickListener(this);
		others_layout.setOnClickListener(this);
		reactionary_message_layout.setOnClickListener(this);
	}

	/**
	 * 举报联系人
	 */
	private void reportContact(String content,String to_cust_id) {
		// Checks run in order: network first, then category, so without a network the user is not
		// told to pick a type.
		if (!QYXApplication.is_have_network) {
            QYXApplication.showToast(R.string.no_network);
        } else if (spam_type_id == 0) {
            QYXApplication.showToast(getResources().getString(R.string.choose_report_type));
        } else {
            loading.setVisibility(View.VISIBLE);
			ContactsHandle.reportFriends(content, to_cust_id, spam_type_id, type, new OnCommonCallBack() {
				@Override
				public void onSuccess(Object result) {
					myHandler.sendEmptyMessage(0);
					ReportFriendsInvokItem.ReportFriendsInvokItemResult results = (ReportFriendsInvokItem.ReportFriendsInvokItemResult) result;
					// On status 0 the server's message is shown, the keyboard hidden and the
					// screen closed; otherwise the message is shown only if non-empty and the user
					// stays on the form.
					if (result != null && results.status == 0) {
                        QYXApplication.showToast(results.msg);
						Utils.hideSoftKeyboard(editText);
						finish();
					} else {
						if(results != null && !TextUtils.isEmpty(results.msg)){
                            QYXApplication.showToast(results.msg);
                        }
					}
				}

				@Override
				public void onFailed(String reason) {
					// A failed request only hides the spinner; no message is shown and the entered
					// text is kept.
					myHandler.sendEmptyMessage(0);
				}
			});
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_layout:
			String content = editText.getText().toString();
			if (is_eroticism_selected || is_ad_selected || is_swindle_selected || is_tort_selected || is_others_selected) {
				if (TextUtils.isEmpty(content)) {
                    QYXApplication.showToast(getResources().getString(R.string.the_content_not_null));
                } else {
                    updateSelectedType(1);
				}
            } else {
            	QYXApplication.showToast(getResources().getString(R.string.the_type_not_null));
            }
			
			break;
		// Each category row maps to the spam_type_id value sent with the report.
		case R.id.reactionary_message_layout:
			updateSelectedType(1);
			break;
		case R.id.harass_message_layout:
			updateSelectedType(2);
			break;
		case R.id.eroticism_layout:
			updateSelectedType(3);
			break;
		case R.id.false_message_layout:
			updateSelectedType(4);
			break;
		case R.id.ad_layout:
			updateSelectedType(5);
			break;
		case R.id.others_layout:
			updateSelectedType(6);
			break;
		default:
			break;
		}
	}
	//更新选中的状态
	private void updateSelectedType (int index) {
		// All six icons are hidden first, then only the one matching index is shown; an index
		// outside 1 to 6 is still stored but leaves every icon hidden.
		spam_type_id = index;
		reactionary_msg_iv.setVisibility(View.GONE);
		harassMessage_iv.setVisibility(View.GONE);
		eroticism_iv.setVisibility(View.GONE);
		falseMessage_iv.setVisibility(View.GONE);
		ad_iv.setVisibility(View.GONE);
		others_iv.setVisibility(View.GONE);
		if (index == 1) {
			reactionary_msg_iv.setVisibility(View.VISIBLE);
		} else if (index == 2) {
			harassMessage_iv.setVisibility(View.VISIBLE);
		} else if (index == 3) {
			eroticism_iv.setVisibility(View.VISIBLE);
		} else if (index == 4) {
			falseMessage_iv.setVisibility(View.VISIBLE);
		} else if (index == 5) {
			ad_iv.setVisibility(View.VISIBLE);
		} else if (index == 6) {
			others_iv.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Message 0 hides the loading view; the report callbacks send it whether the request succeeds
	 * or fails.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The keyboard is hidden while the EditText is still attached, before the screen closes.
		Utils.hideSoftKeyboard(editText);
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Counterpart of addActivity in onCreate; removes this screen from the application's
		// activity list.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
