/*
 * Collects an OA account name, a real name and a department chosen from a company list, then sends
 * them through AuthHandle as a binding request. The department comes back from
 * AllCompanyListActivity (request code 100) and is held in departId, and submit does nothing until
 * all three values are present. A successful request returns RESULT_OK to the launching screen and
 * closes this one.
 */
package com.evratra.xunmaiim.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.company.AllCompanyListActivity;

public class AuthActivity extends Activity {
	private EditText company_et;
	private EditText oa_account_et, name_et;
	/**
	 * Zero means no department has been picked yet, and the submit check depends on that, so a
	 * department whose id really is 0 could never be submitted.
	 */
	private int departId = 0;
	private AuthHandle mAuthHandle = new AuthHandle();
	private View loading;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_auth_staff_layout);
		initView();
		initListener();
	}

	private void initView() {
		((TextView) this.findViewById(R.id.title_textview))
				.setText(R.string.auth_staff);
		company_et = (EditText) findViewById(R.id.company_et);
		name_et = (EditText) findViewById(R.id.name_et);
		oa_account_et = (EditText) findViewById(R.id.oa_account_et);
		loading = findViewById(R.id.loading);
	}

	private void initListener() {
		this.findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Utils.hideSoftKeyboard(oa_account_et);
						AuthActivity.this.finish();
					}
				});
		this.findViewById(R.id.submit_binding_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String oaName = oa_account_et.getText().toString();
						String userName = name_et.getText().toString();
						// When any value is missing, no request is sent and no message is shown;
						// for example, with both names filled but no company chosen, departId is
						// still 0 and the click is ignored.
						if (!TextUtils.isEmpty(oaName)
								&& !TextUtils.isEmpty(userName) && departId != 0) {
							auth(oaName, userName, departId);
						}

					}
				});
		company_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AuthActivity.this,
						AllCompanyListActivity.class);
				// Request code 100 must match the check in onActivityResult or the chosen
				// department is never stored.
				startActivityForResult(intent, 100);

			}
		});
	}

	private void auth(String oaName, String userName, int departid) {
		// The spinner stays visible until the callback, which hides it on every outcome, including
		// failure.
		loading.setVisibility(View.VISIBLE);
		mAuthHandle.auth(oaName, userName, departid,
				new AuthHandle.IAuthListener() {

					@Override
					public void onAuthResult(int status, String msg) {
						loading.setVisibility(View.GONE);
						
						// Only status 0 closes the screen. A -1 from a network or parse failure,
						// or any other server status, just hides the spinner and keeps the typed
						// text so the user can retry.
						if (status == 0) {
							Toast.makeText(getApplicationContext(), "正在审核，请耐心等待", Toast.LENGTH_SHORT).show();
							Utils.hideSoftKeyboard(oa_account_et);
							AuthActivity.this.setResult(RESULT_OK);
							AuthActivity.this.finish();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the picker is cancelled; a missing departId extra falls back to 0,
		// which keeps submit blocked.
		if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
			String result = data.getStringExtra("departName");
			departId = data.getIntExtra("departId", 0);
			company_et.setText(result);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		Utils.hideSoftKeyboard(oa_account_et);
		AuthActivity.this.finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate so the application's activity list does not
		// keep this screen.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
