/*
 * Identifies one media download by chat jid and message id, with an optional operation. The
 * operation is left out of equals and hashCode, so the same message queued with different
 * operations counts as one item in sets and maps.
 */
package com.quadera.android.model;

public class MediaDownloadItem {
	final String jid;
	/**
	 * Null when the two-argument constructor is used.
	 */
	final MediaDownloadOperation operation;
	final String messageId;
	
	public MediaDownloadItem(String jid, String messageId){
		this.jid = jid;
		this.messageId = messageId;
		this.operation = null;
	}
	
	public MediaDownloadItem(String jid, String messageId, MediaDownloadOperation operation){
		this.jid = jid;
		this.messageId = messageId;
		this.operation = operation;
	}
	
	/**
	 * jid must be non-null, or jid.equals throws NullPointerException. messageId may be null, and
	 * two null ids compare as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		MediaDownloadItem that = (MediaDownloadItem) o;
		
		if (!jid.equals(that.jid)) return false;
		return !(messageId != null ? !messageId.equals(that.messageId) : that.messageId != null);
		
	}
	
	public String getJid() {
		return jid;
	}
	
	public String getMessageId() {
		return messageId;
	}
	
	public MediaDownloadOperation getOperation() {
		return operation;
	}
	
	/**
	 * Follows equals: jid's hash times 31 plus messageId's hash, or plus 0 when the id is null.
	 * The operation is not included.
	 */
	@Override
	public int hashCode() {
		int result = jid.hashCode();
		result = 31 * result + (messageId != null ? messageId.hashCode() : 0);
		return result;
	}
}
