package com.quadera.android.holder;

public final class TokenHolder {


	private String token;


	public TokenHolder(String token) {

		this.token = token;
	}
}
