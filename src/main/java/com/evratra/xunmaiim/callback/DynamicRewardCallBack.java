/*
 * Declares one listener that reports a reward send click as an integer count plus a money string.
 */
package com.evratra.xunmaiim.callback;

public class DynamicRewardCallBack {

    public interface RewardSendCallBack {
        void rewardSendClick(int num, String money);
    }
}
