/*
 * Screen for adding an employee to a department or editing one, chosen by the Intent extras.
 * "entid" and "departid" place the employee. An "employeeEntity" extra fills the form, switches
 * the title, shows the delete button and locks the phone field. Save, delete and the contact
 * picker each call CompanyHandle, or another screen, asynchronously. A status of 0 returns
 * RESULT_OK to the caller and closes the screen. Any other status shows the server message as a
 * toast.
 */
package com.evratra.xunmaiim.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.contacts.ChooseContactsActivity;

public class AddEmployeeActivity extends Activity {
	
	private TextView department_tv;
	private EditText position_et, phone_number_et, name_et;
	/**
	 * Single helper that sends the add, update and delete requests; each result arrives through an
	 * ICompanyResultListener.
	 */
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private Button delete_employee_btn;
	
	/**
	 * Stay 0 when the Intent has no "entid" extra, and are then sent to the server as 0.
	 */
	private int entid, departid;
	/**
	 * A non-empty custid is what marks edit mode for both the save and delete handlers.
	 */
	private String custid;
	private View loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_add_employee_layout);
		initView();
		initListener();
		
		if(getIntent() != null && getIntent().hasExtra("entid")){
			entid = getIntent().getIntExtra("entid", 0);
			departid = getIntent().getIntExtra("departid", 0);
			String superior_department = getIntent().getStringExtra("superior_department");
			if(!TextUtils.isEmpty(superior_department)){
				department_tv.setText(superior_department);
			}
		}
		// Edit mode disables the phone field because the update request has no mobile parameter,
		// so a changed number would never be sent.
		if(getIntent() != null && getIntent().hasExtra("employeeEntity")){
			EmployeeEntity mEmployeeEntity = (EmployeeEntity) getIntent().getSerializableExtra("employeeEntity");
			if(mEmployeeEntity != null){
				custid = mEmployeeEntity.custid;
				((TextView)findViewById(R.id.title_textview)).setText(R.string.edit_employee);
				position_et.setText(mEmployeeEntity.position);
				phone_number_et.setText(mEmployeeEntity.mobile);
				name_et.setText(mEmployeeEntity.nickname);
				delete_employee_btn.setVisibility(View.VISIBLE);
				phone_number_et.setEnabled(false);
			}
		}
	}
	
	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText(R.string.add_employee);
		department_tv = (TextView) findViewById(R.id.department_tv);
		position_et = (EditText) findViewById(R.id.position_et);
		phone_number_et = (EditText) findViewById(R.id.phone_number_et);
		name_et = (EditText) findViewById(R.id.name_et);
		
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.title_right_tv)).setText(R.string.save);
		loading = findViewById(R.id.loading);
		delete_employee_btn = (Button) findViewById(R.id.delete_employee_btn);
	}
	private void initListener(){
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = name_et.getText().toString();
				String phone_number = phone_number_et.getText().toString();
				String position = position_et.getText().toString();
				// Name and phone are both required and the click is silently ignored without them;
				// position may be empty.
				if(TextUtils.isEmpty(name) || TextUtils.isEmpty(phone_number)){
					return;
				}
				if(!TextUtils.isEmpty(custid)){
					updateEmployee(name, position);
				}else {
					addEmployee(phone_number, name, position);
				}
			}
		});
		findViewById(R.id.choose_contacts_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddEmployeeActivity.this, ChooseContactsActivity.class); 
				intent.putExtra("isChooseCrad", true);
				// Request code 100 is the one onActivityResult checks to fill the form from the
				// chosen contact.
				startActivityForResult(intent, 100);
			}
		});
		
		delete_employee_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(custid)){
					deleteEmployee(custid);
				}
			}
		});
	}
	
	private void addEmployee(String mobile, String nickname, String position){
		loading.setVisibility(View.VISIBLE);
		// The loading view stays visible until the callback arrives; on status 0 the keyboard is
		// hidden before the screen closes.
		mCompanyHandle.addEmployee(departid, entid, mobile, nickname, position, new CompanyHandle.ICompanyResultListener() {
			
			@Override
			public void onResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				if(status == 0) {
					setResult(Activity.RESULT_OK);
					Utils.hideSoftKeyboard(name_et);
					finish();
				}else {
					if (!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					}
				}
			}
		});
	}
	
	private void updateEmployee(String nickname, String position){
		loading.setVisibility(View.VISIBLE);
		// The update overload takes position before nickname, unlike addEmployee.
		mCompanyHandle.updateEmployee(custid, departid, entid, position, nickname, new CompanyHandle.ICompanyResultListener() {
			
			@Override
			public void onResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				if(status == 0) {
					setResult(Activity.RESULT_OK);
					Utils.hideSoftKeyboard(name_et);
					finish();
				}else {
					if (!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					}
				}
			}
		});
	}
	
	private void deleteEmployee(final String custids){
		loading.setVisibility(View.VISIBLE);
		// The delete call takes entid before departid, the reverse of the add and update calls.
		mCompanyHandle.deleteEmployee(entid, departid, custids, new CompanyHandle.ICompanyResultListener() {
			
			@Override
			public void onResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				if(status == 0) {
					setResult(Activity.RESULT_OK);
					finish();
				}else {
					if (!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					}
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 100) && (resultCode == RESULT_OK)) {
			// The contact's remark name is preferred over its nickname when it is non-empty. The
			// keyboard is then opened on the phone field whether or not a contact came back.
			FriendEntity mEntity = (FriendEntity) data.getSerializableExtra("selectedUser");
			if(mEntity != null){
				if(!TextUtils.isEmpty(mEntity.remarks_name)){
					name_et.setText(mEntity.remarks_name);
				}else {
					name_et.setText(mEntity.nick_name);
				}
				phone_number_et.setText(mEntity.mobile);
			}
			Utils.showSoftKeyboard(phone_number_et);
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
