/*
 * Lets the user pick one department. onCreate reads entid and departid from the intent and asks
 * CompanyHandle for that level's departments, showing the loading view meanwhile. Departments that
 * arrive fill the list through DepartmentAdapter, and a tap puts the chosen name and id in the
 * result and closes the screen. An empty list or a failure shows a message in place of the list.
 */
package com.evratra.xunmaiim.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

import java.util.ArrayList;

/**
 * <p>Description:选择企业的部门</p> Lists the departments of enterprise entid under departid (0 =
 * top level); a tap returns RESULT_OK with departName and departId.
 */
public class OnlyCompanyDeparListActivity extends Activity {

	private ListView listView;
	private TextView no_data_tv;
	private View loading;
	private CompanyHandle mCompanyHandle = new CompanyHandle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_list_layout);
		initView();
		initListener();
		getDepartList(getIntent().getIntExtra("entid", 0), getIntent().getIntExtra("departid", 0));
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.choose_department);
		// A choice is made by tapping a row, so the title's right button is hidden.
		findViewById(R.id.title_right_layout).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listview);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		// Hidden until the request returns, so the empty message does not flash before loading
		// ends.
		no_data_tv.setVisibility(View.GONE);
		loading = findViewById(R.id.loading);
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item at that position is the DepartmentEntity, so no separate list
				// field is kept.
				DepartmentEntity department = (DepartmentEntity) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.putExtra("departName", department.departname);
				intent.putExtra("departId", department.departid);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	private void getDepartList(int entid, int departid) {
		loading.setVisibility(View.VISIBLE);
		mCompanyHandle.getDepartList(entid, departid, new CompanyHandle.IGetDepartListListener() {
			@Override
			public void onGetDepartListResult(int status, String msg, int iscreator,
					ArrayList<DepartmentEntity> departments, ArrayList<EmployeeEntity> employees) {
				loading.setVisibility(View.GONE);
				// Employees in the reply are ignored; only departments can be chosen here.
				if (status == 0 && departments != null && departments.size() > 0) {
					listView.setAdapter(new DepartmentAdapter(OnlyCompanyDeparListActivity.this, departments, null));
				} else {
					// A failure that carries a server message shows that message; a success with
					// no departments, or any reply without a message, shows 暂无部门. For example,
					// status 1 with an empty msg shows 暂无部门.
					no_data_tv.setText(TextUtils.isEmpty(msg) || status == 0 ? "暂无部门" : msg);
					no_data_tv.setVisibility(View.VISIBLE);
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
