/*
 * Holds a map of notification lists keyed by string plus an Integer id that is fixed once
 * constructed.
 */
package com.quadera.android.holder;

import com.quadera.android.model.NotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;

public final class PendingNotificationsEvent {


	public final Integer id;


	public HashMap<String, ArrayList<NotificationMessage>> notificationsByChat;


	public PendingNotificationsEvent(HashMap<String, ArrayList<NotificationMessage>> notificationsByChat,

							 Integer id) {

		this.id = id;

		this.notificationsByChat = notificationsByChat;
	}


	/**
	 * Leaves both id and notificationsByChat null; id must still be assigned because it is final.
	 */
	public PendingNotificationsEvent() {

		this.id = null;
	}
}
