package com.quadera.android.holder;

public final class UploadProgressHolder {


	public final String messageId;


	public final String jid;


	public final Integer progress;


	public final Integer uploadState;


	public UploadProgressHolder(String messageId, String jid, Integer progress) {

		this(messageId, jid, progress, null);
	}


	public UploadProgressHolder(String messageId, String jid, Integer progress, Integer uploadState) {

		this.messageId = messageId;

		this.jid = jid;

		this.progress = progress;

		this.uploadState = uploadState;
	}
}
