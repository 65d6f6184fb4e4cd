/*
 * Shows a contact list split into letter sections, with fast-scroll indexing, text filtering that
 * highlights matches, and generated initials avatars. setItems derives the section tables from the
 * list in its given order, and the filter calls setItems to show a subset while keeping the
 * unfiltered list in allContacts. getView reads those tables and the last filter text to draw each
 * row. The chat button carries the Contact as its tag for the shared listener.
 */
package com.quadera.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.adapter.base.BaseListAdapter;
import com.quadera.android.model.Contact;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.Logger;
import com.quadera.android.util.PermissionUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.view.ImageFramesClipping;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

public final class ContactsSimpleListAdapter extends BaseListAdapter<Contact> implements Filterable, SectionIndexer {

    public ContactsSimpleListAdapter(Context context, final View.OnClickListener chatClickListener) {
        super(context);
        this.chatClickListener = chatClickListener;
        avatarSize = (int) context.getResources().getDimension(R.dimen.list_item_image_height);
    }

    /**
     * The byte argument only selects this variant: no divider above the first section, and regular
     * names instead of Facebook names.
     */
    public ContactsSimpleListAdapter(Context context, final View.OnClickListener chatClickListener, byte dummy) {
        super(context);
        this.chatClickListener = chatClickListener;
        showFirstDivider = false;
        avatarSize = (int) context.getResources().getDimension(R.dimen.list_item_image_height);

        useFacebookNames = false;
    }

    private final static String TAG = "ContactsSimpleListAdapter";

    /**
     * Maps a list position to the letter shown above that row; only positions that start a new
     * section have an entry.
     */
    private SparseArray<String> sectionHeaders = new SparseArray<String>();
    /**
     * For each position, the 1-based number of the section it falls in; for example Anna, Ben, Bob
     * give 1, 2, 2.
     */
    private int[] positionSections;
    /**
     * Section title to its first position, in insertion order, so the titles array follows list
     * order.
     */
    private LinkedHashMap<String, Integer> sectionPositions;
    private String[] sectionTitles;
    private boolean showFirstDivider = true;

    private final View.OnClickListener chatClickListener;

    private String filterText = "";
    /**
     * When true, getFacebookName supplies the names used for sections, filtering and display.
     */
    public boolean useFacebookNames;

    /**
     * The unfiltered list; filtering reads from it, and publishResults restores it after setItems
     * overwrites it with the subset.
     */
    private List<Contact> allContacts = new ArrayList<Contact>();

    int avatarSize = 1;

    /**
     * Generated avatars keyed by group JID or by colour plus initial, so contacts sharing both
     * reuse one bitmap.
     */
    private WeakHashMap<String,Bitmap> avatarCache = new WeakHashMap<String,Bitmap>();

    @Override
    public final synchronized void setItems(List<Contact> list) {

        // A null list skips the index rebuild, so the previous section tables stay, and it is
        // still passed to the base class.
        if(list != null) {
            Logger.log(TAG, "updateDataset size = " + list.size());
            sectionHeaders = new SparseArray<>();
            sectionPositions = new LinkedHashMap<>();
            allContacts = new ArrayList<>();

            positionSections = new int[list.size()];
            int sectionCount = 0, pos = 0;
            String preSectionTxt = null;

            boolean canReadContacts = PermissionUtils.hasPermission(App.getInstance(), "android.permission.READ_CONTACTS");
            String serviceJid = SettingsPrefs.getServiceJid();
            String fullJid = SettingsPrefs.getFullJid();

            for (final Contact contact : list) {
                String section;

                String contactName = useFacebookNames ? contact.getFacebookName() : contact.getName(canReadContacts, serviceJid, fullJid);

                // Empty names and names starting with a digit fall under "#"; other initials are
                // upper-cased, so "anna" and "Anna" share the section "A".
                if (TextUtils.isEmpty(contactName)) {
                    section = "#";
                } else {
                    section = contactName.substring(0, 1);
                    if (TextUtils.isDigitsOnly(section)) {
                        section = "#";
                    } else {
                        section = section.toUpperCase(Locale.getDefault());
                    }
                }

                // A header is recorded only when the initial differs from the previous row's; for
                // example Anna, Alex, Ben add headers at positions 0 and 2.
                if (!section.equalsIgnoreCase(preSectionTxt)) {
                    sectionHeaders.append(pos, section);
                    sectionPositions.put(section, pos);
                    preSectionTxt = section;
                    sectionCount++;
                }

                positionSections[pos++] = sectionCount;

            }

            sectionTitles = new String[sectionPositions.size()];
            sectionPositions.keySet().toArray(sectionTitles);

            allContacts.addAll(list);

        }
        super.setItems(list);
    }

    /**
     * performFiltering runs on a worker thread and publishResults on the UI thread, as Filter
     * arranges.
     */
    private final Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Contact> filteredContacts;
            if (constraint != null) {

                String filterString = constraint.toString();
                // Stored lower-cased so getView highlights the same substring; a null constraint
                // leaves the previous filterText in place.
                filterText = filterString.toLowerCase();
                filteredContacts = new ArrayList<Contact>();

                List<Contact> tmpAllContacts = allContacts;

                boolean canReadContacts = PermissionUtils.hasPermission(App.getInstance(), "android.permission.READ_CONTACTS");
                String serviceJid = SettingsPrefs.getServiceJid();
                String fullJid = SettingsPrefs.getFullJid();

                for (Contact contact : tmpAllContacts) {
                    String contactName = useFacebookNames ? contact.getFacebookName() : contact.getName(canReadContacts, serviceJid, fullJid);
                    // Case-insensitive substring match; an empty constraint matches every contact.
                    if(contactName.toLowerCase(Locale.getDefault()).contains(filterText)) {
                        filteredContacts.add(contact);
                    }
                }

            } else {
                // A null constraint shows the whole list again.
                filteredContacts = allContacts;
            }

            FilterResults results = new FilterResults();
            results.values = filteredContacts;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // setItems replaces allContacts with the filtered subset, so the full list is saved
            // and put back to let later filters search everything; the section tables then
            // describe only the filtered rows.
            List<Contact> all = allContacts;
            setItems((List<Contact>)results.values);
            allContacts = all;
        }

    };

    public Filter getFilter() {
        return filter;
    }


    @Override
    public int getPositionForSection(int position) {

        // Falls back to the given index when the lookup throws, for example before any items are
        // set or for an index past the last title.
        int section = position;

        try {
            section = sectionPositions.get(sectionTitles[position]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return section;
    }

    @Override
    public int getSectionForPosition(int position) {

        // An out-of-range position yields section 0.
        int section = 0;

        try {
            section = positionSections[position];
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return section;
    }

    @Override
    public Object[] getSections() {
        // Stays null until the first non-null setItems.
        return sectionTitles;
    }


    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_contact_simple, parent, false);
        }

        TextView txtIndex = ViewHolder.findCachedView(convertView, R.id.txtIndex);
        TextView txtFirstName = ViewHolder.findCachedView(convertView, R.id.txtFirstName);
        ImageFramesClipping imgContact = ViewHolder.findCachedView(convertView, R.id.contContact);
        ImageView imgDuplicate = ViewHolder.findCachedView(convertView, R.id.contDuplicate);
        ImageButton btnChat = ViewHolder.findCachedView(convertView, R.id.contBtnChat);
        LinearLayout divider = ViewHolder.findCachedView(convertView, R.id.viewSectionDivider);

        Contact contact = getItem(position);
        // Display uses getName() without the permission and JID arguments used for sections and
        // filtering.
        String contactName = useFacebookNames ? contact.getFacebookName() : contact.getName();
        String query = filterText;

        try {

            // Group names colour the first match of the filter text; with an empty filter indexOf
            // returns 0 and the span covers no characters.
            if(contact.isGroupContact()) {
                int startIdx = contactName.toLowerCase().indexOf(query);

                int endIdx = startIdx + query.length();
                if (startIdx >= 0 && endIdx >= 0) {
                    Spannable word = new SpannableString(contactName);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.light_blue_500));
                    word.setSpan(fcs, startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtFirstName.setText(word);
                } else {
                    txtFirstName.setText(contactName);
                }
            } else {

                String displayName = contactName;
                // Contacts without a name show a placeholder string, and that placeholder is what
                // gets matched and coloured.
                if(TextUtils.isEmpty(contactName)) {
                    displayName = context.getString(R.string.contact_no_name);
                }

                int startIdx = displayName.toLowerCase().indexOf(query);

                int endIdx = startIdx + query.length();
                // Example: displayName "Maria" with filter "ri" gives startIdx 2 and endIdx 4,
                // colouring "ri".
                if (startIdx >= 0 && endIdx >= 0 && query.length() > 0) {
                    Spannable word = new SpannableString(displayName);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.light_blue_500));
                    word.setSpan(fcs, startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtFirstName.setText(word.subSequence(0, word.length()));
                } else {
                    txtFirstName.setText(displayName.substring(0, displayName.length()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //section divider
        String currentSection = sectionHeaders.get(position);
        if(currentSection != null) {
            txtIndex.setText(currentSection);
            txtIndex.setVisibility(View.VISIBLE);
            // The first header's divider is hidden only in the variant built with showFirstDivider
            // false.
            if(position == 0 && !showFirstDivider) {
                divider.setVisibility(View.INVISIBLE);
            }
            else {
                divider.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Rows inside a section hide both the letter and the divider, since a recycled row may
            // have shown them.
            txtIndex.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.INVISIBLE);
        }

        //check if we have avatar image, if not create one based on avatar of contact name initials,
        //else show the avatar
        if(TextUtils.isEmpty(contact.getImageLink())) {
            String avatarKey = null;
            Bitmap bitmap = null;
            if(JidUtils.isGroupJid(contact.getJid())) {
                // Group avatars are only read from the cache here, never stored, because avatarKey
                // stays null for groups.
                bitmap = avatarCache.get(contact.getJid());
            } else {
                String contactInitials = "";
                if(!TextUtils.isEmpty(contactName)) {
                    contactInitials = contactName.substring(0, 1);
                }

                // The key is the background colour text followed by the first character of the
                // name.
                avatarKey = contact.getAvatarBackgroundHtmlColor() + contactInitials;
                bitmap = avatarCache.get(avatarKey);
            }

            if(bitmap == null) {
                bitmap = ImageFramesClipping.createContactImage(contact, avatarSize);
                if(avatarKey != null) {
                    avatarCache.put(avatarKey, bitmap);
                }
            }
            imgContact.setImageBitmapAndCancelPreviousRequest(bitmap);
        } else {
            imgContact.setImageContact(contact, false, avatarSize);
        }




        //chat button
        if(contact.isQuaderaContact() || contact.isGroupContact()) {
            btnChat.setTag(contact);
            btnChat.setOnClickListener(chatClickListener);
            btnChat.setFocusable(false);
            btnChat.setVisibility(View.VISIBLE);
        }
        else {
            btnChat.setVisibility(View.GONE);
        }

        // Marks contacts flagged as duplicates with an icon.
        if(contact.isDuplicatedContact()) {
            imgDuplicate.setVisibility(View.VISIBLE);
        } else {
            imgDuplicate.setVisibility(View.GONE);
        }

        return convertView;
    }
}
