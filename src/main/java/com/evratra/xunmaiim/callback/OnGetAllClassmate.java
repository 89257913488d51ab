/*
 * Receives the all-friends query result on success, or a bare failure signal with no detail.
 */
package com.evratra.xunmaiim.callback;

import com.evratra.xunmaiim.invokeitems.friends.GetFriends;

public interface OnGetAllClassmate {
    void onSucceeful(GetFriends.getAllFriendResult result);

    void onFail();
}
