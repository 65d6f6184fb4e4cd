package com.quadera.android.holder;

public final class PushIdReceivedEvent {


	public final String registrationId;


	public PushIdReceivedEvent(String registrationId) {

		this.registrationId = registrationId;
	}
}
