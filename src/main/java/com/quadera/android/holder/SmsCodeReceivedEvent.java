package com.quadera.android.holder;

public final class SmsCodeReceivedEvent {


	public final String code;


	private final String sender;


	public SmsCodeReceivedEvent(String code, String sender) {

		this.code = code;

		this.sender = sender;
	}
}
