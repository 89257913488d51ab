/*
 * Receives a picked date and a start and end time, each part as a separate string.
 */
package com.evratra.xunmaiim.callback;

public interface IDateDailogListener {
    void OnDailogChick(String yearStr, String monthStr, String dayStr, String startTimeStr, String endTimeStr);
}
