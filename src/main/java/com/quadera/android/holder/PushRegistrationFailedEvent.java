package com.quadera.android.holder;

public final class PushRegistrationFailedEvent {


	private final Exception error;


	public PushRegistrationFailedEvent(Exception error) {

		this.error = error;
	}
}
