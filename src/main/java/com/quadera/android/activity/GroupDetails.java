package com.quadera.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadera.android.App;
import com.quadera.android.R;
import com.quadera.android.adapter.ContactGroupAdapter;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.holder.ContactUpdatedEvent;
import com.quadera.android.model.Contact;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.SettingsPrefs;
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
			new GroupDetailsClosure5(this, selected).execute();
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
			new GroupDetailsClosure6(this, ((Integer) v.getTag()).intValue()).execute();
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
			new GroupDetailsClosure5(this, (ArrayList<Contact>) data.getSerializableExtra("selected_contacts")).execute();
		} else if (requestCode == REQUEST_EDIT) {
			group.setGroupName(data.getStringExtra("edita_group_name"));
			group.setImageLink(data.getStringExtra("edita_group_photo"));
			App.saveContact(group);
			XMPPService.getInstance().renameGroup(group.getJid(), group.getName());
			ChatUtils.updateChatListEntry(group.getJid(), group.getAvatarBackgroundHtmlColor(), group.getName(), group.getImageLink());
			showGroup();
		}
	}
}
