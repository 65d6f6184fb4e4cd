package com.quadera.android.holder;

public final class StringPair {


	public final String key;


	private final String value;


	public StringPair(String key, String value) {

		this.key = key;

		this.value = value;
	}
}
