/*
 * Lays out one list from two lists: a header counting the contacts, the contact rows, then a
 * second header followed by the detail rows. With n contacts and d details, position 0 is the
 * first header, 1..n are contacts, n+1 is the second header and n+2 onward are details. getCount,
 * getItem, getItemViewType and isEnabled all derive from this mapping and must change together.
 */
package com.quadera.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quadera.android.R;
import com.quadera.android.model.Contact;
import com.quadera.android.model.ContactDetail;
import com.quadera.android.view.ImageFramesClipping;

import java.util.List;

public final class ContactAdapter extends BaseAdapter {

	private List<Contact> contacts;
	private List<ContactDetail> details;
	private Context context;
	/**
	 * Avatar size in pixels, truncated from the dimension resource in the constructor.
	 */
	private int imageSize = 1;

	public ContactAdapter(Context mContext, List<Contact> contacts,
			List<ContactDetail> details) {
		context = mContext;
		this.contacts = contacts;
		this.details = details;
		imageSize = (int) context.getResources().getDimension(
				R.dimen.list_item_image_height);
	}

	/**
	 * A null argument clears the current list in place, which is the list the caller handed in.
	 * Nothing here notifies observers, so callers refresh the list themselves.
	 */
	public void setDetails(List<ContactDetail> details) {
		if (details == null)
			this.details.clear();
		else
			this.details = details;

	}

	@Override
	public int getCount() {
		// Without details the second header is dropped as well. For example, 3 contacts and 2
		// details give 7 rows, while 3 contacts and no details give 4.
		return details.size() == 0 ? contacts.size() + 1 : contacts.size()
				+ details.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		if (position == 0 || position == contacts.size() + 1)
			return null;

		if (position < contacts.size() + 1)
			return contacts.get(position - 1);

		if (position > contacts.size() + 1)
			return details.get(position - contacts.size() - 2);

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Types 0 to 3 must stay within getViewTypeCount, or recycled views of the wrong layout
		// would be handed back.
		if (position == 0)
			return 2; // group header
		if (position == contacts.size() + 1)
			return 3; // header

		if (position < contacts.size() + 1)
			return 0; // group item

		return 1; // items
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only contact rows are clickable. Both headers and all detail rows are disabled.
		return position != 0 && position < contacts.size() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		int viewType = getItemViewType(position);

		switch (viewType) {
		// group contacts
		case 0: {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_contact_profile_group, container,
						false);
			}

			ImageFramesClipping imgAvatar = (ImageFramesClipping) convertView
					.findViewById(R.id.imgContact);
			TextView txtName = (TextView) convertView
					.findViewById(R.id.txtGroupName);
			ImageButton imgCancel = (ImageButton) convertView
					.findViewById(R.id.btMemberRemove);
			TextView txtGroupOwner = (TextView) convertView
					.findViewById(R.id.txtGroupOwner);
			Contact contact = (Contact) getItem(position);

			// The group layout is shared with other screens, so its remove button and owner label
			// are hidden for this read-only list.
			imgCancel.setVisibility(View.GONE);
			txtGroupOwner.setVisibility(View.GONE);
			txtName.setText(contact.getName());
			imgAvatar.setImageContact(contact, false, imageSize);
			convertView.setTag(contact);
			break;
		}

		// contact detail
		case 1: {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_contact_detail, container, false);
			}

			TextView detailTitle = (TextView) convertView
					.findViewById(R.id.txtContactDetail);
			TextView label = (TextView) convertView.findViewById(R.id.txtLabel);

			final ContactDetail contactDetail = (ContactDetail) getItem(position);

			detailTitle.setText(contactDetail.getHeader());
			label.setText(contactDetail.getSubHeader());

			break;
		}

		// header
		case 2: {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_contact_detail_header, container,
						false);
			}

			TextView txtHeader = (TextView) convertView
					.findViewById(R.id.txtHeader);
			// Uses the plural form that matches the contact count, then substitutes the count into
			// it.
			txtHeader.setText(String.format(context.getResources()
					.getQuantityString(R.plurals.contact_in_group,
							contacts.size()), contacts.size()));
			break;
		}

		// The second header reuses the same layout, but no text is set on it here.
		case 3: {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_contact_detail_header, container,
						false);
			}
			break;
		}
		}

		return convertView;
	}

}
