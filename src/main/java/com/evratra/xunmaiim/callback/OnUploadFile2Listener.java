/*
 * Reports an upload outcome: the new file id on success, a message string on failure.
 */
package com.evratra.xunmaiim.callback;

public interface OnUploadFile2Listener {
    void OnUploadFileSuccess(String file_id);

    void OnUploadFileFail(String msg);
}
