/*
 * Lets the user change the account password. The three input fields are validated locally in the
 * save button's click handler, and then updatePwd sends the old, new and confirmation passwords
 * through the shared HTTP task queue while a loading view is shown. A successful change (status 0)
 * finishes this screen and runs exitApp, which stops the chat service, opens LoginActivity and
 * resets notification and activity state. The activity registers itself with QYXApplication in
 * onCreate and deregisters in onDestroy.
 */
package com.evratra.xunmaiim.activity.personl;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.PushServiceConn;
import com.evratra.xunmaiim.activity.login.LoginActivity;
import com.evratra.xunmaiim.invokeitems.person.UpdatePwdInvokItem;
import com.evratra.xunmaiim.utils.NetUtil;

public class UpdatePwdActivity extends Activity {

	private EditText old_pwd_edit, new_pwd_edit_one, new_pwd_edit_two;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd_layout);
		// Paired with removeActivity in onDestroy, so the application's activity list holds this
		// screen only while it exists.
		QYXApplication.getInstance().addActivity(this);
		initView();
		initListener();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(getResources()
				.getString(R.string.update_pwd));
		((TextView) findViewById(R.id.title_right_tv)).setText(getResources()
				.getString(R.string.save));

		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		old_pwd_edit = (EditText) findViewById(R.id.old_pwd_edit);
		new_pwd_edit_one = (EditText) findViewById(R.id.new_pwd_edit_one);
		new_pwd_edit_two = (EditText) findViewById(R.id.new_pwd_edit_two);
		loading = findViewById(R.id.loading);
	}

	private void initListener() {
		/**
		 * 返回
		 */
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		/**
		 * 确认修改
		 */
		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String old_pwd = old_pwd_edit.getText().toString();
						String new_pwd = new_pwd_edit_one.getText().toString();
						String confirmPassword = new_pwd_edit_two.getText()
								.toString();
						// The empty-fields message appears only when all three fields are empty.
						// If just one or two are empty, the length check below fails instead
						// (length 0 is under 6) and the length message is shown.
						if (TextUtils.isEmpty(old_pwd)
								&& TextUtils.isEmpty(new_pwd)
								&& TextUtils.isEmpty(confirmPassword)) {
							QYXApplication.showToast(getResources().getString(
									R.string.pwd_not_null));
						} else if (!checkPwdLength(old_pwd)
								|| !checkPwdLength(new_pwd)
								|| !checkPwdLength(confirmPassword)) {
							QYXApplication.showToast(getResources().getString(
									R.string.pwd_length));
						} else {
							// checkPwd shows its own toast for whichever rule fails first, so
							// nothing more is shown here when it returns false.
							boolean bl = checkPwd(old_pwd, new_pwd,
									confirmPassword);
							if (bl) {
								// Disabled to block a second submit while the request runs;
								// every outcome other than success turns it back on.
								findViewById(R.id.title_right_layout)
										.setEnabled(false);
								updatePwd(old_pwd, new_pwd, confirmPassword);
							}
						}

					}
				});
	}

	/**
	 * Created together with the activity on the main thread, so message 0 hides the loading view
	 * on that thread whichever thread posts it.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}
		}

	};

	private void updatePwd(String oldPwd, String newPwd, String confirmPassword) {
		// This check runs before the loading view is shown, so with no network the button has to
		// be re-enabled here or it would stay disabled.
		if (!NetUtil.isNetworkAvailable(this)) {
			QYXApplication.showToast(R.string.no_network);
			findViewById(R.id.title_right_layout).setEnabled(true);
			return;
		}
		loading.setVisibility(View.VISIBLE);
		UpdatePwdInvokItem item = new UpdatePwdInvokItem(oldPwd, newPwd,confirmPassword);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						myHandler.sendEmptyMessage(0);
						UpdatePwdInvokItem.UpdatePwdInvokItemResult result = ((UpdatePwdInvokItem) item)
								.getOutput();
						// Only status 0 counts as success; a null output or any other status keeps
						// the user on this screen with the save button usable again.
						if (result != null && result.status == 0) {
							QYXApplication.showToast(result.msg);
							finish();
							/*************************** 退出程序 ************************************************/
							exitApp();
						} else {
							findViewById(R.id.title_right_layout).setEnabled(
									true);
							if (result != null
									&& !TextUtils.isEmpty(result.msg)) {
								// A server message is shown only when present, so a failure with
								// an empty msg gives no feedback beyond the re-enabled button.
								QYXApplication.showToast(result.msg);
							}
						}
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						findViewById(R.id.title_right_layout).setEnabled(true);
						myHandler.sendEmptyMessage(0);
						QYXApplication.showToast(reason);
					}

				});
	}

	/**
	 * 退出程序
	 */
	private void exitApp() {
		// Tears down the running session after a password change, so the user continues from
		// LoginActivity.
		PushServiceConn.getInstance(this).stopChatService();
		Intent intent = new Intent(UpdatePwdActivity.this, LoginActivity.class);
		startActivity(intent);
		QYXApplication.notification_sum = 0;
		NotificationManager mNotificationManager = (NotificationManager) QYXApplication
				.getAppContext().getSystemService(
						Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(0);
		QYXApplication.IS_CHECK_CUST_STATUS = false;
		QYXApplication.getInstance().ClearAllActivity();
		
	}

	/**
	 * Counts UTF-16 chars, not bytes, and accepts 6 to 16 inclusive: "abc12" (5 chars) fails, and
	 * a 16-char password passes.
	 */
	private boolean checkPwdLength(String pwd) {
		if (pwd.length() >= 6 && pwd.length() <= 16) {
			return true;
		} else {
			return false;
		}

	}

	private boolean checkPwd(String old_pwd, String new_pwd,
			String confirmPassword) {
		boolean bl = false;
		// On Android the default charset is UTF-8, so any non-ASCII char makes the byte count
		// exceed the char count: "密码abcd" is 6 chars but 10 bytes, and is rejected.
		if (old_pwd.getBytes().length != old_pwd.length()) {
			QYXApplication
					.showToast(getResources()
							.getString(
									R.string.old_pwd_can_not_contain_chinese_characters));
			return bl;
		}
		if (new_pwd.getBytes().length != new_pwd.length()) {
			QYXApplication
					.showToast(getResources()
							.getString(
									R.string.new_pwd_can_not_contain_chinese_characters));
			return bl;
		}
		if (confirmPassword.getBytes().length != confirmPassword.length()) {
			QYXApplication
					.showToast(getResources()
							.getString(
									R.string.sure_pwd_can_not_contain_chinese_characters));
			return bl;
		}
		// Checks run in a fixed order and stop at the first failure, so a mismatch is reported
		// before reuse of the old password or a space.
		if (!new_pwd.equals(confirmPassword)) {
			QYXApplication.showToast(getResources().getString(
					R.string.two_pwd_not_same));
			return bl;
		}
		if (new_pwd.equals(confirmPassword) && new_pwd.equals(old_pwd)) {
			QYXApplication.showToast(getResources().getString(
					R.string.new_old_pwd_same));
			return bl;
		}
		// Only the ASCII space is caught. By this point the new and confirmation passwords are
		// equal, so both comparisons give the same answer.
		String tempnew = new_pwd.replace(" ", "");
		String tempconfirm = confirmPassword.replace(" ", "");
		if (!tempnew.equals(new_pwd) || !tempconfirm.equals(confirmPassword)) {
			QYXApplication.showToast(R.string.pwd_can_not_contain_space);
			return bl;
		}
		return true;
	}

	public void onBackPressed() {
		finish();
		super.onBackPressed();
	};

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
