/*
 * Second step of setting the payment password, where the user re-enters the code chosen on the
 * previous screen. When input completes, the entry is compared with the first password passed in
 * the Intent. On a match, RedEnvelopsHandle.setPayPwd is called with the old and new passwords
 * while a loading view is shown, and the screen closes when the callback arrives. On a mismatch a
 * toast is shown and the screen closes at once. The activity joins the application's activity list
 * in onCreate and leaves it in onDestroy.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.RedEnvelopsHandle;

/**
 * 
 * 类描述：设置支付密码页面（二次输入密码确认页面）
 */
public class ReUpdatePayPwdActivity extends Activity {
	private View loading;
	private PayPwdEditText pay_pwd_edit;
	private QYXApplication application;
	private String first_pwd,oldPwd;
	private RedEnvelopsHandle redEnvelopsHandle = new RedEnvelopsHandle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reupdate_pay_pwd_layout);
		QYXApplication.getInstance().addActivity(this);
		application = QYXApplication.getInstance();
		// first_pwd must be present, because the finish listener calls equals on it.
		first_pwd = getIntent().getStringExtra("first_pwd");
		oldPwd = getIntent().getStringExtra("oldpwd");
		initView();
		initListener();
	}

	private void initView() {
		pay_pwd_edit = (PayPwdEditText) findViewById(R.id.pay_pwd_edit);
		loading = findViewById(R.id.loading);
	}

	private void initListener() {
		// 返回上一界面
		findViewById(R.id.back_red).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 【常见问题】
		findViewById(R.id.red_problem).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(
								ReUpdatePayPwdActivity.this,
								CommonProblemActivity.class);
						startActivity(intent);
					}
				});

		pay_pwd_edit.initStyle(R.drawable.edit_num_bg, 6, 0.33f,
				R.color.opinion_response_gray, R.color.opinion_response_gray,
				20);
		// The listener receives the whole entered string once input is complete, so no partial
		// entry is compared.
		pay_pwd_edit
				.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
					@Override
					public void onFinish(String str) {
						if (first_pwd.equals(str)) {
							updatePayPwd(str);
						} else {
							Toast.makeText(getApplicationContext(),
									"两次密码不一致，请重新输入",
									Toast.LENGTH_SHORT).show();
							// Closing here sends the user back to the first-entry screen rather
							// than clearing this field.
							finish();
						}
					}
				});
	}

	/**
	 * 更新支付密码
	 */
	private void updatePayPwd(String nnePwd) {
		loading.setVisibility(View.VISIBLE);
		redEnvelopsHandle.setPayPwd(oldPwd,nnePwd,
				new RedEnvelopsHandle.ISetPayPwdResultListener() {
					@Override
					public void onSetPayPwd(int respCode, boolean result) {
						// The loading view is hidden for every response before the result is
						// checked.
						loading.setVisibility(View.GONE);
						// Success needs both a response code of 0 and a true result; on any other
						// outcome the screen still closes, but no message is shown.
						if (respCode == 0 && result) {
							QYXApplication.showToast("设置密码成功");
						}
						finish();
					}
				});
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * 判断密码是否合格，各项条件是否已满足
	 * 
	 * @param old_pwd
	 * @param new_pwd
	 * @param confirmPassword
	 * @return
	 */
	@SuppressWarnings("unused")
	private boolean checkPwd(String old_pwd, String new_pwd,
			String confirmPassword) {
		// The checks run in order, and only the first one that fails shows its toast.
		boolean pwdeligible = true;
		// Any non-ASCII character encodes to more than one byte under Android's default UTF-8, so
		// the byte count exceeds the char count; for example, "ab中" has length 3 but 5 bytes.
		if (old_pwd.getBytes().length != old_pwd.length()) {
			QYXApplication.showToast(getResources().getString(
					R.string.old_pwd_can_not_contain_chinese_characters));
			pwdeligible = false;
		} else if (new_pwd.getBytes().length != new_pwd.length()) {
			QYXApplication.showToast(getResources().getString(
					R.string.new_pwd_can_not_contain_chinese_characters));
			pwdeligible = false;
		} else if (confirmPassword.getBytes().length != confirmPassword.length()) {
			QYXApplication.showToast(getResources().getString(
					R.string.sure_pwd_can_not_contain_chinese_characters));
			pwdeligible = false;
		} else if (!new_pwd.equals(confirmPassword)) {
			QYXApplication.showToast(getResources().getString(
					R.string.two_pwd_not_same));
			pwdeligible = false;
		} else if (new_pwd.equals(confirmPassword) && new_pwd.equals(old_pwd)) {
			QYXApplication.showToast(getResources().getString(
					R.string.new_old_pwd_same));
			pwdeligible = false;
		} else {
			// Stripping spaces changes the string only if it contains one, which is how a space is
			// detected.
			String tempnew = new_pwd.replace(" ", "");
			String tempconfirm = confirmPassword.replace(" ", "");
			if (!tempnew.equals(new_pwd) || !tempconfirm.equals(confirmPassword)) {
				QYXApplication.showToast(R.string.pwd_can_not_contain_space);
				pwdeligible = false;
			}
		}
		return pwdeligible;
	}

	/**
	 * 判断密码长度是否合格
	 * 
	 * @param pwd
	 * @return
	 */
	private boolean checkPwdLength(String pwd) {
		// Both bounds are inclusive, so length 6 and 16 pass while 5 and 17 fail.
		if (pwd.length() < 6 || pwd.length() > 16) { // 密码长度不合格
			return false;
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// This pairs with addActivity in onCreate, so the application's list does not keep a
		// destroyed activity.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
