/*
 * Holds a fileid, filehash and key, typed as an HttpInvokeResult. DynamicSerializer fills fileid
 * and filehash, which DynamicHistoryAdapter turns into a download URL.
 */
package com.evratra.xunmaiim.activity.dynamic;

import com.evratra.xunmaiim.entities.HttpInvokeResult;

public class FileMessage extends HttpInvokeResult{
	public String fileid;
	public String filehash;
	public String key;
	public String getFileid() {
		return fileid;
	}
	public void setFileid(String fileid) {
		this.fileid = fileid;
	}
	public String getFilehash() {
		return filehash;
	}
	public void setFilehash(String filehash) {
		this.filehash = filehash;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
}
