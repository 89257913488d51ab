/*
 * Serializable pair of counters that hold a download's total size and the amount received so far.
 */
package com.evratra.xunmaiim.entities;

import java.io.Serializable;

public class DownloadFileEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * 总大小
	 */
	public long total;
	/**
	 * 下载大小
	 */
	public long download_total;

}
