/*
 * Shows a contact list with four tabs picked through a RadioGroup (contBtnQuadera, contBtnGroups,
 * contBtnPhone, contBtnFb), along with search, share prompts and Facebook login prompts. Tab
 * changes, onResume, visibility changes and event-bus events all call loadContacts. loadContacts
 * picks the list for the checked tab and passes it to updateList. updateList sets the visibility
 * of each header, banner and empty-state view, gives the list to the adapter and reruns the search
 * filter; onFilterComplete then chooses between the list and the empty view. Views are bound in
 * onCreateView and the adapter and headers in onActivityCreated, so loading only works after both
 * have run.
 */
package com.quadera.android.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.activity.Chat;
import com.quadera.android.activity.ContactDetails;
import com.quadera.android.activity.ContactsChooser;
import com.quadera.android.activity.GroupDetails;
import com.quadera.android.activity.InviteToQuadera;
import com.quadera.android.activity.PhoneContactDetails;
import com.quadera.android.activity.UrlView;
import com.quadera.android.adapter.ContactsSimpleListAdapter;
import com.quadera.android.base.BaseFragment;
import com.quadera.android.holder.ContactHiddenEvent;
import com.quadera.android.holder.ContactsChangedEvent;
import com.quadera.android.holder.PhoneContactsListUpdatedEvent;
import com.quadera.android.holder.ContactUpdatedEvent;
import com.quadera.android.model.Contact;
import com.quadera.android.model.StaticValues;
import com.quadera.android.util.FacebookUtils;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.Logger;
import com.quadera.android.util.PermissionUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One instance handles search text, view clicks, row clicks, filter results and tab changes, so
 * every callback works on the same fields below.
 */
public final class ContactsFragment extends BaseFragment implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, Filter.FilterListener, RadioGroup.OnCheckedChangeListener {
    /**
     * The checked button id of this group decides which tab is active, and most methods branch on
     * it; an id of -1 means nothing is checked.
     */
    private RadioGroup segmentControl;
    private ListView contactsList;
    private ImageButton searchClearButton;
    /**
     * Created in onActivityCreated, so it is null before then; updateList, afterTextChanged and
     * onFilterComplete all dereference it.
     */
    private ContactsSimpleListAdapter adapter;
    /**
     * Bound in onCreateView; hideKeyboard and setUserVisibleHint check it for null because they
     * can be reached before the view exists.
     */
    private EditText searchEditText = null;
    private InputMethodManager inputMethodManager = null;
    /**
     * Container found in the fragment layout; it holds emptyContactsText and emptyContactsList,
     * and only onFilterComplete toggles it as a whole.
     */
    private View emptyView;
    private View emptyContactsList;
    private View emptyContactsText;
    /**
     * Permission prompt inside otherContactsHeader, so it scrolls with the list; updateList
     * switches its height between MATCH_PARENT and WRAP_CONTENT.
     */
    private View noPermissionView;
    private View noPermissionDivider;
    /**
     * Inflated from list_footer_fb_contacts but added to the list with addHeaderView; it carries
     * notAllFbFriendsText.
     */
    private View facebookFooter;
    private View emptyFacebookList;
    private TextView notAllFbFriendsText;
    /**
     * Added to the list only when sharing is enabled, yet updateList and onClick still change its
     * children on every pass.
     */
    private View getMoreHeader;
    private View otherContactsHeader;
    private View searchView;
    /**
     * Last search text; updateList reapplies it after every setItems, so a tab switch or reload
     * keeps the user's search in effect.
     */
    private String searchQuery = "";
    /**
     * Lives in otherContactsHeader and is shown only on the contBtnFb tab when the user is logged
     * out but a previous Facebook sync date is stored.
     */
    private View reconnectFbButton;
    /**
     * Created at the end of onActivityCreated and passed to App.clearImageCacheDelayedAndRun when
     * a ContactUpdatedEvent arrives.
     */
    private Handler handler;
    /**
     * Stays null until a StaticValues event arrives; until then showShareBanner leaves the banner
     * text unchanged.
     */
    private StaticValues staticValues;

    /**
     * Sets the views for the checked tab, then hands contacts to the adapter and refilters; the
     * list or empty-view choice comes later in onFilterComplete. Nothing happens while the
     * fragment has no activity. On contBtnFb without the user_friends permission, the list passed
     * in is emptied.
     */
    private void updateList(List<Contact> contacts) {
        // Computed once per call; only the contBtnQuadera and contBtnPhone branches read it.
        boolean permissionMissing = false;
        if (super.getActivity() != null) {
            if (!PermissionUtils.hasPermission(super.getActivity(), Manifest.permission.READ_CONTACTS)) {
                permissionMissing = true;
            }
            if (this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnQuadera) {
                ((ImageView) this.getMoreHeader.findViewById(R.id.contImgHeaderName)).setImageResource(R
                        .drawable.ic_other_invite_normal);
                ((TextView) this.getMoreHeader.findViewById(R.id.contBtnHeaderName)).setText(R.string
                        .tickets_tell_people_about_quadera);
                // Views that belong to the Facebook tab are hidden so they do not carry over from
                // the tab shown before.
                this.emptyContactsList.setVisibility(View.GONE);
                this.emptyFacebookList.setVisibility(View.GONE);
                this.notAllFbFriendsText.setVisibility(View.GONE);
                this.reconnectFbButton.setVisibility(View.GONE);
                this.updateSearchButtons();
                // With no contacts, what appears depends first on the contacts permission and then
                // on whether sharing is enabled outside lite mode.
                if (contacts.size() == 0) {
                    this.contactsList.setVisibility(View.GONE);
                    this.noPermissionDivider.setVisibility(View.GONE);
                    this.getMoreHeader.findViewById(R.id.contactShareButton).setVisibility(View.GONE);
                    if (permissionMissing) {
                        // The prompt is stretched to MATCH_PARENT here; the branch for a non-empty
                        // list sets it back to WRAP_CONTENT.
                        ViewGroup.LayoutParams layoutParams = this.noPermissionView.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        this.noPermissionView.setLayoutParams(layoutParams);
                        this.noPermissionView.setVisibility(View.VISIBLE);
                        this.getMoreHeader.findViewById(R.id.contactShareBanner).setVisibility(View.GONE);
                        this.emptyContactsList.setVisibility(View.GONE);
                    } else {
                        this.noPermissionView.setVisibility(View.GONE);
                        // The close button is made INVISIBLE rather than GONE, so it keeps its
                        // space but takes no taps, and the banner cannot be dismissed while the
                        // list is empty.
                        if (App.isSharingEnabled() && !App.isLiteMode()) {
                            this.getMoreHeader.findViewById(R.id.contactShareBanner).setVisibility(View.VISIBLE);
                            this.getMoreHeader.findViewById(R.id.contactShareBanner).findViewById(R.id
                                    .chatsShareClose).setVisibility(View.INVISIBLE);
                            this.showShareBanner(this.getMoreHeader);
                            this.emptyContactsList.setVisibility(View.GONE);
                        } else {
                            ((ImageView) this.emptyContactsList.findViewById(R.id.contImgHeaderName)).setImageResource
                                    (R.drawable
                                            .ic_other_invite_normal);
                            ((TextView) this.emptyContactsList.findViewById(R.id.contBtnHeaderName)).setText(R.string
                                    .tickets_tell_people_about_quadera);
                            // Without sharing, the empty-list entry is relabelled as an invite
                            // item; tapping it reaches the txtEmptyContactsList case in onClick.
                            this.contactsList.setVisibility(View.VISIBLE);
                            this.getMoreHeader.findViewById(R.id.contactShareBanner).setVisibility(View.GONE);
                            this.emptyContactsList.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    this.contactsList.setVisibility(View.VISIBLE);
                    // The full banner appears only until the user closes it, because onClick's
                    // chatsShareClose case stores this preference as true. After that, or when
                    // sharing is off or lite mode is on, the compact contactShareButton is shown
                    // instead.
                    if (!SettingsPrefs.getBooleanPref("hide_get_more_quadera_contacts_inlay", false) && App
                            .isSharingEnabled
                            () && !App.isLiteMode()) {
                        this.getMoreHeader.findViewById(R.id.contactShareBanner).setVisibility(View.VISIBLE);
                        this.getMoreHeader.findViewById(R.id.contactShareBanner).findViewById(R.id
                                .chatsShareClose).setVisibility(View.VISIBLE);
                        this.getMoreHeader.findViewById(R.id.contactShareButton).setVisibility(View.GONE);
                        this.showShareBanner(this.getMoreHeader);
                    } else {
                        this.getMoreHeader.findViewById(R.id.contactShareBanner).setVisibility(View.GONE);
                        this.getMoreHeader.findViewById(R.id.contactShareButton).setVisibility(View.VISIBLE);
                    }
                    // With contacts present but no permission, the prompt sits above the rows at
                    // WRAP_CONTENT height, with its divider.
                    if (permissionMissing) {
                        this.noPermissionDivider.setVisibility(View.VISIBLE);
                        this.noPermissionView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        this.noPermissionView.setVisibility(View.VISIBLE);
                    } else {
                        this.noPermissionDivider.setVisibility(View.GONE);
                        this.noPermissionView.setVisibility(View.GONE);
                    }
                }
                Logger.debug("ContactsTab", "updateContactsList(quaderaContacts) called: " + contacts.size());
            } else if (this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnGroups) {
                // On this tab both the empty-list entry and the header are relabelled as
                // create-group actions, and permission and Facebook views are hidden.
                this.emptyContactsList.setVisibility(View.VISIBLE);
                ((ImageView) this.emptyContactsList.findViewById(R.id.contImgHeaderName))
                        .setImageResource(R.drawable.ic_other_creategroupchat_normal);
                ((TextView) this.emptyContactsList.findViewById(R.id.contBtnHeaderName))
                        .setText(R.string.contact_create_new_group);
                this.emptyContactsText.setVisibility(View.GONE);
                this.getMoreHeader.findViewById(R.id.contactShareBanner).setVisibility(View.GONE);
                this.getMoreHeader.findViewById(R.id.contactShareButton).setVisibility(View.VISIBLE);
                ((ImageView) this.getMoreHeader.findViewById(R.id.contImgHeaderName))
                        .setImageResource(R.drawable.ic_other_creategroupchat_normal);
                ((TextView) this.getMoreHeader.findViewById(R.id.contBtnHeaderName))
                        .setText(R.string.contact_create_new_group);
                this.contactsList.setVisibility(View.VISIBLE);
                this.noPermissionView.setVisibility(View.GONE);
                this.noPermissionDivider.setVisibility(View.GONE);
                this.emptyFacebookList.setVisibility(View.GONE);
                this.notAllFbFriendsText.setVisibility(View.GONE);
                this.reconnectFbButton.setVisibility(View.GONE);
                Logger.debug("ContactsTab", "updateContactsList(groupContacts) called");
            } else if (this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnPhone) {
                this.emptyContactsList.setVisibility(View.GONE);
                this.updateSearchButtons();
                this.getMoreHeader.findViewById(R.id.contactShareBanner).setVisibility(View.GONE);
                this.contactsList.setVisibility(View.VISIBLE);
                if (permissionMissing) {
                    this.getMoreHeader.findViewById(R.id.contactShareButton).setVisibility(View.GONE);
                    ViewGroup.LayoutParams layoutParams = this.noPermissionView.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    this.noPermissionView.setLayoutParams(layoutParams);
                    this.noPermissionView.setVisibility(View.VISIBLE);
                } else {
                    this.noPermissionView.setVisibility(View.GONE);
                    this.getMoreHeader.findViewById(R.id.contactShareButton).setVisibility(View.VISIBLE);
                    ((ImageView) this.getMoreHeader.findViewById(R.id.contImgHeaderName))
                            .setImageResource(R.drawable.ic_other_invite_normal);
                    ((TextView) this.getMoreHeader.findViewById(R.id.contBtnHeaderName))
                            .setText(R.string.tickets_tell_people_about_quadera);
                }
                this.noPermissionDivider.setVisibility(View.GONE);
                this.emptyFacebookList.setVisibility(View.GONE);
                this.notAllFbFriendsText.setVisibility(View.GONE);
                this.reconnectFbButton.setVisibility(View.GONE);
                Logger.debug("ContactsTab", "updateContactsList(allContacts) called");
            } else if (this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnFb) {
                this.noPermissionView.setVisibility(View.GONE);
                this.updateSearchButtons();
                this.getMoreHeader.findViewById(R.id.contactShareBanner).setVisibility(View.GONE);
                this.getMoreHeader.findViewById(R.id.contactShareButton).setVisibility(View.GONE);
                ((ImageView) this.getMoreHeader.findViewById(R.id.contImgHeaderName))
                        .setImageResource(R.drawable.ic_other_invite_normal);
                ((TextView) this.getMoreHeader.findViewById(R.id.contBtnHeaderName))
                        .setText(R.string.tickets_tell_people_about_quadera);
                this.contactsList.setVisibility(View.VISIBLE);
                this.noPermissionDivider.setVisibility(View.GONE);
                // When logged out, a stored last_facebook_sync_date selects the reconnect button
                // and note instead of the connect prompt. Example: a user who synced once and then
                // logged out sees btnReConnectFb, not btnEmptyFacebookList.
                if (!FacebookUtils.isLoggedIn()) {
                    ((TextView) this.emptyFacebookList.findViewById(R.id.tvEmptyFacebookListTitle)).setText(R.string
                            .fb_tab_connect_title);
                    if (App.isLiteMode()) {
                        ((TextView) this.emptyFacebookList.findViewById(R.id.tvEmptyFacebookListBody)).setText(R
                                .string.fb_tab_connect_body_lite);
                    } else {
                        ((TextView) this.emptyFacebookList.findViewById(R.id.tvEmptyFacebookListBody)).setText(R
                                .string.fb_tab_connect_body);
                    }
                    ((Button) this.emptyFacebookList.findViewById(R.id.btnEmptyFacebookList)).setText(R.string
                            .fb_tab_connect_button);
                    this.emptyContactsList.setVisibility(View.GONE);
                    if (SettingsPrefs.getStringPref("last_facebook_sync_date", null) != null) {
                        this.reconnectFbButton.setVisibility(View.VISIBLE);
                        this.notAllFbFriendsText.setVisibility(View.VISIBLE);
                        this.emptyFacebookList.setVisibility(View.GONE);
                    } else {
                        this.reconnectFbButton.setVisibility(View.GONE);
                        this.notAllFbFriendsText.setVisibility(View.GONE);
                        this.emptyFacebookList.setVisibility(View.VISIBLE);
                    }
                } else if (!FacebookUtils.hasFacebookPermission("user_friends")) {
                    // Empties the list passed in, so the adapter shows no friends while
                    // user_friends is not granted and the access prompt is shown.
                    contacts.clear();
                    ((TextView) this.emptyFacebookList.findViewById(R.id.tvEmptyFacebookListTitle)).setText(R.string
                            .fb_tab_access_title);
                    if (App.isLiteMode()) {
                        ((TextView) this.emptyFacebookList.findViewById(R.id.tvEmptyFacebookListBody)).setText(R
                                .string.fb_tab_access_body_lite);
                    } else {
                        ((TextView) this.emptyFacebookList.findViewById(R.id.tvEmptyFacebookListBody)).setText(R
                                .string.fb_tab_access_body);
                    }
                    ((Button) this.emptyFacebookList.findViewById(R.id.btnEmptyFacebookList)).setText(R.string
                            .fb_tab_access_button);
                    this.emptyFacebookList.setVisibility(View.VISIBLE);
                    this.emptyContactsList.setVisibility(View.GONE);
                    this.reconnectFbButton.setVisibility(View.GONE);
                } else {
                    // Fully connected: the header button and the not-all-friends note are shown,
                    // and every prompt is hidden.
                    this.getMoreHeader.findViewById(R.id.contactShareButton).setVisibility(View.VISIBLE);
                    this.notAllFbFriendsText.setVisibility(View.VISIBLE);
                    this.emptyFacebookList.setVisibility(View.GONE);
                    this.emptyContactsList.setVisibility(View.GONE);
                    this.reconnectFbButton.setVisibility(View.GONE);
                }
            }
            // The adapter is told to use Facebook names only while contBtnFb is checked, and this
            // is reset on every update.
            this.adapter.useFacebookNames = this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnFb;
            this.adapter.setItems(contacts);
            // Filter.filter works on a worker thread and reports to this fragment's
            // onFilterComplete on the UI thread, so the final list or empty-view state is set
            // after this method returns.
            this.adapter.getFilter().filter(this.searchQuery, this);
        }
    }

    /**
     * Fills tvChatsTellWorld from chats_tell_the_world, inserting the ticket_tickets plural chosen
     * for the friends-join multiplier, and highlights that inserted word in red. Example: for a
     * multiplier of 3, the plural is looked up with quantity 3 and argument 3, and that same
     * string is both inserted and highlighted. It also wires the close and share buttons to
     * onClick and returns the view it was given.
     */
    private View showShareBanner(View view) {
        TextView tv = (TextView) view.findViewById(R.id.tvChatsTellWorld);
        ImageButton chatsShareClose = (ImageButton) view.findViewById(R.id
                .chatsShareClose);
        if (this.staticValues != null) {
            // Fragment.getString and getResources throw IllegalStateException when the fragment is
            // not attached; the text is then left as it was and the listeners below are still set.
            try {
                ViewUtils.setHighlightedText(tv, String.format(getString(R.string.chats_tell_the_world),
                        getResources().getQuantityString(R.plurals.ticket_tickets,
                                this.staticValues.getFriendsJoinMultiplierInt(), Integer.valueOf(this
                                        .staticValues.getFriendsJoinMultiplierInt()))), getResources()
                        .getQuantityString(R.plurals.ticket_tickets, this.staticValues
                                        .getFriendsJoinMultiplierInt(), Integer.valueOf(this
                                        .staticValues.getFriendsJoinMultiplierInt())),
                        getResources().getColor(R.color.red));
            } catch (IllegalStateException e) {
            }
        }
        // Calling this again simply replaces these click listeners with the same handler.
        chatsShareClose.setOnClickListener(this);
        view.findViewById(R.id.chatsShare).setOnClickListener(this);
        return view;
    }

    /**
     * Only the Facebook tab needs a current access token; the refresh runs asynchronously.
     */
    private void refreshFbToken() {
        if (this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnFb) {
            AccessToken.refreshCurrentAccessTokenAsync();
        }
    }

    /**
     * Maps the checked tab to its data source and always ends in updateList, except on the phone
     * tab when the contacts cache is null; then nothing changes and the views keep their previous
     * state.
     */
    private void loadContacts() {
        switch (this.segmentControl.getCheckedRadioButtonId()) {
            case R.id.contBtnQuadera:
                this.updateList(App.getVisibleContacts());
                break;
            case R.id.contBtnGroups:
                this.updateList(App.getActiveGroupContacts());
                break;
            case R.id.contBtnPhone:
                if(App.getContactsCache()!=null) {
                    // The cache values are copied into a new list so that sorting does not touch
                    // the cache itself.
                    List<Contact> contacts = new ArrayList<Contact>(App.getContactsCache().values());
                    // Collections.sort can throw IllegalArgumentException when it detects an
                    // inconsistent comparator; the error is reported and the list is still shown,
                    // possibly only partly sorted.
                    try {
                        Collections.sort(contacts, new Comparator<Contact>() {
                            @Override // java.util.Comparator
                            public final int compare(Contact contact, Contact other) {
                                // Ascending by sort order; for example, orders 2 and 5 give -3, so
                                // the contact with 2 comes first.
                                return contact.getSortOrder() - other.getSortOrder();
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        App.reportException(e);
                    }
                    this.updateList(contacts);
                }
                break;
            case R.id.contBtnFb:
                this.updateList(App.getFacebookContacts());
                break;
            default:
                // Reached when nothing is checked (id -1), so the views are set up and the adapter
                // gets an empty list.
                this.updateList(new ArrayList());
                break;
        }
    }

    /**
     * The clear button and emptyContactsText are visible only while the search box holds text, so
     * an empty result with no query shows no 'no matches' text.
     */
    private void updateSearchButtons() {
        if (TextUtils.isEmpty(this.searchEditText.getText())) {
            this.emptyContactsText.setVisibility(View.GONE);
            this.searchClearButton.setVisibility(View.GONE);
            return;
        }
        this.searchClearButton.setVisibility(View.VISIBLE);
        this.emptyContactsText.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until onCreateView has set both the input manager and the search box.
     */
    public final void hideKeyboard() {
        if (this.inputMethodManager != null && this.searchEditText != null) {
            this.inputMethodManager.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
        }
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        // The query is stored before filtering so that the next updateList reapplies the same text
        // to the new items.
        this.searchQuery = editable.toString();
        this.adapter.getFilter().filter(this.searchQuery, this);
        this.updateSearchButtons();
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.support.v4.app.Fragment
    public final void onActivityCreated(Bundle bundle) {
        // The adapter and headers are created here rather than in onCreateView, and the headers
        // are added before setAdapter, which ListView required before API 19. The header order is
        // otherContactsHeader, then getMoreHeader if sharing is on, then facebookFooter, so
        // onItemClick subtracts 2 or 3 header rows.
        super.onActivityCreated(bundle);
        super.setHasOptionsMenu(true);
        this.adapter = new ContactsSimpleListAdapter(this.getActivity(), this);
        this.contactsList.addHeaderView(this.otherContactsHeader, null, false);
        if (App.isSharingEnabled()) {
            this.contactsList.addHeaderView(this.getMoreHeader, null, false);
        }
        this.contactsList.addHeaderView(this.facebookFooter, null, false);
        this.contactsList.setAdapter(this.adapter);
        this.contactsList.setOnItemClickListener(this);
        // When the checked id changes, checking the first tab fires onCheckedChanged (registered
        // in onCreateView); that is the first loadContacts, and it needs the adapter created
        // above.
        this.segmentControl.check(R.id.contBtnQuadera);
        this.handler = new Handler();
    }

    @Override // android.support.v4.app.Fragment
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards results to the Facebook callback manager, so the login callback registered in
        // onCreateView receives the outcome of LoginManager logins.
        App.getFacebookManager().onActivityResult(requestCode, resultCode, intent);
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Each tab change rebuilds the list from that tab's data source, and switching to
        // contBtnFb also starts a token refresh.
        this.loadContacts();
        if (this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnFb) {
            AccessToken.refreshCurrentAccessTokenAsync();
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent;
        if (view.getId() == R.id.contBtnChat) {
            if (this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnGroups) {
                Localytics.tagEvent("1_2_Contacts_Groups-contBtnChat");
            } else {
                Localytics.tagEvent("1_1_1_Contacts_Quadera-contBtnChat");
            }
            intent = new Intent(this.getActivity(), Chat.class);
            // The chat button's tag must hold a Contact; its jid is passed as both the contact and
            // the chat entry.
            intent.putExtra("contact", ((Contact) view.getTag()).getJid());
            intent.putExtra("chatentry", ((Contact) view.getTag()).getJid());
            this.startActivityForResult(intent, 672);
        } else if (view.getId() == R.id.contBtnMore1) {
            if (this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnGroups) {
                Localytics.tagEvent("1_2_Contacts_Groups-contBtnHeaderName");
                intent = new Intent(this.getActivity(), ContactsChooser.class);
                intent.putExtra("group_chat_creating", true);
                this.startActivity(intent);
            } else {
                if (this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnQuadera) {
                    Localytics.tagEvent("1_1_1_Contacts_Quadera-contBtnMore1");
                } else {
                    this.segmentControl.getCheckedRadioButtonId();
                    Localytics.tagEvent("1_2_Contacts_FB-contBtnMore1");
                }
                this.getActivity().startActivity(new Intent(this.getActivity(), InviteToQuadera.class));
            }
        } else if (view.getId() == R.id.contBtnInvite) {
            this.startActivity(new Intent(this.getActivity(), InviteToQuadera.class));
        } else if (view.getId() == R.id.contBtnAdd) {
            JidUtils.addContact(this.getActivity());
        } else if (view.getId() == R.id.contBtnEdit) {
            JidUtils.openContactEditor(this.getActivity());
        } else if (view.getId() == R.id.chatsShareClose) {
            // Storing the flag keeps later updateList passes from showing the full banner again;
            // the compact button replaces it at once.
            SettingsPrefs.putBooleanPref("hide_get_more_quadera_contacts_inlay", true);
            this.getMoreHeader.findViewById(R.id.contactShareBanner).setVisibility(View.GONE);
            this.getMoreHeader.findViewById(R.id.contactShareButton).setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.contEditTextSearch) {
            this.searchEditText.requestFocus();
        } else if (view.getId() == R.id.txtEmptyContactsList) {
            if (this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnQuadera) {
                Localytics.tagEvent("1_1_1_Contacts_Quadera-contBtnMore1");
                this.getActivity().startActivity(new Intent(this.getActivity(), InviteToQuadera.class));
            } else {
                intent = new Intent(this.getActivity(), ContactsChooser.class);
                intent.putExtra("group_chat_creating", true);
                this.startActivity(intent);
                Localytics.tagEvent("1_2_Contacts_Groups-contBtnHeaderName");
            }
        } else if (view.getId() == R.id.chatsShare) {
            if (this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnQuadera) {
                Localytics.tagEvent("1_1_1_Contacts_Quadera-contBtnMore1");
            } else {
                Localytics.tagEvent("1_2_Contacts_Groups-contBtnMore1");
            }
            this.startActivity(new Intent(this.getActivity(), InviteToQuadera.class));
        } else if (view.getId() == R.id.contSearchClear) {
            // Setting empty text triggers afterTextChanged, which clears searchQuery, refilters
            // and hides the clear button.
            this.searchEditText.setText("");
        } else if (view.getId() == R.id.btPermissionContact) {
            // The request is made through the activity, so the result goes to the activity's
            // permission callback, not to this fragment.
            ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 1);
        } else if (view.getId() == R.id.btnEmptyFacebookList) {
            // The prompt button starts a login only when logged out or when user_friends is
            // missing, while the reconnect button below always starts one.
            if (!FacebookUtils.isLoggedIn() || !FacebookUtils.hasFacebookPermission("user_friends")) {
                com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
            }
        } else if (view.getId() == R.id.btnReConnectFb) {
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
        }
    }

    @Override // android.support.v4.app.Fragment
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.contacts_tab, menu);
    }

    @Override // android.support.v4.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Binds every view field and click listener that later methods depend on, and registers
        // the Facebook login callback.
        View view = layoutInflater.inflate(R.layout.fragment_contacts, viewGroup, false);
        // Login results reach this callback through App.getFacebookManager(), which
        // onActivityResult feeds. Success reloads the list and refreshes the token, an error shows
        // a toast, and both happen only while the fragment is attached to an activity.
        com.facebook.login.LoginManager.getInstance().registerCallback(App.getFacebookManager(), new com.facebook.FacebookCallback() {
            @Override
            public final void onSuccess(Object result) {
                if (ContactsFragment.this.isAdded() && ContactsFragment.this.getActivity() != null) {
                    ContactsFragment.this.loadContacts();
                    AccessToken.refreshCurrentAccessTokenAsync();
                }
            }

            @Override
            public final void onError(com.facebook.FacebookException error) {
                if (ContactsFragment.this.isAdded() && ContactsFragment.this.getActivity() != null) {
                    AccessToken.refreshCurrentAccessTokenAsync();
                    Toast.makeText(ContactsFragment.this.getContext(), error.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public final void onCancel() {
            }
        });
        this.segmentControl = (RadioGroup) view.findViewById(R.id.segmentControl);
        this.contactsList = (ListView) view.findViewById(R.id.contContactsList);
        // Header layouts are inflated with no parent because they are attached later through
        // addHeaderView in onActivityCreated.
        this.getMoreHeader = LayoutInflater.from(this.getActivity()).inflate(R.layout
                .list_header_get_more_quadera_contacts, null, false);
        this.getMoreHeader.setOnClickListener(this);
        this.otherContactsHeader = LayoutInflater.from(this.getActivity()).inflate(R.layout
                .list_header_contacts_other, null, false);
        this.facebookFooter = LayoutInflater.from(this.getActivity()).inflate(R.layout.list_footer_fb_contacts,
                null, false);
        this.searchView = view.findViewById(R.id.viewSearch);
        this.searchClearButton = (ImageButton) view.findViewById(R.id.contSearchClear);
        this.searchClearButton.setOnClickListener(this);
        this.searchEditText = (EditText) view.findViewById(R.id.contEditTextSearch);
        this.searchEditText.addTextChangedListener(this);
        this.searchEditText.setOnClickListener(this);
        this.segmentControl.setOnCheckedChangeListener(this);
        this.emptyView = view.findViewById(R.id.listEmptyView);
        this.emptyContactsText = this.emptyView.findViewById(R.id.txtEmptyContactsText);
        this.emptyContactsList = this.emptyView.findViewById(R.id.txtEmptyContactsList);
        this.emptyContactsList.setOnClickListener(this);
        this.inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The permission prompt and its button live inside otherContactsHeader, not the fragment
        // layout, so they move with the list rows.
        this.noPermissionView = this.otherContactsHeader.findViewById(R.id.txtEmptyPermission);
        this.noPermissionView.findViewById(R.id.btPermissionContact).setOnClickListener(this);
        this.notAllFbFriendsText = (TextView) this.facebookFooter.findViewById(R.id.txtNotAllFbFriends);
        // The link URL is put into the HTML string with String.format before Html.fromHtml parses
        // it into URLSpans.
        this.notAllFbFriendsText.setText(Html.fromHtml(String.format(this.getString(R.string
                        .fb_tab_not_all_friends_listed),
                this.getString(R.string.fb_tab_not_all_friends_listed_url))));
        // LinkMovementMethod is what lets ClickableSpans in a TextView receive taps; the
        // replacement spans below rely on it as well.
        this.notAllFbFriendsText.setMovementMethod(LinkMovementMethod.getInstance());
        // Span positions are read from the original Spannable because clearSpans on the builder
        // removes every span from the copy, styling as well as links. If fromHtml produced no
        // Spannable, the text is left as parsed.
        CharSequence text = this.notAllFbFriendsText.getText();
        if (text instanceof Spannable) {
            int length = text.length();
            Spannable spannable = (Spannable) this.notAllFbFriendsText.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, length, URLSpan.class);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            spannableStringBuilder.clearSpans();
            // Replace the HTML links with spans that open the page in the in-app web view
            for (URLSpan urlSpan : urlSpans) {
                spannableStringBuilder.setSpan(new NotAllFriendsLinkSpan(), spannable.getSpanStart
                        (urlSpan), spannable.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            this.notAllFbFriendsText.setText(spannableStringBuilder);
        }
        noPermissionDivider = this.otherContactsHeader.findViewById(R.id.dividerNoPermission);
        this.emptyFacebookList = view.findViewById(R.id.txtEmptyFacebookList);
        this.emptyFacebookList.findViewById(R.id.btnEmptyFacebookList).setOnClickListener(this);
        this.reconnectFbButton = this.otherContactsHeader.findViewById(R.id.btnReConnectFb);
        this.reconnectFbButton.setOnClickListener(this);
        return view;
    }

    /**
     * The sticky event is removed so it is not delivered again on the next registration. The list
     * reloads only for a non-null, non-excluded contact that fits the tab: a non-group contact on
     * contBtnQuadera or a group contact on contBtnGroups. Example: hiding a group while
     * contBtnPhone is checked causes no reload.
     */
    public final void onEventMainThread(ContactHiddenEvent event) {
        App.getEventBus().removeStickyEvent(event);
        if (event.contact != null && !JidUtils.isExcludedJid(event.contact.getJid())
                && (event.contact == null ? this.segmentControl.getCheckedRadioButtonId() == R.id
                .contBtnQuadera || this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnGroups :
                this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnQuadera && !event.contact
                        .isGroupContact() || event.contact
                        .isGroupContact() && this.segmentControl.getCheckedRadioButtonId() == R.id
                        .contBtnGroups)) {
            this.loadContacts();
        }
    }

    public final void onEventMainThread(ContactUpdatedEvent event) {
        // The reload runs through App.clearImageCacheDelayedAndRun with this fragment's handler,
        // which stays null until onActivityCreated.
        if (!JidUtils.isExcludedJid(event.jid)) {
            Logger.info("ContactsTab", "onEventMainThread(UpdateVCardEvent event) " + event.jid);
            App.clearImageCacheDelayedAndRun(this.handler, new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    ContactsFragment.this.loadContacts();
                }
            });
        }
    }

    public final void onEventMainThread(ContactsChangedEvent contactsChangedEvent) {
        // Any contact change reloads whichever tab is checked.
        this.loadContacts();
    }

    public final void onEventMainThread(PhoneContactsListUpdatedEvent phoneContactsListUpdatedEvent) {
        // The sticky event is always consumed, but only the phone tab reloads now; other tabs pick
        // up the new cache the next time loadContacts runs.
        App.getEventBus().removeStickyEvent(phoneContactsListUpdatedEvent);
        if (this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnPhone) {
            Logger.info("ContactsTab", "onEventMainThread(PhoneContactsListUpdatedEvent phoneContacts");
            this.loadContacts();
        }
    }

    /**
     * Keeps the values for later updateList passes and refreshes the banner text at once; this
     * needs getMoreHeader, which is set in onCreateView.
     */
    public final void onEventMainThread(StaticValues staticValues) {
        Logger.info("ContactsTab", "onEventMainThread(StaticValues staticValues)");
        this.staticValues = staticValues;
        this.showShareBanner(this.getMoreHeader);
    }

    @Override // android.widget.Filter.FilterListener
    public final void onFilterComplete(int count) {
        // The count argument is not used; the adapter's count decides instead. The empty view
        // appears only when a query is typed and nothing matches. Example: text 'zz' with no
        // matches hides the list and shows emptyView, while an empty query keeps the list visible
        // even with zero contacts.
        if (TextUtils.isEmpty(this.searchEditText.getText()) || this.adapter.getCount() != 0) {

            this.emptyView.setVisibility(View.GONE);
            this.contactsList.setVisibility(View.VISIBLE);
        } else {
            this.contactsList.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);

        }
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // Positions include the header rows. With three headers, position 3 maps to adapter
            // item 0; a header or out-of-range position lands in the catch block below, so the tap
            // opens nothing.
            Contact item = this.adapter.getItem(position - this.contactsList.getHeaderViewsCount());
            Intent intent;
            // Groups open GroupDetails. Any row on contBtnQuadera, or a contact flagged as that
            // kind or as a Facebook contact, opens ContactDetails by jid. Any other row opens
            // PhoneContactDetails with its phone lookup URI.
            if (item.isGroupContact()) {
                intent = new Intent(this.getActivity(), GroupDetails.class);
                intent.putExtra("contact", item.getJid());
                startActivity(intent);
            } else if (this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnQuadera || item
                    .isQuaderaContact() || item.isFacebookContact()) {
                intent = new Intent(this.getActivity(), ContactDetails.class);
                intent.putExtra("contact", item.getJid());
                startActivity(intent);
            } else {
                intent = new Intent(this.getActivity(), PhoneContactDetails.class);
                intent.putExtra("contact",  item.getPhoneLookupUri());
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // android.support.v4.app.Fragment
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.contSearch:

                // The search menu item toggles the search bar. Opening it focuses the box, and
                // closing it hides the keyboard, clears the text (which resets the filter through
                // afterTextChanged) and drops focus.
                if (this.searchView.getVisibility() == View.GONE) {
                    this.searchView.setVisibility(View.VISIBLE);
                    this.searchEditText.requestFocus();
                    // showSoftInput returns false when the request is not accepted; the keyboard
                    // is then forced with toggleSoftInput. Nothing is tried when the input manager
                    // is null.
                    if (this.inputMethodManager == null || this.inputMethodManager.showSoftInput
                            (this.searchEditText, InputMethodManager.SHOW_IMPLICIT)) {

                    } else {
                        this.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                } else {
                    this.hideKeyboard();
                    this.searchEditText.setText("");
                    this.searchEditText.clearFocus();
                    this.searchView.setVisibility(View.GONE);

                }
                return true;
            case R.id.menuStartGroupChat:
                intent = new Intent(this.getActivity(), ContactsChooser.class);
                intent.putExtra("group_chat_creating", true);
                this.startActivity(intent);
                return true;
            case R.id.menuAddContact:
                JidUtils.addContact(this.getActivity());
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override // android.support.v4.app.Fragment
    public final void onResume() {
        // Every resume rebuilds the checked tab's list; the token refresh runs only when the
        // fragment is the one the user sees.
        super.onResume();
        this.loadContacts();
        if (this.getUserVisibleHint()) {
            this.refreshFbToken();
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override // android.support.v4.app.Fragment
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info("ContactsTab", "setUserVisibleHint" + isVisibleToUser);
        if (isVisibleToUser && this.segmentControl != null) {
            if (this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnQuadera) {
                this.loadContacts();
                Localytics.tagScreen("1_1_1_Contacts_Quadera");
            } else if (this.segmentControl.getCheckedRadioButtonId() == R.id.contBtnGroups) {
                this.loadContacts();
                Localytics.tagScreen("1_2_Contacts_Groups");
            } else {
                Localytics.tagScreen("1_4_Contacts_Phone");
            }
        }
        if (!isVisibleToUser && this.searchView != null && this.searchView.getVisibility() == View.VISIBLE && this.searchEditText != null) {
            this.hideKeyboard();
            this.searchEditText.setText("");
            this.searchView.setVisibility(View.GONE);
        }
        if (this.getUserVisibleHint() && this.isResumed()) {
            this.refreshFbToken();
        }
    }

    /**
     * Replaces the HTML links in the not-all-friends note. A tap opens UrlView with the URL and
     * title taken from string resources and the fixed value 12 under url_web_view_value.
     */
    private final class NotAllFriendsLinkSpan extends ClickableSpan {

        @Override
        // android.text.style.ClickableSpan
        public final void onClick(View view) {
            Intent intent = new Intent(ContactsFragment.this.getActivity(), UrlView.class);
            intent.putExtra("url_web_view_value", 12);
            intent.putExtra("url_custom", ContactsFragment.this.getString(R.string
                    .fb_tab_not_all_friends_listed_url));
            intent.putExtra("url_custom_title", ContactsFragment.this.getString(R.string
                    .fb_tab_not_all_friends_listed_url_title));
            ContactsFragment.this.startActivity(intent);
        }
    }
}
