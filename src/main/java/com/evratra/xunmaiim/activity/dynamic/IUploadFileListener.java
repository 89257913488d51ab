/*
 * A single-method callback through which a FileMessage is handed to a listener.
 */
package com.evratra.xunmaiim.activity.dynamic;

public interface IUploadFileListener {
	public void OnUploadFile(FileMessage fileMessage);
}
