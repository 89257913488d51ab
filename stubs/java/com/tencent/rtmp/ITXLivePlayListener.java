// Stand-in for Tencent LiteAV's ITXLivePlayListener: told a TXLivePlayer's play events.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {

	void onPlayEvent(int event, Bundle param);

	void onNetStatus(Bundle status);
}
