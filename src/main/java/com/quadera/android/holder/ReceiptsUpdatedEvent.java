package com.quadera.android.holder;

public final class ReceiptsUpdatedEvent {


	public android.support.v4.util.ArrayMap<String, String> seenByJid;


	public android.support.v4.util.ArrayMap<String, String> receivedByJid;


	public android.support.v4.util.ArrayMap<String, String> primaryCache;


	public ReceiptsUpdatedEvent(

		android.support.v4.util.ArrayMap<String, String> receivedByJid,

		android.support.v4.util.ArrayMap<String, String> seenByJid,

		android.support.v4.util.ArrayMap<String, String> primaryCache) {

		this.seenByJid = seenByJid;

		this.receivedByJid = receivedByJid;

		this.primaryCache = primaryCache;
	}
}
