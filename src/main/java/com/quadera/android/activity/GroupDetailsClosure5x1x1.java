package com.quadera.android.activity;

import android.widget.Toast;

final class GroupDetailsClosure5x1x1 implements Runnable {

	final AddMembersCallback callback;
	final Exception exception;

	GroupDetailsClosure5x1x1(AddMembersCallback callback, Exception exception) {
		this.callback = callback;
		this.exception = exception;
	}

	@Override
	public final void run()
	{
		Toast.makeText(callback.task.details, exception.getMessage(), 0).show();
	}

}
