/*
 * Shows one address-book contact: a header with avatar and name, a list of its phone numbers and
 * emails, and buttons to edit the contact in the system contacts editor or invite it. onCreate
 * resolves the contact from a key in the saved state or intent through the app's contacts cache,
 * and finishes when the contact or its lookup key is missing. onResume asks JidUtils to load the
 * contact, and results come back through the onEventMainThread handlers on App.getEventBus(). A
 * Contact event rebinds the header and requests details, a PhoneContactDetailsList fills the list
 * and enables inviting, and StaticValues fills the invite descriptions.
 */
package com.quadera.android.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.transition.Explode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.adapter.ContactAdapter;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.Contact;
import com.quadera.android.model.ContactDetail;
import com.quadera.android.model.StaticValues;
import com.quadera.android.model.result.PhoneContactDetailsList;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.PermissionUtils;
import com.quadera.android.util.ViewUtils;
import com.quadera.android.view.ImageFramesClipping;

import java.util.ArrayList;

public class PhoneContactDetails extends BaseTitleActivity implements View.OnClickListener {

    /**
     * List of phone numbers and emails; it also carries headerView as a list header once that view
     * has been moved or inflated into it.
     */
    private ListView detailsList;
    private View headerView;
    private ImageFramesClipping avatarView;
    private TextView nameView;
    /**
     * True once headerView is a header of detailsList; on Lollipop and later it starts false so
     * onResume moves the header into the list exactly once.
     */
    private boolean headerInflated = false;

    private TextView descriptionView;
    private TextView description2View;
    private View userDetailsView;
    private View noUserDetailsView;

    private ImageButton editButton;
    private Button addDetailsButton;
    private Button inviteButton;

    private ContactAdapter detailsAdapter;

    /**
     * Contact shown on screen; each Contact event replaces it, and the details event writes phone
     * numbers and emails onto it.
     */
    private Contact contact;

    /**
     * Cache key read in onCreate and written to saved state; a successful edit replaces it with
     * the data URI string returned by the editor.
     */
    private String contactKey;

    /**
     * Binds only name and avatar; it runs from onCreate and again for each Contact event.
     */
    private void bindContact(Contact contact){
        nameView.setText(contact.getName());
        avatarView.setImageContact(contact);
    }

    /**
     * Opens the system editor on the contact's lookup URI; request code 684 routes the result to
     * onActivityResult, and callers check that the URI is present first.
     */
    private void editContact() {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.putExtra("finishActivityOnSaveCompleted", true);
        intent.setDataAndType(Uri.parse(contact.getPhoneLookupUri()), "vnd.android.cursor.item/contact");
        startActivityForResult(intent, 684);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the edit result is handled; any other request code goes straight to super.
        switch (requestCode) {
            case 684:
                if (resultCode == RESULT_OK && intent != null) {
                    if (intent.getData() != null && contact != null) {
                        Uri uri = intent.getData();
                        // Queries the returned URI with no projection so LOOKUP_KEY can be read
                        // from its first row; an empty cursor leaves the contact unchanged.
                        Cursor queryCursor = getContentResolver().query(uri, null, null, null, null);
                        if (queryCursor.moveToFirst()) {
                            contactKey = intent.getData().toString();
                            contact.setPhoneLookupUri(uri.toString());
                            int lookupIndex = queryCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                            contact.setPhoneLookupKey(queryCursor.getString(lookupIndex));
                        }

                        queryCursor.close();
                    }
                }
                break;
        }
        // super runs for every request code, handled or not.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        // Edit and add-details both open the editor, but only when a lookup URI exists and
        // requestPermissions returns true; otherwise a grant reported to
        // onRequestPermissionsResult with request code 1 opens it.
        if (v.getId() == R.id.profBtnEdit || v.getId() == R.id.profBtnAddDetails) {

            //Permissions check
            if (contact.getPhoneLookupUri() != null && PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, Integer.valueOf(1))) {
                editContact();
            }

        }else if(v.getId() == R.id.profBtnInvite){

            // The invite screen gets the contact object itself plus an invitation mode of 0.
            Intent intent = new Intent(this, InviteToQuadera.class);
            intent.putExtra("invitation_mode", 0);
            intent.putExtra("contact", contact);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(final Bundle instance) {

        // Window features must be requested before setContentView, so this precedes super.onCreate
        // and the layout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setExitTransition(new Explode());
        }

        super.onCreate(instance);
        setContentView(R.layout.activity_phone_contact_details);

        //Initialize toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        refreshActionBar();

        // Saved state wins over the intent, so a recreated screen keeps a key that an edit has
        // replaced.
        if (instance != null) {
            contactKey = instance.getString("contact");
        } else {
            contactKey = getIntent().getStringExtra("contact");
        }

        // An empty key skips the cache lookup and leads to finish below.
        contact = TextUtils.isEmpty(contactKey) ? null : App.getContactsCache().get(contactKey);

        // Edit, loadContact and the details request all need the lookup key, so without it the
        // screen closes before any views are bound.
        if (contact == null || TextUtils.isEmpty(contact.getPhoneLookupKey())) {
            finish();
            return;
        }

        detailsList = (ListView) findViewById(R.id.contactDetailsList);

        // On Lollipop and later the header stays in the layout until onResume; older versions hide
        // the layout copy and inflate a separate header for the list.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headerView = findViewById(R.id.header);
            headerInflated = false;
        }else{
            findViewById(R.id.header).setVisibility(View.GONE);
            // Passing detailsList with attach false gives the header list layout params without
            // adding it as a child.
            headerView = LayoutInflater.from(PhoneContactDetails.this).inflate(R.layout.phone_contact_details_header, detailsList, false);
            headerInflated = true;
        }

        avatarView = (ImageFramesClipping) headerView.findViewById(R.id.profImgAvatar);
        nameView = (TextView) headerView.findViewById(R.id.txtName);
        descriptionView = (TextView) headerView.findViewById(R.id.txtDescription);
        description2View = (TextView) headerView.findViewById(R.id.txtDescription2);

        editButton = (ImageButton)headerView.findViewById(R.id.profBtnEdit);
        inviteButton = (Button)headerView.findViewById(R.id.profBtnInvite);
        addDetailsButton = (Button)headerView.findViewById(R.id.profBtnAddDetails);
        userDetailsView = headerView.findViewById(R.id.userDetailsView);
        noUserDetailsView = headerView.findViewById(R.id.noUserDetailsView);

        editButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        addDetailsButton.setOnClickListener(this);

        // The adapter starts with two empty lists; details arrive later through setDetails.
        detailsAdapter = new ContactAdapter(this, new ArrayList<>(), new ArrayList<>());

        // Older ListView versions accept header views only before setAdapter, so the header is
        // added here rather than in onResume.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            detailsList.addHeaderView(headerView);
        }

        detailsList.setAdapter(detailsAdapter);

        // Inviting stays off until the first details event sets it on.
        inviteButton.setEnabled(false);

        if(!App.isSharingEnabled()){
            inviteButton.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
        }
        bindContact(contact);
    }

    //Contact details
    public void onEventMainThread(Contact detailContact) {
        // The sticky event is removed so it is not delivered again on the next subscription.
        App.getEventBus().removeStickyEvent(detailContact);
        this.contact = detailContact;
        bindContact(detailContact);
        // Details are requested with the lookup key of the contact just received.
        JidUtils.loadContactDetails(App.getInstance(), contact.getPhoneLookupKey());
    }

    /**
     * Outside lite mode the first description names the contact and the plural form chosen by the
     * friends-join multiplier, and that plural word is highlighted in red; the second description
     * is HTML whose links are rewritten to open inside the app.
     */
    public void onEventMainThread(StaticValues staticValues) {
        if(!App.isLiteMode()) {
            // For a multiplier of 3, getQuantityString picks the plural form for 3 and formats the
            // number into it; the same string is built again below so the highlight matches it
            // exactly.
            CharSequence descP1 = String.format(
                    getString(R.string.contact_if_you_invite),
                    contact.getName(),
                    getResources().getQuantityString(R.plurals.ticket_tickets,
                            staticValues.getFriendsJoinMultiplierInt(), staticValues.getFriendsJoinMultiplierInt()));
            int color = getResources().getColor(R.color.red);
            String theWord = getResources().getQuantityString(R.plurals.ticket_tickets,
                    staticValues.getFriendsJoinMultiplierInt(), staticValues.getFriendsJoinMultiplierInt());

            ViewUtils.setHighlightedText(descriptionView, descP1, theWord, color);

            //Description 2
            CharSequence descP2 = Html.fromHtml(String.format(AppConstants.defaultLocale,
                    getString(R.string.invite_description_2),
                    getString(R.string.url_invite_tips)));
            description2View.setText(descP2);

            description2View.setMovementMethod(LinkMovementMethod.getInstance());

            final CharSequence text = description2View.getText();

            // Only Spannable text has URLSpans to read; other text is left as set.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) description2View.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                // The copy has all spans cleared, then gets one UrlClickSpan per URLSpan over the
                // same start and end, so only these click spans remain.
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();
                for (URLSpan urlSpan : urls) {
                    UrlClickSpan clickSpan = new UrlClickSpan(urlSpan.getURL());
                    style.setSpan(clickSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The LinkMovementMethod set earlier is what makes the new click spans respond to
                // taps.
                description2View.setText(style);
            }
        }else{
            // Lite mode hides both descriptions.
            descriptionView.setVisibility(View.GONE);
            description2View.setVisibility(View.GONE);
        }
    }

    //Phone numbers and emails
    public void onEventMainThread(PhoneContactDetailsList detailsList) {
        // Phone numbers are added before emails, and the list shows that order.
        App.getEventBus().removeStickyEvent(detailsList);

        ArrayList<ContactDetail> details = new ArrayList<>();
        details.addAll(detailsList.getPhoneNumbers());

        contact.setContactDetailsPhoneNumbers(detailsList.getPhoneNumbers());

        details.addAll(detailsList.getEmails());

        contact.setContactDetailsEmails(detailsList.getEmails());

        // An empty result shows the no-details view, clears the adapter with null and hides the
        // first description.
        if(details.size()>0){
            userDetailsView.setVisibility(View.VISIBLE);
            noUserDetailsView.setVisibility(View.GONE);

            //Description 1
            descriptionView.setVisibility(View.VISIBLE);

            detailsAdapter.setDetails(details);
            detailsAdapter.notifyDataSetInvalidated();
        }else {
            userDetailsView.setVisibility(View.GONE);
            noUserDetailsView.setVisibility(View.VISIBLE);

            detailsAdapter.setDetails(null);

            //Description 1
            descriptionView.setVisibility(View.GONE);
        }

        // Runs after the branch above because that branch can make the description visible again.
        if(!App.isSharingEnabled()){
            inviteButton.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
        }

        // Enabled even when no details were found.
        inviteButton.setEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Request code 1 matches the permission request made in onClick.
                if (PermissionUtils.allGranted(grantResults)) {
                    editContact();
                }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        //Move the header into the list the first time
        if(!headerInflated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            ((ViewGroup) headerView.getParent()).removeView(headerView);
            detailsList.addHeaderView(headerView);
            headerInflated = true;
        }

        // The contact reloads on every resume, so changes from the editor come back as a new
        // Contact event.
        JidUtils.loadContact(App.getInstance(), contact.getPhoneLookupKey());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("contact", contactKey);
    }

    @Override
    protected void onStop(){
       super.onStop();
    }

    /**
     * Click listener that opens a url in UrlView.
     */
    private final class UrlClickSpan extends ClickableSpan {
        /**
         * The url to open.
         */
        private String url;

        /**
         * Constructor.
         * @param urlp The urlText
         */
        UrlClickSpan(final String urlp) {
            super();
            url = urlp;
        }

        @Override
        public final void onClick(final View widget) {
            // The first extra names "url_custom" as the source, and the URL itself is passed under
            // that same key.
            Intent intentWeb = new Intent(getBaseContext(), UrlView.class);
            intentWeb.putExtra("url_web_view_value", "url_custom");
            intentWeb.putExtra("url_custom", url);

            startActivity(intentWeb);
        }
    }

}
