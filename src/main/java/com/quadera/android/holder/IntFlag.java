package com.quadera.android.holder;

public final class IntFlag {


	public int count;


	public boolean enabled;


	public IntFlag(int count, boolean enabled) {

		this.count = count;

		this.enabled = enabled;
	}
}
