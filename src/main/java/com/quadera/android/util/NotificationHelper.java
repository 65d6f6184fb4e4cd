/*
 * Turns pending chat items into one system notification. updateNotifications fetches pending items
 * in the background, merges them with the shared App.notificationMessages list, groups them by
 * chat jid and posts the map on the event bus. postNotification takes such a jid-to-messages map
 * and builds the notification, choosing its texts, inbox lines, icon, sound and tap target from
 * the map's shape and the user's settings. Both methods run under the lock of
 * App.notificationMessages.
 */
package com.quadera.android.util;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.TextUtils;

import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.activity.Home;
import com.quadera.android.activity.ShortcutNotification;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.dao.ChatItem;
import com.quadera.android.dao.QuaderaChatItemDao;
import com.quadera.android.holder.PendingNotificationsEvent;
import com.quadera.android.holder.NotificationsUpdatedEvent;
import com.quadera.android.model.Contact;
import com.quadera.android.model.NotificationMessage;
import com.quadera.android.view.ImageFramesClipping;

import de.greenrobot.dao.query.LazyList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public final class NotificationHelper {
    /**
     * Builds an android.resource URI from the package name and a fixed numeric resource id.
     * isExistingFile accepts this exact URI without a lookup, and SettingsPrefs uses its string
     * form as the default tone.
     */
    public static Uri getDefaultSoundUri() {
        return Uri.parse("android.resource://" + App.getInstance().getPackageName() + "/2131230722");
    }

    /**
     * Puts the sender in HTML bold before the message, for rendering through Html.fromHtml:
     * ("Ann", "hi") gives "<b>Ann</b> hi", and a null sender gives just "hi".
     */
    private static String buildSenderLine(String sender, String msg) {
        return (sender != null ? ("<b>" + sender + "</b> ") : "") + msg;
    }

    /**
     * A null contact means no particular chat. Notifications being off globally, or for the given
     * contact, skips the fetch and posts an empty PendingNotificationsEvent.
     */
    public static void updateNotifications(final Contact contactWhereAllRead) {
        // notifications must be enabled, and the given contact (if any) must want notifications
        if (SettingsPrefs.getNotificationsEnabled() && (contactWhereAllRead == null || contactWhereAllRead.isNotifications())) {
            ChatUtils.fetchPendingItems(new BackgroundTask.ResultAction() {
                @Override
                public void accept(final Object result) throws SmackException, IOException, XMPPException {
                    // A null result ends the callback without posting any event.
                    final LazyList<ChatItem> pendingItems = (LazyList<ChatItem>) result;
                    if (pendingItems != null) {
                        // postNotification takes the same lock, so the two methods never work on
                        // the shared pending list at once.
                        synchronized (App.notificationMessages) {
                            // loop through all items
                            final HashMap<String, ArrayList<NotificationMessage>> notificationItems = new HashMap<>();
                            // Turns false when an incoming item matches a message already marked
                            // for display. The scan then stops, the map is dropped and only an
                            // empty PendingNotificationsEvent is posted.
                            boolean shouldPublish = true;
                            for (ChatItem item : pendingItems) {
                                final String itemJid = item.jid;
                                final Contact personWithMessage = App.getContactByJid(itemJid);
                                // An item is skipped if its contact is unknown, if that contact
                                // has notifications off, or if the item has no archive id. The
                                // archive id is what the duplicate check and the database lookup
                                // below rely on.
                                if (personWithMessage != null && personWithMessage.isNotifications() && !TextUtils.isEmpty(item.archivedId)) {
                                    String text;
                                    // item.type is used as a ChatItemType ordinal. Media types get
                                    // fixed labels, and images keep their caption if there is one.
                                    // A location's address is joined onto one line with commas,
                                    // and unhandled types yield empty text.
                                    switch (AppConstants.ChatItemType.values()[item.type]) {
                                        case ITEM_AUDIO:
                                            text = App.getInstance().getString(R.string.chat_shared_audio);
                                            break;
                                        case ITEM_IMAGE:
                                            text = !TextUtils.isEmpty(item.text) ?
                                                    item.text : App.getInstance().getString(R.string.chat_shared_image);
                                            break;
                                        case ITEM_STICKER:
                                            text = App.getInstance().getString(R.string.chat_shared_sticker);
                                            break;
                                        case ITEM_LOCATION:
                                            text = App.getInstance().getString(R.string.notification_near_to_location,
                                                    item.address.replace("\n", ", "));
                                            break;
                                        case ITEM_VIDEO:
                                            text = App.getInstance().getString(R.string.chat_shared_video);
                                            break;
                                        case ITEM_TEXT:
                                        case ITEM_INFO:
                                            text = item.text;
                                            break;
                                        default:
                                            text = "";
                                            break;
                                    }
                                    final NotificationMessage itemToPublish = new NotificationMessage(
                                            item.archivedId, itemJid, item.senderJid, text
                                    );
                                    // indexOf relies on NotificationMessage.equals to find an
                                    // earlier copy of the same message.
                                    final int index = App.notificationMessages.indexOf(itemToPublish);
                                    if (index != -1) {
                                        // this message is already pending, drop the old copy
                                        final NotificationMessage msg = App.notificationMessages.get(index);
                                        // The old copy is removed even when it was already marked
                                        // for display; only then does the loop break.
                                        if (msg.isMarkedToDisplay())
                                            shouldPublish = false;
                                        App.notificationMessages.remove(msg);
                                        if (!shouldPublish)
                                            break;
                                    }
                                    // let's start building notifications
                                    ArrayList<NotificationMessage> messages = notificationItems.get(itemJid);
                                    // A chat seen for the first time gets a new list. For a known
                                    // chat, the put below just stores the same reference again.
                                    if (messages == null)
                                        messages = new ArrayList<>();
                                    messages.add(itemToPublish);
                                    try {
                                        // An IllegalArgumentException here comes from the JDK sort
                                        // when the ordering is inconsistent. It is reported, and
                                        // the notification is still built.
                                        Collections.sort(messages);
                                    } catch (IllegalArgumentException e) {
                                        App.reportException(e);
                                    }
                                    // store the updated list for this chat
                                    notificationItems.put(itemJid, messages);
                                }
                            }


                            // Adds every message left in the shared pending list, so the map
                            // covers both new and earlier messages that are still undisplayed.
                            if (shouldPublish) {
                                // add the messages that are still pending
                                final Iterator<NotificationMessage> iterator = App.notificationMessages.iterator();
                                while (iterator.hasNext()) {
                                    // This runs one database query per pending message.
                                    final NotificationMessage message = iterator.next();
                                    // drop pending messages whose chat item is already stored
                                    if (App.getDaoSession().getQuaderaChatItemDao().queryBuilder()
                                            .where(QuaderaChatItemDao.Properties.ArchivedId.eq(message.getArchiveId())).build().list().size() > 0) {
                                        // Removing through the iterator is what allows deleting
                                        // from the list while looping over it.
                                        iterator.remove();
                                        continue;
                                    }
                                    // The mark lets a later call tell that this message was
                                    // already published.
                                    message.setMarkedToDisplay(true);
                                    ArrayList<NotificationMessage> messages = notificationItems.get(message.getJid());
                                    if (messages == null)
                                        messages = new ArrayList<>();
                                    messages.add(message);
                                    try {
                                        Collections.sort(messages);
                                    } catch (IllegalArgumentException e) {
                                        App.reportException(e);
                                    }
                                    // store the updated list for this chat
                                    notificationItems.put(message.getJid(), messages);
                                }

                                if (notificationItems.keySet().size() > 0) {
                                    // The sticky event keeps the map, with a limit of 10, for
                                    // subscribers that register later. NotificationsUpdatedEvent
                                    // is a plain post carrying the contact's jid or null.
                                    final int maxUnreadCount = 10;
                                    App.getEventBus().postSticky(new PendingNotificationsEvent(notificationItems, maxUnreadCount));
                                    // publish
                                    App.getEventBus().post(new NotificationsUpdatedEvent(contactWhereAllRead != null
                                            ? contactWhereAllRead.getJid() : null, notificationItems));
                                } else {
                                    // Even an empty result posts an empty sticky event, which
                                    // replaces any earlier sticky map.
                                    App.getEventBus().postSticky(new PendingNotificationsEvent());
                                }
                            } else {
                                App.getEventBus().postSticky(new PendingNotificationsEvent());
                            }
                        }
                    }
                }
            });
        } else {
            App.getEventBus().postSticky(new PendingNotificationsEvent());
        }
    }

    /**
     * The map must hold at least one chat, because the several-chats path reads the last element
     * of the combined list. With one chat the notification is named after it; with several it
     * summarises totals.
     */
    public static void postNotification(HashMap<String, ArrayList<NotificationMessage>> notificationItems) {
        synchronized (App.notificationMessages) {
            // pre-set titles
            final Context c = App.getInstance().getApplicationContext();
            // These stay null unless a branch sets them. textIndicator and textBig are applied
            // only when they are non-null.
            String title = null;
            String textSmall = null;
            String textBig = null;
            String textIndicator = null;

            // builds the final list to display in the notif
            final ArrayList<NotificationMessage> notificationMessages = new ArrayList<>();

            // The preview mode is a single int. The value 1 sets withoutContent and 2 sets
            // withoutSender, and both lead to the override block below, which replaces the texts
            // with counts. Any other value, including the default 0, shows full previews.
            final boolean withoutContent = SettingsPrefs.getIntPref("settings_notifi_preview_key", 0) == 1;
            final boolean withoutSender = SettingsPrefs.getIntPref("settings_notifi_preview_key", 0) == 2;

            Contact personWithMessage = null;
            // if we have just a single message publish notification as that person
            final boolean hasREADContactsPermission = PermissionUtils.hasPermission(App.getInstance(), Manifest.permission.READ_CONTACTS);
            final String serviceJid = SettingsPrefs.getServiceJid();
            final String ownJid = SettingsPrefs.getFullJid();
            if (notificationItems.keySet().size() == 1) {
                // With exactly one key, the first element of the key set is that chat's jid. The
                // last message in its list drives the preview.
                final String originJid = (String) notificationItems.keySet().toArray()[0];
                personWithMessage = App.getContactByJid(originJid );
                final ArrayList<NotificationMessage> messages = notificationItems.get(originJid);
                final NotificationMessage lastMessage = messages.get(messages.size() - 1);

                if (personWithMessage != null) {
                    if (!personWithMessage.isGroupContact()) {
                        // it is 1:1 chat
                        title = personWithMessage.getName(hasREADContactsPermission, serviceJid, ownJid);
                        // Example: in a 1:1 chat with Ann whose last text is "hi", the title is
                        // "Ann" and the ticker is "<b>Ann</b> hi".
                        textBig = buildSenderLine(personWithMessage.getName(hasREADContactsPermission, serviceJid, ownJid), lastMessage.getOriginalMessageText());
                        // A single message gets no inbox lines, so the notification keeps the
                        // plain style.
                        if (messages.size() == 1) {
                            // overridden below if the user has disabled the preview in settings
                            textSmall = withoutContent
                                    ? c.getResources().getQuantityString(R.plurals.new_message_in_notification, 1, 1)
                                    : lastMessage.getOriginalMessageText();
                        } else {
                            // multiple messages from single private chat
                            textSmall = c.getResources().getQuantityString(R.plurals.new_message_in_notification,
                                    messages.size(), messages.size());
                            // Three messages give the plural string for 3 and a content info of
                            // "3". This branch sets no display text, so the inbox uses the text
                            // the messages already carry and skips empty lines.
                            textIndicator = String.valueOf(messages.size());
                            notificationMessages.addAll(messages);
                        }
                    } else {
                        // this is group message with sender
                        if (messages.size() == 1) {
                            String who = null;
                            // If the sender is found, the title uses the
                            // notification_user_in_group format with the sender and group names.
                            // Otherwise it falls back to the group name.
                            final Contact author = App.getContactByJid(lastMessage.getSenderJid());
                            if (author != null )
                                who = String.format(App.getInstance().getString(R.string.notification_user_in_group),
                                        author.getName(hasREADContactsPermission, serviceJid, ownJid),
                                        personWithMessage.getName(hasREADContactsPermission, serviceJid, ownJid));

                            if (who == null) {
                                who = personWithMessage.getName(hasREADContactsPermission, serviceJid, ownJid);
                            }
                            title = who;
                            // overridden below if the user has disabled the preview in settings
                            textSmall = withoutContent
                                    ? c.getResources().getQuantityString(R.plurals.new_message_in_notification, 1, 1)
                                    : lastMessage.getOriginalMessageText();
                            textBig = buildSenderLine(who, lastMessage.getOriginalMessageText());
                        } else {
                            // show with count
                            for (NotificationMessage item : messages) {
                                // Each message gets a bold-sender display line, for example
                                // "<b>Bob</b> hello", falling back to the group name. These lines
                                // fill the inbox style.
                                final String msg = item.getOriginalMessageText();
                                String who = null;
                                final Contact c2 = App.getContactByJid(item.getSenderJid());
                                if (c2 != null)
                                    who = buildSenderLine(c2.getName(hasREADContactsPermission, serviceJid, ownJid), msg);

                                if (who == null) {
                                    who = buildSenderLine(personWithMessage.getName(hasREADContactsPermission,
                                            serviceJid, ownJid), msg);
                                }
                                item.setMessageTextToDisplay(who);
                            }
                            notificationMessages.addAll(messages);
                            title = personWithMessage.getName(hasREADContactsPermission, serviceJid, ownJid);
                            // overridden below if the user has disabled the preview in settings
                            textBig = buildSenderLine(personWithMessage.getName(hasREADContactsPermission,
                                    serviceJid, ownJid), lastMessage.getOriginalMessageText());
                            textSmall = c.getResources().getQuantityString(R.plurals.new_message_in_notification,
                                    messages.size(), messages.size()); // multiple messages from single group chat
                            textIndicator = String.valueOf(messages.size());
                        }
                    }
                } else {
                    // person no longer available !
                    title = c.getString(R.string.quadera);
                    // that text is overriden just below if users want to hide the content
                    textSmall = lastMessage.getOriginalMessageText();
                }


            } else {
                // consolidated notification from many chats

                for (final String originJid : notificationItems.keySet()) {
                    // A chat whose contact is unknown is still added, but its messages keep any
                    // earlier display text.
                    final ArrayList<NotificationMessage> messages = notificationItems.get(originJid);
                    final Contact author = App.getContactByJid(originJid);
                    if (author != null) {
                        for (final NotificationMessage message : messages) {
                            final String msg = message.getOriginalMessageText();
                            String who = null;
                            // A group message from a known sender is labelled with the
                            // notification_user_in_group format. Otherwise the chat name is used.
                            if (author.isGroupContact()) {
                                // name the sender inside the group
                                final Contact c2 = App.getContactByJid(message.getSenderJid());
                                if (c2 != null)
                                    who = buildSenderLine(String.format(App.getInstance().getString(R.string.notification_user_in_group),
                                            c2.getName(hasREADContactsPermission, serviceJid, ownJid), author.getName(hasREADContactsPermission, serviceJid, ownJid)), msg);
                            }
                            if (who == null) {
                                who = buildSenderLine(author.getName(hasREADContactsPermission, serviceJid, ownJid), msg);
                            }
                            message.setMessageTextToDisplay(who);
                        }
                    }
                    notificationMessages.addAll(messages);
                }
                try {
                    // sort by time
                    Collections.sort(notificationMessages);
                } catch (IllegalArgumentException e) {
                    App.reportException(e);
                }

                // build the note
                final NotificationMessage lastMessage = notificationMessages.get(notificationMessages.size() - 1);
                // Example: chats with 2 and 3 messages give new_messages_in_chats formatted with 5
                // and 2, and a content info of "5". The last message in sort order supplies both
                // preview texts.
                title = String.format(c.getString(R.string.new_messages_in_chats),
                        notificationMessages.size(), notificationItems.keySet().size());
                // overridden below if the user has disabled the preview in settings
                textBig = lastMessage.getOriginalMessageText();
                textSmall = lastMessage.getOriginalMessageText();
                textIndicator = String.valueOf(notificationMessages.size());
            }

            // override with hardcoded rules - without sender and / or without content
            if (withoutContent || withoutSender) {
                // Clearing personWithMessage switches the tap target to Home and drops the large
                // icon.
                if (withoutSender) {
                    title = c.getString(R.string.quadera);
                    personWithMessage = null;
                }
                // Counts replace every text. Clearing the list removes the inbox lines, and the
                // indicator is dropped.
                if (notificationItems.keySet().size() == 1) {
                    // show only the message count
                    final String originJid = (String) notificationItems.keySet().toArray()[0];
                    final ArrayList<NotificationMessage> messages = notificationItems.get(originJid);
                    textSmall = c.getResources().getQuantityString(R.plurals.new_message_in_notification,
                            messages.size(), messages.size());
                } else {
                    textSmall = String.format(c.getString(R.string.new_messages_in_chats),
                            notificationMessages.size(), notificationItems.keySet().size());
                }
                textBig = textSmall;
                notificationMessages.clear();
                textIndicator = null;
            }


            final Intent gintent;


            // NEW_TASK is needed to start an activity from the application context. CLEAR_TOP
            // closes any activities above an existing instance of the target.
            if (personWithMessage != null) {
                // populate the shortcut
                gintent = new Intent(c.getApplicationContext(), ShortcutNotification.class);
                gintent.putExtra("jid", personWithMessage.getJid());
            } else {
                // open the home screen
                gintent = new Intent(c.getApplicationContext(), Home.class);
            }
            gintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            gintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            final PendingIntent pIntent;
            // Both PendingIntents use request code 0, and PendingIntent matching ignores extras.
            // FLAG_UPDATE_CURRENT is what makes a reused shortcut intent carry the current jid.
            if (personWithMessage != null)
                pIntent = PendingIntent.getActivity(c, 0, gintent, PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pIntent = PendingIntent.getActivity(c, 0, gintent, 0);

            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c)
                    .setContentTitle(Html.fromHtml(title))
                    .setContentText(Html.fromHtml(textSmall));
            mBuilder.setContentIntent(pIntent);
            NotificationCompat.InboxStyle style = null;

            final NotificationCompat.Builder mNotification = mBuilder.setAutoCancel(true);
            if (personWithMessage != null) {
                // The contact picture is rendered at the notification_low_api_image_size dimension
                // before becoming the large icon.
                mNotification.setLargeIcon(ViewUtils.toNotificationIcon(ImageFramesClipping.createContactImage(personWithMessage,
                        (int) c.getResources().getDimension(R.dimen.notification_low_api_image_size))));
            }


            if (textIndicator != null)
                mNotification.setContentInfo(textIndicator);

            if (textBig != null)
                mNotification.setTicker(Html.fromHtml(textBig));


            // Above KITKAT_WATCH means API 21 or later. Only there are the accent color, high
            // priority and message category applied.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                mNotification.setSmallIcon(R.drawable.quadera_appnotification_icon);
                mNotification.setColor(c.getResources().getColor(R.color.light_blue_500));
                mNotification.setPriority(NotificationCompat.PRIORITY_HIGH);
                mNotification.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            } else {
                mNotification.setSmallIcon(R.drawable.quadera_appnotification_icon);
            }


            if (SettingsPrefs.getVibrateEnabled()) {
                // The vibration pattern alternates off and on: wait 100 ms, then vibrate 500 ms.
                long[] mVibratePattern = new long[]{100L, 500L};
                mNotification.setVibrate(mVibratePattern);
            }
            if (SettingsPrefs.getLightEnabled()) {
                int mLightColor = 255;
                // The light blinks 500 ms on and 3000 ms off.
                mNotification.setLights(mLightColor, 500, 3000);
            }

            if (SettingsPrefs.getSoundEnabled()) {
                // In the background, the chosen tone is used if it resolves to an existing file,
                // and the default tone otherwise. In the foreground, a different fixed resource
                // sound is used.
                if (App.isInBackground()) {
                    // custom sound
                    final Uri toneUri = Uri.parse(SettingsPrefs.getNotificationTone());
                    if (isExistingFile(toneUri)) {
                        mNotification.setSound(toneUri);
                    } else {
                        // default sound
                        mNotification.setSound(NotificationHelper.getDefaultSoundUri());
                    }
                } else {
                    mNotification.setSound(Uri.parse("android.resource://" + App.getInstance().getPackageName() + "/2131230721"));
                }
            }

            // One chat titles the inbox with the notification title, and several chats title it
            // with the totals.
            if (notificationMessages.size() > 0) {
                style = new NotificationCompat.InboxStyle();
                if (notificationItems.keySet().size() == 1) {
                    if (title != null)
                        style.setBigContentTitle(title);
                } else {
                    style.setBigContentTitle(String.format(c.getString(R.string.new_messages_in_chats),
                            notificationMessages.size(), notificationItems.keySet().size()));
                }
                for (final NotificationMessage itemList : notificationMessages) {
                    if (!TextUtils.isEmpty(itemList.getMessageTextToDisplay()))
                        style.addLine(Html.fromHtml(itemList.getMessageTextToDisplay()));
                }
                mNotification.setStyle(style);
            }

            final NotificationManagerCompat mNotificationManager =
                    NotificationManagerCompat.from(c);
            // The fixed id means each call replaces the single app notification instead of adding
            // another.
            final int ID = 10;
            mNotificationManager.cancel(ID);
            final Notification not = mNotification.build();

            mNotificationManager.notify(ID, not);
        }
    }

    /**
     * null gives false, and the default sound URI gives true without a query. Any other URI is
     * true only when its first row's DATA column names a file that exists.
     */
    public static boolean isExistingFile(Uri uri) {
        if (uri == null) {
            return false;
        }
        if (uri.equals(NotificationHelper.getDefaultSoundUri())) {
            return true;
        } else {
            final ContentResolver resolver = App.getInstance().getContentResolver();
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = resolver.query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String realPath = cursor.getString(0);
                    if (new File(realPath).exists()) {
                        cursor.close();
                        return true;
                    }
                }
                cursor.close();
            }
        }
        return false;
    }
}
