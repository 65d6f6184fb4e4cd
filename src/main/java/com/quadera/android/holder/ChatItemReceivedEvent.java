package com.quadera.android.holder;

import com.quadera.android.dao.ChatItem;

public final class ChatItemReceivedEvent {


	public ChatItem chatItem;


	public ChatItemReceivedEvent(ChatItem chatItem) {

		this.chatItem = chatItem;
	}
}
