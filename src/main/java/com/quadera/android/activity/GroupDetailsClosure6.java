package com.quadera.android.activity;

import android.os.AsyncTask;

import com.quadera.android.R;
import com.quadera.android.model.Contact;
import com.quadera.android.view.ProgressDialogFragment;
import com.quadera.android.xmpp.XMPPService;

import java.util.ArrayList;

final class GroupDetailsClosure6 extends AsyncTask {
	
	final GroupDetails details;

	final int position;
	
	GroupDetailsClosure6(GroupDetails details, int position) {
		this.details = details;
		this.position = position;
	}
	
	protected final Object doInBackground(Object aobj[])
		{
		Contact contact = (Contact)details.group.getParticipants().get(position);
		ArrayList<Contact> arraylist = new ArrayList<>();
		arraylist.add(contact);
		// The "none" affiliation takes the member out of the group
		XMPPService.getInstance().addGroupMembers("none", details.group.getJid(), arraylist, new RemoveMemberCallback(this, contact));
		return null;
		}

	protected final void onPostExecute(Object obj)
	{
		super.onPostExecute((Void)obj);
		ProgressDialogFragment.hideProgress(details);
	}

	protected final void onPreExecute()
	{
		super.onPreExecute();
		ProgressDialogFragment.showProgress(details, details.getString(R.string.removing_a_member_));
	}
	
}
