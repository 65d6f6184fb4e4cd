/*
 * Builds a new group chat from a list screen: the list header holds the group name field, the
 * member count and an add button, and the user's own contact is pinned to the top of the list.
 * Members come from the launching intent or saved state. A contact chooser result adds more, and a
 * remove button on each row drops one; every change re-sorts the list and refreshes the adapter
 * and the options menu. The OK action is visible only when the trimmed name is non-empty and the
 * list has members. It creates the group in the background without the own contact, then opens the
 * new chat.
 */
package com.quadera.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.android.R;
import com.quadera.android.adapter.ContactGroupAdapter;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.model.Contact;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.MediaCache;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.view.ProgressDialogFragment;
import com.quadera.android.xmpp.XMPPService;

import java.util.ArrayList;

public class GroupDetailsCreator extends BaseTitleActivity implements TextWatcher, View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
	
	private EditText nameEdit;
	
	private TextView memberCountText;
	
	/**
	 * Read from the "creating_chat" intent extra; when true, leaving with back reports RESULT_OK
	 * with an empty intent.
	 */
	private boolean creatingChat;
	private Button addMemberButton;
	
	private ImageButton clearNameButton;
	
	/**
	 * Set in onCreateOptionsMenu; the creation error callback re-enables it.
	 */
	MenuItem okMenuItem;
	private View headerView;

	/**
	 * Once showMembers has run, this list holds selfContact at index 0. The whole list is saved
	 * under "list" and passed to the chooser.
	 */
	ArrayList<Contact> members;

	Contact selfContact;
	
	private ContactGroupAdapter membersAdapter;
	private ListView membersList; 

	public GroupDetailsCreator() {
		creatingChat = false;
		members = new ArrayList();
	}

	/**
	 * Appends without filtering duplicates, then re-sorts and re-evaluates the OK action's
	 * visibility.
	 */
	private void addMembers(ArrayList<Contact> contacts)
	{
		members.addAll(contacts);
		showMembers();
		invalidateOptionsMenu();
	}

	// Keeps the own contact on top of the sorted member list and refreshes the views
	private void showMembers()
	{	
		// Removing and then re-inserting at index 0 keeps exactly one copy of the own contact on
		// top. For example, [B, self, A] becomes [B, A], then [A, B], then [self, A, B], and the
		// count shows 3.
		members.remove(selfContact);
		JidUtils.sortContacts(members);
		members.add(0, selfContact);
		memberCountText.setText(getResources().getQuantityString(R.plurals.group_members, members.size(), Integer.valueOf(members.size())));
		membersAdapter.setItems(members);
	}

	private boolean isReadyToCreate()
	{
		return members.size() != 0 && nameEdit.getText().toString().trim().length() > 0;
	}

	public void afterTextChanged(Editable editable)
	{
		// The untrimmed text decides the error and the clear button. A name of only spaces shows
		// no error, but isReadyToCreate still hides OK because it trims.
		if(TextUtils.isEmpty(editable))
		{
			nameEdit.setError(getString(R.string.field_required));
			clearNameButton.setVisibility(View.GONE);
		} else
		{
			nameEdit.setError(null);
			clearNameButton.setVisibility(View.VISIBLE);
		}
		// Re-runs onCreateOptionsMenu so the OK item's visibility follows isReadyToCreate.
		invalidateOptionsMenu();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			// This request code matches the one used by the add-member button, and the chooser's
			// selection arrives under "selected_contacts".
			case 678:
				addMembers((ArrayList)data.getSerializableExtra("selected_contacts"));
				break;
			}
		}
	}

	public void onBackPressed()
	{
		if(creatingChat)
			setResult(RESULT_OK, new Intent());
		super.onBackPressed();
	}

	public void onClick(View view)
	{
		Intent newintent;
		switch(view.getId()) {
		case R.id.btnOk:
			if(isReadyToCreate()) {
				final String name = nameEdit.getText().toString().trim();
				
				(new AsyncTask() {
					protected Object doInBackground(Object params[])
					{
						// Works on a copy so the shown list keeps the own contact, while
						// createGroup receives only the other members.
						ArrayList<Contact> others = new ArrayList<Contact>(members);
						others.remove(selfContact);
						XMPPService.getInstance().createGroup(others, name, new BackgroundTask.ResultCallback() {

							@Override
							public final void onError(final Exception exception)
							{
								// Views are touched only on the UI thread, so the toast and the
								// re-enabling run through runOnUiThread.
								runOnUiThread(new Runnable() {
									public final void run()
									{
										Toast.makeText(GroupDetailsCreator.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
										okMenuItem.setEnabled(true);
									}
								});
							}

							@Override
							public final void onSuccess(Object obj)
							{
								// A null result counts as failure and produces a toast; a contact
								// opens its chat by jid and closes this screen.
								Contact contact = (Contact)obj;
								if(contact != null)
								{
									Intent newintent = new Intent(GroupDetailsCreator.this, Chat.class);
									newintent.putExtra("contact", contact.getJid());
									startActivity(newintent);
									finish();
								} else
								{
									runOnUiThread(new Runnable() {
										public final void run()
										{
											Toast.makeText(GroupDetailsCreator.this, getString(R.string.chat_tab_can_not_create_muc), Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						});
						return null;
					}

					protected void onPostExecute(Object obj)
					{
						// Hides the progress dialog that onPreExecute showed.
						ProgressDialogFragment.hideProgress(GroupDetailsCreator.this);
					}

					protected void onPreExecute()
					{
						super.onPreExecute();
						ProgressDialogFragment.showProgress(GroupDetailsCreator.this, getString(R.string.creating_a_group_));
					}
				})
					.executeOnExecutor(ChatUtils.mediaQueue, new Void[0]);
			}
			break;
			
		case R.id.btCreateClean:
			nameEdit.setText("");
			break;
			
		case R.id.btMemberAdd:
			newintent = new Intent(getBaseContext(), ContactsChooser.class);
			newintent.putExtra("selected_contacts", members);
			startActivityForResult(newintent, 678);
			break;
			
		case R.id.btMemberRemove:
			// The row view's tag holds the index into members that is removed.
			int position = ((Integer)view.getTag()).intValue();
			members.remove(position);
			showMembers();
			invalidateOptionsMenu();
			break;
		}
	}

	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.activity_contact_details);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		refreshActionBar();
		// Hides the layout's own header; the group header is inflated into the list instead.
		findViewById(R.id.header).setVisibility(View.GONE);
		membersList = (ListView)findViewById(R.id.contactDetailsList);
		headerView = LayoutInflater.from(this).inflate(R.layout.group_creator_header, membersList, false);
		nameEdit = (EditText)headerView.findViewById(R.id.txtName);
		memberCountText = (TextView)headerView.findViewById(R.id.tvMemberCount);
		addMemberButton = (Button)headerView.findViewById(R.id.btMemberAdd);
		addMemberButton.setOnClickListener(this);
		clearNameButton = (ImageButton)headerView.findViewById(R.id.btCreateClean);
		clearNameButton.setOnClickListener(this);
		nameEdit.setHint(R.string.group_name_placeholder);
		nameEdit.addTextChangedListener(this);
		creatingChat = getIntent().getBooleanExtra("creating_chat", false);
		selfContact = new Contact(SettingsPrefs.getFullJid(), getString(R.string.group_members_you));
		MediaCache.refreshProfileImage(this, selfContact);
		selfContact.setAvatarBackgroundHtmlColor(SettingsPrefs.getStringPref("registration_color", ""));
		membersAdapter = new ContactGroupAdapter(this, this);
		try
		{
			// Removal before adding keeps the header from being attached twice; a failure here is
			// only logged.
			membersList.removeHeaderView(headerView);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		membersList.addHeaderView(headerView);
		membersList.setAdapter(membersAdapter);
		invalidateOptionsMenu();
		// A fresh start takes members from the intent and a random default name. A restore reads
		// the saved list and name and falls back to the same default.
		if(bundle == null)
		{
			addMembers((ArrayList)getIntent().getSerializableExtra("selected_contacts"));
			nameEdit.setText(String.format(getString(R.string.group_default_name), new Object[] {
				ChatUtils.generateRandomCode()
			}));
		} else
		{
			addMembers((ArrayList)bundle.getSerializable("list"));
			nameEdit.setText(bundle.getString("name", String.format(getString(R.string.group_default_name), new Object[] {
				ChatUtils.generateRandomCode()
			})));
		}
		showMembers();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.group_details_create_chat, menu);
		okMenuItem = menu.findItem(R.id.menu_contact_view_ok);
		okMenuItem.getActionView().findViewById(R.id.btnOk).setOnClickListener(this);
		okMenuItem.setVisible(isReadyToCreate());
        return true;	
    }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Position 0 is the header, so rows are offset by one; position 2 opens members.get(1).
		if(position == 0)
			return;
		Intent newintent = new Intent(this, Chat.class);
		newintent.putExtra("contact", members.get(position - 1).getJid());
		startActivity(newintent);
        
	}

	public  void onSaveInstanceState(Bundle bundle)
	{
		bundle.putString("name", nameEdit.getText().toString());
		bundle.putSerializable("list", members);
		super.onSaveInstanceState(bundle);
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

}
