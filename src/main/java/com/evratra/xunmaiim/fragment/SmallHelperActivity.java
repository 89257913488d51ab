/*
 * Shows the small-helper screen with a fixed title and a back button that closes it.
 */
package com.evratra.xunmaiim.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

public class SmallHelperActivity extends Activity {
	private QYXApplication application;
	private String user_custid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_small_helper);
		// Registers this activity with the application instance, which is also kept in a field.
		QYXApplication.getInstance().addActivity(this);
		application = QYXApplication.getInstance();
		// If the cust_id extra is absent, getStringExtra returns null here.
		user_custid = getIntent().getStringExtra("cust_id");
		initView();
		initData();
	}

	private void initView() {
		TextView textView = (TextView) this.findViewById(R.id.title_textview);
		textView.setText("迅脉小助手");
	}

	private void initData() {
		this.findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Finishing returns to whichever screen launched this one.
						SmallHelperActivity.this.finish();

					}
				});
	}

}
