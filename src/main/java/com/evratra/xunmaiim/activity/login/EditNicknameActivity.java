/*
 * Lets a newly signed-up user choose a nickname or skip straight to the main tab screen. The start
 * button checks the text locally, then sends it under the key "nickname" through
 * UpdatePersonInfoCommonHandle. Only a reply with status 0 saves it to the app config, returns
 * RESULT_OK with the name and moves on to TabMenuActivity.
 */
package com.evratra.xunmaiim.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.personl.UpdatePersonInfoCommonHandle;
import com.evratra.xunmaiim.callback.OnCommonCallBack;
import com.evratra.xunmaiim.invokeitems.person.UpdateInfoInvokItem;

public class EditNicknameActivity extends Activity {

	private TextView jump_start;
	private EditText edit_nickname;
	private TextView start_xunmai;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname_layout);

		initView();

		initData();

	}

	private void initView() {
		jump_start = (TextView) findViewById(R.id.jump_over);
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		start_xunmai = (TextView) findViewById(R.id.start_xunmai);
	}

	private void initData() {
		// Skipping opens TabMenuActivity and closes this screen without sending or saving any
		// nickname.
		jump_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditNicknameActivity.this,
						TabMenuActivity.class);
				startActivity(intent);
				finish();
			}
		});

		start_xunmai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = edit_nickname.getText().toString();
				// Empty input is rejected first. The length test counts UTF-16 chars, so a 10-char
				// name passes and an 11-char one shows the name_length toast.
				if (TextUtils.isEmpty(userName)) {
					QYXApplication.showToast(getResources().getString(
							R.string.input_text_not_null));
				} else if (userName.length() > 10) {
					QYXApplication.showToast(getResources().getString(
							R.string.name_length));
				} else {
					updateInfo("nickname", userName);
				}
			}
		});
	}
	/**
	 * 修改个人信息
	 */
	private void updateInfo(final String key, final String value) {
		// onSuccess casts its argument to UpdateInfoInvokItemResult, so a result of any other type
		// would throw ClassCastException there.
		UpdatePersonInfoCommonHandle.udpatePersonInfo(key, value,
				new OnCommonCallBack() {
					@Override
					public void onSuccess(Object result) {
						UpdateInfoInvokItem.UpdateInfoInvokItemResult results = (UpdateInfoInvokItem.UpdateInfoInvokItemResult) result;
						// Only status 0 stores the name locally, opens TabMenuActivity and closes
						// this screen; otherwise it stays open to try again or skip.
						if (results.status == 0) {
							Intent data = new Intent();
							data.putExtra("result", value);
							QYXApplication.config.setUserName(value);
							// The result is set before finish, so an activity that started this
							// one for a result receives the nickname under "result".
							setResult(Activity.RESULT_OK, data);
							Utils.hideSoftKeyboard(edit_nickname);
							Intent intent = new Intent(
									EditNicknameActivity.this,
									TabMenuActivity.class);
							intent.putExtra("", value);
							startActivity(intent);
							finish();

						}
						// The server message is toasted whatever the status, so a rejected name
						// still shows the reason.
						if (!TextUtils.isEmpty(results.msg)) {
							QYXApplication.showToast(results.msg);
						}
					}

					@Override
					public void onFailed(String message) {
						QYXApplication.showToast(message);
					}
				});
	}

}
