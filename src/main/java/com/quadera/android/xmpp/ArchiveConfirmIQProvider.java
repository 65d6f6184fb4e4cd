/*
 * Handles the server's notice that a message was archived. It reads the message id and the
 * archived id, then marks the matching local chat item that has no archived id yet as sent and
 * archived. For outgoing items it clears pending media uploads, clears the chat list's not-sent
 * indicator and notifies XMPPService. Unless archive recovery is running, it also stores the
 * archived id as the recovery point. Afterwards it posts ChatItemArchivedEvent and tags an RTT
 * event in Localytics. Failures in the database step are reported through App.reportException
 * rather than thrown, and the IQ is always returned with whatever ids were parsed.
 */
package com.quadera.android.xmpp;

import android.text.TextUtils;

import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.AppConstants.ChatItemType;
import com.quadera.android.dao.ChatItem;
import com.quadera.android.dao.ChatListEntry;
import com.quadera.android.dao.QuaderaChatItemDao;
import com.quadera.android.dao.QuaderaChatListEntryDao;
import com.quadera.android.holder.ChatItemArchivedEvent;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.Logger;
import com.quadera.android.util.SettingsPrefs;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The IQProvider implementation used for ArchiveConfirmIQ
 */
public final class ArchiveConfirmIQProvider extends IQProvider {

	private static ArchiveConfirmIQ parseArchiveConfirm(final XmlPullParser parser) throws XmlPullParserException,
			IOException, SmackException {
		String messageId = "";
		String archivedId = "";
		String tagName = "";

		// If several message or archived start tags appear before the closing query tag, the last
		// one's id wins.
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			if (eventType != XmlPullParser.START_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = parser.getName();
					if ("message".equals(tagName)) {
						// getAttributeValue gives null for a missing attribute, and
						// TextUtils.isEmpty below treats null and "" alike.
						messageId = parser.getAttributeValue("", "id");
					} else if ("archived".equals(tagName)) {
						archivedId = parser.getAttributeValue("", "id");
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if ("query".equals(parser.getName())) {
						break;
					}
				}
			}
		}

		// Everything in this block is caught below, so an empty id produces a reported
		// IllegalStateException and not a parse failure.
		try {
			if (TextUtils.isEmpty(messageId)) {
				throw new IllegalStateException("messageId from Archived Ext is empty!!!");
			}
			if (TextUtils.isEmpty(archivedId)) {
				throw new IllegalStateException("archivedId from Archived Ext is empty!!!");
			}
			QueryBuilder<ChatItem> chatItemQuery = App.getDaoSession().getQuaderaChatItemDao().queryBuilder();
			WhereCondition messageIdCondition = QuaderaChatItemDao.Properties.MessageId.eq(messageId);
			WhereCondition[] moreConditions = new WhereCondition[1];
			Property archivedIdProperty = QuaderaChatItemDao.Properties.ArchivedId;
			// only items that are not archived yet
			moreConditions[0] = archivedIdProperty.isNull();
			// limit(1) keeps unique() from failing when several unarchived rows share the message
			// id. If there is no match, unique() gives null and the item is skipped.
			ChatItem chatItem = chatItemQuery.where(messageIdCondition, moreConditions).limit(1).build().unique();
			if (chatItem != null) {
				chatItem.archivedId = archivedId;
				chatItem.sent = true;
				// The item is saved before the steps that can throw, so a non-numeric archived id
				// still leaves it marked archived and sent.
				App.getDaoSession().getQuaderaChatItemDao().updateInTx(chatItem);
				if (chatItem.outgoing) {
					if (chatItem.getItemType() == ChatItemType.ITEM_IMAGE || chatItem.getItemType() == ChatItemType.ITEM_VIDEO || chatItem.getItemType() == ChatItemType.ITEM_AUDIO) {
						ChatUtils.clearPendingUpload(chatItem.messageId);
					}
					ChatListEntry chatListEntry = App.getDaoSession().getQuaderaChatListEntryDao().queryBuilder()
							.where(QuaderaChatListEntryDao.Properties.Jid.eq(chatItem.jid)).build().unique();

					// Only entries that currently show the not-sent indicator are rewritten, which
					// avoids a database write when nothing changes.
					if (chatListEntry != null && chatListEntry.notSentIndicator && chatListEntry.jid.equals(chatItem.jid)) {
						chatListEntry.notSentIndicator = false;
						App.getDaoSession().getQuaderaChatListEntryDao().updateInTx(chatListEntry);
					}
					XMPPService.onOwnMessageArchived();
					if (!XMPPService.isArchiveRecovering()) {
						// Long.parseLong throws on a non-numeric id. For outgoing items this skips
						// the event post and the RTT tagging, but the catch reports it.
						SettingsPrefs.putLongPref("chat_recover_archive_id", Long.parseLong(archivedId));
					}
				}
				App.getEventBus().post(new ChatItemArchivedEvent(chatItem));
				long timeStamp = chatItem.timestamp;
				// throws if the archived id is not numeric
				Long.parseLong(archivedId);
				// The delay is the current time minus the item's timestamp. For example, a
				// timestamp 1500 below currentTimeMillis gives "1500" in the log and in the
				// Localytics attribute.
				long rtt = System.currentTimeMillis() - timeStamp;

				Logger.debug("ArchiveConfirmIQProvider", "RTT delay=" + rtt + "ms");
				Map<String, String> attributes = new HashMap<String, String>();
				attributes.put("delay", String.valueOf(rtt));
				Localytics.tagEvent("RTT", attributes);
			}
			// This is logged whether or not a matching chat item was found.
			Logger.debug("ArchiveConfirmIQProvider", "messageId=" + messageId + " archivedId=" + archivedId);

		} catch (Exception e) {
			App.reportException(e);
		}

		return new ArchiveConfirmIQ(messageId, archivedId);
	}

	/*
	 * @see IQProvider#parse(XmlPullParser, int)
	 */
	@Override
	public final Element parse(XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException, SmackException {
		return parseArchiveConfirm(parser);
	}
}
