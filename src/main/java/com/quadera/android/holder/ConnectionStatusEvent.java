package com.quadera.android.holder;

public class ConnectionStatusEvent {


	public int status;


	public String text;


	public ConnectionStatusEvent(int status, String text) {

		this.status = status;

		this.text = text;
	}
}
