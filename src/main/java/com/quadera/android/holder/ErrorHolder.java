package com.quadera.android.holder;

public final class ErrorHolder {


	private final Exception error;


	public ErrorHolder(Exception error) {

		this.error = error;
	}
}
