package com.quadera.android.holder;

import java.util.List;

public final class StringListHolder {


	public List<String> items;


	public StringListHolder(List<String> items) {

		this.items = items;
	}
}
