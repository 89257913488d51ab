package com.evratra.xunmaiim.activity.redenvelopes;

import android.view.View;

/**
 * 接口回调
 */
public interface AddAccountInterface {
    /**
     * 刷新
     */
    void refresh(int mType, View view);
}
