package com.quadera.android.model;

public final class VCardTimestamp {

	public enum VCardTimestampPriority {HIGH, LOW}
}
