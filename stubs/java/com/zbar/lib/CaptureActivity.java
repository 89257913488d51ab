// Stand-in for ZBar's CaptureActivity (camera QR scanner): there is no camera scanning, so the screen
// stays empty, reads no code and returns no scan; Back closes it.
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}
}
