package com.quadera.android.holder;

public final class TextHolder {


	public String text;


	public TextHolder(String text) {

		this.text = text;
	}
}
