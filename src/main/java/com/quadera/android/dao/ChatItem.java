package com.quadera.android.dao;

import com.quadera.android.AppConstants;

public class ChatItem {

	public Long id;
	public int type;
	public String text;
	public String url;
	public boolean outgoing;
	public long timestamp;
	public String thumbnailUri;
	public boolean sent;
	public String latitude;
	public String longitude;
	public int progress;
	public String jid;
	public String senderJid;
	public String fileId;
	public String fileExt;
	public String duration;
	public String address;
	public String messageId;
	public String archivedId;
	public boolean selected;
	public boolean unread;
	public String senderName;
	public String recipientName;
	public String nickname;
	public boolean delivered;
	public boolean receivedReceiptSent;
	public boolean seen;
	public boolean seenReceiptSent;
	public boolean hidden;
	public boolean isDeleted;
	public boolean isCompressed;
	public boolean isDownloaded;
	public boolean mediaMissing;
	public int retryCount;
	public String voucherCode;
	public String serverTime;
	public int uploadState;
	public boolean isFailed;

	public boolean downloadBlocked;
	public String extra;

	public ChatItem() {
	}

	public ChatItem(Long id, boolean outgoing) {
		this.id = id;
		this.outgoing = outgoing;
	}

	public AppConstants.ChatItemType getItemType() {
		return AppConstants.ChatItemType.values()[type];
	}

	public void setItemType(AppConstants.ChatItemType itemType) {
		type = itemType.ordinal();
	}

	public void resetUploadState() {
		uploadState = 0;
	}
}
