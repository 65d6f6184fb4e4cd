/*
 * Shows one contact's conversation in a RecyclerView. Each ChatItem row gets a layout chosen by
 * item type and direction, then its text, media thumbnail, audio playback state, delivery/seen
 * status and timestamp are filled in. onBindViewHolder is the central path: it applies values
 * queued in the pending maps, updates the unread banner, decides timestamp visibility, then calls
 * bindMessage followed by bindItemState. Bound holders are indexed by messageId in viewHolders, so
 * background callbacks for progress, seen state and refresh can reach a visible row. Replacing the
 * list through setMessages, reloadMessages or clearMessages closes the previous LazyList and
 * clears every pending map.
 */
package com.quadera.android.adapter;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.R;
import com.quadera.android.activity.Chat;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.dao.ChatItem;
import com.quadera.android.model.Contact;
import com.quadera.android.util.AppUtils;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.MediaCache;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.util.ViewUtils;
import com.quadera.android.view.ImageFramesClipping;

import de.greenrobot.dao.query.LazyList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jxmpp.util.XmppStringUtils;

/**
 * Implements BackgroundTask.ResultAction so that a list loaded in the background can be handed to
 * accept(), which swaps it in and redraws.
 */
public final class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> implements BackgroundTask.ResultAction {


    /**
     * Selected ChatItem database ids, static so the static ChatViewHolder.bindMessage can colour
     * selected bubbles. Each constructor replaces the list, so the static helpers below need an
     * adapter to have been built first.
     */
    public static ArrayList<Long> selectedIds;
    /**
     * messageId of the audio item being played; bindAudioState shows the pause icon only for the
     * row whose messageId equals this value.
     */
    public String playingId = "";
    /**
     * Gates the progress bar, the retry/delete buttons and the download button in bindItemState
     * and onBindViewHolder. When false, pending media rows show no progress and no action buttons.
     */
    public boolean autoDownload = true;
    /**
     * Adapter position read by getSelectedMessage; -1 means nothing is selected.
     */
    public int selectedPosition = -1;
    /**
     * messageId to the holder currently bound to it. Filled on each bind and pruned in
     * onViewRecycled, so lookups find only rows that are on screen or cached.
     */
    public HashMap<String,ChatViewHolder> viewHolders;
    /**
     * Audio playback progress per messageId as a percentage (bindAudioState divides it by 100).
     * Written by setProgressFor and copied into ChatItem.progress at the next bind.
     */
    public HashMap<String, Integer> progressByKey;
    public boolean initialized = false;
    /**
     * Database id of the one outgoing item that shows the "sent" icon. setMessageIds changes it
     * only for positive ids.
     */
    public long sentMessageId = 0;
    /**
     * Queued downloadBlocked flags per messageId. onBindViewHolder copies each one onto the
     * ChatItem once and then removes it.
     */
    public HashMap<String, Boolean> pendingAlerts;
    /**
     * Queued thumbnail URIs per messageId, copied into ChatItem.thumbnailUri at the next bind and
     * then removed.
     */
    public HashMap<String, String> pendingThumbs;
    /**
     * Queued extra values per messageId, copied into ChatItem.extra at the next bind and then
     * removed.
     */
    public HashMap<String, String> pendingExtras;
    /**
     * Seen id that was in place before the last change. In the one-to-one branch, the sent row
     * with this id fades its avatar out, then sets this back to -1 so the fade runs only once.
     */
    long previousSeenId = -1;
    /**
     * deliveredMessageId and seenMessageId mark which outgoing row shows the delivered icon and
     * which shows the contact avatar. messages backs every position, and hasMessages mirrors
     * whether it is non-null.
     */
    private long deliveredMessageId = 0, seenMessageId = 0;protected boolean hasMessages;protected LazyList<ChatItem> messages;
    /**
     * Seen states that arrived while no holder was bound for the message. They are applied as
     * ChatItem.mediaMissing when the row is next bound.
     */
    private HashMap<String, Boolean> pendingSeenStates;
    /**
     * Queued retry counts per messageId. bindItemState switches failed media to the not-sent or
     * cannot-send style once retryCount reaches 2.
     */
    public HashMap<String, Integer> pendingRetryCounts;
    /**
     * Armed by setMessageIds when the seen id changes. The first bind of the newly seen row fades
     * the avatar in and clears this flag.
     */
    boolean animateLastSeen = false;
    private final Chat chatActivity;
    /**
     * True for the service JID and for official JIDs. It hides all media action buttons, makes
     * bindHolder and refreshItem do nothing, and enables voucher-code copying in bindText.
     */
    private boolean isReadOnly = false;
    /**
     * Wall-clock time in milliseconds, reset on every bind. The timestamp rule uses it to tell
     * whether an item is less than a day old.
     */
    private long lastRefreshTime = 0;
    /**
     * Pixel sizes read from dimension resources in the constructor; their initial values are
     * overwritten before any bind.
     */
    private int rightAvatarSize = 1;
    private int leftBubbleMargin = 0;
    private int thumbnailWidth = 0;
    /**
     * The unread banner appears only on the row at unreadPosition and only while unreadCount is
     * above 0; a position of -1 matches no row.
     */
    private int unreadCount = 0;
    private int unreadPosition = -1;
    /**
     * One-shot flag set by showUnreadBanner. The next banner hide becomes a fade-out instead of an
     * immediate GONE.
     */
    private boolean unreadFading = false;
    /**
     * True while the banner fade-out runs. enqueueAction defers actions during that time, and they
     * run when the animation ends.
     */
    private boolean isAnimating = false;
    private ArrayList<PendingAction> pendingActions = new ArrayList<>();
    private final Contact contact;
    private final View.OnLongClickListener longClickListener;
    private final View.OnClickListener clickListener;
    /**
     * notSentMargin is the right margin given to status text on non-last rows that show no avatar,
     * so the text stays clear of the status icon.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener;private int notSentMargin = 0;

    /**
     * Wires the listeners shared by all rows, creates the per-adapter maps, resets the static
     * selection, reads pixel dimensions and loads the initial status ids for the contact. contact
     * must be non-null because its JID is read immediately.
     */
    public ChatAdapter(final Chat chatActivity, final Contact contact,
                       LazyList<ChatItem> messages, View.OnLongClickListener longClickListener,
                       View.OnClickListener clickListener,
                       SeekBar.OnSeekBarChangeListener seekBarListener) {

        this.chatActivity = chatActivity;
        this.messages = messages;
        this.hasMessages = this.messages != null;
        this.contact = contact;
        this.longClickListener = longClickListener;
        this.clickListener = clickListener;
        this.seekBarListener = seekBarListener;
        // getItemId returns the ChatItem database id, so RecyclerView can keep rows matched to
        // their messages across notifyDataSetChanged.
        setHasStableIds(true);
        isReadOnly = SettingsPrefs.getServiceJid().equals(contact.getJid()) || JidUtils.isOfficialJid(contact.getJid());
        progressByKey = new HashMap<>();
        viewHolders = new HashMap<>();
        pendingSeenStates = new HashMap<>();
        pendingAlerts = new HashMap<>();
        pendingRetryCounts = new HashMap<>();
        pendingThumbs = new HashMap<>();
        pendingExtras = new HashMap<>();
        // Every new adapter starts with an empty selection, which also drops selections made in
        // any earlier adapter.
        selectedIds = new ArrayList<>();
        lastRefreshTime = Calendar.getInstance().getTimeInMillis();
        notSentMargin = (int) chatActivity.getResources().getDimension(R.dimen.chat_right_not_send_margin);
        // The three ChatUtils lookups are passed as the sent, delivered and seen ids.
        // seenMessageId starts at 0, so any positive seen id arms the avatar fade-in. For example,
        // a lookup of 57 sets previousSeenId to 0 and animateLastSeen to true.
        setMessageIds(ChatUtils.getFirstMentionId(contact.getJid()),
                ChatUtils.getFirstUndeliveredId(contact.getJid()),
                ChatUtils.getFirstUnreadId(contact.getJid()));
        // Static because ChatViewHolder is a static class and reads it in bindSender. Each
        // constructor overwrites it.
        itemImageHeight = (int) chatActivity.getResources().getDimension(R.dimen.list_item_image_height);
        rightAvatarSize = (int) chatActivity.getResources().getDimension(R.dimen.chat_right_avatar_buble_size);
        // The total horizontal space taken outside an incoming bubble; loadFittedImage subtracts
        // it from the screen width.
        leftBubbleMargin = (int) chatActivity.getResources().getDimension(R.dimen.chat_margin_left_item)
                + (int) chatActivity.getResources().getDimension(R.dimen.chat_left_bubble_in_left_margin)
                + (int) chatActivity.getResources().getDimension(R.dimen.chat_left_bubble_right_margin);
        thumbnailWidth = (int) chatActivity.getResources().getDimension(R.dimen.chat_thumbnail_bubble_width);

    }

    private static int itemImageHeight = 1;
    private static String storagePermissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Sizes the image to span the bubble. The width is the display width minus the bubble
     * background's left and right padding and leftBubbleMargin, and the height wraps. For example,
     * 1080 - 24 - 24 - 150 = 882 px. The image is then requested at that width, scaled down only,
     * never enlarged. Any exception is printed and ignored, so a bad URI or a missing background
     * leaves the view as it was or only partly resized.
     */
    private void loadFittedImage(ImageView imgView, Drawable bubbleBackground, String uri) {
        try {
            Rect padding = new Rect();
            bubbleBackground.getPadding(padding);
            ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
            Display display = chatActivity.getWindowManager().getDefaultDisplay();
            Point displaymetrics = new Point();
            display.getSize(displaymetrics);
            layoutParams.width = displaymetrics.x - padding.left - padding.right - leftBubbleMargin;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imgView.setLayoutParams(layoutParams);
            App.getImageLoader().load(Uri.parse(uri))
                    .resize(layoutParams.width, 0)
                    .onlyScaleDown().into(imgView, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A string starting with "/" is treated as a local path and wrapped with Uri.fromFile;
     * anything else is parsed as a URI. For example, "/sdcard/a.jpg" becomes a file URI. The
     * thumbnail is limited to thumbnailWidth and only scaled down. Failures, including a null uri,
     * are printed and swallowed.
     */
    private void loadThumbnail(ImageView imgView, String uri) {
        try {
            App.getImageLoader().load(uri.startsWith("/") ? Uri.fromFile(new File(uri)) : Uri.parse(uri)).resize(thumbnailWidth, 0).onlyScaleDown().into(imgView, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets the formatted message text and applies the user's text size in pixels when the
     * preference is set (-1 means unset). In read-only chats whose text contains the voucher code,
     * the first occurrence becomes a CopyTextSpan, so tapping it copies the code.
     */
    private void bindText(TextView tvTextContent, ChatItem item){
        tvTextContent.setText(ViewUtils.formatMessageText(item.text));
        final int textSize = SettingsPrefs.getIntPref("settings_chat_text_size", -1);
        if (textSize != -1) {
            tvTextContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (isReadOnly && !TextUtils.isEmpty(item.voucherCode) && item.text.contains(item.voucherCode)) {
            String text = item.voucherCode;
            // LinkMovementMethod is what delivers taps on the TextView to the ClickableSpan;
            // without it the span would never receive onClick.
            tvTextContent.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence currentText = tvTextContent.getText();
            // The span can only be added when the formatted text is Spannable. The position is
            // searched in the formatted text because that is the text the span is attached to.
            if (currentText instanceof Spannable) {
                int start = currentText.toString().indexOf(text);

                SpannableStringBuilder builder = new SpannableStringBuilder(currentText);
                builder.setSpan(new CopyTextSpan(text), start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvTextContent.setText(builder);
            }
        }
    }

    /**
     * Replaces the bubble's layout params with fresh ones of the parent's own type, since margin
     * params must match the parent class. Any rules or gravity held by the previous params are not
     * carried over. The media image, if present, is reset to wrap its content.
     */
    private void setItemMargins(ChatViewHolder holder) {
        int margin = (int) chatActivity.getResources().getDimension(R.dimen.chat_margin_left_item);
        ViewGroup.MarginLayoutParams bubbleParams;
        if (holder.bubble.getParent() instanceof RelativeLayout) {
            bubbleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) bubbleParams).setMargins(margin, 0, margin, 0);
        } else {
            bubbleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) bubbleParams).setMargins(margin, 0, margin, 0);
        }
        holder.bubble.setLayoutParams(bubbleParams);

        if (holder.mediaImage != null) {
            ViewGroup.LayoutParams mediaParams = holder.mediaImage.getLayoutParams();
            mediaParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mediaParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.mediaImage.setLayoutParams(mediaParams);
        }
    }

    /**
     * A resource id of 0 hides the icon but keeps its space (INVISIBLE), so the row does not shift
     * when the icon comes and goes.
     */
    private static void setStatusIcon(ChatViewHolder holder, int iconRes) {
        if (iconRes == 0) {
            holder.statusIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(iconRes);
        }
    }

    /**
     * Empty text hides the label: INVISIBLE keeps its space when isVisible is true, GONE collapses
     * it otherwise. For non-empty text, the not-sent style takes precedence over the
     * manual-not-send style, and the plain style resets the background so a recycled view loses an
     * earlier highlight.
     */
    private void setStatusText(ChatViewHolder holder, String text, boolean isVisible, boolean isMessageNotSent, boolean isManualNotSend) {
        if (TextUtils.isEmpty(text)) {
            if (isVisible) {
                holder.statusText.setVisibility(View.INVISIBLE);
            } else {
                holder.statusText.setVisibility(View.GONE);
            }
        } else {
            if (isMessageNotSent) {
                holder.statusText.setTextColor(chatActivity.getResources().getColor(R.color.black_54_opacity));
                holder.statusText.setBackgroundResource(R.drawable.bg_chat_not_sent_status);
            } else if (isManualNotSend) {
                holder.statusText.setTextColor(chatActivity.getResources().getColor(R.color.white));
                holder.statusText.setBackgroundResource(R.drawable.bg_chat_media_deleted_status);
            } else {
                holder.statusText.setTextColor(chatActivity.getResources().getColor(R.color.black_54_opacity));
                ViewUtils.resetBackground(holder.statusText);
            }
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(text);
        }
    }

    /**
     * Three layouts. With no avatar on the last row the label reaches the edge and the avatar
     * keeps its space. With no avatar on other rows the label gets notSentMargin and the avatar
     * collapses. With an avatar, the contact's picture is drawn at rightAvatarSize.
     */
    private void setStatusMargin(ChatViewHolder holder, boolean showAvatar, boolean isLastMessage) {
        if (!showAvatar) {
            if (isLastMessage) {
                ((ViewGroup.MarginLayoutParams) holder.statusText.getLayoutParams()).rightMargin = 0;
                holder.statusAvatar.setVisibility(View.INVISIBLE);
            } else {
                ((ViewGroup.MarginLayoutParams) holder.statusText.getLayoutParams()).rightMargin = notSentMargin;
                holder.statusAvatar.setVisibility(View.GONE);
            }
        } else {
            ((ViewGroup.MarginLayoutParams) holder.statusText.getLayoutParams()).rightMargin = 0;
            holder.statusAvatar.setVisibility(View.VISIBLE);
            holder.statusAvatar.setImageContact(contact, false, rightAvatarSize);
        }
    }

    /**
     * Each of the five buttons is shown only when its flag is set and the chat is not read-only.
     * Shown buttons carry the holder as their tag and use the shared click listener, so the
     * activity can tell which row was tapped. Holders without a mediaMenu (text, audio, location)
     * are left unchanged.
     */
    private void setActionButtons(ChatViewHolder holder, boolean showRetry, boolean showDelete, boolean showCancel, boolean showPlay, boolean showDownload) {
        if (holder.mediaMenu != null) {
            boolean isDim = false;
            if (showRetry && !isReadOnly) {
                holder.mediaMenu.findViewById(R.id.ivChatRetry).setVisibility(View.VISIBLE);
                holder.mediaMenu.findViewById(R.id.ivChatRetry).setTag(holder);
                holder.mediaMenu.findViewById(R.id.ivChatRetry).setOnClickListener(clickListener);
                isDim = true;
            } else {
                holder.mediaMenu.findViewById(R.id.ivChatRetry).setVisibility(View.GONE);
            }
            if (showDelete && !isReadOnly) {
                holder.mediaMenu.findViewById(R.id.ivChatDelete).setVisibility(View.VISIBLE);
                holder.mediaMenu.findViewById(R.id.ivChatDelete).setTag(holder);
                holder.mediaMenu.findViewById(R.id.ivChatDelete).setOnClickListener(clickListener);
                isDim = true;
            } else {
                holder.mediaMenu.findViewById(R.id.ivChatDelete).setVisibility(View.GONE);
            }
            if (showCancel && !isReadOnly) {
                holder.mediaMenu.findViewById(R.id.ivChatCancel).setVisibility(View.VISIBLE);
                holder.mediaMenu.findViewById(R.id.ivChatCancel).setTag(holder);
                holder.mediaMenu.findViewById(R.id.ivChatCancel).setOnClickListener(clickListener);
            } else {
                holder.mediaMenu.findViewById(R.id.ivChatCancel).setVisibility(View.GONE);
            }
            if (showPlay && !isReadOnly) {
                holder.mediaMenu.findViewById(R.id.ivItemPlay).setVisibility(View.VISIBLE);
                holder.mediaMenu.findViewById(R.id.ivItemPlay).setTag(holder);
                holder.mediaMenu.findViewById(R.id.ivItemPlay).setOnClickListener(clickListener);
            } else {
                holder.mediaMenu.findViewById(R.id.ivItemPlay).setVisibility(View.GONE);
            }
            if (showDownload && !isReadOnly) {
                holder.mediaMenu.findViewById(R.id.ivItemStartDownload).setVisibility(View.VISIBLE);
                holder.mediaMenu.findViewById(R.id.ivItemStartDownload).setTag(holder);
                holder.mediaMenu.findViewById(R.id.ivItemStartDownload).setOnClickListener(clickListener);
            } else {
                holder.mediaMenu.findViewById(R.id.ivItemStartDownload).setVisibility(View.GONE);
            }
            // Showing retry or delete dims the bubble to 0.3. Nothing here restores full alpha;
            // bindMessage does that, which is why it runs before bindItemState.
            if (isDim) {
                holder.bubble.setAlpha(0.3f);
            }
        }
    }

    /**
     * Chooses the status icon, status text, seen avatar and media menu for one row. Group and
     * read-only chats show only sent, in-progress and failure states. One-to-one chats also use
     * the delivered and seen ids, checked in the order seen, delivered, sent-marker, sent flag, in
     * progress, failed. A null nextItem marks the last row, the only one that shows the "seen" and
     * "will send later" texts.
     */
    private void bindItemState(ChatItem item, ChatItem nextItem, final ChatViewHolder holder) {
        boolean isLastItem = nextItem == null;
        boolean isMediaItem = item.getItemType().equals(AppConstants.ChatItemType.ITEM_IMAGE) || item.getItemType().equals(AppConstants.ChatItemType.ITEM_VIDEO);
        // True only for outgoing images or videos for which ChatUtils.hasMediaFile reports a file.
        // The failure branches use it to pick between the not-sent and cannot-send styles.
        boolean isMediaDeleted = isMediaItem && item.outgoing && ChatUtils.hasMediaFile(item);
        // The menu background follows the bubble colour for the message direction. Incoming media
        // in group chats also gets a larger top margin.
        if (isMediaItem) {
            if (item.outgoing) {
                holder.mediaMenu.setBackgroundResource(R.drawable.chat_blue_clean);
            } else {
                holder.mediaMenu.setBackgroundResource(R.drawable.chat_gray_clean);
                if (contact.isGroupContact()) {
                    ((ViewGroup.MarginLayoutParams) holder.mediaMenu.getLayoutParams()).topMargin = (int) chatActivity.getResources().getDimension(R.dimen.chat_left_group_menu_margin);
                }
            }
            // Retry, delete and cancel start hidden; later branches may call setActionButtons
            // again and override this. Play is offered for videos not flagged missing, with a
            // local file, and either incoming or already sent. Download is offered for incoming
            // images or videos with no local file, not blocked, when the tryStartDownload probe
            // returns false and autoDownload is on.
            setActionButtons(holder, false, false, false,
                    item.getItemType().equals(AppConstants.ChatItemType.ITEM_VIDEO)
                            && (!item.mediaMissing && ChatUtils.hasMediaFile(item) && (!item.outgoing || item.sent)),
                    (item.getItemType().equals(AppConstants.ChatItemType.ITEM_VIDEO) || item.getItemType().equals(AppConstants.ChatItemType.ITEM_IMAGE))
                            && (!item.mediaMissing && !ChatUtils.hasMediaFile(item) && !item.outgoing && !item.downloadBlocked
                            && ChatUtils.tryStartDownload(item.messageId, false) == false && autoDownload));
        }

        if (contact.isGroupContact() || isReadOnly) {
            if (item.outgoing) {
                if (item.sent) {
                    // Among sent outgoing rows, only the one matching sentMessageId carries the
                    // sent icon; the others show none.
                    if (item.id.longValue() == sentMessageId) {
                        setStatusIcon(holder, R.drawable.ic_other_sent_normal);
                    } else {
                        setStatusIcon(holder, 0);
                    }
                    setStatusText(holder, null, false, false, false);
                    setStatusMargin(holder, false, false);
                } else if ((isMediaItem == false && autoDownload) || (isMediaItem && ChatUtils.tryStartUpload(item.messageId, false))) {
                    setStatusIcon(holder, R.drawable.ic_other_static_progress);
                    setStatusText(holder, null, false, false, false);
                    setStatusMargin(holder, false, false);
                } else {
                    // Failed media shows the error styles only when isMediaDeleted is false or two
                    // retries have been made. For example, with isMediaDeleted true and retryCount
                    // 1 it falls through to "will send later"; at retryCount 2 it shows not-sent
                    // with retry and delete. With isMediaDeleted false it shows cannot-send.
                    if (isMediaItem && (isMediaDeleted == false || item.retryCount >= 2)) {
                        if (isMediaDeleted) {
                            holder.mediaMenu.setBackgroundResource(R.drawable.chat_blue_media_not_sent);
                            if (autoDownload) {
                                setActionButtons(holder, true, true, false, false, false);
                            } else {
                                setActionButtons(holder, false, false, false, false, false);
                            }
                            setStatusIcon(holder, R.drawable.ic_other_notsent_normal);
                            setStatusText(holder, chatActivity.getResources().getString(R.string.not_send), false, true, false);
                        } else {
                            holder.mediaMenu.setBackgroundResource(R.drawable.chat_blue_error);
                            setActionButtons(holder, false, false, false, false, false);
                            setStatusIcon(holder, R.drawable.ic_other_cannotsend_normal);
                            setStatusText(holder, chatActivity.getResources().getString(R.string.cannot_send), false, false, true);
                        }
                    } else {
                        setStatusIcon(holder, R.drawable.ic_other_willsendlater_normal);
                        if (isLastItem) {
                            setStatusText(holder, chatActivity.getResources().getString(R.string.will_send_later), false, false, false);
                        } else {
                            setStatusText(holder, null, false, false, false);
                        }
                    }
                    setStatusMargin(holder, false, false);
                }
            } else {
                setStatusText(holder, null, false, false, false);
                setStatusMargin(holder, false, false);
            }
        } else {
            // In one-to-one chats the seen row replaces its icon with the contact's avatar. The
            // delivered and sent-marker rows show their icons, and other sent rows show nothing.
            if (item.outgoing) {
                if (item.id.longValue() == seenMessageId) {
                    setStatusIcon(holder, 0);
                    // animateLastSeen is consumed by the first seen row bound after setMessageIds
                    // changed the seen id. Later binds of that row use the static avatar layout.
                    if (!animateLastSeen) {
                        setStatusMargin(holder, true, isLastItem);
                    } else {
                        holder.statusAvatar.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(chatActivity, R.anim.fade_in);
                        holder.statusAvatar.startAnimation(animation);
                        holder.statusAvatar.setImageContact(contact, false, rightAvatarSize);
                        ((ViewGroup.MarginLayoutParams) holder.statusText.getLayoutParams()).rightMargin = 0;
                        animateLastSeen = false;
                    }
                    if (isLastItem) {
                        setStatusText(holder, chatActivity.getString(R.string.chat_panel_seen), true, false, false);
                    } else {
                        setStatusText(holder, null, false, false, false);
                    }
                } else if (item.id.longValue() == deliveredMessageId) {
                    setStatusIcon(holder, R.drawable.ic_other_delivered_normal);
                    setStatusMargin(holder, false, isLastItem);
                    setStatusText(holder, null, isLastItem, false, false);
                } else if (item.id.longValue() == sentMessageId) {
                    setStatusText(holder, null, isLastItem, false, false);
                    setStatusMargin(holder, false, false);
                    setStatusIcon(holder, R.drawable.ic_other_sent_normal);
                } else if (item.sent) {
                    setStatusText(holder, null, isLastItem, false, false);
                    if (previousSeenId == item.id.longValue()) {
                        Animation animation = AnimationUtils.loadAnimation(chatActivity, R.anim.fade_out);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                holder.statusAvatar.setVisibility(View.GONE);
                                previousSeenId = -1;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        holder.statusAvatar.startAnimation(animation);
                    } else {
                        setStatusMargin(holder, false, false);
                    }
                    setStatusIcon(holder, 0);
                } else if (autoDownload && (isMediaItem == false || ChatUtils.tryStartUpload(item.messageId, false))) {
                    setStatusIcon(holder, R.drawable.ic_other_static_progress);
                    setStatusText(holder, null, isLastItem, false, false);
                    setStatusMargin(holder, false, false);
                } else {
                    // The same retry threshold as in the group branch applies. Here the label
                    // keeps its space on the last row because isLastItem is passed as isVisible.
                    if (isMediaItem && (isMediaDeleted == false || item.retryCount >= 2)) {
                        if (isMediaDeleted) {
                            holder.mediaMenu.setBackgroundResource(R.drawable.chat_blue_media_not_sent);
                            if (autoDownload) {
                                setActionButtons(holder, true, true, false, false, false);
                            } else {
                                setActionButtons(holder, false, false, false, false, false);
                            }
                            setStatusIcon(holder, R.drawable.ic_other_notsent_normal);
                            setStatusText(holder, chatActivity.getResources().getString(R.string.not_send), isLastItem, true, false);
                        } else {
                            holder.mediaMenu.setBackgroundResource(R.drawable.chat_blue_error);
                            setActionButtons(holder, false, false, false, false, false);
                            setStatusIcon(holder, R.drawable.ic_other_cannotsend_normal);
                            setStatusText(holder, chatActivity.getResources().getString(R.string.cannot_send), isLastItem, false, true);
                        }
                    } else {
                        setStatusIcon(holder, R.drawable.ic_other_willsendlater_normal);
                        if (isLastItem) {
                            setStatusText(holder, chatActivity.getResources().getString(R.string.will_send_later), true, false, false);
                        } else {
                            setStatusText(holder, null, false, false, false);
                        }
                    }
                    setStatusMargin(holder, false, false);
                }
            } else {
                // An incoming row matching seenMessageId also shows the contact avatar, so the
                // marker can sit under the last incoming message.
                if (item.id.longValue() == seenMessageId) {
                    setStatusText(holder, null, false, false, false);
                    setStatusMargin(holder, true, isLastItem);
                } else {
                    setStatusText(holder, null, false, false, false);
                    setStatusMargin(holder, false, isLastItem);
                }
            }
        }
    }

    /**
     * id is a Long, so remove(Object) is called and the value is removed, not the element at an
     * index.
     */
    public static void toggleSelected(Long id) {
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
    }

    /**
     * Adds or removes id to match isSelected, never adding a duplicate. Repeating a call has no
     * further effect.
     */
    public static void setSelected(Long id, boolean isSelected) {
        if (selectedIds.contains(id)) {
            if (!isSelected) {
                selectedIds.remove(id);
            }
        } else {
            if (isSelected) {
                selectedIds.add(id);
            }
        }
    }

    /**
     * Re-reads the row's item and the item after it from the holder's current adapter position and
     * rebinds. getMessage returns null for -1, so a detached holder is skipped. Read-only adapters
     * never rebind here.
     */
    private void bindHolder(ChatViewHolder holder) {
        if (!isReadOnly && holder != null) {
            ChatItem current = getMessage(holder.getAdapterPosition());
            ChatItem after = getMessage(holder.getAdapterPosition() + 1);
            if (current != null) {
                holder.bindMessage(current, isReadOnly);
                bindItemState(current, after, holder);
            }
        }
    }
    public static int getSelectedCount() {
        return selectedIds.size();
    }
    @Override
    public final int getItemCount() {
        // A null list, for example after clearMessages, yields an empty view instead of an
        // exception.
        return messages == null ? 0 : messages.size();
    }
    @Override
    public final long getItemId(int position) {
        // Returns the ChatItem database id used for stable ids. RecyclerView only asks for
        // positions below getItemCount, so the list is non-null here.
        return messages.get(position).id.longValue();
    }
    @Override
    public final ChatAdapter.ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        // outgoing items use the right-hand layouts
        switch (ViewType.getValues()[viewType]) {
            case ViewType.INFO:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_info_item, viewGroup, false);
                break;
            case ViewType.LEFT_BUBBLE:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_right_bubble, viewGroup, false);
                break;
            case ViewType.RIGHT_BUBBLE:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_left_bubble, viewGroup, false);
                break;
            case ViewType.LEFT_VIDEO:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_right_video, viewGroup, false);
                break;
            case ViewType.RIGHT_VIDEO:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_left_video, viewGroup, false);
                break;
            case ViewType.LEFT_AUDIO:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_right_audio, viewGroup, false);
                break;
            case ViewType.RIGHT_AUDIO:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_left_audio, viewGroup, false);
                break;
            case ViewType.LEFT_IMAGE:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_right_image, viewGroup, false);
                break;
            case ViewType.RIGHT_IMAGE:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_left_image, viewGroup, false);
                break;
            case ViewType.RIGHT_LOCATION:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_right_location, viewGroup, false);
                break;
            case ViewType.LEFT_LOCATION:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_left_location, viewGroup, false);
                break;

            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_info_item, viewGroup, false);
                break;
        }
        chatActivity.registerForContextMenu(v);
        return new ChatViewHolder(v, viewType);
    }
    /**
     * Sets position and count of unreads.
     */
    public final void setUnreadCount(int position, int count) {
        // Only stores the values; the banner changes when the row at that position is next bound.
        unreadPosition = position;
        unreadCount = count;
    }

    /**
     * Updates unread banner states and position.
     */
    public final void updateUnreadBanner(int position, final ChatViewHolder holder) {
        // Shows the pluralised unread count on the row at unreadPosition. Any other row still
        // showing a banner from earlier use either hides it at once or, after showUnreadBanner,
        // fades it out. While the fade runs, isAnimating holds back queued actions. When it ends,
        // the banner is hidden, the actions run in order and the queue is emptied.
        if (holder == null)
            return;

        if (unreadPosition == position && unreadCount > 0) {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadText.setText(chatActivity.getResources().getQuantityString(R.plurals.new_message, unreadCount, unreadCount));
        } else if (holder.unreadView.getVisibility() == View.VISIBLE) {
            if (unreadFading) {
                // Cleared before the animation starts, so only one row fades per showUnreadBanner
                // call; later rows just hide.
                unreadFading = false;
                Animation animation = AnimationUtils.loadAnimation(chatActivity, R.anim.fade_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // do nothing
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        holder.unreadView.setVisibility(View.GONE);
                        isAnimating = false;
                        for (int i = 0, size = pendingActions.size(); i < size; i++) {
                            pendingActions.get(i).run();
                        }
                        pendingActions.clear();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // do nothing
                    }
                });

                isAnimating = true;
                holder.unreadView.startAnimation(animation);
            } else {
                holder.unreadView.setVisibility(View.GONE);
            }
        }
    }

    public final void setMessageIds(long sentId, long deliveryId, long seenId) {
        // Ids of zero or below leave the current marker unchanged. A new seen id remembers the old
        // one and arms the fade-in. For example, moving from 40 to 42 makes row 40 fade its avatar
        // out and row 42 fade it in.
        if (sentId > 0) {
            sentMessageId = sentId;
        }
        if (deliveryId > 0) {
            deliveredMessageId = deliveryId;
        }
        if (seenId > 0) {
            if (seenMessageId != seenId) {
                animateLastSeen = true;
                previousSeenId = seenMessageId;
            }
            seenMessageId = seenId;
        }
    }

    @Override
    public final void onViewRecycled(ChatAdapter.ChatViewHolder holder) {
        // need to reset this view since it is being reused on the list
        holder.unreadView.setVisibility(View.GONE);
        // A holder keeps the messageId of its last bind. If another holder has since bound the
        // same message, the map entry carries a different instanceId and is left alone, so the
        // newer binding stays reachable.
        if (viewHolders.containsKey(holder.messageId) && viewHolders.get(holder.messageId).instanceId.equals(holder.instanceId)) {
            viewHolders.remove(holder.messageId);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public final void onBindViewHolder(ChatAdapter.ChatViewHolder holder, int position) {
        // Binds one row in a fixed order: neighbours, map registration, pending values, unread
        // banner, timestamp, spacer, then the type-specific views. bindMessage runs before
        // bindItemState in every type so that state-based dimming is not overwritten.
        String messageId;
        final ChatItem current = messages.get(position);
        ListIterator<ChatItem> iterator = messages.listIterator(position);
        if (current != null) {
            ChatItem nextItem, previousItem;

            // At the last position nextItem is null, which bindItemState treats as the last row.
            // Any lookup exception is also treated as having no next item.
            try {
                nextItem = position == messages.size() - 1 ? null : messages.get(iterator.nextIndex());
            } catch (Exception e) {
                nextItem = null;
            }
            try {
                // At position 0 the previous item is the current one, so the direction-change
                // spacer is never shown on the first row.
                previousItem = position == 0 ? current : messages.get(iterator.previousIndex());
            } catch (Exception e) {
                previousItem = current;
            }

            messageId = current.messageId;
            Contact sender;
            // A fresh token per bind lets onViewRecycled tell whether the viewHolders entry still
            // belongs to this binding.
            holder.instanceId = UUID.randomUUID().toString();
            holder.messageId = messageId;
            viewHolders.put(messageId, holder);

            // Each pending value is written onto the in-memory ChatItem and removed, so it is
            // applied exactly once, even if the row is bound again later.
            if (pendingSeenStates.containsKey(messageId)) {
                current.mediaMissing = pendingSeenStates.get(messageId);
                pendingSeenStates.remove(messageId);
            }

            if (pendingAlerts.containsKey(messageId)) {
                current.downloadBlocked = pendingAlerts.get(messageId);
                pendingAlerts.remove(messageId);
            }

            if (pendingRetryCounts.containsKey(messageId)) {
                current.retryCount = pendingRetryCounts.get(messageId);
                pendingRetryCounts.remove(messageId);
            }

            if (pendingThumbs.containsKey(messageId)) {
                current.thumbnailUri = pendingThumbs.get(messageId);
                pendingThumbs.remove(messageId);
            }

            if (pendingExtras.containsKey(messageId)) {
                current.extra = pendingExtras.get(messageId);
                pendingExtras.remove(messageId);
            }

            updateUnreadBanner(position, holder);

            TextView tvTimeStamp = holder.timeStamp;
            long createTime = current.timestamp;
            // Position 0 always shows its date. A row on the same day as the previous one shows it
            // only when it is less than a day old and more than 300000 ms (5 minutes) after the
            // previous row. A row on a different day always shows it. For example, 10:00 then
            // 10:06 today gives a 360000 ms gap, so the date is shown.
            Calendar currentTimeInCal = Calendar.getInstance();
            lastRefreshTime = currentTimeInCal.getTimeInMillis();
            currentTimeInCal.setTimeInMillis(createTime);

            Calendar prevTimeInCal;
            if (position == 0) {
                tvTimeStamp.setVisibility(View.VISIBLE);
                tvTimeStamp.setText(AppUtils.formatMessageDate(chatActivity, currentTimeInCal));
            } else {
                prevTimeInCal = Calendar.getInstance();
                prevTimeInCal.setTimeInMillis(previousItem.timestamp);
                if (currentTimeInCal.get(Calendar.DAY_OF_YEAR) == prevTimeInCal.get(Calendar.DAY_OF_YEAR)
                        && currentTimeInCal.get(Calendar.MONTH) == prevTimeInCal.get(Calendar.MONTH)
                        && currentTimeInCal.get(Calendar.DAY_OF_MONTH) == prevTimeInCal.get(Calendar.DAY_OF_MONTH)) {
                    if (lastRefreshTime - currentTimeInCal.getTimeInMillis() < DateUtils.DAY_IN_MILLIS
                            && currentTimeInCal.getTimeInMillis() - prevTimeInCal.getTimeInMillis() > 300000) {
                        tvTimeStamp.setVisibility(View.VISIBLE);
                        tvTimeStamp.setText(AppUtils.formatMessageDate(chatActivity, currentTimeInCal));
                    } else {
                        tvTimeStamp.setVisibility(View.GONE);
                    }
                } else {
                    holder.timeStamp.setVisibility(View.VISIBLE);
                    holder.timeStamp.setText(AppUtils.formatMessageDate(chatActivity, currentTimeInCal));
                }
            }

            // An extra spacer separates a change of sender direction, unless a timestamp already
            // provides the gap.
            if (previousItem.outgoing != current.outgoing && holder.timeStamp.getVisibility() != View.VISIBLE) {
                holder.specialMargin.setVisibility(View.VISIBLE);
            } else {
                holder.specialMargin.setVisibility(View.GONE);
            }

            switch (current.getItemType()) {

                case ITEM_TEXT:
                    // Incoming rows in group chats show the sender's avatar and name. The avatar
                    // is tagged with the sender JID for the click listener. One-to-one rows pass
                    // null, which hides both views.
                    if (!current.outgoing) {
                        if (contact.isGroupContact()) {
                            sender = App.getContactByJid(current.senderJid);
                            holder.bindSender(sender, current.senderName);
                            if (sender != null) {
                                holder.avatar.setTag(sender.getJid());
                                holder.avatar.setOnClickListener(clickListener);
                            }
                        } else {
                            holder.bindSender(null, current.senderName);
                        }
                        if (isReadOnly) {
                            setItemMargins(holder);
                        }
                    }
                    holder.bindMessage(current, isReadOnly);
                    bindItemState(current, nextItem, holder);
                    bindText(holder.textContent,current);
                    holder.itemView.setOnClickListener(clickListener);
                    holder.itemView.setTag(holder);
                    holder.itemView.setOnLongClickListener(longClickListener);
                    break;

                case ITEM_VIDEO:
                    if (!current.outgoing) {
                        if (contact.isGroupContact()) {
                            sender = App.getContactByJid(current.senderJid);
                            holder.bindSender(sender, current.senderName);
                            if (sender != null) {
                                holder.avatar.setTag(sender.getJid());
                                holder.avatar.setOnClickListener(clickListener);
                            }
                        } else {
                            holder.bindSender(null, current.senderName);
                        }
                        if (isReadOnly) {
                            setItemMargins(holder);
                        }
                    }

                    // The missing-media overlay is hidden only for items not flagged missing that
                    // are either incoming or have an outgoing local file.
                    if (!current.mediaMissing && (!current.outgoing || ChatUtils.hasMediaFile(current))) {
                        holder.missingImage.setVisibility(View.GONE);
                    } else {
                        holder.missingImage.setVisibility(View.VISIBLE);
                    }
                    holder.bindMessage(current, isReadOnly);
                    bindItemState(current, nextItem, holder);

                    // setProgress(holder, 0) shows an indeterminate bar and the cancel button
                    // while an upload, a download or a queued media transfer is reported;
                    // otherwise the bar is hidden.
                    if (autoDownload && (ChatUtils.tryStartUpload(messageId, false)
                            || ChatUtils.tryStartDownload(messageId, false)
                            || MediaCache.isQueued(contact.getJid(), messageId))) {
                        setProgress(holder, 0);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    loadThumbnail(holder.mediaImage, current.url);
                    holder.mediaImage.setTag(holder);
                    holder.mediaImage.setOnClickListener(clickListener);
                    holder.mediaImage.setOnLongClickListener(longClickListener);
                    holder.itemView.setTag(holder);
                    holder.itemView.setOnLongClickListener(longClickListener);
                    break;

                case ITEM_AUDIO:
                    if (!current.outgoing) {
                        if (contact.isGroupContact()) {
                            sender = App.getContactByJid(current.senderJid);
                            holder.bindSender(sender, current.senderName);
                            if (sender != null) {
                                holder.avatar.setTag(sender.getJid());
                                holder.avatar.setOnClickListener(clickListener);
                            }
                        } else {
                            holder.bindSender(null, current.senderName);
                        }
                        if (isReadOnly) {
                            setItemMargins(holder);
                        }

                    }
                    // Seeking is possible only when the audio file exists locally.
                    if (ChatUtils.hasMediaFile(current)) {
                        holder.audioSeek.setEnabled(true);
                    } else {
                        holder.audioSeek.setEnabled(false);
                    }
                    holder.bindMessage(current, isReadOnly);
                    bindItemState(current, nextItem, holder);
                    if (autoDownload && MediaCache.isQueued(contact.getJid(), messageId)) {
                        setProgress(holder, 0);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    holder.audioSeek.setOnSeekBarChangeListener(seekBarListener);
                    holder.audioSeek.setTag(messageId);
                    // Progress stored by setProgressFor takes precedence over the item's own
                    // value, so a recycled row resumes where playback is.
                    if (progressByKey.containsKey(messageId)) {
                        current.progress = progressByKey.get(messageId);
                    }
                    bindAudioState(current, holder);
                    holder.playButton.setTag(holder);
                    holder.playButton.setOnClickListener(clickListener);
                    holder.playButton.setOnLongClickListener(longClickListener);
                    holder.itemView.setTag(holder);
                    holder.itemView.setOnLongClickListener(longClickListener);
                    break;

                case ITEM_IMAGE:
                    if (!current.outgoing) {
                        if (contact.isGroupContact()) {
                            sender = App.getContactByJid(current.senderJid);
                            holder.bindSender(sender, current.senderName);
                            if (sender != null) {
                                holder.avatar.setTag(sender.getJid());
                                holder.avatar.setOnClickListener(clickListener);
                            }
                        } else {
                            holder.bindSender(null, current.senderName);
                        }
                        if (isReadOnly) {
                            setItemMargins(holder);
                        }
                    }

                    if (!current.mediaMissing && (!current.outgoing || ChatUtils.hasMediaFile(current))) {
                        holder.missingImage.setVisibility(View.GONE);
                    } else {
                        holder.missingImage.setVisibility(View.VISIBLE);
                    }
                    holder.bindMessage(current, isReadOnly);
                    bindItemState(current, nextItem, holder);
                    if (autoDownload && (ChatUtils.tryStartUpload(messageId, false) || ChatUtils.tryStartDownload(messageId, false)
                            || MediaCache.isQueued(contact.getJid(), messageId))) {
                        setProgress(holder, 0);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    // Read-only chats and empty URLs clear the image to transparent instead of
                    // loading a thumbnail.
                    if (!TextUtils.isEmpty(current.url) && !isReadOnly) {
                        loadThumbnail(holder.mediaImage, current.url);
                    } else {
                        holder.mediaImage.setImageResource(android.R.color.transparent);
                    }

                    // A captioned image, or any image in a read-only chat, is then loaded
                    // full-width with loadFittedImage. That request replaces the thumbnail load
                    // made just above.
                    if (TextUtils.isEmpty(current.text)) {
                        holder.textContent.setVisibility(View.GONE);

                        if (isReadOnly) {
                            holder.mediaImage.setAlpha(1.0f);
                            loadFittedImage(holder.mediaImage, holder.bubble.getBackground(), current.url);
                        }

                    } else {
                        holder.textContent.setVisibility(View.VISIBLE);
                        bindText(holder.textContent, current);
                        loadFittedImage(holder.mediaImage, holder.bubble.getBackground(), current.url);
                    }
                    holder.mediaImage.setTag(holder);
                    holder.mediaImage.setOnClickListener(clickListener);
                    holder.mediaImage.setOnLongClickListener(longClickListener);
                    holder.itemView.setTag(holder);
                    holder.itemView.setOnLongClickListener(longClickListener);
                    holder.itemView.setLongClickable(true);
                    break;

                case ITEM_LOCATION:
                    if (!current.outgoing) {
                        if (contact.isGroupContact()) {
                            sender = App.getContactByJid(current.senderJid);
                            holder.bindSender(sender, current.senderName);
                            if (sender != null) {
                                holder.avatar.setTag(sender.getJid());
                                holder.avatar.setOnClickListener(clickListener);
                            }
                        } else {
                            holder.bindSender(null, current.senderName);
                        }
                        if (isReadOnly) {
                            setItemMargins(holder);
                        }
                    }
                    holder.bindMessage(current, isReadOnly);
                    bindItemState(current, nextItem, holder);
                    // Builds an italic prefix, two spaces, then the address with line breaks
                    // turned into ", ", so the address fits on one line.
                    SpannableString spannable = new SpannableString(chatActivity.getString(R.string.near_to));
                    spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannable.length(), 0);
                    holder.textContent.setText(TextUtils.concat(spannable, "  ", current.address.replace("\n", ", ")));
                    // The map preview is a static-map image centred on the latitude and longitude,
                    // with a marker at the same point, zoom 15 and size 84x106.
                    String center = current.latitude + "," + current.longitude;
                    String imageLocationUrl = "https://maps.googleapis.com/maps/api/staticmap?center="
                            + center + "&zoom=15&size=84x106&markers=size:mid|" + center;
                    App.getImageLoader().load(imageLocationUrl).into(holder.mediaImage, null);
                    holder.textContent.setTag(holder);
                    holder.textContent.setOnClickListener(clickListener);
                    holder.textContent.setOnLongClickListener(longClickListener);
                    holder.itemView.setTag(holder);
                    holder.itemView.setOnLongClickListener(longClickListener);
                    break;

                default:
                    // Unknown item types map to INFO in getItemViewType, and the INFO holder has
                    // textContent, so this view exists.
                    holder.textContent.setText(chatActivity.getString(R.string.item_is_not_supported));
                    break;

            }
        }
    }

    /**
     * Closes the previous LazyList before replacing it. clearCaches then drops pending values tied
     * to the old data and notifies the view.
     */
    public final void setMessages(LazyList<ChatItem> messages) {
        if (this.messages != null) {
            this.messages.close();
        }
        this.messages = messages;
        this.hasMessages =  this.messages != null;
        clearCaches();
    }

    public final void setProgress(ChatViewHolder holder, Integer progress) {
        // Values from 0 to 99 show the bar: 0 makes it indeterminate, and others set a determinate
        // percentage with only the cancel button visible. For example, 45 shows 45%. 100 or any
        // negative value hides the bar. Exceptions, including a null progress, are printed and
        // ignored.
        if (holder != null && holder.progressBar != null) {
            try {
                if(progress >= 0 && progress < 100) {

                    holder.progressBar.setProgress(progress);

                    holder.progressBar.setVisibility(View.VISIBLE);
                    if(progress == 0)
                        holder.progressBar.setIndeterminate(true);
                    else
                        holder.progressBar.setIndeterminate(false);

                    setActionButtons(holder, false, false, true, false, false);

                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Takes the holder from viewHolders when none is passed, so playback callbacks can update a
     * row by item. The timer shows the full duration at progress 0, and otherwise duration *
     * progress / 100. For example, a duration of 90000 at progress 50 gives 45000, formatted as
     * mm:ss. A duration that is not a number throws from parseInt.
     */
    public final void bindAudioState(ChatItem current, ChatViewHolder holder) {
        if (holder == null && viewHolders.containsKey(current.messageId)) {
            holder = viewHolders.get(current.messageId);
        }
        if (holder != null) {
            if (playingId.equals(current.messageId)) {
                holder.playButton.setImageResource(R.drawable.ic_other_pause_normal);
            } else {
                holder.playButton.setImageResource(R.drawable.ic_other_play_normal);
            }
            holder.audioSeek.setProgress(current.progress);
            if (!TextUtils.isEmpty(current.duration)) {
                int duration = Integer.parseInt(current.duration);
                if (current.progress == 0) {
                    holder.audioTimer.setText(DateFormat.format("mm:ss", duration));
                } else if (duration > 0) {
                    holder.audioTimer.setText(DateFormat.format("mm:ss", (long) (duration * (current.progress / 100f))));
                }
            }
        }
    }

    /**
     * The background result must be a LazyList<ChatItem>. setMessages already notifies, and the
     * second notify redraws again.
     */
    @Override
    public final void accept(Object result) throws SmackException, IOException, XMPPException {
        setMessages((LazyList<ChatItem>) result);
        notifyDataSetChanged();
    }

    /**
     * An empty messageId rebinds every holder in the map; otherwise only that message's holder is
     * rebound. Read-only adapters ignore the call.
     */
    public final void refreshItem(String messageId) {
        if (!isReadOnly) {
            if (TextUtils.isEmpty(messageId)) {
                for (ChatViewHolder holder : viewHolders.values()) {
                    bindHolder(holder);
                }
            } else if (viewHolders.containsKey(messageId)) {
                bindHolder(viewHolders.get(messageId));
            }
        }
    }

    /**
     * Can be called from any thread. The holder lookup runs on the UI thread, so it uses whichever
     * holder is bound when the runnable executes.
     */
    public final void showProgressOnUi(final String messageId, final Integer progress) {
        chatActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewHolders.containsKey(messageId)) {
                    setProgress(viewHolders.get(messageId), progress);
                }
            }
        });
    }

    /**
     * With a bound holder and a seen value of true, the flag is stored as mediaMissing and that
     * position is redrawn. A false value, or a holder whose item cannot be found, just rebinds the
     * row. With no holder, the state waits in pendingSeenStates for the next bind.
     */
    public final void setSeenState(String messageId, boolean isSeen) {
        if (viewHolders.containsKey(messageId)) {
            ChatViewHolder holder = viewHolders.get(messageId);
            if (holder != null) {
                ChatItem current = getMessage(holder.getAdapterPosition());
                if (current != null && isSeen) {
                    pendingSeenStates.remove(messageId);
                    current.mediaMissing = isSeen;
                    notifyItemChanged(holder.getAdapterPosition());
                } else {
                    refreshItem(messageId);
                }
            } else {
                pendingSeenStates.put(messageId, isSeen);
            }
        } else {
            pendingSeenStates.put(messageId, isSeen);
        }
    }

    public final void setProgressFor(String messageId, int progress) {
        // Only records the value; it reaches the row at its next bind through onBindViewHolder.
        progressByKey.put(messageId, progress);
    }


    /**
     * The constants run from 1 to 13 in allTypes order, so allTypes[i] == i + 1. getItemViewType
     * returns the constant minus 1, and getValues()[index] restores it. getValues hands out a copy
     * so callers cannot change the table.
     */
    static final class ViewType {
        public static final int INFO = 1;
        public static final int RIGHT_BUBBLE = 2;
        public static final int LEFT_BUBBLE = 3;
        public static final int RIGHT_VIDEO = 4;
        public static final int LEFT_VIDEO = 5;
        public static final int RIGHT_AUDIO = 6;
        public static final int LEFT_AUDIO = 7;
        public static final int RIGHT_IMAGE = 8;
        public static final int LEFT_IMAGE = 9;
        public static final int RIGHT_LOCATION = 10;
        public static final int LEFT_LOCATION = 11;
        public static final int NOT_SUPPORTED = 12;
        public static final int LOADING = 13;
        private static final int[] allTypes = new int[]{INFO,
                RIGHT_BUBBLE, LEFT_BUBBLE, RIGHT_VIDEO, LEFT_VIDEO, RIGHT_AUDIO, LEFT_AUDIO, RIGHT_IMAGE, LEFT_IMAGE,
                RIGHT_LOCATION, LEFT_LOCATION, NOT_SUPPORTED, LOADING};

        public static int[] getValues() {
            return allTypes.clone();
        }

        protected ViewType() {

        }
    }

    /**
     * Work that must wait until the unread banner fade-out has finished.
     */
    public interface PendingAction {
        void run();
    }


    /**
     * Runs the action immediately on the calling thread when no fade is running; otherwise queues
     * it for onAnimationEnd. Returns true when the action was deferred.
     */
    public final boolean enqueueAction(ChatAdapter.PendingAction action) {
        if (!isAnimating) {
            action.run();
        } else {
            pendingActions.add(action);
        }
        return isAnimating;
    }
    @Override
    public final int getItemViewType(int position) {
        int viewType;
        ChatItem item = messages.get(position);
        switch (item.getItemType()) {

            case ITEM_TEXT:
                if (item.outgoing) {
                    viewType = ViewType.LEFT_BUBBLE;
                } else {
                    viewType = ViewType.RIGHT_BUBBLE;
                }
                break;

            case ITEM_VIDEO:
                if (item.outgoing) {
                    viewType = ViewType.LEFT_VIDEO;
                } else {
                    viewType = ViewType.RIGHT_VIDEO;
                }
                break;

            case ITEM_AUDIO:
                if (item.outgoing) {
                    viewType = ViewType.LEFT_AUDIO;
                } else {
                    viewType = ViewType.RIGHT_AUDIO;
                }
                break;

            case ITEM_IMAGE:
                if (item.outgoing) {
                    viewType = ViewType.LEFT_IMAGE;
                } else {
                    viewType = ViewType.RIGHT_IMAGE;
                }
                break;

            case ITEM_LOCATION:
                if (item.outgoing) {
                    viewType = ViewType.RIGHT_LOCATION;
                } else {
                    viewType = ViewType.LEFT_LOCATION;
                }
                break;

            default:
                viewType = ViewType.INFO;
                break;
        }
        return viewType - 1;
    }

    public final void reloadMessages() {

        // Clearing the DAO session keeps the new query from handing back entity objects cached
        // from the earlier list. The query uses the bare JID of the contact, and clearCaches
        // notifies the view.
        App.getDaoSession().clear();
        if (messages != null) {
            messages.close();
        }
        messages = ChatUtils.findVisibleItems(XmppStringUtils.parseBareJid(contact.getJid()));
        hasMessages = this.messages != null;
        lastRefreshTime = Calendar.getInstance().getTimeInMillis();
        clearCaches();
    }

    public final ChatItem getSelectedMessage() {
        // Returns null when no position is selected or the stored position is out of range.
        return selectedPosition != -1 ? getMessage(selectedPosition) : null;
    }

    public final ChatItem getMessage(int position) {
        // Returns null for a missing list, for -1 (the position RecyclerView reports for a
        // detached holder) and for positions past the end.
        if (messages == null || position == -1 || position >= messages.size()) {
            return null;
        }
        return messages.get(position);
    }

    /**
     * Clears the shared selection and redraws everything, so selected bubbles return to their
     * normal colours. The pending maps are cleared as well.
     */
    public final void clearSelection() {
        selectedIds.clear();
        clearCaches();
    }


    public final void showUnreadBanner() {
        // Arms the one-shot fade and moves the banner to position -1 with a count of 0. The next
        // bind of a row still showing the banner fades it out.
        unreadFading = true;
        setUnreadCount(-1, 0);
    }

    public final void clearMessages() {
        // After this getItemCount returns 0 and getMessage returns null until a new list is set.
        if (messages != null) {
            messages.close();
        }
        messages = null;
        clearCaches();
    }

    public final void clearCaches() {
        // Clears every pending map and notifies the view. The null checks let this run safely
        // however the maps were set up.
        if (pendingSeenStates != null) {
            pendingSeenStates.clear();
        }
        if (pendingAlerts != null) {
            pendingAlerts.clear();
        }
        if (pendingRetryCounts != null) {
            pendingRetryCounts.clear();
        }
        if (pendingThumbs != null) {
            pendingThumbs.clear();
        }
        if (pendingExtras != null) {
            pendingExtras.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up views for one row layout. Views the layout lacks stay null, so code that works on
     * optional views such as mediaMenu or progressBar checks for null first.
     */
    public static final class ChatViewHolder extends RecyclerView.ViewHolder {

        /**
         * instanceId is a per-bind token compared in onViewRecycled; messageId is the message of
         * the most recent bind.
         */
        public String instanceId;
        public String messageId;
        public TextView timeStamp;
        public TextView textContent;
        public View specialMargin;
        public ImageFramesClipping avatar;
        public TextView nameText;
        public TextView statusText;
        public ImageView statusIcon;
        public View bubble;
        public View unreadView;
        public TextView unreadText;
        public View mediaMenu;
        public ImageButton playButton;
        public SeekBar audioSeek;
        public TextView audioTimer;
        public ImageView mediaImage;
        public ProgressBar progressBar;
        public ImageView missingImage;
        public ImageFramesClipping statusAvatar;

        /**
         * viewType is the zero-based index and is turned back into the ViewType constant. The
         * timestamp, spacer, avatar, name and unread views are looked up for every layout. Status
         * text and the status avatar are found inside the viewDeliveryStatus container.
         */
        public ChatViewHolder(View view, int viewType) {
            super(view);
            this.timeStamp = (TextView) view.findViewById(R.id.chatTimeStamp);
            this.specialMargin = view.findViewById(R.id.chatSpecialMargin);
            this.avatar = (ImageFramesClipping) view.findViewById(R.id.ivUser);
            this.nameText = (TextView) view.findViewById(R.id.tvName);
            this.unreadView = view.findViewById(R.id.chatUnreadMgs);
            this.unreadText = (TextView) view.findViewById(R.id.chatUnreadMgsText);


            switch (ViewType.getValues()[viewType]) {

                case ViewType.INFO:
                    this.textContent = (TextView) view.findViewById(R.id.chatTxtMsgCont);
                    break;

                // Each LEFT case sets statusIcon and then falls through into the matching RIGHT
                // case for the shared views; RIGHT_LOCATION falls into LEFT_LOCATION the same way.
                // Only the cases that set statusIcon give the holder one.
                case ViewType.LEFT_BUBBLE:
                    this.statusIcon = (ImageView) view.findViewById(R.id.viewStatusIcon);
                case ViewType.RIGHT_BUBBLE:
                    this.statusText = (TextView) view.findViewById(R.id.viewDeliveryStatus).findViewById(R.id.viewStatusText);
                    this.statusAvatar = (ImageFramesClipping) view.findViewById(R.id.viewDeliveryStatus).findViewById(R.id.viewStatusAvatar);
                    this.bubble = view.findViewById(R.id.chatTxtMsg);
                    this.textContent = (TextView) view.findViewById(R.id.chatTxtMsgCont);
                    break;

                case ViewType.LEFT_VIDEO:
                    this.statusIcon = (ImageView) view.findViewById(R.id.viewStatusIcon);
                case ViewType.RIGHT_VIDEO:
                    this.statusText = (TextView) view.findViewById(R.id.viewDeliveryStatus).findViewById(R.id.viewStatusText);
                    this.statusAvatar = (ImageFramesClipping) view.findViewById(R.id.viewDeliveryStatus).findViewById(R.id.viewStatusAvatar);
                    this.bubble = view.findViewById(R.id.chatVidMsg);
                    this.mediaImage = (ImageView) view.findViewById(R.id.chatVidMsgCont);
                    this.missingImage = (ImageView) view.findViewById(R.id.mMediaMissingImg);
                    this.progressBar = (ProgressBar) view.findViewById(R.id.progressDownloading);
                    this.mediaMenu = view.findViewById(R.id.llMediaMenu);
                    break;

                case ViewType.LEFT_AUDIO:
                    this.statusIcon = (ImageView) view.findViewById(R.id.viewStatusIcon);
                case ViewType.RIGHT_AUDIO:
                    this.statusText = (TextView) view.findViewById(R.id.viewDeliveryStatus).findViewById(R.id.viewStatusText);
                    this.statusAvatar = (ImageFramesClipping) view.findViewById(R.id.viewDeliveryStatus).findViewById(R.id.viewStatusAvatar);
                    this.bubble = view.findViewById(R.id.chatAudMsg);
                    this.playButton = (ImageButton) view.findViewById(R.id.chatAudMsgPlay);
                    this.audioSeek = (SeekBar) view.findViewById(R.id.chatAudMsgSlid);
                    this.audioTimer = (TextView) view.findViewById(R.id.chatAudMsgTimer);
                    this.progressBar = (ProgressBar) view.findViewById(R.id.progressDownloading);
                    break;

                // The image cases are written out separately without fall-through; only LEFT_IMAGE
                // gets a statusIcon.
                case ViewType.LEFT_IMAGE:
                    this.statusText = (TextView) view.findViewById(R.id.viewDeliveryStatus).findViewById(R.id.viewStatusText);
                    this.statusAvatar = (ImageFramesClipping) view.findViewById(R.id.viewDeliveryStatus).findViewById(R.id.viewStatusAvatar);
                    this.statusIcon = (ImageView) view.findViewById(R.id.viewStatusIcon);
                    this.bubble = view.findViewById(R.id.chatImgMsg);
                    this.mediaImage = (ImageView) view.findViewById(R.id.chatImgMsgCont);
                    this.missingImage = (ImageView) view.findViewById(R.id.mMediaMissingImg);
                    this.progressBar = (ProgressBar) view.findViewById(R.id.progressDownloading);
                    this.textContent = (TextView) view.findViewById(R.id.chatTxtMsgCont);
                    this.mediaMenu = view.findViewById(R.id.llMediaMenu);
                    break;

                case ViewType.RIGHT_IMAGE:
                    this.statusText = (TextView) view.findViewById(R.id.viewDeliveryStatus).findViewById(R.id.viewStatusText);
                    this.statusAvatar = (ImageFramesClipping) view.findViewById(R.id.viewDeliveryStatus).findViewById(R.id.viewStatusAvatar);
                    this.bubble = view.findViewById(R.id.chatImgMsg);
                    this.mediaImage = (ImageView) view.findViewById(R.id.chatImgMsgCont);
                    this.missingImage = (ImageView) view.findViewById(R.id.mMediaMissingImg);
                    this.progressBar = (ProgressBar) view.findViewById(R.id.progressDownloading);
                    this.textContent = (TextView) view.findViewById(R.id.chatTxtMsgCont);
                    this.mediaMenu = view.findViewById(R.id.llMediaMenu);
                    break;

                case ViewType.RIGHT_LOCATION:
                    this.statusIcon = (ImageView) view.findViewById(R.id.viewStatusIcon);
                case ViewType.LEFT_LOCATION:
                    this.statusText = (TextView) view.findViewById(R.id.viewDeliveryStatus).findViewById(R.id.viewStatusText);
                    this.statusAvatar = (ImageFramesClipping) view.findViewById(R.id.viewDeliveryStatus).findViewById(R.id.viewStatusAvatar);
                    this.bubble = view.findViewById(R.id.chatLocMsg);
                    this.textContent = (TextView) view.findViewById(R.id.chatLocMsgCont);
                    this.mediaImage = (ImageView) view.findViewById(R.id.mapView);
                    break;

                default:
                    break;
            }
        }

        /**
         * Outgoing bubbles are always fully opaque: orange when selected, blue otherwise. An
         * unsent audio item whose upload probe returns false gets a rotate icon on its play
         * button. Incoming images and videos are dimmed when there is no local file or a download
         * is reported, except in read-only chats.
         */
        public final void bindMessage(ChatItem item, boolean isReadOnly) {
            if (item.outgoing) {
                bubble.setAlpha(1f);
                if (selectedIds.contains(item.id)) {
                    bubble.setBackgroundResource(R.drawable.chat_orange_right);

                } else {
                    bubble.setBackgroundResource(R.drawable.chat_blue);
                    if (item.type == AppConstants.ChatItemType.ITEM_AUDIO.ordinal() && !item.sent && !ChatUtils.tryStartUpload(item.messageId, false)) {
                        playButton.setImageResource(android.R.drawable.ic_menu_rotate);
                    }
                }
            } else {
                if (!isReadOnly && (!ChatUtils.hasMediaFile(item)
                        || ChatUtils.tryStartDownload(item.messageId, false) == true)
                        && (item.getItemType().equals(AppConstants.ChatItemType.ITEM_IMAGE) || item.getItemType().equals(AppConstants.ChatItemType.ITEM_VIDEO))) {
                    bubble.setAlpha(0.3f);
                } else {
                    bubble.setAlpha(1f);
                }
                if (selectedIds.contains(item.id)) {
                    bubble.setBackgroundResource(R.drawable.chat_orange_left);

                } else {
                    bubble.setBackgroundResource(R.drawable.chat_gray);
                }
            }
        }

        /**
         * A known sender shows avatar and name. Hidden contacts show the name carried in the
         * message instead of the contact's stored name. A null sender hides both views, so
         * recycled rows lose an earlier sender.
         */
        public final void bindSender(Contact sender, String senderName) {
            if (sender != null) {
                avatar.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.VISIBLE);
                avatar.setImageContact(sender, false, itemImageHeight);
                if (!sender.isHidden()) {
                    nameText.setText(sender.getName());
                } else {
                    nameText.setText(senderName);
                }
            } else {
                avatar.setVisibility(View.GONE);
                nameText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clickable span that copies its text to the clipboard under a label taken from a string
     * resource, then confirms with a short toast.
     */
    private final class CopyTextSpan extends ClickableSpan {
        private String text;

        CopyTextSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
            ClipboardManager clipBoard = (ClipboardManager) chatActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipBoard.setPrimaryClip(ClipData.newPlainText(chatActivity.getString(R.string.copy_text_message), text));
            Toast.makeText(chatActivity, chatActivity.getString(R.string.copy_text_message), Toast.LENGTH_SHORT).show();
        }
    }
}
