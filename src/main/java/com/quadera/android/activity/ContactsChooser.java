/*
 * Lets the user pick contacts from the app's visible contact list, narrowed by a search box, and
 * passes the picks on. The selection lives in the adapter's selectedContacts list. Taps on rows or
 * checkboxes add or remove entries there, and each change refreshes the title count and whether
 * the Next action is shown. Contacts passed in by the launching intent become disabled: they show
 * as selected, cannot be toggled, and are stripped from most results by excludeDisabled. On Next,
 * the selection either goes back to the caller as a result or moves on to a group screen when the
 * intent asks for group chat creation. The activity binds to XMPPService in onCreate and unbinds
 * in onDestroy, and uses the binder only to sync contacts after the contacts permission is
 * granted.
 */
package com.quadera.android.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.adapter.ContactsAdapter;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.Contact;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.PermissionUtils;
import com.quadera.android.xmpp.XMPPService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContactsChooser extends BaseTitleActivity implements
        ServiceConnection, TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {


    /**
     * Request code for the GroupDetails launch; a RESULT_OK reply with this code closes the
     * chooser as well.
     */
    private static final int REQUEST_CODE = 683;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it stays null until the
     * bind completes.
     */
    private XMPPService.LocalBinder xmppBinder;

    /**
     * Holds the selection list and a reference to the disabled set. It is created in onCreate only
     * when App.getVisibleContacts returns non-null.
     */
    ContactsAdapter contactsAdapter;
    private EditText searchEditText;

    private ImageButton cleanButton; // onCreate

    ListView contactsList; // onCreate
    private View emptyPermissionView;

    /**
     * JIDs of contacts that arrived preselected. onItemClick refuses to toggle them and
     * excludeDisabled drops them. The same set object is handed to the adapter, so both see the
     * same contents.
     */
    private HashSet<String> disabledJids = new HashSet<>();
    /**
     * Group being extended; it is only restored from saved state here. When it is non-null, Next
     * opens GroupDetails instead of GroupDetailsCreator.
     */
    private Contact groupContact;

    /**
     * Assigned in onCreateOptionsMenu; its visibility tracks hasSelection.
     */
    private MenuItem nextMenuItem;

    @Override
    protected void onDestroy() {

        // Pairs with the bindService call in onCreate.
        unbindService(this);

        super.onDestroy();
    }

    // called in onCreate
    private void setSelectedContacts(final ArrayList<Contact> contacts) {
        // Rebuilds disabledJids from the given contacts, so each one becomes both selected and
        // locked. Clearing first means a second call replaces the set rather than merging into it.
        this.disabledJids.clear();
        for (Contact contact : contacts) {
            disabledJids.add(contact.getJid());
        }
        contactsAdapter.setSelectedContacts(contacts);
        contactsAdapter.disabledJids = disabledJids;
        updateTitle();
    }

    /**
     * Returns the same list instance when nothing is disabled; otherwise it builds a new list
     * without contacts whose JID is disabled. For example, selected A, B and C with B disabled
     * yields A and C.
     */
    private ArrayList<Contact> excludeDisabled(final ArrayList<Contact> contacts) {
        if (disabledJids == null || disabledJids.size() <= 0) {
            return contacts;
        }
        ArrayList<Contact> res = new ArrayList<>();
        for (Contact contact : contacts) {
            if (!disabledJids.contains(contact.getJid())) {
                res.add(contact);
            }
        }
        return res;
    }

    private boolean hasSelection() {
        return contactsAdapter.selectedContacts.size() > 0;
    }

    /**
     * Appends the selection count, so three selected gives the base title followed by " (3)"; with
     * none the plain title is used. Preselected disabled contacts are counted because they sit in
     * selectedContacts.
     */
    private void updateTitle() {
        String finalTitle = getString(R.string.activity_choose_contacts);
        if (hasSelection()) {
            finalTitle += " (" + contactsAdapter.selectedContacts.size() + ")";
        }
        setTitle(finalTitle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the chooser only after GroupDetails reports success; any other outcome returns
        // here with the selection intact.
        if ((requestCode == REQUEST_CODE) && (resultCode == RESULT_OK)) {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The toggle switch re-runs the filter with the current search text. Any other button is
        // treated as a row checkbox tagged with its Contact.
        if (buttonView.getId() == R.id.invBtnContactsToggle) {
            contactsAdapter.getFilter().filter(searchEditText.getText());
        } else {
            final Contact contact = (Contact) buttonView.getTag();
            if (contact != null) {
                if (isChecked) {
                    // The indexOf guard keeps a contact from being added twice when its checkbox
                    // reports checked while it is already selected.
                    if (contactsAdapter.selectedContacts.indexOf(contact) < 0) {
                        contactsAdapter.selectedContacts.add(contact);
                    }
                } else {
                    contactsAdapter.selectedContacts.remove(contact);
                }
                updateTitle();
            }
            nextMenuItem.setVisible(hasSelection());
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btnNext) {
            final Intent intent = getIntent();
            // The "group_chat_creating" extra chooses group mode. Without it, the selection is
            // returned to the caller as a result.
            if (intent.getBooleanExtra("group_chat_creating", false)) {
                ArrayList<Contact> selectedContacts = contactsAdapter.selectedContacts;
                if (this.groupContact == null) {
                    if(selectedContacts != null){
                        Intent oIntent = new Intent(this, GroupDetailsCreator.class);
                        // Passes a copy of the selection; excludeDisabled is not applied on this
                        // branch.
                        oIntent.putExtra("selected_contacts", new ArrayList<>(contactsAdapter.selectedContacts));
                        startActivity(oIntent);
                        finish();
                    }
                } else {
                    Intent oIntent = new Intent(this, GroupDetails.class);
                    oIntent.putExtra("contact", this.groupContact.getJid());
                    oIntent.putExtra("creating_chat", true);
                    oIntent.putExtra("selected_contacts", excludeDisabled(contactsAdapter.selectedContacts));
                    // Started for a result so that onActivityResult can close this screen once the
                    // group is updated.
                    startActivityForResult(oIntent, REQUEST_CODE);
                }

            } else {
                Intent oIntent = new Intent();
                oIntent.putExtra("selected_contacts", excludeDisabled(contactsAdapter.selectedContacts));
                setResult(RESULT_OK, oIntent);
                finish();
            }

        } else if (v.getId() == R.id.ibCleanText) {
            // Hides the keyboard before clearing. setText("") then triggers afterTextChanged,
            // which resets the filter and hides this button.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            searchEditText.setText("");

        } else if (v.getId() == R.id.btPermissionContact) {
            // Request code 1 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_to_invite);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        refreshActionBar();
        Localytics.tagScreen("1_12_2_StartChat_ChoosePeople");

        // bind service
        bindService(new Intent(getApplicationContext(), XMPPService.class), this, Context.BIND_AUTO_CREATE);

        // set views
        findViewById(R.id.hideQuaderaContactsPane).setVisibility(View.GONE);
        searchEditText = (EditText) findViewById(R.id.contEditTextSearch);
        cleanButton = (ImageButton) findViewById(R.id.ibCleanText);
        contactsList = (ListView) findViewById(R.id.listContacts);

        // add listeners
        searchEditText.addTextChangedListener(this);
        // Shows the no-results view whenever the filtered list is empty.
        contactsList.setEmptyView(findViewById(R.id.contTxtNoResults));
        cleanButton.setOnClickListener(this);

        // set adapter
        List<Contact> contacts = App.getVisibleContacts();
        if (contacts != null) {
            contactsAdapter = new ContactsAdapter(this, this, contacts);
            contactsList.setAdapter(contactsAdapter);
            contactsAdapter.getFilter().filter(searchEditText.getText());
        }

        // Preselected contacts from the launching intent become both selected and disabled.
        @SuppressWarnings("unchecked")
        ArrayList<Contact> selectedContacts = (ArrayList<Contact>) getIntent().getSerializableExtra("selected_contacts");
        if (selectedContacts != null) {
            setSelectedContacts(selectedContacts);
            contactsAdapter.setSelectedContacts(selectedContacts);
        }

        // savedInstanceState
        if (savedInstanceState != null) {
            // After recreation, the saved selection, disabled set and group contact replace what
            // the intent supplied, because this runs after the intent handling.
            ArrayList<Contact> data = (ArrayList<Contact>) savedInstanceState.getSerializable("data");
            contactsAdapter.setSelectedContacts(data);
            disabledJids = (HashSet<String>) savedInstanceState.getSerializable("disabled_jids");
            // Hands the restored set object to the adapter so that the activity and adapter share
            // it again.
            contactsAdapter.disabledJids = disabledJids;
            groupContact = (Contact) savedInstanceState.getSerializable("contact");
        }

        // Filters again so the list reflects the restored state and the current search text.
        contactsAdapter.getFilter().filter(searchEditText.getText());
        updateTitle();
        contactsList.setOnItemClickListener(this);

        emptyPermissionView = findViewById(R.id.txtEmptyPermission);
        emptyPermissionView.findViewById(R.id.btPermissionContact).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.choose_to_invite_next, menu);

        nextMenuItem = menu.findItem(R.id.invBtnNext);

        // Next is a custom action view, so clicks on its inner btnNext button reach onClick rather
        // than onOptionsItemSelected.
        nextMenuItem.getActionView().findViewById(R.id.btnNext).setOnClickListener(this);
        // Hidden until at least one contact is selected.
        nextMenuItem.setVisible(hasSelection());

        return true;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Only tagged rows are treated as contacts; views without a tag are ignored.
        if (view.getTag() != null) {
            final Contact contact = contactsAdapter.getItem(position);
            // Disabled contacts ignore taps, so preselected members stay selected.
            if (contact != null && !disabledJids.contains(contact.getJid())) {
                int index = contactsAdapter.selectedContacts.indexOf(contact);
                if (index < 0) {
                    contactsAdapter.selectedContacts.add(contact);
                } else {
                    contactsAdapter.selectedContacts.remove(contact);
                }
                // Redraws the rows so their checkboxes reflect the toggled state.
                contactsAdapter.notifyDataSetChanged();
                updateTitle();
                nextMenuItem.setVisible(hasSelection());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (PermissionUtils.allGranted(grantResults)) {
                    // Once the permission is granted, starts a contact sync through the bound
                    // service's binder.
                    JidUtils.syncContacts(xmppBinder, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the permission prompt disappears once access has been
        // granted, even from outside this screen.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            emptyPermissionView.setVisibility(View.VISIBLE);
        } else {
            emptyPermissionView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved keys match those read back in onCreate.
        outState.putSerializable("data", contactsAdapter.selectedContacts);
        outState.putSerializable("disabled_jids", disabledJids);
        outState.putSerializable("contact", groupContact);
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        xmppBinder = (XMPPService.LocalBinder) service;
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        xmppBinder = null;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        final String searchString = s.toString();
        // Computed before filtering: the list scrolls only when the search box has been emptied
        // while contacts are selected.
        final boolean scrollToSelection = TextUtils.isEmpty(s) && hasSelection();

        if (contactsAdapter != null) {
            contactsAdapter.getFilter().filter(searchString, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) { // scroll to the first selected contact
                    if (scrollToSelection) {
                        final ListView listView = contactsList;
                        final ContactsAdapter adapter = contactsAdapter;

                        // Picks the smallest list position among the selected contacts using the
                        // adapter's jidPositions map. For example, selected contacts at positions
                        // 7 and 3 scroll the list to 3; if none is in the map, it scrolls to the
                        // top.
                        Integer index = null;
                        for (final Contact selected : adapter.selectedContacts) {
                            final Integer i = adapter.jidPositions.get(selected.getJid());
                            if (i != null && (index == null || i < index)) {
                                index = i;
                            }
                        }
                        listView.setSelection(index != null ? index : 0);
                    }
                }
            });
        }
        // The clear button appears only while there is text to clear.
        if (TextUtils.isEmpty(s)) {
            cleanButton.setVisibility(View.GONE);
        } else {
            cleanButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }
}
