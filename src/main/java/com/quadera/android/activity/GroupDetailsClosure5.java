package com.quadera.android.activity;

import android.os.AsyncTask;

import com.quadera.android.R;
import com.quadera.android.view.ProgressDialogFragment;
import com.quadera.android.xmpp.XMPPService;

import java.util.ArrayList;

final class GroupDetailsClosure5 extends AsyncTask {

	final GroupDetails details;
	final ArrayList members;

	GroupDetailsClosure5(GroupDetails details, ArrayList list)
	{
		this.details = details;
		members = list;
	}

	protected final Object doInBackground(Object aobj[])
	{
		XMPPService.getInstance().addGroupMembers("member", details.group.getJid(), members, new AddMembersCallback(this));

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
		ProgressDialogFragment.showProgress(details, details.getString(R.string.adding_a_member_));
	}

}
