package com.quadera.android.model;

import java.io.File;

public final class ChatItemDownloadProgressEvent {

	private final String messageId;
	private final File file;
	private final Exception exception;
	public final Integer progress;
	public final boolean downloaded;
	public final boolean mediaMissing;
	public final String fileExt;
	public final String url;
	public final MediaDownloadOperation operation;

	private ChatItemDownloadProgressEvent(String messageId, File file, Exception exception, Integer progress, boolean downloaded, boolean mediaMissing, String fileExt, String url, MediaDownloadOperation operation) {
		this.messageId = messageId;
		this.file = file;
		this.exception = exception;
		this.progress = progress;
		this.downloaded = downloaded;
		this.mediaMissing = mediaMissing;
		this.fileExt = fileExt;
		this.url = url;
		this.operation = operation;
	}

	public ChatItemDownloadProgressEvent(String messageId, Integer progress, MediaDownloadOperation operation) {
		this(messageId, null, null, progress, false, false, null, null, operation);
	}

	public ChatItemDownloadProgressEvent(String messageId, File file, MediaDownloadOperation operation) {
		this(messageId, file, null, 100, true, false, null, null, operation);
	}

	public ChatItemDownloadProgressEvent(String messageId, File file, boolean downloaded, String fileExt, String url, MediaDownloadOperation operation) {
		this(messageId, file, null, 100, downloaded, false, fileExt, url, operation);
	}

	public ChatItemDownloadProgressEvent(String messageId, Exception exception, boolean mediaMissing, MediaDownloadOperation operation) {
		this(messageId, null, exception, null, false, mediaMissing, null, null, operation);
	}

	public String getMessageId() {
		return messageId;
	}

	public File getFile() {
		return file;
	}

	public Exception getException() {
		return exception;
	}
}
