package com.quadera.android.holder;

public final class TypingStatusEvent {


	public String jid;


	private boolean typing;


	public TypingStatusEvent(String jid, boolean typing) {

		this.jid = jid;

		this.typing = typing;
	}
}
