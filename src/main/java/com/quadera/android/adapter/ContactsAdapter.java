/*
 * List adapter over contacts where each row shows a section letter, a name with the filter match
 * highlighted, a picture and an optional checkbox. setItems derives alphabet sections from the
 * first letters of first names, which only groups correctly when the items are sorted by first
 * name. The filter matches the lowercased query against each contact's name and publishes through
 * setItems, so the sections always describe the visible list. The full list and jidPositions are
 * fixed at construction. Checkbox state comes from selectedContacts and disabledJids, and checkbox
 * events go to the caller's listener.
 */
package com.quadera.android.adapter;

import android.annotation.SuppressLint;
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Contacts adapter for create and change the checkbox with the select contacts.
 */
public final class ContactsAdapter extends BaseListAdapter<Contact> implements Filterable, SectionIndexer {
    /**
     * Maps a list position to the section letter that starts there. Positions inside a section
     * have no entry, which getView uses to hide the header.
     */
    private SparseArray<String> sectionLabels = new SparseArray<String>();
    /**
     * Maps each section letter to its first position. LinkedHashMap keeps first-appearance order,
     * which becomes the order of sectionTitles. A letter that reappears after a different one
     * overwrites its earlier position.
     */
    private LinkedHashMap<String, Integer> sectionPositions;
    private String[] sectionTitles;
    /**
     * Maps each JID to its index in the full list. It is built once and is not changed by
     * filtering. If a JID appears twice, the later index wins.
     */
    public final LinkedHashMap<String, Integer> jidPositions;
    private final List<Contact> allContacts;
    
    /**
     * Public and mutable, and read on every getView, so changes take effect when the rows are next
     * drawn.
     */
    public HashSet<String> disabledJids = new HashSet<String>();
    
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * Rows are matched with indexOf, so selection relies on Contact.equals.
     */
    public ArrayList<Contact> selectedContacts = new ArrayList<Contact>();
    
    /**
     * Lowercased query from the last non-null filter run. It is empty until then, and getView uses
     * it to find the highlight range.
     */
    private String filterText = "";
    private boolean hideCheckBoxes = false;
    
    private int imageHeight = 1;

    public ContactsAdapter(Context context, CompoundButton.OnCheckedChangeListener checkedChangeListener, List<Contact> allContacts) {
        super(context);
        this.checkedChangeListener = checkedChangeListener;
        this.allContacts = allContacts;
        this.hideCheckBoxes = false;
        this.jidPositions = buildJidPositions();
        setItems(allContacts);
        // Pixel size taken from the dimension resource and passed to each row's image.
        this.imageHeight = (int) context.getResources().getDimension(R.dimen.list_item_image_height);
    }
    

    private LinkedHashMap<String, Integer> buildJidPositions() {
        final LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>(this.allContacts.size());
        for (int i = 0; i < allContacts.size(); i++) {
            map.put(allContacts.get(i).getJid(), i);
        }

        return map;
    }
    
    public void setSelectedContacts(final ArrayList<Contact> selectedContacts) {
        this.selectedContacts = selectedContacts;
        notifyDataSetChanged();
    }
    

    @Override
    public void setItems(final List<Contact> items) {
		if (items != null) {
			sectionLabels = new SparseArray<String>();
			sectionPositions = new LinkedHashMap<String, Integer>();
			String previousLabel = null;
			for (int i = 0; i < items.size(); i++) {
				final Contact item = items.get(i);
				final String label;
				// Missing or empty first names and digit initials all fall under "#". Example:
				// Anna, alan, Bob, 3Com give A at 0, with alan adding no entry because A matches
				// case-insensitively, then B at 2 and # at 3.
				if (item.getFirstName() == null || item.getFirstName().length() == 0) {
					label = "#";
				} else {
					final String first = item.getFirstName().substring(0, 1);
					if (TextUtils.isDigitsOnly(first)) {
						label = "#";
					} else {
						label = first.toUpperCase(Locale.getDefault());
					}
				}

				// previousLabel starts as null, and equalsIgnoreCase(null) is false, so the first
				// item always opens a section.
				if (!label.equalsIgnoreCase(previousLabel)) {
					sectionLabels.append(i, label);
					sectionPositions.put(label, i);
				}
				
				previousLabel = label;
			}
			// The titles follow the key order of sectionPositions, so index k in getSections
			// corresponds to getPositionForSection(k).
			sectionTitles = new String[sectionPositions.size()];
			sectionPositions.keySet().toArray(sectionTitles);
		}
		
		// When items is null, the previous section data is kept and only the base adapter receives
		// null.
		super.setItems(items);
	}
    

    private final Filter contactFilter = new Filter() {

        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Contact> filteredContacts;
            String filter = constraint != null ? constraint.toString() : null;
            
            // A null constraint restores allContacts. An empty constraint still runs the loop but
            // matches every name, because contains("") is true.
            if (filter != null) {
                filterText = filter.toLowerCase(Locale.getDefault());
                filteredContacts = new ArrayList<Contact>();
                // The permission check and both JIDs are read once per filter run and then passed
                // to every getName call.
                boolean hasContactsPermission = PermissionUtils.hasPermission(App.getInstance(), android.Manifest.permission.READ_CONTACTS);
                String serviceJid = SettingsPrefs.getServiceJid();
                String fullJid = SettingsPrefs.getFullJid();
                for (Contact contact : allContacts) {
                    // Case-insensitive substring match in the default locale. For example, query
                    // "an" keeps both Anna and Ivan.
                    if (contact.getName(hasContactsPermission, serviceJid, fullJid).toLowerCase(Locale.getDefault()).contains(filterText)) {
                        filteredContacts.add(contact);
                    }
                }
            } else {
                filteredContacts = allContacts;
            }
            
            final FilterResults results = new FilterResults();
            results.values = filteredContacts;
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Publishing through setItems rebuilds the section labels for the filtered list.
            setItems((List<Contact>) results.values);
        }
    };

    @Override
    public Filter getFilter() {
        return contactFilter;
    }

    @Override
    public int getPositionForSection(int section) {
        // Indexes sectionTitles. With titles [A, B, #], section 1 returns B's first position, and
        // a section outside that range throws.
        return sectionPositions.get(sectionTitles[section]);
    }


    @Override
	public int getSectionForPosition(int position) {
		
		return 0;
	}
    

    @Override
	public Object[] getSections() {
		
		return sectionTitles;
	}
    

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the code below sets every visibility and text explicitly to
        // replace the previous row's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_contact_checkbox, parent, false);
        }

        final TextView index = ViewHolder.findCachedView(convertView, R.id.txtIndex);
        final TextView firstName = ViewHolder.findCachedView(convertView, R.id.txtFirstName);
        final TextView surname = ViewHolder.findCachedView(convertView, R.id.txtSurname);
        final TextView onQuadera = ViewHolder.findCachedView(convertView, R.id.invOnQuadera);
        final TextView txtEmailAddress = ViewHolder.findCachedView(convertView, R.id.invTxtEmailAddress);
        final ImageFramesClipping iProfile = ViewHolder.findCachedView(convertView, R.id.imgContact);
        final CheckBox checkBox = ViewHolder.findCachedView(convertView, R.id.invCheckBox);
        final LinearLayout dividerSection = ViewHolder.findCachedView(convertView, R.id.viewSectionDivider);
        
        final Contact item = getItem(position);

        if(item.isGroupContact()){
	    	String temp = item.getGroupName();
			String toSearch = filterText;
			// Highlight range example: for "Anna Lee" with filter "lee", begin is 5 and end is 8.
			// With no match, begin is -1 and the text is set plain.
			int begin = temp.toLowerCase(Locale.getDefault()).indexOf(toSearch);
			int end = begin + toSearch.length();
			if (begin >= 0 && end >= 0) {
				Spannable spannable = new SpannableString(temp);
				spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_blue_500)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				firstName.setText(spannable);
			} else {
				firstName.setText(temp);
			}
			surname.setVisibility(View.GONE);
    	}else{
	    	String temp;
			if (TextUtils.isEmpty(item.getName())) {
				temp = context.getString(R.string.contact_no_name);
			} else {
				temp = item.getName();
			}
			String toSearch = filterText;
			int begin = temp.toLowerCase(Locale.getDefault()).indexOf(toSearch);
			int end = begin + toSearch.length();
			// Unlike the group branch, this branch also requires a non-empty filter before
			// applying a span.
			if (begin >= 0 && end >= 0 && filterText.length()>0) {
				Spannable spannable = new SpannableString(temp);
				spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_blue_500)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				firstName.setText(spannable);
			} else {
				firstName.setText(temp);
			}
	        surname.setVisibility(View.VISIBLE);
    	}
        
    	// Only a section's first row has a label. The other rows use INVISIBLE instead of GONE,
    	// which keeps the label's space so the names stay aligned.
    	final String label = sectionLabels.get(position);
        if (label != null) {
            index.setText(label);
            index.setVisibility(View.VISIBLE);
            dividerSection.setVisibility(View.VISIBLE);
        } else {
            index.setVisibility(View.INVISIBLE);
            dividerSection.setVisibility(View.INVISIBLE);
        }
        
        // The first row never shows a divider, even though it always starts a section.
        if (position == 0) {
        	dividerSection.setVisibility(View.INVISIBLE);
        }
        
        iProfile.setImageContact(item, false, imageHeight);
        
        txtEmailAddress.setVisibility(View.GONE);

        onQuadera.setVisibility(View.GONE);
        
        if (hideCheckBoxes) {
	        checkBox.setVisibility(View.GONE);
        } else {
        	checkBox.setVisibility(View.VISIBLE);
	        // The Contact is stored as the tag so the shared listener can tell which row changed.
	        checkBox.setTag(item);
	        checkBox.setChecked(selectedContacts.indexOf(item) >= 0);
	        checkBox.setOnCheckedChangeListener(checkedChangeListener);
        }
        
        //disables the checkboxes of contacts whose jid is in disabledJids
        if (disabledJids != null) {
            checkBox.setEnabled(!disabledJids.contains(item.getJid()));
        } else {
            checkBox.setEnabled(true);
        }

        return convertView;
    }

}
