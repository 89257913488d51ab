/*
 * Signals a click in a bottom dialog and carries no data with it.
 */
package com.evratra.xunmaiim.callback;

public interface IOnBottomDialogListener {
    void onClicked();
}
