package com.evratra.xunmaiim.invokeitems.talk;

import com.evratra.xunmaiim.entities.SendFileResult;

/**
 * Told once when an UploadMessageAttachment ends. isFailed is true when no HTTP 200 came back or
 * the reply was not JSON; sendResult then holds no file ids.
 */
public interface OnAttachedListener {
	void onAttached(SendFileResult sendResult, boolean isFailed);
}
