package com.quadera.android.holder;

public final class ChatListEntryDeletedEvent {


	private String jid;


	public ChatListEntryDeletedEvent(String jid) {

		this.jid = jid;
	}
}
