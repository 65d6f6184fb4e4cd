/*
 * Lets the user pick phone contacts to invite, by email when the intent's invitation_method is 0
 * or by SMS when it is 1, and hands the chosen values to InviteUtils. Contacts are requested
 * through JidUtils and arrive at the onEventMainThread handlers, which build a ContactListAdapter.
 * The adapter's checked-contacts map, keyed by lookup key plus detail with the detail as value, is
 * the selection that the title, the Next button and the send step all read. The selection survives
 * recreation as JSON in the saved state and is reapplied when contacts are next shown. The XMPP
 * service is bound for the activity's lifetime, and its binder is used only to start a contacts
 * sync after the permission is granted.
 */
package com.quadera.android.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;

import com.google.gson.reflect.TypeToken;
import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.adapter.ContactListAdapter;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.Contact;
import com.quadera.android.model.result.PhoneContactsWithEmails;
import com.quadera.android.model.result.PhoneContactsWithPhoneNumbers;
import com.quadera.android.util.InviteUtils;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.JsonUtils;
import com.quadera.android.util.PermissionUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.xmpp.XMPPService;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;

public class ChooseToInvite extends BaseTitleActivity implements ServiceConnection, TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener{
    /**
     * Null until onServiceConnected, and null again after a disconnect.
     */
    private XMPPService.LocalBinder serviceBinder;
    /**
     * Selection restored from saved state; it only takes effect once showContacts builds an
     * adapter.
     */
    private LinkedHashMap<String, String> selectedContacts;

    // UI references
    private Switch contactsToggle;
    private EditText searchEditText;
    private ImageButton cleanTextButton;
    ListView contactsList;
    ContactListAdapter contactsAdapter;
    private MenuItem nextMenuItem;
    /**
     * 0 selects email addresses and 1 phone numbers; any other value makes requestContacts and the
     * Next button do nothing.
     */
    private int invitationMethod;
    private View emptyPermissionView;

    /**
     * Ignores a null list. Order matters here: Quadera-contact hiding and restored checks are set
     * before the adapter is attached, the current search text is reapplied, and the toggle
     * listener is attached only now because onCheckedChanged dereferences contactsAdapter.
     */
    private void showContacts(List<Contact> contacts) {
        if (contacts != null) {
            contactsAdapter = new ContactListAdapter(this, this, contacts, this.invitationMethod);
            contactsAdapter.hideQuaderaContacts(contactsToggle.isChecked());
            if (selectedContacts != null) {
                contactsAdapter.setCheckedContacts(selectedContacts);
                updateTitle();
            }
            contactsList.setAdapter(this.contactsAdapter);
            contactsAdapter.getFilter().filter(searchEditText.getText());
            contactsToggle.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Only starts the request; the list comes back later through onEventMainThread.
     */
    private void requestContacts() {
        if (this.invitationMethod==0){
            JidUtils.requestContacts(App.getInstance());
        }else if (this.invitationMethod==1){
            JidUtils.requestSmsContacts(App.getInstance());
        }
    }

    /**
     * False before any contacts have been shown, because the adapter does not exist yet.
     */
    private boolean hasSelectedContacts() {
        return contactsAdapter != null && contactsAdapter.getCheckedContacts().size() > 0;
    }

    /**
     * Appends the selection count; for example, three checked contacts give the base title
     * followed by " (3)".
     */
    private void updateTitle() {
        String title = getString(R.string.activity_choose_to_invite);

        if (hasSelectedContacts()) {
            title += " (" + contactsAdapter.getCheckedContacts().size() + ")";
        }

        setTitle(title);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String input = s.toString();
        // Decided before filtering: only clearing the search while something is selected scrolls
        // back to the selection.
        final boolean scrollToSelection = TextUtils.isEmpty(s) && hasSelectedContacts();

        if (contactsAdapter != null) {
            contactsAdapter.getFilter().filter(input, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    if (scrollToSelection) {
                        // scroll to the topmost checked contact
                        Integer smallestIndex = null;
                        // Takes the lowest list position among checked details; for example,
                        // positions 12 and 5 give 5. Details missing from the position map are
                        // ignored, and when none is found the list goes to the top.
                        for (String detail : contactsAdapter.getCheckedContacts().values()) {
                            Integer index = contactsAdapter.getDetailPositions().get(detail);
                            if (index != null && (smallestIndex == null || index < smallestIndex)) {
                                smallestIndex = index;
                            }
                        }
                        contactsList.setSelection(smallestIndex != null ? smallestIndex : 0);
                    }
                }
            });
        }

        if (TextUtils.isEmpty(s)) {
            cleanTextButton.setVisibility(View.GONE);
        } else {
            cleanTextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for request code 668, whatever resultCode says, counts as a finished
        // invitation: the caller gets RESULT_OK and the thanks screen replaces this one.
        if (requestCode == 668) {
            setResult(RESULT_OK);
            Intent i = new Intent(this, InviteToQuaderaThanksScreen.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The same listener serves the Quadera-contacts switch and each row's checkbox, which
        // carries its Contact as the view tag.
        if (buttonView.getId() == R.id.invBtnContactsToggle) {
            contactsAdapter.hideQuaderaContacts(isChecked);
            contactsAdapter.getFilter().filter(searchEditText.getText());
        } else {
            Contact contact = (Contact) buttonView.getTag();

            if (contact != null) {
                String header = contactsAdapter.getPrimaryDetail(contact);
                if (isChecked) {
                    // The key is the lookup key plus the primary detail, and the value is the
                    // detail itself; the values are what onClick later sends.
                    contactsAdapter.getCheckedContacts().put(contact.getPhoneLookupKey() + header, header);

                    // For SMS, the info dialog appears whenever the count reaches exactly two
                    // while the preference is still true, which is its default. Ticking the box
                    // before pressing the button stores false, so the dialog is not shown again.
                    if (this.invitationMethod==1 && contactsAdapter.getCheckedContacts().size()==2) {
                        if (SettingsPrefs.getBooleanPref("invite_sms_info_dialog", true) == true) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StyledDialog);
                            View alertView = getLayoutInflater().inflate(R.layout.dialog_invite_sms_info, null);
                            builder.setView(alertView);
                            final CheckBox cb = (CheckBox) alertView.findViewById(R.id.cbInvite);
                            builder.setPositiveButton(getString(R.string.got_it), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (cb.isChecked()) {
                                        SettingsPrefs.putBooleanPref("invite_sms_info_dialog", false);
                                    }

                                }
                            });
                            builder.show();
                        }
                    }
                } else {
                    contactsAdapter.getCheckedContacts().remove(contact.getPhoneLookupKey() + header);
                }
                updateTitle();
            }

            // Next is shown only while something is selected; notifyDataSetChanged redraws the
            // rows so their check state follows the map.
            nextMenuItem.setVisible(hasSelectedContacts());
            contactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Next sends every selected value: the map's values are copied into an array and passed to
        // InviteUtils as email addresses or phone numbers, according to invitationMethod.
        if (v.getId() == R.id.btnNext) {
            Localytics.tagEvent("1_8_2_TellPeople_ChoosePeople-btnNext");
            if (this.invitationMethod==0) {
                String[] contactEmails = new String[contactsAdapter.getCheckedContacts().size()];
                contactsAdapter.getCheckedContacts().values().toArray(contactEmails);
                InviteUtils.sendEmail(this, contactEmails);
            } else if (this.invitationMethod==1){
                String[] contactPhones = new String[contactsAdapter.getCheckedContacts().size()];
                contactsAdapter.getCheckedContacts().values().toArray(contactPhones);
                InviteUtils.sendSms(this,contactPhones);
            }
        } else if (v.getId() == R.id.ibCleanText) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            searchEditText.setText("");
        }  else if (v.getId() == R.id.btPermissionContact) {
            // Request code 1 is the one handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_to_invite);

        // Register the toolbar as the app's ActionBar:
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        // Registered before the getSupportActionBar and refreshActionBar calls below, which act on
        // this toolbar.
        this.setSupportActionBar(tb);

        // Get the invitation method from the intent
        this.invitationMethod = getIntent().getIntExtra("invitation_method",0);

        //Check if the Action Bar needs changes for the SMS option
        if (this.invitationMethod==1) {
            String title = getString(R.string.activity_choose_to_invite_sms);
            android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        } else{
            refreshActionBar();
        }

        Intent intent = new Intent(getApplicationContext(), XMPPService.class);
        // Bound here and unbound in onDestroy; serviceBinder stays null until the connection
        // arrives.
        bindService(intent, this, Context.BIND_AUTO_CREATE);

        Localytics.tagScreen("1_8_2_TellPeople_ChoosePeople");
        contactsToggle = (Switch) findViewById(R.id.invBtnContactsToggle);
        searchEditText = (EditText) findViewById(R.id.contEditTextSearch);
        cleanTextButton = (ImageButton) findViewById(R.id.ibCleanText);
        contactsList = (ListView) findViewById(R.id.listContacts);

        searchEditText.addTextChangedListener(this);
        cleanTextButton.setOnClickListener(this);
        contactsList.setEmptyView(findViewById(R.id.txtEmptyContactsList));
        contactsList.setOnItemClickListener(this);
        updateTitle();

        emptyPermissionView = findViewById(R.id.txtEmptyPermission);
        emptyPermissionView.findViewById(R.id.btPermissionContact).setOnClickListener(this);

        // Without the permission nothing is requested here; the request then happens after a
        // grant, in onRequestPermissionsResult.
        if (savedInstanceState == null && PermissionUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            requestContacts(); // only do the first time created
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.choose_to_invite_next, menu);
        nextMenuItem = menu.findItem(R.id.invBtnNext);
        // The Next button is a view inside the item's action view, so its clicks are wired
        // straight to onClick.
        View btnNext = nextMenuItem.getActionView().findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        nextMenuItem.setVisible(hasSelectedContacts());
        return true;
    }

    @Override
    protected void onDestroy() {
        unbindService(this);
        super.onDestroy();
    }

    /**
     * Receives the email-address list on the main thread; a null result is ignored.
     */
    public void onEventMainThread(PhoneContactsWithEmails results) {
        if (results != null) {
            showContacts(results.getContacts());
        }
    }

    /**
     * Receives the phone-number list on the main thread; a null result is ignored.
     */
    public void onEventMainThread(PhoneContactsWithPhoneNumbers results) {
        if (results != null) {
            showContacts(results.getContacts());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Contact contact = (Contact) contactsList.getItemAtPosition(pos);
        if (contact != null && !contact.isQuaderaContact()) { // quadera contacts are not clickable
        	ContactListAdapter adapter = this.contactsAdapter;
            Contact contactFromClick = adapter.getItem(pos);
            // The detail is the first email header for detail type 0 or the first phone header for
            // type 1, falling back to an empty string when the contact has none.
            String primaryDetailValue="";
            if (adapter.getDetailType() == 0) {
                if (contactFromClick.getContactDetailsEmails()!=null && contactFromClick.getContactDetailsEmails().size()>0) {
                    primaryDetailValue = contactFromClick.getContactDetailsEmails().get(0).getHeader();
                }
            }
            else if (adapter.getDetailType() == 1){
            	if (contactFromClick.getContactDetailsPhoneNumbers()!=null && contactFromClick.getContactDetailsPhoneNumbers().size()>0) {
                    primaryDetailValue = contactFromClick.getContactDetailsPhoneNumbers().get(0).getHeader();
                }
            }
             // Toggles by trying a put. A null return means the entry was new, so it stays; a
             // non-null return means it was already selected, so it is removed. For example, the
             // first click on a row selects it and the second deselects it.
             if(contactsAdapter.getCheckedContacts().put(contact.getPhoneLookupKey() + primaryDetailValue, primaryDetailValue)!=null){
                 contactsAdapter.getCheckedContacts().remove(contact.getPhoneLookupKey() + primaryDetailValue);
             }
            
            updateTitle();
            // Rebinds the clicked row in place so its check mark updates at once.
            contactsList.getAdapter().getView(pos, view, contactsList);
            if (nextMenuItem != null) {
                nextMenuItem.setVisible(hasSelectedContacts());
            }
            contactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                // On a full grant, contacts are requested for the list and also synced through the
                // bound service.
                if (PermissionUtils.allGranted(grantResults)) {
                    requestContacts();
                    JidUtils.syncContacts(serviceBinder, false);
                }
                break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Type type = new TypeToken<LinkedHashMap<String, String>>() {}.getType();
        // The TypeToken keeps the generic map type, so the JSON comes back as a LinkedHashMap of
        // strings. The key is only written when an adapter existed at save time.
        selectedContacts = JsonUtils.fromJson(savedInstanceState.getString("selected_contacts"), type);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so a grant made while the activity was paused hides the
        // permission prompt.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            emptyPermissionView.setVisibility(View.VISIBLE);
        } else {
            emptyPermissionView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (contactsAdapter != null) {
            outState.putString("selected_contacts", JsonUtils.toJson(contactsAdapter.getCheckedContacts()));
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        serviceBinder = (XMPPService.LocalBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        serviceBinder = null;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
