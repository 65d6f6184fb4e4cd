package com.quadera.android.model;

public final class VCardTimestampChangedModel {

	private final String jid;
	private final String timestamp;

	public VCardTimestampChangedModel(String jid, String timestamp) {
		this.jid = jid;
		this.timestamp = timestamp;
	}

	public String getJid() {
		return jid;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
