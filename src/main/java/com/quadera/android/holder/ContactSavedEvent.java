/*
 * Wraps a single Contact in a public, reassignable field set at construction.
 */
package com.quadera.android.holder;

import com.quadera.android.model.Contact;

public final class ContactSavedEvent {


	public Contact contact;


	public ContactSavedEvent(Contact contact) {

		this.contact = contact;
	}
}
