package com.quadera.android.activity;

import com.quadera.android.App;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.holder.ContactUpdatedEvent;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.MediaCache;

final class AddMembersCallback implements BackgroundTask.ResultCallback {

	final GroupDetailsClosure5 task;
	
	AddMembersCallback(GroupDetailsClosure5 task) {
		this.task = task;
	}

	@Override
	public final void onError(Exception exception)
	{
		task.details.runOnUiThread(new GroupDetailsClosure5x1x1(this, exception));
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
