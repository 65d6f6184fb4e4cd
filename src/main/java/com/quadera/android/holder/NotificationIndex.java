package com.quadera.android.holder;

import com.quadera.android.model.NotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;

public final class NotificationIndex {


	public final Integer id;


	public HashMap<String, ArrayList<NotificationMessage>> notificationsByChat;


	public NotificationIndex(HashMap<String, ArrayList<NotificationMessage>> notificationsByChat,

							 Integer id) {

		this.id = id;

		this.notificationsByChat = notificationsByChat;
	}


	public NotificationIndex() {

		this.id = null;
	}
}
