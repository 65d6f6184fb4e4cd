package com.quadera.android.holder;

public final class ContactUpdatedEvent {


	public String jid;


	public ContactUpdatedEvent(String jid) {

		this.jid = jid;
	}
}
