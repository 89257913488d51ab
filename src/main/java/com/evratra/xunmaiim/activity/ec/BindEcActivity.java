/*
 * Screen that takes an account name and password and binds them through ECHandle. It registers
 * itself with the application on create and unregisters on destroy. A submit click shows a loading
 * view. The asynchronous result hides it again, shows any server message as a toast, and on status
 * 0 returns RESULT_OK to the caller and closes.
 */
package com.evratra.xunmaiim.activity.ec;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

public class BindEcActivity  extends Activity{
	
	private ECHandle mEcHandle = new ECHandle();
	private EditText pwd_et,account_et;
	private View loading;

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
		((TextView) findViewById(R.id.title_textview)).setText(R.string.bind_ec_account);
		loading = findViewById(R.id.loading);
	}
	
	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Utils.hideSoftKeyboard(account_et);
						finish();
					}
				});

		findViewById(R.id.update_account_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String userName = account_et.getText().toString();
						String passWord = pwd_et.getText().toString();
						// If either field is empty, nothing happens and no message is shown.
						if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)){
							bindEc(userName, passWord);
						}
					}
				});

	}
	
	/**
	 * The loading view is shown before the request and stays up until onEcResult hides it; every
	 * ECHandle outcome calls that callback.
	 */
	public void bindEc(String userName, String passWord){
		loading.setVisibility(View.VISIBLE);
		mEcHandle.bindEc(userName, passWord, new ECHandle.IECResultListener() {
			
			@Override
			public void onEcResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(msg)){
					QYXApplication.showToast(msg);
				}
				// Any other status, including the -1 that ECHandle reports for failures, leaves
				// the screen open so the user can try again.
				if(status == 0){
					setResult(RESULT_OK);
					finish();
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
