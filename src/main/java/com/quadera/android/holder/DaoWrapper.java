package com.quadera.android.holder;

import com.quadera.android.dao.ChatItem;

public final class DaoWrapper {


	public ChatItem dao;


	public DaoWrapper(ChatItem dao) {

		this.dao = dao;
	}
}
