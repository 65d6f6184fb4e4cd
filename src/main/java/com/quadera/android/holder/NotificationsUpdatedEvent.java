/*
 * Pairs a string identifier with a map of notification lists keyed by string; both fields are
 * public and reassignable.
 */
package com.quadera.android.holder;

import com.quadera.android.model.NotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;

public final class NotificationsUpdatedEvent {


	public String readJid;


	public HashMap<String, ArrayList<NotificationMessage>> notificationsByChat;


	public NotificationsUpdatedEvent(String readJid, HashMap<String, ArrayList<NotificationMessage>> notificationsByChat) {

		this.readJid = readJid;

		// Keeps the caller's map reference, not a copy.
		this.notificationsByChat = notificationsByChat;
	}
}
