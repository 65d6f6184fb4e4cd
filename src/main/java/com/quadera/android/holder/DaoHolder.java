package com.quadera.android.holder;

import com.quadera.android.dao.ChatItem;

public final class DaoHolder {


	public ChatItem dao;


	public DaoHolder(ChatItem dao) {

		this.dao = dao;
	}
}
