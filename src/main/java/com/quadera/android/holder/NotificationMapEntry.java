package com.quadera.android.holder;

import com.quadera.android.model.NotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;

public final class NotificationMapEntry {


	public String id;


	public HashMap<String, ArrayList<NotificationMessage>> notificationsByChat;


	public NotificationMapEntry(String id, HashMap<String, ArrayList<NotificationMessage>> notificationsByChat) {

		this.id = id;

		this.notificationsByChat = notificationsByChat;
	}
}
