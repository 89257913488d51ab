/*
 * Notifies the caller with the GIF URL once its download has succeeded.
 */
package com.evratra.xunmaiim.callback;

public interface OnDownloadGif {
    void OnDownloadSuccess(String url);
}
