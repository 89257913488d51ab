/*
 * Reports the integer result of a data refresh to the waiting caller.
 */
package com.evratra.xunmaiim.callback;

public interface IRefreshTagListener {
    void onRefreshDataResult(int result);
}
