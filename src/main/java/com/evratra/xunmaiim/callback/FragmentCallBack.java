/*
 * Lets a fragment report a new message count, tagged with a fragment-type string.
 */
package com.evratra.xunmaiim.callback;

public interface FragmentCallBack {
    void updateMsgCount(String fragmentType, int count);
}
