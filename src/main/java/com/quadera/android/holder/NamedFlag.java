package com.quadera.android.holder;

public final class NamedFlag {


	public String name;


	private boolean flagged;


	public NamedFlag(String name, boolean flagged) {

		this.name = name;

		this.flagged = flagged;
	}
}
