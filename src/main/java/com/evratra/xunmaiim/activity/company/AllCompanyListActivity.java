/*
 * Lists the user's companies and, when one is tapped, opens its top-level department list
 * (departid 0) for a result. When that screen returns RESULT_OK, the department name and id it
 * chose are passed back unchanged to this screen's own caller and this screen closes. The list is
 * requested once, in onCreate.
 */
package com.evratra.xunmaiim.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

import java.util.ArrayList;

/**
 * <p>Description:企业列表</p>
 *
 */
public class AllCompanyListActivity extends Activity {

	private ListView listView;
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	/**
	 * Stays null until a non-empty company list arrives.
	 */
	private CompanyAdapter mCompanyAdapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		QYXApplication.getInstance().addActivity(this);
		initView();
		initListener();
		getCompanyContacts();
	}
	private void initView(){
		listView = (ListView) findViewById(R.id.listview);
	}
	private void initListener(){
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the entity through the adapter the ListView holds, so a tap maps to the
				// same list the rows were drawn from.
				CompanyEntity mCompanyEntity = (CompanyEntity) ((Adapter)parent.getAdapter()).getItem(position);
				Intent intent = new Intent();
				if(mCompanyEntity != null){
					intent.setClass(AllCompanyListActivity.this, OnlyCompanyDeparListActivity.class);
					intent.putExtra("entid", mCompanyEntity.entid);
					intent.putExtra("departid", 0);
					startActivityForResult(intent, 100);
				}
			}
		});
	}
	
	private void getCompanyContacts(){
		// The two integer arguments are passed through to CompanyHandle unchanged.
		mCompanyHandle.getMyCompanyList(2, 0, new CompanyHandle.IGetMyCompanyListener() {
			
			@Override
			public void onGetCompanyResult(int status, String msg,
					ArrayList<CompanyEntity> companyEntities) {
				// A null or empty list leaves the ListView without an adapter, and the status and
				// msg are not shown.
				if(companyEntities != null && companyEntities.size() > 0){
						mCompanyAdapter = new CompanyAdapter(AllCompanyListActivity.this, companyEntities);
						listView.setAdapter(mCompanyAdapter);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Reads "departName" and "departId" from the child's result (the id defaults to 0) and
		// forwards them under the same keys.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK){
			String departName = data.getStringExtra("departName");
			int departId = data.getIntExtra("departId", 0);
			Intent intent = new Intent();
			intent.putExtra("departName", departName);
			intent.putExtra("departId", departId);
			setResult(Activity.RESULT_OK, intent);
			finish();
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
