/*
 * Shows the layout for choosing how to add department members, titled with the main contacts
 * string. The back control closes it. The screen is registered with the application's activity
 * list in onCreate and removed from it in onDestroy.
 */
package com.evratra.xunmaiim.activity.company;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

/**
 * <p>Description:选择添加部门成员的方式</p>
 *
 */
public class ChooseAddDepartmentMeneberModeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy.
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_choose_depar_menber_layout);
		initView();
		initListener();
	}

	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText(R.string.main_contacts);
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
