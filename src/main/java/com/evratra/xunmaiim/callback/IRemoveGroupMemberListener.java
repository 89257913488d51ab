/*
 * Reports the integer result of a request to remove a group member.
 */
package com.evratra.xunmaiim.callback;

public interface IRemoveGroupMemberListener {
    void onRemoveGroupMemberResult(int result);
}
