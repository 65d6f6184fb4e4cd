/*
 * One incoming chat message queued for a notification, identified by its archive id. Equality,
 * hashing and ordering all use only that id, so duplicates collapse in sets and a sorted
 * collection follows archive-id order. The display text starts equal to the original and may be
 * replaced while the original is kept. markedToDisplay flags whether the message should appear.
 */
package com.quadera.android.model;

public class NotificationMessage implements Comparable<NotificationMessage>{
	private String archiveId;
	private String jid;
	private String senderJid;
	/**
	 * Kept unchanged, so the display text can be rewritten without losing the received text.
	 */
	private String originalMessageText;
	private String messageTextToDisplay;
	/**
	 * Starts false; callers set it to choose which queued messages are shown.
	 */
	private boolean markedToDisplay = false;
	
	
	/**
	 * archiveId must be non-null, because compareTo, equals and hashCode all dereference it.
	 */
	public NotificationMessage(String archiveId, String jid, String senderJid, String messageText){
		this.archiveId = archiveId;
		this.jid = jid;
		this.senderJid = senderJid;
		this.originalMessageText = messageText;
		this.messageTextToDisplay = messageText;
	}
	
	/**
	 * Plain String comparison, not numeric. For example, "10" sorts before "9" because '1' comes
	 * before '9', so ids of different lengths may not sort in numeric order.
	 */
	@Override
	public int compareTo(NotificationMessage another) {
		return this.archiveId.compareTo(another.archiveId);
	}
	
	/**
	 * Two messages with the same archive id are equal even if their jids or texts differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		NotificationMessage that = (NotificationMessage) o;
		
		return archiveId.equals(that.archiveId);
		
	}
	
	public String getArchiveId() {
		return archiveId;
	}
	
	public String getJid() {
		return jid;
	}
	
	public String getMessageTextToDisplay() {
		return messageTextToDisplay;
	}
	
	public String getOriginalMessageText() {
		return originalMessageText;
	}
	
	public String getSenderJid() {
		return senderJid;
	}
	
	/**
	 * Matches equals by hashing only the archive id.
	 */
	@Override
	public int hashCode() {
		return archiveId.hashCode();
	}
	
	public boolean isMarkedToDisplay() {
		return markedToDisplay;
	}
	
	public void setMarkedToDisplay(boolean markedToDisplay) {
		this.markedToDisplay = markedToDisplay;
	}
	
	public void setMessageTextToDisplay(String messageTextToDisplay) {
		this.messageTextToDisplay = messageTextToDisplay;
	}
		
}
