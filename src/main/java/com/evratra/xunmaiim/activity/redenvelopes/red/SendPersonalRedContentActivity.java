/*
 * Shows the personal red envelope layout; its only behavior is the help button, which opens
 * CommonProblemActivity.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evratra.xunmaiim.R;

public class SendPersonalRedContentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_personalred);
		initView();
		initData();
	}
	
	private void initView() {
		findViewById(R.id.red_problem).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SendPersonalRedContentActivity.this, CommonProblemActivity.class);
				startActivity(intent);
			}
		});
	}
	
	
	private void initData() {
		
	}
	
}
