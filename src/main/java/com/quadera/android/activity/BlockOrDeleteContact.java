/*
 * Lets the user block, unblock or delete one contact, named by the JID in the "contact" extra. The
 * activity binds XMPPService for its whole lifetime, and the block button stays disabled until the
 * binder arrives. A click on the button opens a confirmation dialog whose extras carry an action
 * string. A positive answer either calls the binder to change the blocked state, with the outcome
 * arriving in onSuccess or onError, or deletes the contact through the content resolver and
 * finishes with a result code. Clicking either title expands or collapses its info text.
 */
package com.quadera.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.devspark.robototextview.widget.RobotoTextView;
import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.Contact;
import com.quadera.android.util.JidUtils;
import com.quadera.android.view.AlertDialogFragment;
import com.quadera.android.view.ImageFramesClipping;
import com.quadera.android.xmpp.XMPPService;

/**
 * Class that controls the delete and block functions of a contact.
 */
public class BlockOrDeleteContact extends BaseTitleActivity implements ServiceConnection, View.OnClickListener,
		BackgroundTask.ResultCallback, AlertDialogFragment.AlertDialogListener {
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. The block button is enabled
	 * exactly while this is non-null.
	 */
	private XMPPService.LocalBinder xmppService = null;
	private Button blockButton;
	private TextView deleteInfoText;
	private TextView blockInfoText;
	private Contact contact;
	private ImageFramesClipping contactPicture;
	
	//Members to control expandable views
	//Expanded delete info message
	private boolean deleteInfoExpanded = false;
	//Expanded block info message
	private boolean blockInfoExpanded = false;
	//Expandable views control
	private Button deleteInfoToggle;
	private Button blockInfoToggle;
	private String contactJid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_or_delete_contact);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		refreshActionBar();

		// Bound here and unbound in onDestroy, so the binding lasts for the activity's lifetime.
		// BIND_AUTO_CREATE starts the service if it is not already running.
		bindService(new Intent(getApplicationContext(), XMPPService.class), BlockOrDeleteContact.this, Context.BIND_AUTO_CREATE);

		blockButton = (Button) findViewById(R.id.blockContactButton);
		blockButton.setOnClickListener(this);
		// Stays disabled until onServiceConnected, because both the click handler and the blocked
		// check use the binder.
		blockButton.setEnabled(false);

		contactPicture = (ImageFramesClipping) findViewById(R.id.imgContactPicture);

		//Instantiate the info texts views, and the interactive views.
		TextView deleteInfoTitle = (TextView) findViewById(R.id.moreAboutDeletingId);
		TextView blockInfoTitle = (TextView) findViewById(R.id.moreAboutBlockingId);
		deleteInfoText = (TextView) findViewById(R.id.moreAboutDeletingTextId);
		blockInfoText = (TextView) findViewById(R.id.moreAboutBlockingTextId);
		//They implement the interactive expandable view.
        blockInfoToggle = (Button) findViewById(R.id.moreAboutBlockingButton);
        deleteInfoToggle = (Button) findViewById(R.id.moreAboutDeletingButton);
		//Add listeners for the click action of the title of each of the views
		blockInfoTitle.setOnClickListener(this);
		deleteInfoTitle.setOnClickListener(this);

		RobotoTextView name = (RobotoTextView) findViewById(R.id.contactName);
		RobotoTextView phone = (RobotoTextView) findViewById(R.id.contactPhone);

		// Any exception while reading the extra, looking up the contact or filling the views is
		// reported, and the screen stays open with its fields unfilled.
		try {
			contactJid = getIntent().getStringExtra("contact");
			contact = App.getContactByJid(contactJid);

			name.setText(contact.getName());
			phone.setText(contact.getQuaderaPhoneNumberNormalized());
			
			contactPicture.setImageContact(contact);

		} catch (Exception ex) {
			App.reportException(ex);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in onCreate.
		unbindService(this);
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		xmppService = (XMPPService.LocalBinder) service;

		// Only the blocked case changes the label here. Otherwise the button keeps the text the
		// layout gave it.
		if(xmppService.isContactBlocked(contact.getJid())){
			blockButton.setText(R.string.unblock);
		}

		blockButton.setEnabled(true);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		xmppService = null;
		blockButton.setEnabled(false);
	}

	private void setBlocked(boolean blocked){

        // This activity is passed as the result callback, so the result comes back later in
        // onSuccess or onError.
        xmppService.setContactBlocked(contactJid, blocked, this);
	}


	@Override
	public void onDialogPositive(DialogFragment fragment, AppConstants.DialogType dialogType, Bundle data) {
		// The action values match the strings that onClick puts into the dialog extras.
		if("block".equals(data.getString("action"))){
			setBlocked(true);
		}else if("unblock".equals(data.getString("action"))){
			setBlocked(false);
		}else if("delete".equals(data.getString("action"))){

			// ContentResolver.delete returns the number of rows removed, so 0 means the lookup URI
			// matched nothing.
			int deletedContacts = getContentResolver().delete(Uri.parse(contact.getPhoneLookupUri()), null, null);

			// The screen closes in both cases. RESULT_OK tells the caller the contact is gone.
			// RESULT_CANCELED, with a toast naming the contact, tells it the contact still exists.
			if(deletedContacts > 0){
				setResult(RESULT_OK);
				finish();
			}else{
				String message = String.format(getString(R.string.block_delete_contact_name_not_deleted), contact.getFirstName(), contact.getSurname());
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}


	@Override
	public void onError(Exception e) {
		Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(Object result) {
		// The result is expected to be a String. "blocked" and "unblocked" update the button
		// label, show a toast and set the local blocked flag through JidUtils. Any other string is
		// shown as-is in a toast.
		String res = (String) result;

		if("blocked".equals(res)){
			blockButton.setText(getString(R.string.unblock));
			Toast.makeText(this, getString(R.string.block_delete_contact_blocked), Toast.LENGTH_SHORT).show();
			JidUtils.setContactBlocked(contact, true);
		}else if("unblocked".equals(res)){
			blockButton.setText(R.string.block);
			Toast.makeText(this, getString(R.string.block_delete_contact_unblocked), Toast.LENGTH_SHORT).show();
			JidUtils.setContactBlocked(contact, false);
		}else{
			Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {

		//Expand or collapse the info texts.
		if (view.getId() == R.id.moreAboutBlockingId) {
			if (blockInfoExpanded) {
				blockInfoText.setVisibility(View.GONE);
				blockInfoExpanded = false;
			} else {
				blockInfoText.setVisibility(View.VISIBLE);
				blockInfoExpanded = true;
			}
		} else if (view.getId() == R.id.moreAboutDeletingId) {
			if (deleteInfoExpanded) {
				deleteInfoText.setVisibility(View.GONE);
				deleteInfoExpanded = false;
			} else {
				deleteInfoText.setVisibility(View.VISIBLE);
				deleteInfoExpanded = true;
			}
		} else if (view.getId() == R.id.blockContactButton) {

			Bundle extras = new Bundle();
			// The binder is asked at click time instead of relying on the button label. Both
			// dialogs use the REMOVE_USER type, so only the action extra tells them apart.
			if(!xmppService.isContactBlocked(contact.getJid())){
				extras.putString("action", "block");
				AlertDialogFragment.showAlertWithMessage(this, getString(R.string.blockConfirmationTitle), String.format(getString(R.string.blockConfirmation), contact.getName(), contact.getQuaderaPhoneNumberNormalized()), getString(R.string.ok), getString(R.string.cancel), AppConstants.DialogType.REMOVE_USER, extras);
			}else{
				extras.putString("action", "unblock");
				AlertDialogFragment.showAlertWithMessage(this, getString(R.string.unblockConfirmationTitle), String.format(getString(R.string.unblockConfirmation), contact.getName(), contact.getQuaderaPhoneNumberNormalized()), getString(R.string.ok), getString(R.string.cancel), AppConstants.DialogType.REMOVE_USER, extras);
			}
		}
		//Update the expandable block and delete buttons drawable, to reflect the status of the views, expanded or minimized.
        blockInfoToggle.setSelected(blockInfoExpanded);
        deleteInfoToggle.setSelected(deleteInfoExpanded);
	}
}
