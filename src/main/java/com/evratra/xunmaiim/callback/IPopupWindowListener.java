/*
 * Reports which popup item was clicked, as an integer index into its items.
 */
package com.evratra.xunmaiim.callback;

public interface IPopupWindowListener {
    void itemClick(int index);
}
