package com.quadera.android.model;

import android.net.Uri;

import java.io.Serializable;

public class NotificationTone implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String uri;
	private final String title;

	public NotificationTone(Uri uri, String title) {
		this.uri = uri == null ? null : uri.toString();
		this.title = title;
	}

	public Uri getUri() {
		return uri == null ? null : Uri.parse(uri);
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return title;
	}
}
