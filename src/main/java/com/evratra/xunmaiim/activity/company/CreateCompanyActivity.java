/*
 * Shows a single name field under a title bar whose right-hand button saves. The save click trims
 * the text and refuses an empty name with a toast. Otherwise it shows the loading view and calls
 * CompanyHandle.addCompany. The reply hides the loading view and shows any server message, and
 * only status 0 closes the screen.
 */
package com.evratra.xunmaiim.activity.company;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

/**
 * <p>Description:创建企业</p> Saves the typed name through createEnt; on status 0 the screen closes
 * with RESULT_OK and the contacts tab lists the new enterprise when it resumes.
 */
public class CreateCompanyActivity extends Activity {

	private EditText company_name_et;
	private View loading;
	private CompanyHandle mCompanyHandle = new CompanyHandle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_create_company_layout);
		initView();
		initListener();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("创建企业");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.save);
		company_name_et = (EditText) findViewById(R.id.company_name_et);
		loading = findViewById(R.id.loading);
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = company_name_et.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					QYXApplication.showToast("请输入企业名称");
					return;
				}
				createCompany(name);
			}
		});
	}

	private void createCompany(String name) {
		// The loading view stays up until the reply arrives; a second tap in the meantime sends
		// another create request.
		loading.setVisibility(View.VISIBLE);
		mCompanyHandle.addCompany(0, name, new CompanyHandle.ICompanyResultListener() {
			@Override
			public void onResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				// The message is shown for failures and success alike; an empty message, as on a
				// missing result, shows nothing.
				if (!TextUtils.isEmpty(msg)) {
					QYXApplication.showToast(msg);
				}
				if (status == 0) {
					// The keyboard is hidden before finishing so it does not stay up over the
					// previous screen.
					Utils.hideSoftKeyboard(company_name_et);
					// The caller learns of the new enterprise only through RESULT_OK; no data is
					// attached.
					setResult(Activity.RESULT_OK);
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
