package com.quadera.android.model.result;

import com.quadera.android.dao.ChatItem;
import com.quadera.android.holder.TextState;

import de.greenrobot.dao.query.LazyList;

public final class ChatItemsFetchResult {

	public final LazyList<ChatItem> chatItems;
	public final TextState textState;
	public final boolean append;
	public final boolean isTop;
	public final long unreadCount;
	public final boolean isTopExtra;
	public final long firstUnreadId;

	public ChatItemsFetchResult(LazyList<ChatItem> chatItems, TextState textState, boolean append, boolean isTop, long unreadCount, boolean isTopExtra, long firstUnreadId) {
		this.chatItems = chatItems;
		this.textState = textState;
		this.append = append;
		this.isTop = isTop;
		this.unreadCount = unreadCount;
		this.isTopExtra = isTopExtra;
		this.firstUnreadId = firstUnreadId;
	}
}
