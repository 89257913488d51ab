/*
 * Dialog-styled screen shown when the session has ended. Both its button and Back clear every
 * tracked activity, open LoginActivity and reset IS_CHECK_CUST_STATUS.
 */
package com.evratra.xunmaiim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.login.LoginActivity;

public class SignInOnOtherDeviceDialog extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alret_dialog_view);
		
		TextView message = (TextView) findViewById(R.id.message);
		int type = getIntent().getIntExtra("type", 0);
		// For type 401 the layout's own message text is kept. Any other value, including the
		// default 0 when the extra is missing, shows the other-device string.
		if (type != 401) {
			message.setText(getResources().getString(R.string.other_device));
		}

		findViewById(R.id.back_to_sign_in).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitApp();
			}
		});
	}

	@Override
	public void onBackPressed() {
		exitApp();
		super.onBackPressed();
	}

	private void exitApp() {
		// Tracked activities are cleared before LoginActivity is started, so the new login screen
		// is not removed along with them.
		QYXApplication.getInstance().ClearAllActivity();
		Intent mIntent = new Intent(SignInOnOtherDeviceDialog.this, LoginActivity.class);
		startActivity(mIntent);
		QYXApplication.IS_CHECK_CUST_STATUS = false;
		finish();
	}
}
