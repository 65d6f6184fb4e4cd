/*
 * Holds the reply to a file upload: a file id, a URL and a long exp value, read and written
 * through plain accessors.
 */
package com.quadera.android.ws.response;

import com.google.gson.annotations.SerializedName;

public class S3UploadResponse extends BaseResponse
{
	private static final long serialVersionUID = -9180945591346968764L;

	/**
	 * Gson maps this field to the key fileid, not fileId.
	 */
	@SerializedName("fileid")
	private String fileId;
	private String url;
	/**
	 * A primitive long, so it reads 0 rather than null when never set.
	 */
	private long exp;

	public long getExp() {
		return exp;
	}

	public String getFileId() {
		return this.fileId;
	}

	public String getUrl() {
		return this.url;
	}

	public void setExp(long exp) {
		this.exp = exp;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
}
