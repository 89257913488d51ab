// Stand-in for ZBar's InactivityTimer (closes an idle scanner screen): the stand-in never closes the
// activity, so telling it of activity does nothing.
package com.zbar.lib.decode;

import android.app.Activity;

public class InactivityTimer {

	public InactivityTimer(Activity activity) {
	}

	public void onActivity() {
	}
}
