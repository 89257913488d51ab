/*
 * Edits an existing enterprise's name, reusing the create-company layout with a save button and a
 * departments row made visible. onCreate reads entid and entname from the intent before initView,
 * which pre-fills the name field from entname. Saving trims the text, rejects an empty name and
 * sends entid with the new name through CompanyHandle. On status 0 the local entname is updated,
 * so a departments screen opened afterwards gets the new name as superior_department.
 */
package com.evratra.xunmaiim.activity.company;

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

/**
 * <p>Description:企业管理</p> For the creator of enterprise entid (extras entid, entname): rename it
 * through updateEnt, or open its departments.
 */
public class ManagerCompanyActivity extends Activity {

	private EditText company_name_et;
	private View loading;
	private int entid;
	private String entname;
	/**
	 * Shared by every save on this screen; each call passes its own result listener.
	 */
	private CompanyHandle mCompanyHandle = new CompanyHandle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_create_company_layout);
		entid = getIntent().getIntExtra("entid", 0);
		entname = getIntent().getStringExtra("entname");
		initView();
		initListener();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText("企业管理");
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.save);
		company_name_et = (EditText) findViewById(R.id.company_name_et);
		if (!TextUtils.isEmpty(entname)) {
			company_name_et.setText(entname);
			// The cursor is placed after the pre-filled name, so typing appends to it.
			company_name_et.setSelection(entname.length());
		}
		findViewById(R.id.departments_layout).setVisibility(View.VISIBLE);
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
				// Trimmed, so a name made only of spaces counts as empty and is rejected.
				String name = company_name_et.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					QYXApplication.showToast("请输入企业名称");
					return;
				}
				updateCompany(name);
			}
		});
		findViewById(R.id.departments_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ManagerCompanyActivity.this, DepartmentsListActivity.class);
				intent.putExtra("entid", entid);
				intent.putExtra("superior_department", entname);
				startActivity(intent);
			}
		});
	}

	private void updateCompany(final String name) {
		// The loading view stays visible until the listener runs, and the listener hides it for
		// every status.
		loading.setVisibility(View.VISIBLE);
		mCompanyHandle.addCompany(entid, name, new CompanyHandle.ICompanyResultListener() {
			@Override
			public void onResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				// The server message is shown whether or not the save succeeded.
				if (!TextUtils.isEmpty(msg)) {
					QYXApplication.showToast(msg);
				}
				if (status == 0) {
					// Updated only on success, so a failed save leaves the old name for the
					// departments screen.
					entname = name;
					Utils.hideSoftKeyboard(company_name_et);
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
