package com.quadera.android.activity;

import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.holder.ContactUpdatedEvent;
import com.quadera.android.model.Contact;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.MediaCache;

final class RemoveMemberCallback implements BackgroundTask.ResultCallback {
	
	final Contact contact;
	
	final GroupDetailsClosure6 task;
	
	RemoveMemberCallback(GroupDetailsClosure6 task, Contact contact) {
		this.task = task;
		this.contact = contact;
	}

	@Override
	public final void onError(final Exception exception)
	{
		task.details.runOnUiThread(new Runnable() {
				public void run()
				{
					Toast.makeText(task.details, exception.getMessage(), 0).show();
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
