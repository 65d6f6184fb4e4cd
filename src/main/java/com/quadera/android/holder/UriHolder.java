package com.quadera.android.holder;

public final class UriHolder {


	public final String uri;


	public UriHolder(String uri) {

		this.uri = uri;
	}
}
