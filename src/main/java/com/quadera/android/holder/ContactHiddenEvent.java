/*
 * Carries one Contact, set by the constructor, in a public reassignable field.
 */
package com.quadera.android.holder;

import com.quadera.android.model.Contact;

public final class ContactHiddenEvent {


	public Contact contact;


	public ContactHiddenEvent(Contact contact) {

		this.contact = contact;
	}
}
