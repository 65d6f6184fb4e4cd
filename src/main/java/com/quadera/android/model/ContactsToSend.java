/*
 * Carries one batch of contact-book changes: the previous book, the entries to add and to remove,
 * when the changes were detected, and whether a full clean is requested. Once built, the batch can
 * be marked sent. All maps are held by reference, so changes made to them later through the
 * getters are visible in the stored batch.
 */
package com.quadera.android.model;

import java.io.Serializable;
import java.util.HashMap;

public class ContactsToSend implements Serializable {
	private HashMap<String, String> contactsToAdd;
	private HashMap<String, String> contactsToRemove;
	/**
	 * Timestamp supplied by the caller when the difference was computed; the class does not
	 * interpret it.
	 */
	private long detectingChangesTime;
	private boolean forceClean;
	private HashMap<String, String> oldContactBook;
	/**
	 * Not set by the constructor, so a new batch starts as false (not yet sent) until
	 * setSent(true).
	 */
	private boolean sent;
	
	/**
	 * Stores the caller's maps directly, with no copying. The caller and this object therefore
	 * share the same HashMap instances.
	 */
	public ContactsToSend(HashMap<String, String> oldContactBook, HashMap<String, String> contactsToAdd, HashMap<String, String> contactsToRemove,long detectingChangesTime, boolean forceClean){
		this.oldContactBook = oldContactBook;
		this.contactsToAdd = contactsToAdd;
		this.contactsToRemove = contactsToRemove;
		this.detectingChangesTime = detectingChangesTime;
		this.forceClean = forceClean;
	}
	public HashMap<String, String> getContactsToAdd() {
		return contactsToAdd;
	}
	public HashMap<String, String> getContactsToRemove() {
		return contactsToRemove;
	}
	
	public long getDetectingChangesTime() {
		return detectingChangesTime;
	}
	public HashMap<String, String> getOldContactBook() {
		return oldContactBook;
	}
	
	public boolean isForceClean() {
		return forceClean;
	}
	
	public boolean isSent() {
		return sent;
	}
	
	public void setContactsToAdd(HashMap<String, String> contactsToAdd) {
		this.contactsToAdd = contactsToAdd;
	}
	public void setContactsToRemove(HashMap<String, String> contactsToRemove) {
		this.contactsToRemove = contactsToRemove;
	}
	
	public void setDetectingChangesTime(long detectingChangesTime) {
		this.detectingChangesTime = detectingChangesTime;
	}
	public void setForceClean(boolean forceClean) {
		this.forceClean = forceClean;
	}
	
	public void setOldContactBook(HashMap<String, String> oldContactBook) {
		this.oldContactBook = oldContactBook;
	}
	
	public void setSent(boolean sent) {
		this.sent = sent;
	}
}
