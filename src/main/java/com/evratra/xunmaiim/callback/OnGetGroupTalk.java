/*
 * Receives a group's message detail result together with its group ID, or a failure message.
 */
package com.evratra.xunmaiim.callback;

import com.evratra.xunmaiim.invokeitems.GetGroupMessageDetail;

public interface OnGetGroupTalk {
    void onSucceeful(String GroupID, GetGroupMessageDetail.GetGroupMessageDetailResult result);

    void onFailed(String msg);
}
