package com.quadera.android.files;

public final class ResolveResult {

	public final boolean cancelled;
	public final String errorMessage;
	public final float progress;

	public ResolveResult(boolean cancelled, String errorMessage, float progress) {
		this.cancelled = cancelled;
		this.errorMessage = errorMessage;
		this.progress = progress;
	}
}
