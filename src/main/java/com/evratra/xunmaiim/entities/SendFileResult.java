/*
 * A plain holder for an upload reply, filled through its setters and read through its getters. It
 * does no parsing or checking of its own.
 */
package com.evratra.xunmaiim.entities;

/**
 * Result of a chat attachment upload: status and msg of the reply, and data's fileid,
 * filehash, filesize and filename.
 */
public class SendFileResult {

	private int status;
	private String msg;
	private String fileId;
	private String fileHash;
	/**
	 * The size is kept as text, exactly as setFileSize receives it. No conversion to a number
	 * happens here.
	 */
	private String fileSize;
	private String fileName;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
