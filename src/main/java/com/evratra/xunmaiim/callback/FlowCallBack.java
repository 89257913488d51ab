/*
 * Declares one listener that reports a click on a flow item, passing two string identifiers.
 */
package com.evratra.xunmaiim.callback;

public class FlowCallBack {
    public interface FlowItemCallBack {
        void flowItemClick(String FlowKey, String emplid);
    }
}
