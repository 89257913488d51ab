/*
 * Shows the shared list layout titled for choosing a department, with a back control that closes
 * it. Nothing is loaded into the list in this class. Like the other screens, it registers with the
 * application's activity list on create and unregisters on destroy.
 */
package com.evratra.xunmaiim.activity.company;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

/**
 * <p>Description:选择部门</p>
 *
 */
public class ChooseDepartmentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy.
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_list_layout);
		initView();
		initListener();
	}

	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText(R.string.choose_department);
	}
	private void initListener(){
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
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
