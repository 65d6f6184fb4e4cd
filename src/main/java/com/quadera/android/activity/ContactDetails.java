package com.quadera.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.holder.ContactUpdatedEvent;
import com.quadera.android.model.Contact;
import com.quadera.android.view.ImageFramesClipping;

public class ContactDetails extends BaseTitleActivity implements View.OnClickListener {

	private Contact contact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_details);
		contact = App.getContactByJid(getIntent().getStringExtra("contact"));
		if (contact == null) {
			finish();
			return;
		}
		findViewById(R.id.btContactChat).setOnClickListener(this);
		findViewById(R.id.btContactBlock).setOnClickListener(this);
		showContactDetails();
	}

	private void showContactDetails() {
		setTitle(contact.getName());
		((ImageFramesClipping) findViewById(R.id.imgContactPhoto)).setImageContact(contact);
		((TextView) findViewById(R.id.tvContactName)).setText(contact.getName());
		((TextView) findViewById(R.id.tvContactPhone)).setText(contact.getQuaderaPhoneNumberNormalized());
		((TextView) findViewById(R.id.btContactBlock)).setText(contact.isBlocked() ? R.string.contact_details_unblock : R.string.contact_details_block);
	}

	public void onEventMainThread(ContactUpdatedEvent changed) {
		Contact updated = App.getContactByJid(contact.getJid());
		if (updated != null) {
			contact = updated;
			showContactDetails();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId() == R.id.btContactChat) {
			intent = new Intent(this, Chat.class);
			intent.putExtra("contact", contact.getJid());
			intent.putExtra("chatentry", contact.getJid());
		} else {
			intent = new Intent(this, BlockOrDeleteContact.class);
			intent.putExtra("contact", contact.getJid());
		}
		startActivity(intent);
	}
}
