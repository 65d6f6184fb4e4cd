package com.quadera.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.adapter.ContactGroupAdapter;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.holder.ContactUpdatedEvent;
import com.quadera.android.model.Contact;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.MediaCache;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.view.ProgressDialogFragment;
import com.quadera.android.xmpp.XMPPService;

import java.util.ArrayList;

public class GroupDetails extends BaseTitleActivity implements View.OnClickListener {

	private static final int REQUEST_ADD_MEMBERS = 679;
	private static final int REQUEST_EDIT = 680;

	Contact group;
	private ContactGroupAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details);
		group = App.getContactByJid(getIntent().getStringExtra("contact"));
		if (group == null) {
			finish();
			return;
		}
		adapter = new ContactGroupAdapter(this, this, group);
		((ListView) findViewById(R.id.lvGroupMembers)).setAdapter(adapter);
		boolean isOwner = SettingsPrefs.getFullJid().equals(group.getOwnerJid());
		findViewById(R.id.btMemberAdd).setVisibility(isOwner ? View.VISIBLE : View.GONE);
		findViewById(R.id.btMemberAdd).setOnClickListener(this);
		findViewById(R.id.btGroupEdit).setOnClickListener(this);
		showGroup();
		ArrayList<Contact> selected = (ArrayList<Contact>) getIntent().getSerializableExtra("selected_contacts");
		if (savedInstanceState == null && selected != null && !selected.isEmpty()) {
			new AddMembersTask(this, selected).execute();
			setResult(RESULT_OK);
		}
	}

	private void showGroup() {
		setTitle(group.getName());
		((TextView) findViewById(R.id.tvGroupName)).setText(group.getName());
		adapter.setItems(group.getParticipants());
	}

	public void onEventMainThread(ContactUpdatedEvent changed) {
		Contact updated = App.getContactByJid(group.getJid());
		if (updated != null) {
			group = updated;
		}
		showGroup();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btMemberAdd:
			startActivityForResult(new Intent(this, ContactsChooser.class), REQUEST_ADD_MEMBERS);
			break;
		case R.id.btGroupEdit:
			startActivityForResult(new Intent(this, GroupDetailsEdit.class).putExtra("edita_group_jid", group), REQUEST_EDIT);
			break;
		case R.id.btMemberRemove:
			new RemoveMemberTask(this, ((Integer) v.getTag()).intValue()).execute();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_ADD_MEMBERS) {
			new AddMembersTask(this, (ArrayList<Contact>) data.getSerializableExtra("selected_contacts")).execute();
		} else if (requestCode == REQUEST_EDIT) {
			group.setGroupName(data.getStringExtra("edita_group_name"));
			group.setImageLink(data.getStringExtra("edita_group_photo"));
			App.saveContact(group);
			XMPPService.getInstance().renameGroup(group.getJid(), group.getName());
			ChatUtils.updateChatListEntry(group.getJid(), group.getAvatarBackgroundHtmlColor(), group.getName(), group.getImageLink());
			showGroup();
		}
	}

	static final class AddMembersTask extends AsyncTask {

		final GroupDetails details;
		final ArrayList members;

		AddMembersTask(GroupDetails details, ArrayList list)
		{
			this.details = details;
			members = list;
		}

		protected final Object doInBackground(Object params[])
		{
			XMPPService.getInstance().addGroupMembers("member", details.group.getJid(), members, new AddMembersCallback(this));

			return null;
		}

		protected final void onPostExecute(Object obj)
		{
			super.onPostExecute(obj);
			ProgressDialogFragment.hideProgress(details);
		}

		protected final void onPreExecute()
		{
			super.onPreExecute();
			ProgressDialogFragment.showProgress(details, details.getString(R.string.adding_a_member_));
		}

	}

	static final class AddMembersCallback implements BackgroundTask.ResultCallback {

		final AddMembersTask task;
	
		AddMembersCallback(AddMembersTask task) {
			this.task = task;
		}

		@Override
		public final void onError(Exception exception)
		{
			task.details.runOnUiThread(new AddMembersErrorToast(this, exception));
		}

		@Override
		public final void onSuccess(Object obj)
		{
			task.details.group.addParticipants(task.members);
			App.saveContact(task.details.group);
			MediaCache.forceUpdateAvatar(task.details.group);
			ChatUtils.updateChatListEntry(task.details.group.getJid(), task.details.group.getAvatarBackgroundHtmlColor(), task.details.group.getName(), task.details.group.getImageLink());
			task.details.runOnUiThread(new Runnable() {
			
				public final void run()
				{
					App.getEventBus().post(new ContactUpdatedEvent(task.details.group.getJid()));
				}
			
			});
		}

	}

	static final class AddMembersErrorToast implements Runnable {

		final AddMembersCallback callback;
		final Exception exception;

		AddMembersErrorToast(AddMembersCallback callback, Exception exception) {
			this.callback = callback;
			this.exception = exception;
		}

		@Override
		public final void run()
		{
			Toast.makeText(callback.task.details, exception.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	static final class RemoveMemberTask extends AsyncTask {
	
		final GroupDetails details;

		final int position;
	
		RemoveMemberTask(GroupDetails details, int position) {
			this.details = details;
			this.position = position;
		}
	
		protected final Object doInBackground(Object params[])
			{
			Contact contact = details.group.getParticipants().get(position);
			ArrayList<Contact> removed = new ArrayList<>();
			removed.add(contact);
			// The "none" affiliation takes the member out of the group
			XMPPService.getInstance().addGroupMembers("none", details.group.getJid(), removed, new RemoveMemberCallback(this, contact));
			return null;
			}

		protected final void onPostExecute(Object obj)
		{
			super.onPostExecute(obj);
			ProgressDialogFragment.hideProgress(details);
		}

		protected final void onPreExecute()
		{
			super.onPreExecute();
			ProgressDialogFragment.showProgress(details, details.getString(R.string.removing_a_member_));
		}
	
	}

	static final class RemoveMemberCallback implements BackgroundTask.ResultCallback {
	
		final Contact contact;
	
		final RemoveMemberTask task;
	
		RemoveMemberCallback(RemoveMemberTask task, Contact contact) {
			this.task = task;
			this.contact = contact;
		}

		@Override
		public final void onError(final Exception exception)
		{
			task.details.runOnUiThread(new Runnable() {
					public void run()
					{
						Toast.makeText(task.details, exception.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
		}

		@Override
		public final void onSuccess(Object obj)
		{
			task.details.group.deleteParticipant(contact.getJid());
			App.saveContact(task.details.group);
			MediaCache.forceUpdateAvatar(task.details.group);
			ChatUtils.updateChatListEntry(task.details.group.getJid(), task.details.group.getAvatarBackgroundHtmlColor(), task.details.group.getName(), task.details.group.getImageLink());
			task.details.runOnUiThread(new Runnable() {
					public final void run()
					{
						App.getEventBus().post(new ContactUpdatedEvent(task.details.group.getJid()));
					}
				});
		}

	}
}
