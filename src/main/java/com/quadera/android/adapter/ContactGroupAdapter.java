/*
 * Renders the member rows of a group's contact list, marking the group owner and offering a remove
 * button on other members only when the signed-in user owns the group. Each row prefers the
 * app-wide contact found by JID over the stored item, so the name and avatar come from that record
 * when it exists. The remove button carries the row position as its tag, so one shared click
 * listener can tell which member was tapped.
 */
package com.quadera.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.adapter.base.BaseListAdapter;
import com.quadera.android.model.Contact;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.view.ImageFramesClipping;

public final class ContactGroupAdapter extends BaseListAdapter<Contact> {

    /**
     * Shared listener for every row's remove button; it has to read the row position from the
     * button's tag.
     */
    private View.OnClickListener clickListener;
    /**
     * Avatar edge length in pixels, read from a dimension resource in both constructors; the value
     * 1 holds only until then.
     */
    private int imageSize = 1;

    /**
     * Extra switch, checked only when the user owns the group, that hides the remove buttons
     * anyway.
     */
    public boolean canRemove = true;
    public String ownerJid;
    public boolean isOwner;

    /**
     * Without a group contact, the signed-in user's row is marked as the owner but isOwner stays
     * false, so no remove buttons appear.
     */
    public ContactGroupAdapter(Context context, final View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
        this.ownerJid = SettingsPrefs.getFullJid();
        this.isOwner = false;
        imageSize = (int) context.getResources().getDimension(R.dimen.list_item_image_height);
    }


    public ContactGroupAdapter(Context context, final View.OnClickListener clickListener, Contact groupContact) {
        super(context);
        this.clickListener = clickListener;
        this.ownerJid = groupContact.getOwnerJid();
        // The user owns the group when their full JID equals the group's owner JID.
        this.isOwner = SettingsPrefs.getFullJid().equals(groupContact.getOwnerJid());
        imageSize = (int) context.getResources().getDimension(R.dimen.list_item_image_height);
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_contact_profile_group, parent, false);
        }

        ImageFramesClipping imgContact = ViewHolder.findCachedView(convertView, R.id.imgContact);
        TextView txtName = ViewHolder.findCachedView(convertView, R.id.txtGroupName);
        ImageButton btnRemoveFromGroup = ViewHolder.findCachedView(convertView, R.id.btMemberRemove);
        TextView txtOwner = ViewHolder.findCachedView(convertView, R.id.txtGroupOwner);

        try {

            // Falls back to the list item itself when the app has no contact for that JID.
            Contact contact = App.getContactByJid(getItem(position).getJid());

            if(contact == null) {
                contact = getItem(position);
            }

            imgContact.setImageContact(contact, false, imageSize);
            txtName.setText(contact.getName());

            //owner text visible
            //btn removefromgroup GONE
            if(ownerJid.equals(contact.getJid())) {
                txtOwner.setVisibility(View.VISIBLE);
                btnRemoveFromGroup.setVisibility(View.GONE);
            }
            else {

                txtOwner.setVisibility(View.GONE);

                if(isOwner) {
                    btnRemoveFromGroup.setVisibility(canRemove ? View.VISIBLE : View.GONE);
                    // The tag is the adapter position, so the listener must index into the current
                    // items; positions shift once a member is removed.
                    btnRemoveFromGroup.setTag(position);
                    btnRemoveFromGroup.setOnClickListener(clickListener);
                    btnRemoveFromGroup.setFocusable(false);
                }
                else {
                    btnRemoveFromGroup.setVisibility(View.GONE);
                }

            }


        } catch (Exception e) {
            // Any failure leaves the recycled row's views as they were, and the row is still
            // returned.
            e.printStackTrace();
        }

        return convertView;
    }
}
