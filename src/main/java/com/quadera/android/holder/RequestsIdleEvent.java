package com.quadera.android.holder;

public final class RequestsIdleEvent {


	public int requestType;


	public boolean idle;


	public RequestsIdleEvent(int requestType, boolean idle) {

		this.requestType = requestType;

		this.idle = idle;
	}
}
