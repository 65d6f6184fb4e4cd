package com.quadera.android.media;

public final class VideoCheckResult {

	public final String errorMessage;

	public VideoCheckResult(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
