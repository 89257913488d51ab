/*
 * Signs a user in with phone number and password. A tap on the login button passes through a
 * network check and a chain of local password rules. login then shows a loading view, disables the
 * button and calls LoginAndRegisterHandle. Its callback re-enables the button, hides the loading
 * view through myHandler and routes by status to startChat, the wrong-password dialog or a toast.
 * startChat opens the push connection, marks the app as logged in and replaces this screen with
 * TabMenuActivity. Registration and password recovery both open RegisterActivity, the latter with
 * is_register set to false.
 */
package com.evratra.xunmaiim.activity.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.pushagent.PushManager;
import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.PushServiceConn;
import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.utilities.KeyUtils;
import com.evratra.xunmaiim.widget.BottomDialog;
import com.evratra.xunmaiim.widget.MyDialog;

public class LoginActivity extends Activity {
	private EditText account_edit;
	private EditText pwd_edit;
	private Button Login_btn;
	private ImageView icon_account_delete;
	private ImageView icon_pwd_delete;
	private ImageView icon_pwd_show;
	private TextView register_tv;
	private View loading;
	private LoginAndRegisterHandle loginAndRegisterHandle = new LoginAndRegisterHandle();
	// 密码是否显示
	private Boolean is_show_psw = true;
	/**
	 * Message 0 hides the loading view. The handler is bound to the looper of the thread that
	 * builds the activity, so the hide runs there on a later pass rather than inside the login
	 * callback.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}
		}
	}
	;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in the application's activity list; onDestroy removes it again.
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_login_layout);
		initView();
		initListener();
		// Prefills the account field with the stored phone number, if any, and puts the cursor
		// after its last character.
		String phoneNum = QYXApplication.getUserMobilePhone();
		if (!TextUtils.isEmpty(phoneNum)) {
			account_edit.setText(phoneNum);
			account_edit.setSelection(phoneNum.length());
		}

	}

	private void initView() {
		loading = findViewById(R.id.loading);
		account_edit = (EditText) findViewById(R.id.account_edit);
		pwd_edit = (EditText) findViewById(R.id.pwd_edit);
		Login_btn = (Button) findViewById(R.id.login_btn);
		register_tv = (TextView) findViewById(R.id.register_tv);
		icon_account_delete = (ImageView) findViewById(R.id.icon_account_delete);
		icon_pwd_delete = (ImageView) findViewById(R.id.icon_pwd_delete);
		icon_pwd_show = (ImageView) findViewById(R.id.icon_pwd_show);
		// is_show_psw starts true, and true means the field is masked and shows the closed-eye
		// icon. The toggle listener in initListener applies the same mapping after flipping the
		// flag.
		if (is_show_psw) {
			pwd_edit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);

			icon_pwd_show.setImageResource(R.drawable.icon_eye_close);
		} else {
			pwd_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

			icon_pwd_show.setImageResource(R.drawable.icon_eye_open);
		}
		account_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each clear icon is shown only while its field holds at least one character, so
				// clearing the text through the icon also hides the icon.
				icon_account_delete.setVisibility(s.length() > 0 ? View.VISIBLE
						: View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		pwd_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				icon_pwd_delete.setVisibility(s.length() > 0 ? View.VISIBLE
						: View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initListener() {
		icon_account_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				account_edit.setText("");
			}
		});
		icon_pwd_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pwd_edit.setText("");
			}
		});
		icon_pwd_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				is_show_psw = !is_show_psw;
				if (is_show_psw) {
					pwd_edit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					icon_pwd_show.setImageResource(R.drawable.icon_eye_close);
				} else {
					pwd_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					icon_pwd_show.setImageResource(R.drawable.icon_eye_open);
				}
			}
		});
		register_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);

			}
		});
		// The forgot-password link opens RegisterActivity in recovery mode with is_register false,
		// the same target as the bottom dialog in forgetPwdDialog.
		findViewById(R.id.forget_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				intent.putExtra("is_register", false);
				startActivity(intent);
			}
		});
		Login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean is_have_network = Utils.isNetworkConnected(QYXApplication.getAppContext());
				if (!is_have_network) {
					QYXApplication.showToast(R.string.no_network);
				} else {
					String account = account_edit.getText().toString();
					String pwd = pwd_edit.getText().toString();

					if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
						QYXApplication.showToast(getResources().getString(
								R.string.phone_and_pwd_not_null));
					} else if (TextUtils.isEmpty(pwd.trim())) {
						QYXApplication.showToast(getResources().getString(
								R.string.pwd_not_null));
					} else if (pwd.getBytes().length != pwd.length()) {
						QYXApplication
								.showToast(getResources()
										.getString(
												R.string.pwd_can_not_contain_chinese_characters));
					} else if (pwd.matches("^(\\s|.*\\s+.*)$")) {
						QYXApplication
								.showToast(getResources()
										.getString(
												R.string.pwd_can_not_contain_space));
					} else {
						// Length must be 6 to 16 chars inclusive: "abc12" (5) is refused, while
						// "abc123" (6) goes through.
						if (checkPwdLength(pwd)) {
							login(account, pwd);
							hideSoftKeyboard();
						} else {
							QYXApplication.showToast(getResources().getString(
									R.string.pwd_length));
						}
					}
				}
			}
		});
	}

	/**
	 * 登录
	 * 
	 * @param account
	 * @param pwd
	 */
	private void login(final String account, final String pwd) {
		// Showing the loading view and disabling the button before the request keeps a second tap
		// from sending another login. Both are undone at the top of the callback whatever the
		// outcome.
		loading.setVisibility(View.VISIBLE);
		Login_btn.setEnabled(false);
		KeyUtils keyUtils = new KeyUtils(this);
		String key = keyUtils.getKey();

		loginAndRegisterHandle.loginApp(account, pwd, key, this,
				new LoginAndRegisterHandle.ILoginResultListener() {
					@Override
					public void onLoginResult(int status, String msg,
							QYXUserEntity mQyxUserEntity) {
						Login_btn.setEnabled(true);
						myHandler.sendEmptyMessage(0);
						// Success needs both a request status of 0 and a user entity whose own
						// status is 0 or 1. A status of 0 with a missing entity, or with any other
						// entity status, only toasts a non-empty msg.
						if (status==0) {
							if (mQyxUserEntity != null 
									&& (mQyxUserEntity.status == 1 || mQyxUserEntity.status == 0)) {// 登录成功
								startChat();
							} else {
								if (!TextUtils.isEmpty(msg)) {
									QYXApplication.showToast(msg);
								}
							}
						} else if(status==1102) {// 密码错误
							pwdErrorDialog();
						} else {
							// Any other status toasts msg directly, without the empty check used
							// above.
							QYXApplication.showToast(msg);
						}
					}
				});
	}

	/**
	 * A bottom sheet offering recovery by phone. Its action opens RegisterActivity with
	 * is_register false, and its other label is the cancel string.
	 */
	private void forgetPwdDialog() {
		BottomDialog
				.showBottomDialog(this, getResources().getString(
						R.string.found_pwd_by_phone), null, getResources()
						.getString(R.string.cancel), getResources().getColor(
						R.color.the_main_color_selected),
						new IOnBottomDialogListener() {
							@Override
							public void onClicked() {
								Intent intent = new Intent(LoginActivity.this,
										RegisterActivity.class);
								intent.putExtra("is_register", false);
								startActivity(intent);
							}
						}, null);
	}

	/**
	 * Shown for status 1102. The button labelled cancel only dismisses; the forget-password button
	 * dismisses and then opens forgetPwdDialog.
	 */
	private void pwdErrorDialog() {
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setMessage(getResources().getString(R.string.pwd_error));
		alertDialog.setPositiveButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.setNegativeButton(
				getResources().getString(R.string.forget_pwd),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						forgetPwdDialog();
					}
				});
		alertDialog.create().show();
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Asks the input method to hide the keyboard using the password field's window token, then
		// blocks the calling thread for 20 ms.
		imm.hideSoftInputFromWindow(pwd_edit.getWindowToken(), 0);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 密码必须6-16位
	 * 
	 * @param pwd
	 * @return
	 */
	private boolean checkPwdLength(String pwd) {
		return pwd.length() >= 6 && pwd.length() <= 16;
	}

	private void startChat() {

		PushServiceConn.getInstance(this).startConn();
		
		// The Huawei push token is requested only when the manufacturer string begins with
		// "HUAWEI". Other devices get only the PushServiceConn connection started above.
		if (Build.MANUFACTURER.startsWith("HUAWEI") || Build.MANUFACTURER.equals("HUAWEI")) {
			// 推送注册 ，获取token
			PushManager.requestToken(this);
		}
		Intent intent = new Intent(LoginActivity.this, TabMenuActivity.class);
		// The login flag is stored before TabMenuActivity starts, and finish takes this screen off
		// the back stack.
		QYXApplication.config.setIsLogin(true);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Drops this activity from the application's list that onCreate added it to.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
