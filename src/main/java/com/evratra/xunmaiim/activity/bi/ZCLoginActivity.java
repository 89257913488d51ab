/*
 * Form for binding an account by user name and password. The submit button calls bindZCLogin only
 * when both fields are non-empty, and ZCLoginHandler's callback decides what the user sees. The
 * reply's data string is parsed as JSON and its own status picks the outcome, while the outer
 * status argument is not read.
 */
package com.evratra.xunmaiim.activity.bi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.json.JSONObject;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

import org.json.JSONException;

public class ZCLoginActivity extends Activity {
	private EditText pwd_et = null;
	private EditText account_et = null;
	private ZCLoginHandler mZCLoginHandle = new ZCLoginHandler();
	private View loading = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_update_account_layout);

		initView();
		initListener();
	}

	private void initView() {
		pwd_et = (EditText) findViewById(R.id.pwd_et);
		account_et = (EditText) findViewById(R.id.account_et);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.bind_zc);
		loading = findViewById(R.id.loading);
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(account_et);
				finish();
			}
		});
		findViewById(R.id.update_account_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = account_et.getText().toString();
				String password = pwd_et.getText().toString();
				// Empty input does nothing: no message is shown and no request is sent.
				if ((!TextUtils.isEmpty(username)) && (!TextUtils.isEmpty(password))) {
					bindZCLogin(username, password);
				}
			}
		});
	}

	public void bindZCLogin(String username, String password) {
		// The loading view stays up until the handler calls back, for a parsed response or a
		// failure.
		loading.setVisibility(View.VISIBLE);
		mZCLoginHandle.bindZCLogin(username, password, new ZCLoginHandler.ZCLoginResultListener() {

			@Override
			public void onZCLoginResult(int status, String msg, String data) {
				loading.setVisibility(View.GONE);
				// Examples: data {"status":0} shows the wrong-credentials toast. {"status":1}
				// shows msg and closes the screen. {"status":2} shows msg and keeps the form open.
				int status1;
				try {
					JSONObject obj = new JSONObject(data);
					status1 = obj.getInt("status");
					if (status1 == 0) {
						Toast.makeText(getApplicationContext(), "账号或密码错误，请重新输入", Toast.LENGTH_SHORT).show();
					} else if (status1 == 1) {
						QYXApplication.showToast(msg);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// When parsing throws JSONException, msg is shown instead. For a failed
					// request, msg is the reason that ZCLoginHandler passed.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
