/*
 * Generic two-way result: an untyped object on success, a message string on failure.
 */
package com.evratra.xunmaiim.callback;

public interface OnCommonCallBack {
    void onSuccess(Object data);

    void onFailed(String msg);
}
