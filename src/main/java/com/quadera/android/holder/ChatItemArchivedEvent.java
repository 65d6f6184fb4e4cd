package com.quadera.android.holder;

import com.quadera.android.dao.ChatItem;

public final class ChatItemArchivedEvent {


	public ChatItem chatItem;


	public ChatItemArchivedEvent(ChatItem chatItem) {

		this.chatItem = chatItem;
	}
}
