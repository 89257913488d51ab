/*
 * onCreate reads the level from the extras and loads it with CompanyHandle.getDepartList. The
 * reply decides creator mode, which shows the two add buttons and makes employee taps open the
 * editor. Every change ends by calling getDepartList again, either from the department-name dialog
 * on status 0 or from onActivityResult when the employee editor returns RESULT_OK. Each reload
 * builds a fresh adapter. Until the first load succeeds isCreator stays false, so taps and long
 * presses behave as for an ordinary member.
 */
package com.evratra.xunmaiim.activity.company;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;

import java.util.ArrayList;

/**
 * <p>Description:部门列表</p> One level of an enterprise (extras entid, departid: 0 or absent = the
 * top level, superior_department: the name shown as title): its departments, then its employees.
 * A department opens its own level. The enterprise's creator may add departments and employees,
 * rename a department (long press) and edit or delete an employee (tap); others open the
 * employee's details.
 */
public class DepartmentsListActivity extends Activity {

	/**
	 * One request code covers both the add and the edit employee launches, since both just need a
	 * reload on RESULT_OK.
	 */
	private static final int EDIT_EMPLOYEE = 100;

	private ListView listView;
	private TextView no_data_tv;
	private View loading;
	private int entid, departid;
	private String superior_department;
	/**
	 * Set from iscreator on each successful load and read by the click and long-click handlers.
	 */
	private boolean isCreator = false;
	private CompanyHandle mCompanyHandle = new CompanyHandle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_departments_list_layout);
		entid = getIntent().getIntExtra("entid", 0);
		departid = getIntent().getIntExtra("departid", 0);
		superior_department = getIntent().getStringExtra("superior_department");
		initView();
		initListener();
		getDepartList();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(superior_department);
		listView = (ListView) findViewById(R.id.listview);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		loading = findViewById(R.id.loading);
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.add_department_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDepartmentNameDialog(null);
			}
		});
		findViewById(R.id.add_employee_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DepartmentsListActivity.this, AddEmployeeActivity.class);
				intent.putExtra("entid", entid);
				intent.putExtra("departid", departid);
				// Passes the current level and its title; the same extras plus employeeEntity open
				// the same screen for editing below.
				intent.putExtra("superior_department", superior_department);
				startActivityForResult(intent, EDIT_EMPLOYEE);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getAdapter().getItem(position);
				if (item instanceof DepartmentEntity) {
					DepartmentEntity department = (DepartmentEntity) item;
					Intent intent = new Intent(DepartmentsListActivity.this, DepartmentsListActivity.class);
					intent.putExtra("entid", entid);
					// Each department opens a new instance of this activity for its own level,
					// stacking one screen per level, so back returns to the parent level.
					intent.putExtra("departid", department.departid);
					intent.putExtra("superior_department", department.departname);
					startActivity(intent);
				} else if (item instanceof EmployeeEntity) {
					EmployeeEntity employee = (EmployeeEntity) item;
					if (isCreator) {
						Intent intent = new Intent(DepartmentsListActivity.this, AddEmployeeActivity.class);
						intent.putExtra("entid", entid);
						intent.putExtra("departid", departid);
						intent.putExtra("superior_department", superior_department);
						intent.putExtra("employeeEntity", employee);
						startActivityForResult(intent, EDIT_EMPLOYEE);
					} else if (!TextUtils.equals(employee.custid, QYXApplication.getCustId())) {
						Intent intent = new Intent(DepartmentsListActivity.this, UserDetailActivity.class);
						intent.putExtra("cust_id", employee.custid);
						startActivity(intent);
					}
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getAdapter().getItem(position);
				// Only creators may rename; otherwise false is returned and the long press is left
				// unconsumed.
				if (isCreator && item instanceof DepartmentEntity) {
					showDepartmentNameDialog((DepartmentEntity) item);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Also called after each successful change; the loading view stays up until the reply arrives.
	 */
	private void getDepartList() {
		loading.setVisibility(View.VISIBLE);
		mCompanyHandle.getDepartList(entid, departid, new CompanyHandle.IGetDepartListListener() {
			@Override
			public void onGetDepartListResult(int status, String msg, int iscreator,
					ArrayList<DepartmentEntity> departments, ArrayList<EmployeeEntity> employees) {
				loading.setVisibility(View.GONE);
				// On failure the previous adapter, buttons and empty-text state stay untouched.
				if (status != 0) {
					if (!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					}
					return;
				}
				isCreator = iscreator == 1;
				int visibility = isCreator ? View.VISIBLE : View.GONE;
				findViewById(R.id.add_department_btn).setVisibility(visibility);
				findViewById(R.id.add_employee_btn).setVisibility(visibility);
				DepartmentAdapter adapter = new DepartmentAdapter(DepartmentsListActivity.this, departments, employees);
				listView.setAdapter(adapter);
				// The empty text shows only when the level has neither departments nor employees.
				no_data_tv.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Asks for a department name: a new department under this level when department is null,
	 * else a new name for department. Status 0 reloads the list.
	 */
	private void showDepartmentNameDialog(final DepartmentEntity department) {
		// The EditText is built in code as the dialog's whole view; its hint string doubles as the
		// empty-name toast.
		final EditText editText = new EditText(this);
		editText.setSingleLine(true);
		editText.setHint(R.string.input_department);
		if (department != null) {
			editText.setText(department.departname);
		}
		new AlertDialog.Builder(this)
				.setTitle(department == null ? "添加部门" : "修改部门名称")
				.setView(editText)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = editText.getText().toString().trim();
						// The dialog still closes after this toast, so an empty name means
						// reopening the dialog.
						if (TextUtils.isEmpty(name)) {
							QYXApplication.showToast(getResources().getString(R.string.input_department));
							return;
						}
						CompanyHandle.ICompanyResultListener listener = new CompanyHandle.ICompanyResultListener() {
							@Override
							public void onResult(int status, String msg) {
								loading.setVisibility(View.GONE);
								if (!TextUtils.isEmpty(msg)) {
									QYXApplication.showToast(msg);
								}
								if (status == 0) {
									getDepartList();
								}
							}
						};
						// Shown before the call; the shared listener hides it whatever the
						// outcome.
						loading.setVisibility(View.VISIBLE);
						if (department == null) {
							mCompanyHandle.addDepartment(entid, departid, name, listener);
						} else {
							// The current level's departid goes as parentDepartId, matching the
							// level where the department is listed.
							mCompanyHandle.updateDepartment(department.departid, entid, departid, name, listener);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed employee edits leave the list as it is.
		if (requestCode == EDIT_EMPLOYEE && resultCode == Activity.RESULT_OK) {
			getDepartList();
		}
		super.onActivityResult(requestCode, resultCode, data);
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
