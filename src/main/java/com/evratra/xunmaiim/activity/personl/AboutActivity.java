/*
 * Shows the about screen, with the version name read from the installed package.
 */
package com.evratra.xunmaiim.activity.personl;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

/**
 * 关于：应用图标、名称和版本号（取自安装包的 versionName）。
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		QYXApplication.getInstance().addActivity(this);

		// If the package lookup fails, version stays empty and only the prefix "版本 " is shown.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version_tv)).setText("版本 " + version);

		// Back simply closes the screen; no result is set.
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
