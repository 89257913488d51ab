// Stand-in for Tencent LiteAV's TXCloudVideoView: the plain view a TXLivePlayer renders into (the
// stand-in player draws nothing).
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

	public TXCloudVideoView(Context context) {
		super(context);
	}

	public TXCloudVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
