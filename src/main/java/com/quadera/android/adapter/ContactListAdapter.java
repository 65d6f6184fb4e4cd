/*
 * Backs a checkable, filterable contact list with alphabetical section letters for fast scrolling.
 * It keeps the full contact list, while setItems recomputes the sections for whichever list is
 * currently shown. The Filter narrows the full list by name and then calls setItems, and it
 * records the query so that getView can highlight the match. Each contact's primary detail, chosen
 * by detailType (the first email for 0, the first phone number for 1), is the key of contactIndex,
 * is shown under the name and forms part of the key in checkedContacts.
 */
package com.quadera.android.adapter;

import android.Manifest;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.adapter.base.BaseListAdapter;
import com.quadera.android.model.Contact;
import com.quadera.android.util.PermissionUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.view.ImageFramesClipping;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class ContactListAdapter extends BaseListAdapter<Contact> implements Filterable, SectionIndexer {

	/**
	 * Checked contacts, keyed by phone lookup key followed by the primary detail. getView reads it
	 * to restore checkbox states.
	 */
	public LinkedHashMap<String, String> checkedContacts;
	/**
	 * Maps a primary detail to its index in the full contact list. When details repeat, the later
	 * contact wins, and all contacts without a detail share the empty key.
	 */
	public final LinkedHashMap<String, Integer> contactIndex;
	public final int detailType;
	/**
	 * Only takes effect during filtering. Changing it does not alter the current items until the
	 * filter runs again.
	 */
	public boolean hideQuaderaContacts;

	/**
	 * Maps a row position to the section letter, for the first row of each section only.
	 */
	private SparseArray<String> sectionLabels;
	/**
	 * Lower-cased query from the last non-null filter constraint, used for highlighting in
	 * getView.
	 */
	private String filterQuery = "";
	private final List<Contact> allContacts;
	private String[] sectionNames;
	/**
	 * Maps each section letter to its first row, in order of first appearance. Its keys become
	 * sectionNames.
	 */
	private LinkedHashMap<String, Integer> sectionPositions;
	private final CompoundButton.OnCheckedChangeListener checkListener;
	private int imageSize = 1;

	public ContactListAdapter(Context mContext, CompoundButton.OnCheckedChangeListener checkListener, List<Contact> contacts,
			int detailType) {
		super(mContext);
		sectionLabels = new SparseArray<String>();
		checkedContacts = new LinkedHashMap<String, String>();
		this.checkListener = checkListener;
		this.allContacts = contacts;
		this.detailType = detailType;
		// buildIndex reads allContacts and detailType through getPrimaryDetail, so both must be
		// assigned before this call.
		this.contactIndex = buildIndex();
		setItems(contacts);
		imageSize = (int) context.getResources().getDimension(R.dimen.list_item_image_height);
	}

	private LinkedHashMap<String, Integer> buildIndex() {
		LinkedHashMap<String, Integer> tmpIndex = new LinkedHashMap<String, Integer>(allContacts.size());

		// first we add all contacts
		for (int i = 0; i < allContacts.size(); i++) {
			tmpIndex.put(getPrimaryDetail(allContacts.get(i)), i);
		}

		return tmpIndex;
	}

	public LinkedHashMap<String, String> getCheckedContacts() {
		return checkedContacts;
	}

	public void setCheckedContacts(LinkedHashMap<String, String> checkedContacts) {
		this.checkedContacts = checkedContacts;
	}

	public LinkedHashMap<String, Integer> getDetailPositions() {
		return contactIndex;
	}

	public int getDetailType() {
		return detailType;
	}

	public void hideQuaderaContacts(boolean hide) {
		hideQuaderaContacts = hide;
	}

	// detail type 0 uses the first e-mail, 1 the first phone number
	public String getPrimaryDetail(Contact contact) {
		String primary = "";
		if (detailType == 0) {
			if (contact.getContactDetailsEmails() != null && contact.getContactDetailsEmails().size() > 0) {
				primary = contact.getContactDetailsEmails().get(0).getHeader();
			}
		} else if (detailType == 1) {
			if (contact.getContactDetailsPhoneNumbers() != null && contact.getContactDetailsPhoneNumbers().size() > 0) {
				primary = contact.getContactDetailsPhoneNumbers().get(0).getHeader();
			}
		}
		return primary;
	}

	@Override
	public void setItems(List<Contact> newContacts) {
		if (newContacts != null) {
			sectionLabels = new SparseArray<String>();
			sectionPositions = new LinkedHashMap<String, Integer>();
			String currentSection = null;
			for (int i = 0; i < newContacts.size(); i++) {
				Contact contact = newContacts.get(i);

				// some contacts do not have a first name and thus
				// fall under '#' section
				String firstName = "#";
				if (contact.getFirstName() != null && contact.getFirstName().length() != 0) {
					String currentFirstName = contact.getFirstName().substring(0, 1);
					// Only a leading digit falls into "#". Other symbols, such as "+", become
					// their own section.
					if (TextUtils.isDigitsOnly(currentFirstName) == false) {
						firstName = currentFirstName.toUpperCase(Locale.getDefault());
					}
				}

				if (firstName.equalsIgnoreCase(currentSection) == false) {
					currentSection = firstName;
					sectionLabels.append(i, currentSection);
					// If a letter appears again later in an unsorted list, put keeps its original
					// key order but moves its position to the later row.
					sectionPositions.put(currentSection, i);
				}
			}

			sectionNames = new String[sectionPositions.size()];
			sectionPositions.keySet().toArray(sectionNames);
		}
		super.setItems(newContacts);
	}

	@Override
	public Filter getFilter() {
		return contactFilter;
	}

	@Override
	public int getPositionForSection(int position) {
		int sectionPos = 0;
		// A section index out of range falls back to row 0.
		try {
			sectionPos = sectionPositions.get(sectionNames[position]);
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		return sectionPos;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sectionNames;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_contact_checkbox, container, false);
		}

		TextView txtIndex = ViewHolder.findCachedView(convertView, R.id.txtIndex);
		TextView firstName = ViewHolder.findCachedView(convertView, R.id.txtFirstName);
		TextView surname = ViewHolder.findCachedView(convertView, R.id.txtSurname);
		TextView tvOnQuadera = ViewHolder.findCachedView(convertView, R.id.invOnQuadera);
		TextView txtEmailAddress = ViewHolder.findCachedView(convertView, R.id.invTxtEmailAddress);
		ImageFramesClipping imgContact = ViewHolder.findCachedView(convertView, R.id.imgContact);
		CheckBox chkBox = ViewHolder.findCachedView(convertView, R.id.invCheckBox);
		LinearLayout viewDivider = ViewHolder.findCachedView(convertView, R.id.viewSectionDivider);

		Contact contact = getItem(position);
		String query = filterQuery;
		if (contact.isGroupContact()) {
			// Show matching text
			String name = contact.getName();
			// The span covers the query's length from the match in the lower-cased name. For
			// "Maria" and the query "ar", index is 1 and characters 1 to 3 are coloured. With an
			// empty query the span has zero length.
			int index = name.toLowerCase(Locale.getDefault()).indexOf(query);
			int filterLength = query.length();
			if (index >= 0 && filterLength >= 0) {
				Spannable spannable = new SpannableString(name);
				spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_blue_500)),
						index, index + filterLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				firstName.setText(spannable);
			} else {
				firstName.setText(name);
			}
			surname.setVisibility(View.GONE);
		} else {
			String name;
			if (TextUtils.isEmpty(contact.getName())) {
				name = context.getString(R.string.contact_no_name);
			} else {
				name = contact.getName();
			}

			int index = name.toLowerCase(Locale.getDefault()).indexOf(query);
			int filterLength = query.length();
			// For ordinary contacts an empty query skips the span entirely.
			if ((index >= 0) && (filterLength >= 0) && (filterLength > 0)) {
				Spannable spannable = new SpannableString(name);
				spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_blue_500)),
						index, index + filterLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				firstName.setText(spannable);
			} else {
				firstName.setText(name);
			}
			surname.setVisibility(View.VISIBLE);
		}

		String section = sectionLabels.get(position);
		if (section != null) {
			txtIndex.setText(section);
			txtIndex.setVisibility(View.VISIBLE);
			viewDivider.setVisibility(View.VISIBLE);
		} else {
			txtIndex.setVisibility(View.INVISIBLE);
			viewDivider.setVisibility(View.INVISIBLE);
		}

		// The first row never shows a divider above it, even though it always starts a section.
		if (position == 0) {
			viewDivider.setVisibility(View.INVISIBLE);
		}

		imgContact.setImageContact(contact, false, imageSize);

		String primaryContactDetail = getPrimaryDetail(contact);

		if (TextUtils.isEmpty(primaryContactDetail)) {
			txtEmailAddress.setVisibility(View.GONE);
		} else {
			txtEmailAddress.setText(primaryContactDetail);
			txtEmailAddress.setVisibility(View.VISIBLE);
		}

		if (contact.isQuaderaContact()) {
			tvOnQuadera.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE, so the checkbox keeps its space and rows stay aligned.
			chkBox.setVisibility(View.INVISIBLE);
		} else {
			tvOnQuadera.setVisibility(View.GONE);
			chkBox.setVisibility(View.VISIBLE);

			chkBox.setTag(contact);
			// The key joins the lookup key and the primary detail, so "42" and "555-0100" give
			// "42555-0100". The same contact with another detail type counts as a different entry.
			chkBox.setChecked(checkedContacts.containsKey(contact.getPhoneLookupKey() + primaryContactDetail));
			chkBox.setOnCheckedChangeListener(checkListener);
		}

		return convertView;
	}

	private final Filter contactFilter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();
			List<Contact> filteredContacts;
			if (constraint != null) {
				filterQuery = constraint.toString().toLowerCase(Locale.getDefault());

				filteredContacts = new ArrayList<Contact>();

				// The permission and the two ids are read once per filter run and passed into
				// every getName call.
				boolean hasPermission = PermissionUtils.hasPermission(App.getInstance(),
						Manifest.permission.READ_CONTACTS);
				String serviceJid = SettingsPrefs.getServiceJid();
				String fullJidWithoutResource = SettingsPrefs.getFullJid();

				for (Contact contact : allContacts) {
					if (contact.getName(hasPermission, serviceJid, fullJidWithoutResource).toLowerCase(Locale.getDefault())
							.contains(filterQuery)) {
						if (hideQuaderaContacts) {
							if (contact.isQuaderaContact() == false) {
								filteredContacts.add(contact);
							}
						} else {
							filteredContacts.add(contact);
						}
					}
				}
			} else {
				// No filter implemented we return all the list
				if (hideQuaderaContacts) {
					filteredContacts = new ArrayList<Contact>();
					for (Contact contact : allContacts) {
						if (contact.isQuaderaContact() == false) {
							filteredContacts.add(contact);
						}
					}
				} else {
					// Without a query and without hiding, the result is the full list itself
					// rather than a copy.
					filteredContacts = allContacts;
				}
			}
			results.values = filteredContacts;

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// setItems recomputes the sections for the filtered list, so section letters and
			// positions always refer to the rows being shown.
			setItems((List<Contact>) results.values);
		}
	};
}
