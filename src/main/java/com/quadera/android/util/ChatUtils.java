/*
 * Keeps the local greenDAO chat store in step with XMPP messaging. It saves incoming chat items,
 * rewrites each conversation's chat-list entry (preview text, unread count, date, not-sent flag),
 * applies and sends delivered/seen receipts, resends unsent items after uploading their media, and
 * builds the media XML attached to outgoing items. Background database work is wrapped in
 * BackgroundTask subclasses and handed to static SerialExecutor queues; those reads first call
 * clear() on the DAO session so they load rows written since, not cached entities. The static
 * synchronized methods share the class lock, so saving an incoming item and rewriting its list
 * entry happen as one step for those callers. Small in-memory maps, each locked on itself, track
 * in-flight uploads and downloads, throttle repeated attempts and remember typing times.
 */
package com.quadera.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.dao.ChatItem;
import com.quadera.android.dao.ChatListEntry;
import com.quadera.android.dao.QuaderaChatItemDao;
import com.quadera.android.dao.QuaderaChatListEntryDao;
import com.quadera.android.holder.MediaResendHolder;
import com.quadera.android.holder.MessagesHiddenHolder;
import com.quadera.android.holder.ReceiptsUpdatedEvent;
import com.quadera.android.holder.TextState;
import com.quadera.android.holder.ChatListEntryDeletedEvent;
import com.quadera.android.holder.UploadProgressHolder;
import com.quadera.android.model.Contact;
import com.quadera.android.model.result.ChatItemsFetchResult;
import com.quadera.android.ws.MediaUploader;
import com.quadera.android.ws.response.S3UploadResponse;
import com.quadera.android.xmpp.MessageStatusIQ;
import com.quadera.android.xmpp.XMPPService;

import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.stringprep.XmppStringprepException;
import org.jxmpp.util.XmppStringUtils;
import org.xmlpull.v1.XmlSerializer;

/**
 * All state lives in static fields shared by every caller in the process, so each map below is
 * guarded by synchronizing on that map object rather than on the class.
 */
public final class ChatUtils {

    /**
     * Queue for chat-item work in this class: pending and per-chat item fetches, receipt
     * application, hiding a chat's messages and deleting list entries.
     */
    public static SerialExecutor chatQueue = new SerialExecutor();
    /**
     * Queue used here only by fetchChatListEntries, so list reloads run apart from chat-item work.
     */
    public static SerialExecutor listQueue = new SerialExecutor();
    public static SerialExecutor fetchQueue = new SerialExecutor();
    /**
     * Queue for resendUnsentMedia; pendingMediaTask keeps at most one such task queued at a time
     * from this class.
     */
    public static SerialExecutor mediaQueue = new SerialExecutor();

    /**
     * Queue for receipt and status syncing: sendPendingReceiptsAsync, requestChatStatusesAsync and
     * markChatSeen all run here, so their blocking XMPP calls stay off the chat queue.
     */
    public static SerialExecutor syncQueue = new SerialExecutor();
    public static SerialExecutor messageQueue = new SerialExecutor();
    public static SerialExecutor ackQueue = new SerialExecutor();
    public static SerialExecutor deliveryQueue = new SerialExecutor();
    public static SerialExecutor readQueue = new SerialExecutor();
    /**
     * Message ids with an upload in flight; only the presence of a key matters, the stored value
     * is always true. Claimed through tryStartUpload and released through clearPendingUpload.
     */
    private static HashMap<String, Boolean> pendingUploads = new HashMap<>();
    /**
     * Download keys in flight, with the same claim/release protocol as pendingUploads through
     * tryStartDownload and clearPendingDownload.
     */
    private static HashMap<String, Boolean> pendingDownloads = new HashMap<>();

    /**
     * Time in milliseconds of the last accepted attempt per key, read by tryAcquireThrottle to
     * refuse repeats within five seconds.
     */
    private static HashMap<String, Long> lastAttemptTimes = new HashMap<>();
    /**
     * Time in milliseconds of the last typing event per jid, read by getTypingCooldownRemaining
     * against a seven-second window.
     */
    private static HashMap<String, Long> lastTypingTimes = new HashMap<>();

    /**
     * The resend task currently queued or running; non-null blocks further resendUnsentMedia calls
     * until the task clears it in onResult or onFinished.
     */
    private static BackgroundTask pendingMediaTask;

    /**
     * Looks up one item by primary key. Returns null when no row matches, and also when the query
     * throws (unique() fails if more than one row matches), so callers cannot tell those cases
     * apart.
     */
    public static ChatItem findChatItem(long id) {
        Query<ChatItem> iQuery = App.getDaoSession().getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.Id.eq(Long.valueOf(id))).build();

        ChatItem chatItem = null;
        try {
            chatItem = iQuery.unique();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return chatItem;
    }

    /**
     * Updates the stored list entry for the jid and returns it, or returns null when none exists
     * or the update throws. The lookup sits outside the try, so a query failure propagates. Being
     * static synchronized, it cannot interleave with updateChatEntry or saveIncomingChatItem.
     */
    public static synchronized ChatListEntry updateChatListEntry(String jid, String avatarColor, String name, String imageLink) {
        ChatListEntry chatListEntry = App.getDaoSession().getQuaderaChatListEntryDao().queryBuilder().where(QuaderaChatListEntryDao.Properties.Jid.eq(jid)).build().unique();
        try {
            if (chatListEntry != null) {

                // Empty or null colour and name leave the stored values untouched.
                if (!TextUtils.isEmpty(avatarColor)) {
                    chatListEntry.avatarColor = avatarColor;
                }

                if (!TextUtils.isEmpty(name)) {
                    chatListEntry.name = name;
                }

                // The image link is replaced unconditionally, so passing null or an empty string
                // clears the stored link.
                chatListEntry.imageLink = imageLink;

                App.getDaoSession().getQuaderaChatListEntryDao().updateInTx(chatListEntry);

                return chatListEntry;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decodes the base64 payload, writes the bytes into the media-cache thumbnail file chosen for
     * that payload and name, and records the file's URI on the item. On any failure it reports the
     * exception and returns null, leaving thumbnailUri as it was. The item is only changed in
     * memory; the caller must persist it.
     */
    public static String writeBase64Media(ChatItem chatItem, String base64, String name) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            File file = MediaCache.getThumbnailFile(base64, name);
            FileOutputStream stream = new FileOutputStream(file);
            try {
                stream.write(bytes);
            } finally {
                stream.close();
            }
            // Set only after the write completed, so a failed write never points the item at a
            // partial file; encodeThumbnail later reads this path back.
            chatItem.thumbnailUri = file.toURI().toString();
            return chatItem.thumbnailUri;
        } catch (Exception e) {
            App.reportException(e);
            return null;
        }
    }

    /**
     * Blocking. It collects receipts for incoming items in one IQ and sends it. When not connected
     * and authenticated it returns at once without touching any flags, so a later call still finds
     * the same items.
     */
    public static void sendPendingReceipts() {
        if (!XMPPService.isConnectedAndAuthenticated()) {
            return;
        }

        MessageStatusIQ iq = new MessageStatusIQ();
        iq.setType(IQ.Type.set);
        // The status IQ goes to the XMPP domain from settings, falling back to the default string
        // given here.
        iq.setTo(SettingsPrefs.getStringPref("xmpp_domain", "xmpp.example"));

        // incoming, visible items that still need a "seen" or "received" receipt
        QueryBuilder<ChatItem> chatItemQuery = App.getDaoSession().getQuaderaChatItemDao().queryBuilder();
        QueryBuilder<ChatItem> q = chatItemQuery.where(chatItemQuery.and(QuaderaChatItemDao.Properties.Outgoing.eq(false), QuaderaChatItemDao.Properties.Hidden.eq(false), chatItemQuery.or(chatItemQuery.and(QuaderaChatItemDao.Properties.SeenReceiptSent.eq(false), QuaderaChatItemDao.Properties.Seen.eq(true)), QuaderaChatItemDao.Properties.ReceivedReceiptSent.eq(false))));

        // Ordered oldest first by server time, so statuses are added to the IQ in message order.
        LazyList<ChatItem> chatItems = q.orderAsc(QuaderaChatItemDao.Properties.ServerTime).build().listLazy();
        if (chatItems.size() > 0) {
            Iterator<ChatItem> it = chatItems.iterator();
            while (it.hasNext()) {
                ChatItem chatItem = it.next();
                String xmppJid = chatItem.jid;
                // Items from system, channel or service jids get no receipts, and their flags are
                // left as they are.
                if (!JidUtils.isSystemJid(xmppJid) && !JidUtils.isChannelJid(xmppJid) && !SettingsPrefs.getServiceJid().equals(xmppJid)) {
                    // With seen receipts turned off, only received receipts are added; seen items
                    // keep seenReceiptSent false.
                    if (SettingsPrefs.getSeenReceiptsEnabled()) {
                        if (chatItem.seen && !chatItem.seenReceiptSent) {
                            chatItem.seenReceiptSent = true;
                            iq.addStatus(MessageStatusIQ.MessageStatusType.Seen, chatItem.messageId, chatItem.jid);
                        }
                    }

                    if (!chatItem.receivedReceiptSent) {
                        chatItem.receivedReceiptSent = true;
                        iq.addStatus(MessageStatusIQ.MessageStatusType.Received, chatItem.messageId, chatItem.jid);
                    }

                }
            }
        }

        try {

            // The IQ is sent only when at least one status was added, which avoids an empty round
            // trip.
            if (iq.receivedByJid.size() > 0 || iq.seenByJid.size() > 0) {
                XMPPService.getInstance().sendAndWait(iq);
                // The sent flags reach the database only after sendAndWait returns. If it throws,
                // the stored rows stay unmarked and match the query again on a later call. The
                // whole lazy list is written, including skipped items whose flags did not change.
                App.getDaoSession().getQuaderaChatItemDao().updateInTx(chatItems);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releases the cursor held by the lazy list; it is reached after both a successful send
        // and a caught send failure.
        chatItems.close();
    }

    /**
     * Copies a downloaded chat file into the shared media store. A missing or zero-length file
     * shows a toast instead. The item type chooses both the MIME type and the MediaStore
     * collection.
     */
    public static void addToMediaStore(Context context, File file, AppConstants.ChatItemType type) {
        if (!file.exists() || file.length() < 1L) {
            Toast.makeText(context, context.getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
            return;
        }

        // Builds the MIME type from the enum name minus its ITEM_ prefix, plus the file extension.
        // For example, ITEM_IMAGE with photo.jpg gives image/jpg and ITEM_VIDEO with clip.mp4
        // gives video/mp4.
        String mime = type.name().substring("ITEM_".length()).toLowerCase(Locale.ENGLISH) + "/" + MimeTypeMap.getFileExtensionFromUrl(file.getName());

        ContentValues values = new ContentValues();
        values.put("datetaken", System.currentTimeMillis());
        values.put("title", "Messenger");
        values.put("_display_name", "Messenger");
        values.put("mime_type", mime);
        Uri saved;

        switch (type) {
            case ITEM_AUDIO:{
                saved = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                break;
            }
            case ITEM_IMAGE:{
                saved = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                break;
            }
            case ITEM_VIDEO: {
                saved = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                break;
            }
            // Any other type, such as a sticker, is inserted into the images collection, though
            // its MIME prefix still comes from its own type name.
            default:{
                saved = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                break;
            }
        }
        // insert can return null when the resolver refuses the row; nothing is copied then.
        if (saved != null) {
            ImageUtil.copyUri(context, Uri.fromFile(file), saved);
        }
    }

    /**
     * Re-encodes the bitmap as JPEG into the file, shrinking the size bound and the quality until
     * the file is no more than MAX_PHOTO_SIZE bytes or the attempts run out. The last attempt
     * stays in the file even if it is still too large; no error is raised for that.
     */
    public static void compressBitmapToFile(Bitmap bitmap, File file, int width) throws IOException {

        // The limit is compared against file.length(), so it counts bytes on disk.
        final int MAX_PHOTO_SIZE = 34133;
        final int PHOTO_QUALITY_START = 90;
        final int PHOTO_QUALITY_ITERATE = 5;
        final int ITERATIONS = 4;
        final int SIZE_STEP = 100;

        float scale = 1f;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        int quality = PHOTO_QUALITY_START;
        // At most five passes (i from 4 down to 0), each with up to two writes; the bound shrinks
        // by 100 per pass and the loop stops early once it is not positive. Trace with width 1000:
        // the passes try bounds 1000, 900, 800, 700 and 600, and the qualities 90/85, 85/80,
        // 80/75, 75/70 and 70/65. A width of 0 or less writes nothing.
        for (int i = ITERATIONS; i >= 0 && width > 0; i--, width -= SIZE_STEP) {
            // The larger side is fitted to the bound: a 2000x1500 bitmap with bound 1000 gets
            // scale 0.5. When both sides already fit, scale keeps its previous value (1 on the
            // first pass), so only the quality changes.
            if (bitmap.getWidth() > width) {
                scale = (float) width / (float) bitmap.getWidth();
            } else if (bitmap.getHeight() > width) {
                scale = (float) width / (float) bitmap.getHeight();
            }

            // writeScaledJpeg writes the whole buffer to the file, so the buffer must be emptied
            // first or the previous attempt's bytes would be written ahead of the new JPEG.
            stream.reset();
            writeScaledJpeg(stream, bitmap, file, scale, quality);

            if (file.length() <= MAX_PHOTO_SIZE) {
                break;
            }

            // The second try in each pass keeps the same scale at five points lower quality; the
            // next pass then starts from that lower quality with a smaller bound.
            quality -= PHOTO_QUALITY_ITERATE;
            stream.reset();
            writeScaledJpeg(stream, bitmap, file, scale, quality);

            if (file.length() <= MAX_PHOTO_SIZE) {
                break;
            }
        }
    }

    /**
     * Delivers, on chatQueue, every unread incoming visible item ordered oldest first by server
     * time. The result is a lazy list that keeps a database cursor open, so the receiver must
     * close it.
     */
    public static void fetchPendingItems(BackgroundTask.ResultAction<LazyList<ChatItem>> action) {
        new BackgroundTask(action) {
            @Override
            protected final Object compute() throws SmackException.NotConnectedException, SmackException.NoResponseException,
                    XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException,
                    InterruptedException, SmackException, IOException, XMPPException {
                // Drops the session's cached entities so the query sees changes written by other
                // tasks, including bulk updates that bypass the cache.
                App.getDaoSession().clear();
                QueryBuilder<ChatItem> query = App.getDaoSession().getQuaderaChatItemDao().queryBuilder();
                query.where(QuaderaChatItemDao.Properties.Unread.eq(true), QuaderaChatItemDao.Properties.Outgoing.eq(false), QuaderaChatItemDao.Properties.Hidden.eq(false));
                return query.orderAsc(QuaderaChatItemDao.Properties.ServerTime).build().listLazy();
            }
        }.executeOn(chatQueue);
    }

    /**
     * Builds the data for the chat screen: the contact's visible items in display order, the list
     * position of the oldest unread incoming item, and the number of unread incoming items. The
     * flags passed in are only carried through into the result.
     */
    public static void fetchChatItems(BackgroundTask.ResultAction<ChatItemsFetchResult> action, final Contact contact, final TextState textState, final boolean append, final boolean isTop, final boolean isTopExtra) {
        new BackgroundTask(action) {
            @Override
            protected final Object compute() throws SmackException.NotConnectedException, SmackException.NoResponseException,
                    XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException,
                    InterruptedException, SmackException, IOException, XMPPException {
                App.getDaoSession().clear();
                // The contact jid may carry a resource; only the bare jid is used, since items are
                // stored under it.
                LazyList<ChatItem> chatItems = findVisibleItems(XmppStringUtils.parseBareJid(contact.getJid()));

                QueryBuilder<ChatItem> queryBuilder = App.getDaoSession().getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.Jid.eq(XmppStringUtils.parseBareJid(contact.getJid())), QuaderaChatItemDao.Properties.Hidden.eq(false), QuaderaChatItemDao.Properties.Unread.eq(true), QuaderaChatItemDao.Properties.Outgoing.eq(false));

                // Finds the oldest unread incoming visible item, using the same ordering as
                // findVisibleItems, so items without a server time come last.
                List<ChatItem> lazyList = queryBuilder.limit(1).orderRaw(QuaderaChatItemDao.Properties.ServerTime.columnName + " IS NULL, " + QuaderaChatItemDao.Properties.ServerTime.columnName + ", " + QuaderaChatItemDao.Properties.Id.columnName).build().list();

                long firstUnreadId = -1;
                // Without an unread item that has a server time, firstUnreadId stays -1.
                if (lazyList.size() > 0 && lazyList.get(0) != null && !TextUtils.isEmpty(lazyList.get(0).serverTime)) {

                    App.getDaoSession().clear();

                    QueryBuilder<ChatItem> query = App.getDaoSession().getQuaderaChatItemDao().queryBuilder();
                    // Counts visible items of the chat that are strictly newer than the oldest
                    // unread one.
                    query.where(QuaderaChatItemDao.Properties.Jid.eq(XmppStringUtils.parseBareJid(contact.getJid())), QuaderaChatItemDao.Properties.Hidden.eq(false), QuaderaChatItemDao.Properties.ServerTime.gt(lazyList.get(0).serverTime));

                    CountQuery<ChatItem> c = query.buildCount();

                    // Turns that count into a list position. With 10 visible items and 3 newer
                    // than the first unread, 10 - 3 - 1 = 6, the seventh entry of chatItems.
                    // Despite the name, this is an index into the list, not a database id.
                    firstUnreadId = chatItems.size() - c.count() - 1;
                }

                App.getDaoSession().clear();

                QueryBuilder<ChatItem> query = App.getDaoSession().getQuaderaChatItemDao().queryBuilder();
                // Unread incoming visible items of this chat, counted for the result's unread
                // total.
                query.where(QuaderaChatItemDao.Properties.Jid.eq(XmppStringUtils.parseBareJid(contact.getJid())), QuaderaChatItemDao.Properties.Hidden.eq(false), QuaderaChatItemDao.Properties.Unread.eq(true), QuaderaChatItemDao.Properties.Outgoing.eq(false));

                CountQuery<ChatItem> cc = query.buildCount();

                return new ChatItemsFetchResult(chatItems, textState, append, isTop, cc.count(), isTopExtra, firstUnreadId);
            }
        }.executeOn(chatQueue);
    }

    /**
     * Writes the list preview text and item type for an item. Outgoing items use "you shared"
     * strings; incoming items from ordinary jids use "shared" strings; items in system-jid chats
     * get the sender's name in bold HTML as a prefix. Text items show their text, and unknown
     * types leave an empty preview.
     */
    private static void setChatListPreview(ChatListEntry chatListEntry, ChatItem chatItem) {

        if (chatItem.outgoing) {
            // chatItem.type is used as an ordinal into ChatItemType; a value outside the enum's
            // range throws here.
            switch (AppConstants.ChatItemType.values()[chatItem.type]) {
                case ITEM_AUDIO:{
                    chatListEntry.lastMessage = App.getInstance().getString(R.string.chat_you_shared_audio);
                    break;
                }
                case ITEM_IMAGE:{
                    chatListEntry.lastMessage = App.getInstance().getString(R.string.chat_you_shared_image);
                    break;
                }
                case ITEM_LOCATION:{
                    // Location previews require a non-null address. Line breaks become commas, so
                    // "Main St\nTown" shows as "Main St, Town".
                    chatListEntry.lastMessage = App.getInstance().getString(R.string.chat_shared_near_to) + " " + chatItem.address.replace("\n", ", ");
                    break;
                }
                case ITEM_STICKER:{
                    chatListEntry.lastMessage = App.getInstance().getString(R.string.chat_you_shared_sticker);
                    break;
                }
                case ITEM_TEXT:{
                    chatListEntry.lastMessage = chatItem.text;
                    break;
                }
                case ITEM_VIDEO:{
                    chatListEntry.lastMessage = App.getInstance().getString(R.string.chat_you_shared_video);
                    break;
                }
                default:{
                    chatListEntry.lastMessage = "";
                    break;
                }
            }
        } else if (!JidUtils.isSystemJid(chatListEntry.jid)) {
            switch (AppConstants.ChatItemType.values()[chatItem.type]) {
                case ITEM_AUDIO:{
                    chatListEntry.lastMessage = App.getInstance().getString(R.string.chat_shared_audio);
                    break;
                }
                case ITEM_IMAGE:{
                    // An image with a caption shows the caption instead of the generic "shared
                    // image" text.
                    if (TextUtils.isEmpty(chatItem.text)) {
                        chatListEntry.lastMessage = App.getInstance().getString(R.string.chat_shared_image);
                    } else {
                        chatListEntry.lastMessage = chatItem.text;
                    }
                    break;
                }
                case ITEM_LOCATION:{
                    chatListEntry.lastMessage = App.getInstance().getString(R.string.chat_shared_near_to) + " " + chatItem.address.replace("\n", ", ");
                    break;
                }
                case ITEM_STICKER:{
                    chatListEntry.lastMessage = App.getInstance().getString(R.string.chat_shared_sticker);
                    break;
                }
                case ITEM_TEXT:{
                    chatListEntry.lastMessage = chatItem.text;
                    break;
                }
                case ITEM_VIDEO:{
                    chatListEntry.lastMessage = App.getInstance().getString(R.string.chat_shared_video);
                    break;
                }
                default:{
                    chatListEntry.lastMessage = "";
                    break;
                }
            }
        } else {
            String nicknameHtml = "";
            Contact contact = App.getContactByJid(chatItem.senderJid);
            if (contact != null) {
                // When the sender is not a known contact, the prefix stays empty and the generic
                // text is shown alone.
                nicknameHtml = "<b>" + contact.getName() + "</b> ";
            }
            switch (AppConstants.ChatItemType.values()[chatItem.type]) {
                case ITEM_AUDIO:{
                    chatListEntry.lastMessage = nicknameHtml + App.getInstance().getString(R.string.chat_shared_audio);
                    break;
                }
                case ITEM_IMAGE:{
                    chatListEntry.lastMessage = nicknameHtml + App.getInstance().getString(R.string.chat_shared_image);
                    break;
                }
                case ITEM_LOCATION:{
                    chatListEntry.lastMessage = App.getInstance().getString(R.string.chat_shared_near_to) + " " + chatItem.address.replace("\n", ", ");
                    break;
                }
                case ITEM_STICKER:{
                    chatListEntry.lastMessage = nicknameHtml + App.getInstance().getString(R.string.chat_shared_sticker);
                    break;
                }
                case ITEM_TEXT:{
                    // The bold name goes in front of text messages only when the sender is a known
                    // contact.
                    chatListEntry.lastMessage = contact != null ? nicknameHtml + chatItem.text : chatItem.text;
                    break;
                }
                case ITEM_VIDEO:{
                    chatListEntry.lastMessage = nicknameHtml + App.getInstance().getString(R.string.chat_shared_video);
                    break;
                }
                default:{
                    chatListEntry.lastMessage = "";
                    break;
                }
            }
        }

        // Set again here because callers creating a new entry rely on this method to fill in the
        // type.
        chatListEntry.lastItemType = chatItem.type;

    }

    /**
     * Applies a receipt IQ from the server to local outgoing items on chatQueue. It then posts a
     * sticky ReceiptsUpdatedEvent so screens that subscribe later still get it.
     */
    public static void sendReceipts(final MessageStatusIQ iq) {
        new BackgroundTask() {
            private List<ChatItem> applyReceipts() {
                App.getDaoSession().clear();
                // Each map links a peer jid to one message id, the newest message the peer has
                // acknowledged.
                android.support.v4.util.ArrayMap<String, String> receivedByJid = iq.receivedByJid;
                android.support.v4.util.ArrayMap<String, String> seenByJid = iq.seenByJid;

                String jidParsed;
                Iterator<String> it = receivedByJid.keySet().iterator();
                while (it.hasNext()) {
                    jidParsed = it.next();
                    QueryBuilder<ChatItem> chatItemQuery = App.getDaoSession().getQuaderaChatItemDao().queryBuilder();

                    try {
                        // A message id that matches no row skips this jid. One that matches
                        // several rows makes unique() throw, which is caught so the other jids are
                        // still processed.
                        ChatItem queryFirstResult = chatItemQuery.where(QuaderaChatItemDao.Properties.MessageId.eq(receivedByJid.get(jidParsed))).build().unique();
                        if (queryFirstResult != null) {
                            // Receipts are cumulative: every undelivered outgoing item to that jid
                            // with a server time up to and including the acknowledged one is
                            // marked delivered. A receipt for the message at T3 therefore also
                            // marks T1 and T2.
                            List<ChatItem> items = App.getDaoSession().getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.ServerTime.le(queryFirstResult.serverTime), QuaderaChatItemDao.Properties.Jid.eq(jidParsed), QuaderaChatItemDao.Properties.Outgoing.eq(true), QuaderaChatItemDao.Properties.Delivered.eq(false)).orderAsc(QuaderaChatItemDao.Properties.ServerTime).build().list();
                            if (items.size() > 0) {
                                Iterator<ChatItem> it2 = items.iterator();
                                while (it2.hasNext()) {
                                    it2.next().delivered = true;
                                }
                                App.getDaoSession().getQuaderaChatItemDao().updateInTx(items);
                                Logger.log("Chat", "Updated " + items.size() + " items as DELIVERED");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Seen receipts are applied only when the user has them enabled, the same setting
                // that governs sending them.
                if (SettingsPrefs.getSeenReceiptsEnabled()) {
                    it = seenByJid.keySet().iterator();
                    while (it.hasNext()) {
                        jidParsed = it.next();
                        QueryBuilder<ChatItem> chatItemQuery = App.getDaoSession().getQuaderaChatItemDao().queryBuilder();

                        try {
                            ChatItem chatItem = chatItemQuery.where(QuaderaChatItemDao.Properties.MessageId.eq(seenByJid.get(jidParsed))).build().unique();
                            if (chatItem != null) {
                                List<ChatItem> items = App.getDaoSession().getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.ServerTime.le(chatItem.serverTime), QuaderaChatItemDao.Properties.Jid.eq(jidParsed), QuaderaChatItemDao.Properties.Seen.eq(false), QuaderaChatItemDao.Properties.Outgoing.eq(true)).orderAsc(QuaderaChatItemDao.Properties.ServerTime).build().list();
                                if (items.size() > 0) {
                                    Iterator<ChatItem> it2 = items.iterator();
                                    while (it2.hasNext()) {
                                        it2.next().seen = true;
                                    }
                                    App.getDaoSession().getQuaderaChatItemDao().updateInTx(items);
                                    Logger.log("Chat", "Updated " + items.size() + " items as SEEN");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reads as (seen non-empty and seen enabled) or received non-empty, so disabled
                // seen receipts alone never post an event.
                if (seenByJid.size() > 0 && SettingsPrefs.getSeenReceiptsEnabled() || receivedByJid.size() > 0) {
                    App.getEventBus().postSticky(new ReceiptsUpdatedEvent(receivedByJid, seenByJid, null));
                }

                return null;
            }

            @Override
            protected final Object compute() throws SmackException.NotConnectedException, SmackException.NoResponseException,
                    XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException,
                    InterruptedException, SmackException, IOException, XMPPException {
                return this.applyReceipts();
            }
        }.executeOn(chatQueue);
    }

    /**
     * Scales the bitmap, appends its JPEG to the buffer and then replaces the file with the entire
     * buffer. The caller must empty the buffer before each call.
     */
    private static void writeScaledJpeg(ByteArrayOutputStream stream, Bitmap bitmap, File file, float scale, int quality) throws IOException {
        // The target size is truncated to whole pixels: 2000x1500 at scale 0.45 gives 900x675.
        ThumbnailUtils.extractThumbnail(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale)).compress(Bitmap.CompressFormat.JPEG, quality, stream);

        // A new FileOutputStream truncates the file, so each attempt replaces the last instead of
        // appending to it.
        FileOutputStream output = new FileOutputStream(file);
        output.write(stream.toByteArray());
        output.flush();
        output.close();
    }

    /**
     * Marks one item hidden by primary key on the calling thread. The id must exist, since a
     * missing row hands null to hideItem(ChatItem).
     */
    public static void hideItem(Long itemId) {
        hideItem(App.getDaoSession().getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.Id.eq(itemId)).build().unique());
    }

    /**
     * Marks every item of the jid hidden on chatQueue, already-hidden ones included, and returns a
     * MessagesHiddenHolder as the task result.
     */
    public static void hideChatMessages(final String jid) {
        new BackgroundTask() {
            @Override
            protected final Object compute() throws SmackException.NotConnectedException, SmackException.NoResponseException,
                    XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException,
                    InterruptedException, SmackException, IOException, XMPPException {
                List<ChatItem> lazyList = App.getDaoSession().getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.Jid.eq(jid)).build().list();
                Iterator<ChatItem> it = lazyList.iterator();
                while (it.hasNext()) {
                    it.next().hidden = true;
                }
                App.getDaoSession().getQuaderaChatItemDao().updateInTx(lazyList);
                return new MessagesHiddenHolder();
            }
        }.executeOn(chatQueue);
    }

    /**
     * A null timestamp forgets the jid, which makes getTypingCooldownRemaining return 0 for it
     * straight away.
     */
    public static void setLastTypingTime(String jid, Long timestamp) {
        synchronized (lastTypingTimes) {
            if (timestamp != null) {
                lastTypingTimes.put(jid, timestamp);
            } else {
                lastTypingTimes.remove(jid);
            }
        }
    }

    /**
     * Refreshes the chat list entry after a message is sent. When the chat has a visible item, the
     * entry is rebuilt from the latest one and the text argument plays no part. Otherwise a
     * temporary outgoing text item is built from the text only to seed a new entry; it is never
     * stored.
     */
    public static void sendTextMessage(String xmppJid, String text) {
        ChatItem chatItem = findLatestItem(xmppJid);
        if (chatItem != null) {
            updateChatEntry(xmppJid, null, chatItem, false);
        } else {
            chatItem = new ChatItem(-1L, false);
            chatItem.text = text;
            chatItem.setItemType(AppConstants.ChatItemType.ITEM_TEXT);
            chatItem.outgoing = true;
            chatItem.jid = XmppStringUtils.parseBareJid(xmppJid);
            chatItem.sent = true;
            updateChatEntry(xmppJid, null, chatItem, false);
        }
    }

    /**
     * Creates or updates the list entry for a jid from a chat item, or from the latest visible
     * item when chatItem is null; with neither, nothing changes. The name argument is text, and
     * createNewEntry adds one to the unread count. static synchronized, so it shares the class
     * lock with saveIncomingChatItem, which calls it while already holding that lock.
     */
    private static synchronized void updateChatEntry(final String xmppJid, final String text, ChatItem chatItem, final boolean createNewEntry) {
        ChatListEntry chatListEntry;
        ChatListEntry newEntry;

        if (chatItem == null) {
            chatItem = ChatUtils.findLatestItem(xmppJid);
            if (chatItem == null) {
                return;
            }
        }

        // The lookup is outside the try, so its failure propagates. A failure while updating an
        // existing entry returns without inserting a duplicate.
        chatListEntry = App.getDaoSession().getQuaderaChatListEntryDao().queryBuilder().where(QuaderaChatListEntryDao.Properties.Jid.eq(xmppJid)).build().unique();
        try {
            if (chatListEntry != null) {

                // Set before setChatListPreview, which sets it again; both write the same value.
                chatListEntry.lastItemType = chatItem.type;
                setChatListPreview(chatListEntry, chatItem);
                if (!TextUtils.isEmpty(text)) {
                    chatListEntry.name = text;
                }

                if (createNewEntry) {
                    chatListEntry.unreadCount = chatListEntry.unreadCount + 1;
                }

                // A zero or negative timestamp keeps the previous date, so the entry's position in
                // the list does not change.
                if (chatItem.timestamp > 0) {
                    chatListEntry.lastDate = new Date(chatItem.timestamp);
                }

                // Only outgoing items can show the not-sent marker; an incoming item clears it.
                if (chatItem.outgoing) {
                    chatListEntry.notSentIndicator = !chatItem.sent;
                } else {
                    chatListEntry.notSentIndicator = false;
                }

                App.getDaoSession().getQuaderaChatListEntryDao().updateInTx(chatListEntry);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Reached only when no entry exists for the jid. The name comes from the contact if known,
        // otherwise from the item's recipient name (outgoing) or sender name.
        newEntry = new ChatListEntry();
        Contact contact = App.getContactByJid(xmppJid);
        if (contact != null) {
            newEntry.name = contact.getName();
            newEntry.imageLink = contact.getImageLink();
            newEntry.notifications = contact.isNotifications();
            newEntry.avatarColor = contact.getAvatarBackgroundHtmlColor();
        } else {
            if (chatItem.outgoing && !TextUtils.isEmpty(chatItem.recipientName)) {
                newEntry.name = chatItem.recipientName;
            } else {
                newEntry.name = chatItem.senderName;
            }
            newEntry.notifications = true;
        }

        // The service jid and channel jids get fixed names over any contact name; the channel
        // check runs last, so it wins if both match.
        if (SettingsPrefs.getServiceJid().equals(xmppJid)) {
            newEntry.name = App.getInstance().getString(R.string.quadera_avatar);
        }
        if (JidUtils.isChannelJid(xmppJid)) {
            newEntry.name = App.getInstance().getString(R.string.quadera_channel);
        }
        newEntry.jid = xmppJid;
        // A new entry always gets a date, using the current time when the item has no timestamp,
        // so it sorts into the list.
        if (chatItem.timestamp > 0) {
            newEntry.lastDate = new Date(chatItem.timestamp);
        } else {
            newEntry.lastDate = new Date(System.currentTimeMillis());
        }
        setChatListPreview(newEntry, chatItem);
        // A new entry starts with one unread item only when created for an incoming message.
        newEntry.unreadCount = createNewEntry ? 1 : 0;
        // Unlike the update path, this copies the sent flag whatever the direction, so an incoming
        // item whose sent flag is false shows the marker here.
        newEntry.notSentIndicator = !chatItem.sent;

        App.getDaoSession().getQuaderaChatListEntryDao().insertInTx(newEntry);
        Logger.log("ChatUtils", "App.getDaoSession().getQuaderaChatListEntryDao().insert(chatListEntry)");
    }

    /**
     * Runs on the calling thread and does nothing when the jid has no list entry.
     */
    public static void setNotifications(String xmppJid, boolean notify) {
        ChatListEntry chatListEntry = App.getDaoSession().getQuaderaChatListEntryDao().queryBuilder().where(QuaderaChatListEntryDao.Properties.Jid.eq(xmppJid)).build().unique();
        if (chatListEntry != null) {
            chatListEntry.notifications = notify;
            App.getDaoSession().getQuaderaChatListEntryDao().update(chatListEntry);
        }
    }

    /**
     * Starts one background pass on mediaQueue that resends outgoing items not yet sent. Non-media
     * items are sent directly; image, video and audio items are uploaded first and sent once the
     * upload returns a file id. A call made while a pass is still pending returns at once and is
     * not queued.
     */
    public static void resendUnsentMedia(final boolean force) {
        // This check and the assignment below are not under a lock, so calls are expected from a
        // single thread.
        if (ChatUtils.pendingMediaTask != null) {
            return;
        }

        ChatUtils.pendingMediaTask = new BackgroundTask() {
            private MediaResendHolder resendPendingItems() throws SmackException, IOException, XMPPException {
                App.getDaoSession().clear();
                QueryBuilder<ChatItem> chatItemQuery = App.getDaoSession().getQuaderaChatItemDao().queryBuilder();
                Query<ChatItem> query;
                if (force) {
                    // unsent outgoing items, excluding plain text
                    query = chatItemQuery.where(QuaderaChatItemDao.Properties.Sent.eq(false), QuaderaChatItemDao.Properties.Outgoing.eq(true), QuaderaChatItemDao.Properties.Hidden.eq(false), QuaderaChatItemDao.Properties.UploadState.lt(2), QuaderaChatItemDao.Properties.Type.notEq(AppConstants.ChatItemType.ITEM_TEXT.ordinal())).build();
                } else {
                    // Without force, text items are included too and go straight to sendChatItem
                    // below; with force they are excluded. Both queries skip items whose
                    // uploadState is 2 or more.
                    query = chatItemQuery.where(QuaderaChatItemDao.Properties.Sent.eq(false), QuaderaChatItemDao.Properties.Outgoing.eq(true), QuaderaChatItemDao.Properties.Hidden.eq(false), QuaderaChatItemDao.Properties.UploadState.lt(2)).build();
                }

                for (final ChatItem chatItem : query.list()) {
                    chatItem.outgoing = true;
                    chatItem.sent = false;
                    // Text, location, sticker and any other non-media items need no upload and are
                    // handed to the XMPP service as they are.
                    if (chatItem.getItemType() != AppConstants.ChatItemType.ITEM_IMAGE && chatItem.getItemType() != AppConstants.ChatItemType.ITEM_VIDEO && chatItem.getItemType() != AppConstants.ChatItemType.ITEM_AUDIO) {
                        XMPPService.getInstance().sendChatItem(chatItem);
                        continue;
                    }

                    // media items are uploaded first, then sent
                    if (hasMediaFile(chatItem) && !tryStartUpload(chatItem.messageId, true)) {
                        // Upload state is reset and stored before the upload starts, and a 0%
                        // progress event lets the chat screen show the upload from the beginning.
                        chatItem.resetUploadState();
                        App.getDaoSession().getQuaderaChatItemDao().updateInTx(chatItem);
                        App.getEventBus().post(new UploadProgressHolder(chatItem.messageId, chatItem.jid, Integer.valueOf(0)));
                        MediaUploader.upload(XMPPService.getInstance(), chatItem, new BackgroundTask.ProgressCallback<S3UploadResponse>() {
                            @Override
                            public final void onStart() {
                            }

                            @Override
                            public final void onError(Exception e) {
                                // A failed upload releases the claim so a later pass can retry,
                                // and counts the retry. The progress event carries -1 along with
                                // the item's upload state.
                                clearPendingUpload(chatItem.messageId);
                                chatItem.retryCount++;
                                App.getDaoSession().getQuaderaChatItemDao().updateInTx(chatItem);
                                App.getEventBus().post(new UploadProgressHolder(chatItem.messageId, chatItem.jid, Integer.valueOf(-1), Integer.valueOf(chatItem.uploadState)));
                            }

                            @Override
                            public final void onProgress(Integer progress) {
                                App.getEventBus().post(new UploadProgressHolder(chatItem.messageId, chatItem.jid, progress));
                            }
                        }, new BackgroundTask.ResultAction() {
                            @Override
                            public final void accept(Object result) throws SmackException, IOException, XMPPException {
                                // A null file id means the upload produced nothing usable; the
                                // claim is released and the item stays unsent for a later pass.
                                String fileId = (String) result;
                                if (fileId != null) {
                                    chatItem.fileId = fileId;
                                    App.getDaoSession().getQuaderaChatItemDao().updateInTx(chatItem);
                                    XMPPService.getInstance().sendChatItem(chatItem);
                                    App.getEventBus().post(new UploadProgressHolder(chatItem.messageId, chatItem.jid, Integer.valueOf(100)));
                                } else {
                                    clearPendingUpload(chatItem.messageId);
                                }
                            }
                        }, new BackgroundTask.PrepareCallback() {
                            // If preparing the upload fails, the item is deleted rather than
                            // retried.
                            @Override
                            public final void onError(Exception e) {
                                clearPendingUpload(chatItem.messageId);
                                App.getDaoSession().getQuaderaChatItemDao().deleteInTx(chatItem);
                            }

                            @Override
                            public final void onResult(Object result) {
                                // The prepared URL is stored before the upload proceeds.
                                String url = (String) result;
                                chatItem.url = url;
                                App.getDaoSession().getQuaderaChatItemDao().updateInTx(chatItem);
                            }
                        });
                    }
                }

                return null;
            }

            @Override
            protected final Object compute() throws SmackException.NotConnectedException, SmackException.NoResponseException,
                    XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException,
                    InterruptedException, SmackException, IOException, XMPPException {
                return this.resendPendingItems();
            }

            // Both completion hooks clear the field, so a new pass can start as soon as this one
            // ends either way.
            @Override
            protected final void onFinished() {
                super.onFinished();
                ChatUtils.pendingMediaTask = null;
            }

            @Override
            protected final void onResult(Object result) {
                super.onResult(result);
                ChatUtils.pendingMediaTask = null;
            }
        };

        ChatUtils.pendingMediaTask.executeOn(mediaQueue);
    }

    /**
     * Stores an incoming item unless one with the same message id already exists, then rewrites
     * the chat's list entry. Returns true only when the item was inserted. Being static
     * synchronized, the duplicate check and the insert cannot interleave with another call, so a
     * message delivered twice is stored once.
     */
    public static synchronized boolean saveIncomingChatItem(final ChatItem chatItem) {
        boolean success = false;
        Query<ChatItem> query = App.getDaoSession().getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.MessageId.eq(chatItem.messageId)).build();

        ChatItem chatItemCopy = null;
        try {
            // A failed lookup leaves the copy null and falls through to an insert.
            chatItemCopy = query.unique();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (chatItemCopy != null) {
            Localytics.tagEvent("DoubledMessage");
            Logger.log("ChatUtils", "Message exits already body=" + chatItemCopy.text);
        } else {
            App.getDaoSession().getQuaderaChatItemDao().insertInTx(chatItem);
            success = true;

            Contact contact = App.getContactByJid(chatItem.jid);
            if (contact != null) {
                // updateChatEntry gets a null item and loads the newest visible one itself, so the
                // preview shows whichever item sorts last, not necessarily this one. The unread
                // count goes up only for items that are not outgoing.
                updateChatEntry(chatItem.jid, contact.getName(), null, !chatItem.outgoing);
            } else {
                String name;
                if (chatItem.outgoing && !TextUtils.isEmpty(chatItem.recipientName)) {
                    name = chatItem.recipientName;
                } else {
                    name = chatItem.senderName;
                }

                updateChatEntry(chatItem.jid, name, null, !chatItem.outgoing);
            }
        }

        return success;
    }

    /**
     * Blocking. Asks the server for status on every conversation in the list except system jids,
     * in one get IQ. Failures are reported, not thrown, and the cursor is released either way.
     */
    public static void requestChatStatuses() {
        MessageStatusIQ iq = new MessageStatusIQ();
        iq.setType(IQ.Type.get);
        iq.setTo(SettingsPrefs.getStringPref("xmpp_domain", "xmpp.example"));

        LazyList<ChatListEntry> chatListEntries = App.getDaoSession().getQuaderaChatListEntryDao().queryBuilder().build().listLazy();
        if (chatListEntries.size() > 0) {

            Iterator<ChatListEntry> it = chatListEntries.iterator();
            while (it.hasNext()) {
                ChatListEntry chatListEntry = it.next();
                if (!JidUtils.isSystemJid(chatListEntry.jid)) {

                    String jid = chatListEntry.jid;
                    iq.jidList.add(jid);
                }
            }
        }
        try {
            if (iq.jidList.size() > 0) {
                // With no eligible jids the request is skipped.
                XMPPService.getInstance().sendAndWait(iq);
            }
        } catch (Exception e) {
            App.reportException(e);
        }

        chatListEntries.close();
    }

    /**
     * Delivers, on listQueue, the chat-list entries to show as a lazy list; the receiver must
     * close it.
     */
    public static void fetchChatListEntries(BackgroundTask.ResultAction<LazyList<ChatListEntry>> action) {
        Logger.log("ChatUtils", "fetchChatListEntries called");
        new BackgroundTask(action) {

            private synchronized LazyList<ChatListEntry> queryEntries() {
                App.getDaoSession().clear();
                QueryBuilder<ChatListEntry> chatListEntryQuery = App.getDaoSession().getQuaderaChatListEntryDao().queryBuilder();
                // visible entries, or entries of system jids
                chatListEntryQuery.where(chatListEntryQuery.or(QuaderaChatListEntryDao.Properties.Hidden.eq(false), QuaderaChatListEntryDao.Properties.Jid.like("quadera%"))).orderDesc(QuaderaChatListEntryDao.Properties.LastDate);

                return chatListEntryQuery.build().listLazy();
            }

            @Override
            protected final Object compute() throws SmackException.NotConnectedException, SmackException.NoResponseException,
                    XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException,
                    InterruptedException, SmackException, IOException, XMPPException {
                return this.queryEntries();
            }
        }.executeOn(listQueue);
    }

    /**
     * Runs on the calling thread; the item must already be stored, since update writes by primary
     * key.
     */
    public static void hideItem(ChatItem item) {
        item.hidden = true;
        App.getDaoSession().getQuaderaChatItemDao().update(item);
    }

    /**
     * Deletes the jid's list entry on chatQueue and returns a ChatListEntryDeletedEvent as the
     * task result.
     */
    public static void deleteChatListEntry(final String jid) {
        new BackgroundTask() {

            @Override
            protected final Object compute() throws SmackException.NotConnectedException, SmackException.NoResponseException,
                    XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException,
                    InterruptedException, SmackException, IOException, XMPPException {
                // The bulk delete leaves any cached entity in the session; the fetch methods clear
                // the session before querying, so the deleted entry does not come back from cache.
                App.getDaoSession().getQuaderaChatListEntryDao().queryBuilder().where(QuaderaChatListEntryDao.Properties.Jid.eq(jid)).buildDelete().executeDeleteWithoutDetachingEntities();
                return new ChatListEntryDeletedEvent(jid);
            }
        }.executeOn(chatQueue);
    }

    /**
     * Returns whether the key was already claimed. With isAdd true, an unclaimed key is claimed by
     * this call: the first call returns false, and later calls return true until
     * clearPendingUpload removes the key. With isAdd false, it only checks and changes nothing.
     */
    public static boolean tryStartUpload(String key, boolean isAdd) {
        synchronized (pendingUploads) {
            boolean isPending = pendingUploads.containsKey(key);
            if (!isPending && isAdd) {
                pendingUploads.put(key, true);
            }
            return isPending;
        }
    }

    /**
     * Ordering puts items with a server time first, oldest first, and items without one last. The
     * IS NULL term evaluates to 0 or 1, and id breaks ties. The lazy list holds a cursor that the
     * caller must close.
     */
    public static LazyList<ChatItem> findVisibleItems(String jid) {
        return App.getDaoSession().getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.Jid.eq(jid), QuaderaChatItemDao.Properties.Hidden.eq(false)).orderRaw(QuaderaChatItemDao.Properties.ServerTime.columnName + " IS NULL, " + QuaderaChatItemDao.Properties.ServerTime.columnName + ", " + QuaderaChatItemDao.Properties.Id.columnName).build().listLazy();
    }

    /**
     * Builds the media element that goes with an outgoing item: an x element in the quadera:media
     * namespace whose type attribute and children depend on the item type. Text items get an empty
     * string. On a serializer failure the exception is reported and whatever had been written is
     * returned.
     */
    public static CharSequence buildMediaXml(ChatItem chatItem) {

        String result = "";

        if (chatItem.getItemType() == AppConstants.ChatItemType.ITEM_TEXT) {
            return result;
        }

        XmlSerializer ser = Xml.newSerializer();

        StringWriter writer = new StringWriter();

        // A null extension becomes an empty ext element.
        String fileExt = "";
        if (chatItem.fileExt != null) {
            fileExt = chatItem.fileExt;
        }

        try {

            ser.setOutput(writer);
            ser.startTag("", "x");
            // The namespace is written as an ordinary attribute, because the serializer is given
            // an empty namespace for every tag.
            ser.attribute("", "xmlns", "quadera:media");

            switch (chatItem.getItemType()) {
                case ITEM_AUDIO:{
                    ser.attribute("", "type", "audio");
                    ser.startTag("", "fileid");
                    ser.text(chatItem.fileId);
                    ser.endTag("", "fileid");
                    ser.startTag("", "ext");
                    ser.text(fileExt);
                    ser.endTag("", "ext");
                    ser.startTag("", "duration");
                    ser.text(chatItem.duration);
                    ser.endTag("", "duration");
                    break;
                }
                case ITEM_IMAGE:{
                    ser.attribute("", "type", "image");
                    ser.startTag("", "fileid");
                    ser.text(chatItem.fileId);
                    ser.endTag("", "fileid");
                    ser.startTag("", "ext");
                    ser.text(fileExt);
                    ser.endTag("", "ext");
                    // Images and videos carry their thumbnail inline as base64 text from
                    // encodeThumbnail, declared as jpg. A missing thumbnail yields an empty
                    // element, not a failure.
                    ser.startTag("", "thumbnail");
                    ser.text(encodeThumbnail(chatItem));
                    ser.endTag("", "thumbnail");
                    ser.startTag("", "thumbnailtype");
                    ser.text("jpg");
                    ser.endTag("", "thumbnailtype");
                    break;
                }
                case ITEM_LOCATION:{
                    ser.attribute("", "type", "location");
                    ser.startTag("", "url");
                    ser.text(chatItem.url);
                    ser.endTag("", "url");
                    ser.startTag("", "lat");
                    ser.text(chatItem.latitude);
                    ser.endTag("", "lat");
                    ser.startTag("", "lon");
                    ser.text(chatItem.longitude);
                    ser.endTag("", "lon");
                    ser.startTag("", "address");
                    ser.text(chatItem.address);
                    ser.endTag("", "address");
                    break;
                }
                case ITEM_STICKER:{
                    ser.attribute("", "type", "sticker");
                    ser.startTag("", "url");
                    ser.text(chatItem.url);
                    ser.endTag("", "url");
                    break;
                }
                case ITEM_VIDEO:{
                    ser.attribute("", "type", "video");
                    ser.startTag("", "fileid");
                    ser.text(chatItem.fileId);
                    ser.endTag("", "fileid");
                    ser.startTag("", "ext");
                    ser.text(fileExt);
                    ser.endTag("", "ext");
                    ser.startTag("", "thumbnail");
                    ser.text(encodeThumbnail(chatItem));
                    ser.endTag("", "thumbnail");
                    ser.startTag("", "thumbnailtype");
                    ser.text("jpg");
                    ser.endTag("", "thumbnailtype");
                    break;
                }
                // Other non-text types get an x element with only the xmlns attribute.
                default:
                    break;
            }

            ser.endTag("", "x");
            // No startDocument call was made, so the output is just the x element with no XML
            // declaration before it.
            ser.endDocument();

        } catch (Exception e) {
            App.reportException(e);
        }

        result = writer.toString();

        return result;
    }

    /**
     * Returns a zero-padded code of at least four digits; a drawn 42 becomes "0042".
     */
    public static String generateRandomCode() {
        return String.format("%04d", Integer.valueOf(DebugUtils.random.nextInt(10000)));
    }

    /**
     * Same claim-or-check protocol as tryStartUpload, over the separate download map, released by
     * clearPendingDownload.
     */
    public static boolean tryStartDownload(String key, boolean isAdd) {
        synchronized (pendingDownloads) {
            boolean isPending = pendingDownloads.containsKey(key);
            if (!isPending && isAdd) {
                pendingDownloads.put(key, true);
            }
            return isPending;
        }
    }

    /**
     * Returns the cache file for the item's file id, or null when the item has no file id; it does
     * not check that the file exists.
     */
    public static File getMediaFile(ChatItem chatItem) {
        if (!TextUtils.isEmpty(chatItem.fileId)) {
            return MediaCache.getQuaderaFile(chatItem.fileId, chatItem.fileExt);
        }

        return null;
    }

    /**
     * Runs sendPendingReceipts on syncQueue, the same queue markChatSeen uses for it.
     */
    public static void sendPendingReceiptsAsync() {
        new BackgroundTask() {
            @Override
            protected final Object compute() throws SmackException.NotConnectedException, SmackException.NoResponseException,
                    XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException,
                    InterruptedException, SmackException, IOException, XMPPException {
                sendPendingReceipts();
                return null;
            }
        }.executeOn(syncQueue);
    }

    /**
     * Runs on the calling thread. Clears the unread flag on the chat's incoming visible items and
     * zeroes the entry's count; seen flags and receipts are left to markChatSeen. Without a list
     * entry for the jid, nothing is changed.
     */
    public static void markChatRead(String jid) {
        ChatListEntry chatListEntry = App.getDaoSession().getQuaderaChatListEntryDao().queryBuilder().where(QuaderaChatListEntryDao.Properties.Jid.eq(jid)).build().unique();
        if (chatListEntry != null) {
            LazyList<ChatItem> chatItems = App.getDaoSession().getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.Jid.eq(jid), QuaderaChatItemDao.Properties.Unread.eq(true), QuaderaChatItemDao.Properties.Outgoing.eq(false), QuaderaChatItemDao.Properties.Hidden.eq(false)).build().listLazy();
            if (chatItems.size() > 0) {
                Iterator<ChatItem> it = chatItems.iterator();
                while (it.hasNext()) {
                    it.next().unread = false;
                }

                App.getDaoSession().getQuaderaChatItemDao().updateInTx(chatItems);
            }

            // The count is zeroed even when no items were unread, so a count that drifted from the
            // items is corrected.
            chatListEntry.unreadCount = 0;
            App.getDaoSession().getQuaderaChatListEntryDao().updateInTx(chatListEntry);
            chatItems.close();
        }
    }

    /**
     * Finds the local file behind an item. Outgoing items with a URL use that URL's path, and
     * outgoing items with neither URL nor file id have none. Everything else falls back to the
     * cached file for the file id.
     */
    public static File resolveMediaFile(ChatItem chatItem) {
        if (chatItem.outgoing) {
            if (!TextUtils.isEmpty(chatItem.url)) {
                File file = new File(Uri.parse(chatItem.url).getPath());
                return file;
            }
            if (TextUtils.isEmpty(chatItem.fileId)) {
                return null;
            }
        }
        return getMediaFile(chatItem);
    }

    /**
     * Runs requestChatStatuses on syncQueue.
     */
    public static void requestChatStatusesAsync() {
        new BackgroundTask() {
            @Override
            protected final Object compute() throws SmackException.NotConnectedException, SmackException.NoResponseException,
                    XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException,
                    InterruptedException, SmackException, IOException, XMPPException {
                requestChatStatuses();
                return null;
            }
        }.executeOn(syncQueue);
    }

    /**
     * Marks the chat's incoming unseen visible items as both seen and read on syncQueue, then
     * sends the receipts straight away in the same task.
     */
    public static void markChatSeen(final String jid) {
        new BackgroundTask() {

            @Override
            protected final Object compute() throws SmackException.NotConnectedException, SmackException.NoResponseException,
                    XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException,
                    InterruptedException, SmackException, IOException, XMPPException {

                LazyList<ChatItem> chatItems = App.getDaoSession().getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.Jid.eq(jid), QuaderaChatItemDao.Properties.Outgoing.eq(false), QuaderaChatItemDao.Properties.Seen.eq(false), QuaderaChatItemDao.Properties.Hidden.eq(false)).build().listLazy();
                if (chatItems.size() > 0) {
                    Iterator<ChatItem> it = chatItems.iterator();
                    while (it.hasNext()) {
                        ChatItem chatItem = it.next();
                        chatItem.seen = true;
                        chatItem.unread = false;
                    }

                    App.getDaoSession().getQuaderaChatItemDao().updateInTx(chatItems);
                }

                chatItems.close();
                // The items just marked now have seen true and seenReceiptSent false, so
                // sendPendingReceipts picks them up, subject to the seen-receipt setting.
                sendPendingReceipts();
                return null;
            }
        }.executeOn(syncQueue);
    }

    /**
     * Releases a claim made by tryStartUpload; removing an unclaimed key is harmless.
     */
    public static void clearPendingUpload(String key) {
        synchronized (pendingUploads) {
            pendingUploads.remove(key);
        }
    }

    /**
     * True only when resolveMediaFile finds a path and a file exists there.
     */
    public static boolean hasMediaFile(ChatItem chatItem) {
        File file = resolveMediaFile(chatItem);
        if (file != null && file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Reads the thumbnail file named by the item's thumbnailUri and returns it as base64. Any
     * failure is reported and an empty string is returned.
     */
    private static String encodeThumbnail(ChatItem chatItem) {
        String result = "";
        try {
            File file = new File(Uri.parse(chatItem.thumbnailUri).getPath());
            FileInputStream stream = new FileInputStream(file);
            try {
                // The buffer is sized by available(), and the file is read with a single read
                // call.
                byte[] bytes = new byte[stream.available()];
                stream.read(bytes);
                // Base64.DEFAULT wraps the output with line breaks, and these end up in the
                // thumbnail element's text.
                result = Base64.encodeToString(bytes, Base64.DEFAULT);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            App.reportException(e);
        }
        return result;
    }

    /**
     * Releases a claim made by tryStartDownload.
     */
    public static void clearPendingDownload(String key) {
        synchronized (pendingDownloads) {
            pendingDownloads.remove(key);
        }
    }

    /**
     * Returns how many milliseconds remain of the seven-second window since the jid's last typing
     * time, or 0 when outside it. Example: recorded at 1000, asked at 3500, the difference is 2500
     * and 4500 is returned.
     */
    public static long getTypingCooldownRemaining(String jid) {
        synchronized (lastTypingTimes) {
            if (lastTypingTimes.containsKey(jid)) {
                long timedidff = System.currentTimeMillis() - lastTypingTimes.get(jid);
                // A negative difference (clock moved back) or one of 7000 or more ends the window,
                // and the entry is dropped so later calls return 0 at once.
                if (timedidff < 0L || timedidff >= 7000L) {
                    lastTypingTimes.remove(jid);
                } else {
                    return 7000L - timedidff;
                }
            }

            return 0;
        }
    }

    /**
     * Forgets the key so the next tryAcquireThrottle for it succeeds at once.
     */
    public static void clearThrottle(String key) {
        synchronized (lastAttemptTimes) {
            lastAttemptTimes.remove(key);
        }
    }

    /**
     * Lets an attempt for a key through at most once per five seconds. Example: true at t, false
     * at t+3000, true again at t+5000.
     */
    public static boolean tryAcquireThrottle(String key) {
        synchronized (lastAttemptTimes) {
            long currentTime = System.currentTimeMillis();

            if (lastAttemptTimes.containsKey(key)) {
                long timediff = currentTime - lastAttemptTimes.get(key);
                // A negative difference, after the clock moved back, counts as expired and does
                // not block.
                if (timediff >= 0L && timediff < 5000L) {
                    return false;
                }
            }

            // Only accepted attempts record a time, so a refused call does not extend the window.
            lastAttemptTimes.put(key, currentTime);

            return true;
        }
    }

    /**
     * Returns the highest primary key among the chat's visible outgoing items that are marked
     * seen, or -1 when there is none.
     */
    public static long getFirstUnreadId(String jid) {
        long id = -1;

        List<ChatItem> chatItems = App.getDaoSession().getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.Jid.eq(jid), QuaderaChatItemDao.Properties.Hidden.eq(false), QuaderaChatItemDao.Properties.Seen.eq(true), QuaderaChatItemDao.Properties.Outgoing.eq(true)).orderDesc(QuaderaChatItemDao.Properties.Id).limit(1).build().list();
        if (chatItems.size() > 0) {
            id = chatItems.get(0).id;
        }

        return id;
    }

    /**
     * Returns the highest primary key among the chat's visible outgoing items that are marked
     * delivered, or -1 when there is none.
     */
    public static long getFirstUndeliveredId(String jid) {
        long id = -1;

        List<ChatItem> chatItems = App.getDaoSession().getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.Jid.eq(jid), QuaderaChatItemDao.Properties.Hidden.eq(false), QuaderaChatItemDao.Properties.Delivered.eq(true), QuaderaChatItemDao.Properties.Outgoing.eq(true)).orderDesc(QuaderaChatItemDao.Properties.Id).limit(1).build().list();
        if (chatItems.size() > 0) {
            id = chatItems.get(0).id;
        }

        return id;
    }

    /**
     * Returns the highest primary key among the chat's visible outgoing items that are marked
     * sent, or -1 when there is none.
     */
    public static long getFirstMentionId(String jid) {
        long id = -1;

        List<ChatItem> chatItems = App.getDaoSession().getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.Jid.eq(jid), QuaderaChatItemDao.Properties.Hidden.eq(false), QuaderaChatItemDao.Properties.Sent.eq(true), QuaderaChatItemDao.Properties.Outgoing.eq(true)).orderDesc(QuaderaChatItemDao.Properties.Id).limit(1).build().list();
        if (chatItems.size() > 0) {
            id = chatItems.get(0).id;
        }

        return id;
    }

    /**
     * Returns the chat's newest visible item, or null when it has none. Items without a server
     * time sort first (IS NULL DESC puts 1 before 0), then the latest server time, then the
     * highest id, so an unstamped item counts as the latest.
     */
    private static ChatItem findLatestItem(String xmppJid) {
        return App.getDaoSession().getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.Jid.eq(xmppJid), QuaderaChatItemDao.Properties.Hidden.eq(false)).orderRaw(QuaderaChatItemDao.Properties.ServerTime.columnName + " IS NULL DESC, " + QuaderaChatItemDao.Properties.ServerTime.columnName + " DESC, " + QuaderaChatItemDao.Properties.Id.columnName + " DESC").limit(1).build().unique();
    }
}
