package com.quadera.android.dao;

import java.util.Date;

public class ChatListEntry {

	public Long id;
	public String jid;
	public String imageLink;
	public String name;
	public String lastMessage;
	public String avatarColor;
	public boolean notifications;
	public Date lastDate;
	public int unreadCount;
	public int lastItemType;
	public boolean notSentIndicator;
	public boolean blocked;
	public boolean hidden;
}
