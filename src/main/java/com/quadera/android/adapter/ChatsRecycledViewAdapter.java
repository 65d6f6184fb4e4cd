/*
 * Shows the chat list in a RecyclerView and inserts one native advert row, filled from Facebook or
 * Flurry native ads that App.getAdsManager() keeps in per-provider holders. Chat rows come from a
 * greenDAO LazyList given to setChats, and positions from the ad slot onward are shifted by one.
 * Ad loading runs as a chain: fetchNextAd starts a request for a provider, the SDK callbacks
 * (onAdLoaded, onFetched, both onError methods) pass the result to the manager, and each callback
 * starts the next fetch. changeAdvert rotates shown ads by show count and, when too few ads are
 * ready, leaves a pending change that handleFetchedAd applies later. Binding reads the manager's
 * current ad and provider, so the ad row reflects whatever the manager holds at bind time.
 */
package com.quadera.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devspark.robototextview.widget.RobotoTextView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.localytics.android.Localytics;
import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.AppConstants.AdProvider;
import com.quadera.android.NetworkStateReceiver;
import com.quadera.android.R;
import com.quadera.android.adapter.base.BaseListAdapter;
import com.quadera.android.dao.ChatListEntry;
import com.quadera.android.model.ChatListAd;
import com.quadera.android.model.Contact;
import com.quadera.android.util.AdsManager;
import com.quadera.android.util.ChatListAdHolder;
import com.quadera.android.util.DebugUtils;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.Logger;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.util.ViewUtils;
import com.quadera.android.view.ImageFramesClipping;

import de.greenrobot.dao.query.LazyList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * The adapter is its own listener for both ad SDKs, so every fetched or failed ad of either
 * provider comes back through the callback methods below.
 */
public final class ChatsRecycledViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements AdListener, ImpressionListener, FlurryAdNativeListener {

    public Handler handler;
    /**
     * Ad whose data was last bound into the ad row; the ad views are filled again only when the
     * current ad differs from this one.
     */
    private ChatListAd lastAd;

    /**
     * Chat entries backing the non-ad rows; it is null until setChats runs, and then getItemCount
     * reports 0.
     */
    private LazyList<ChatListEntry> chats = null;

    /**
     * Becomes true when the first fetched ad arrives, which triggers one full refresh so the ad
     * row can switch from placeholder to content.
     */
    private boolean initialized = false;
    /**
     * Chosen by setChats per chat list; when false, the ad row binds no ad and shows either the
     * placeholder or nothing.
     */
    private boolean showAds = true;
    private final Context context;
    private View.OnClickListener listener;
    private View.OnLongClickListener longListener;
    /**
     * Avatar bitmaps keyed by a jid or by colour plus initials; as a WeakHashMap it can drop
     * entries whenever the key string is no longer referenced elsewhere, and a miss just rebuilds
     * the bitmap.
     */
    private WeakHashMap<String, Bitmap> avatarCache;

    /**
     * Pixel size for avatars and placeholders, taken from the item image dimension in the
     * constructor.
     */
    private int imageHeight = 1;
    /**
     * Set by changeAdvert when a provider has been shown three or more times but no replacement is
     * ready; handleFetchedAd clears it and rotates once more than one ad is ready.
     */
    private boolean pendingAdChange = false;
    private Typeface titleTypeface, bodyTypeface;
    /**
     * Connectivity captured in the constructor and refreshed by changeAdvert, not on every bind.
     */
    private boolean networkConnected;

    /**
     * Prepares typefaces and state, then resets the ads manager and starts the first ad request,
     * so ad fetching begins as soon as the adapter exists.
     */
    public ChatsRecycledViewAdapter(Context context, View.OnClickListener listener, View.OnLongClickListener longListener) {
        super();
        this.context = context;
        this.listener = listener;
        this.longListener = longListener;
        // Stable ids rely on getItemId, which gives each chat row its entry id and the ad row -1.
        setHasStableIds(true);
        avatarCache = new WeakHashMap<String, Bitmap>();
        handler = new Handler();

        titleTypeface = com.devspark.robototextview.util.RobotoTypefaceManager.obtainTypeface(context, 6);
        bodyTypeface = com.devspark.robototextview.util.RobotoTypefaceManager.obtainTypeface(context, 4);

        networkConnected = NetworkStateReceiver.isConnected();

        //reset ad state and fetch the first ad
        App.getAdsManager().finishFetching(null);
        App.getAdsManager().refresh();
        // The loop body runs once, for i equal to 0, so a single request starts here; later
        // requests are started from the callbacks.
        for (int i = 0; i <= 0; i++) {
            fetchNextAd();
        }

        Logger.debug("ChatsRecycledViewAdapter", "ChatsRecycledViewAdapter()");

        imageHeight = (int) context.getResources().getDimension(R.dimen.chat_list_item_image_height);
    }

    /**
     * Common path for a loaded ad of either provider: it reports the fetch, moves a usable ad into
     * the manager's ready set, marks the provider's fetch as finished and starts the next fetch,
     * then refreshes the list if needed.
     */
    private void handleFetchedAd(ChatListAd ad) {

        //track ads
        final HashMap<String, String> arguments = new HashMap<>();
        String providerName = App.getAdsManager().getProviderName(ad.getAdProvider());
        arguments.put("provider", providerName);
        Localytics.tagEvent("NativeAdFetched", arguments);
        Logger.debug("ChatsRecycledViewAdapter", "NativeAdFetched " + providerName);

        // An expired or not-ready ad skips the checks and is never added as ready, but the
        // provider is still marked finished and the chain continues.
        if (!ad.isExpired() && ad.isReady()) {
            App.getAdsManager().removeAd(ad);
            // Ads without visible text are dropped: a Facebook ad with an empty title, or a Flurry
            // ad whose "source" asset is missing or empty, since that asset is bound into the
            // title view.
            if (ad.getAdProvider().equals(AdProvider.FACEBOOK) && TextUtils.isEmpty(ad.getFacebookAd().getAdTitle())
                    || ad.getAdProvider().equals(AdProvider.FLURRY) && (ad.getFlurryAd().getAsset("source") == null || TextUtils.isEmpty(ad.getFlurryAd().getAsset("source").getValue()))) {

                final HashMap<String, String> argumentsNull = new HashMap<>();
                argumentsNull.put("provider", providerName);
                Localytics.tagEvent("AdTitleMissing", argumentsNull);
                Logger.warn("ChatsRecycledViewAdapter", "AdTitleMissing " + providerName);

            } else {

                // Loading the icon early lets the later bind show it from the image loader's
                // cache.
                if (ad.getAdProvider().equals(AdProvider.FACEBOOK)) {
                    // prefetch the cover image into the memory cache
                    App.getImageLoader().load(ad.getFacebookAd().getAdIcon().getUrl()).fetch();
                }

                App.getAdsManager().addReadyAd(ad);
            }

        }

        // finishFetching and fetchNextAd run for every delivered ad, whether it was kept or not,
        // so one response always leads to the next request.
        App.getAdsManager().finishFetching(ad.getAdProvider());
        fetchNextAd();

        // The first delivered ad forces a refresh. After that, a change waits until more than one
        // ad is ready, so changeAdvert can rotate to a different ad.
        if (!initialized) {
            initialized = true;
            notifyDataSetChanged();
        } else if (pendingAdChange && App.getAdsManager().getReadyCount() > 1) {
            pendingAdChange = false;
            changeAdvert();
            notifyDataSetChanged();
        }
    }

    /**
     * Picks the provider for the next request and starts it; synchronized because it is entered
     * from the constructor, from changeAdvert and from each SDK callback.
     */
    private synchronized void fetchNextAd() {
        boolean canLoadAdd = false;

        // If no holder can load an ad, nothing is requested and the chain stops until changeAdvert
        // or an ad callback calls this again.
        Iterator<ChatListAdHolder> iterator = App.getAdsManager().holders.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().canLoadAd()) {
                canLoadAdd = true;
                break;
            }
        }
        if (canLoadAdd) {
            final AdsManager adsManager = App.getAdsManager();
            AdProvider adProvider = null;
            // A new provider is chosen only while the first holder has fewer than 5 ads; otherwise
            // adProvider stays null and becomes NONE, so no request starts.
            if (adsManager.holders.size() == 0 || adsManager.holders.get(0).ads.size() < 5) {
                boolean stopped = false;
                Iterator<ChatListAdHolder> holders = adsManager.holders.iterator();
                while (holders.hasNext()) {
                    ChatListAdHolder adHolder = holders.next();
                    // A holder flagged as skipped is passed over once and its flag cleared, so the
                    // next call can choose it. Example: with holders A (skipped) and B (loadable),
                    // this call picks B and the next one can pick A.
                    if (adHolder.skipped) {
                        adHolder.skipped = false;
                    } else if (adHolder.canLoadAd()) {
                        adHolder.skipped = false;
                        adProvider = adHolder.getProvider();
                        break;
                    } else if (!adHolder.isBanned() && !adsManager.holders.get(adsManager.holders.size() - 1)
                            .getProvider().equals(adHolder.getProvider())) {
                        stopped = true;
                        break;
                    }
                }
                // no provider picked in order, fall back to the last or the first one
                if (adProvider == null && !stopped && adsManager.holders.size() > 0) {
                    ChatListAdHolder lastHolder = adsManager.holders.get(adsManager.holders.size() - 1);
                    if (lastHolder != null && lastHolder.canLoadAd()) {
                        adProvider = lastHolder.getProvider();
                    } else if (adsManager.holders.get(0).canLoadAd()) {
                        adProvider = adsManager.holders.get(0).getProvider();
                    }
                }
            }
            if (adProvider == null) {
                adProvider = AdProvider.NONE;
            }
            switch (adProvider) {

                // The Flurry ad is wrapped and added as pending right after fetchAd, so onFetched
                // or onError can find and remove it through the manager.
                case FLURRY:
                    FlurryAdNative flurryAd = new FlurryAdNative(App.getInstance(), "Chat List Native");
                    flurryAd.setListener(this);
                    flurryAd.fetchAd();

                    ChatListAd ad = new ChatListAd(flurryAd);
                    App.getAdsManager().addPendingAd(ad);

                    Logger.debug("ChatsRecycledViewAdapter", "Fetching ad flurry, listSize=" + App.getAdsManager().getListSize());
                    break;

                case FACEBOOK:
                    // The placement id string is passed to the SDK unchanged.
                    NativeAd nativeAd = new NativeAd(
                            App.getInstance(),
                            "YOUR_FACEBOOK_PLACEMENT_ID");

                    // Both listeners are this adapter: AdListener reports load, error and click,
                    // and ImpressionListener reports impressions.
                    nativeAd.setAdListener(this);
                    nativeAd.setImpressionListener(this);

                    nativeAd.loadAd(AppConstants.noAdTypes);

                    ChatListAd chatListAd = new ChatListAd(nativeAd);
                    App.getAdsManager().addPendingAd(chatListAd);

                    Logger.debug("ChatsRecycledViewAdapter", "Fetching ad fb, listSize=" + App.getAdsManager().getListSize());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Builds a solid bitmap in the colour "#eff1f4" with empty text at the item image height, used
     * while ad images are loading.
     */
    private Bitmap createPlaceholderBitmap() {
        return ViewUtils.createLetterBitmap("#eff1f4", "", "", (int) context.getResources().getDimension(R.dimen.chat_list_item_image_height));
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the ad only when there are at least two chats. Example: 5
        // chats give 6 rows, 2 chats give 3, 1 chat gives 1, so no ad row appears.
        return (chats == null) ? 0 : ((chats.size() > 1) ? (chats.size() + 1) : chats.size());
    }

    @Override
    public long getItemId(int position) {
        // Ad rows return -1. After position 3 a chat's index is position minus one because the ad
        // takes position 3; for 2 chats the ad is at position 2, which is already handled as an
        // ad.
        return getItemViewType(position) == 1 ? -1L : (position > 3 ? chats.get(position - 1).id : chats.get(position).id);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView;
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_item_chat_list_entry, viewGroup, false);
                break;
            case 1:
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_item_chat_list_entry_advert_1, viewGroup, false);
                break;
            default:
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_item_chat_list_entry_advert_1, viewGroup, false);
        }

        return new ChatsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final ChatsViewHolder holder = (ChatsViewHolder) viewHolder;
        ChatListEntry entry;
        Contact contact = null;

        if (getItemViewType(position) == 0) {

            // Positions 0 to 3 map directly to chat indexes; later positions skip the ad row.
            // Example: position 4 shows chat 3.
            if (position < 4) {
                entry = chats.get(position);
            } else {
                entry = chats.get(position - 1);
            }

            //save chat entry to tag
            holder.itemView.findViewById(R.id.viewChatListItem).setTag(entry);

            //assign click listeners
            holder.itemView.findViewById(R.id.viewChatListItem).setOnClickListener(listener);
            holder.itemView.findViewById(R.id.viewChatListItem).setOnLongClickListener(longListener);

            // A known contact's name overrides the stored entry name.
            if (!TextUtils.isEmpty(entry.jid))
                contact = App.getContactByJid(entry.jid);

            holder.unreadCountView.setText("" + entry.unreadCount);

            if (contact != null)
                holder.nameView.setText(contact.getName());
            else
                holder.nameView.setText(entry.name);

            if (!TextUtils.isEmpty(entry.lastMessage))
                holder.messageView.setText(ViewUtils.formatMessageText(Html.fromHtml(entry.lastMessage)));
            else
                holder.messageView.setText("");

            // Service and official chats show the official badge and no time, whether or not the
            // entry is marked as not sent.
            if (SettingsPrefs.getServiceJid().equals(entry.jid) || JidUtils.isOfficialJid(entry.jid)) {

                //show 'Official' badge
                holder.timeView.setVisibility(View.GONE);
                holder.officialLayout.setVisibility(View.VISIBLE);
                holder.chatsTopImage.setVisibility(View.VISIBLE);
                holder.chatsTopImage.setImageResource(R.drawable.ic_other_officialbadgechatlist_normal);

            } else {
                if (!entry.notSentIndicator) {
                    holder.timeView.setVisibility(View.VISIBLE);

                    // year for older messages, weekday or time within the last week, else day and month
                    Date time = entry.lastDate;
                    // Example, with today on the 15th: a message from another year shows month and
                    // year; one from the 10th of this month shows the weekday; one from today
                    // shows hours and minutes; one from the 1st is 14 days back and shows day and
                    // month.
                    Calendar messageTime = Calendar.getInstance();
                    messageTime.setTimeInMillis(time.getTime());
                    Calendar now = Calendar.getInstance();
                    String timeText;
                    if (now.get(Calendar.YEAR) != messageTime.get(Calendar.YEAR)) {
                        timeText = new SimpleDateFormat("MMM-yyyy").format(messageTime.getTime());
                    } else if (now.get(Calendar.MONTH) == messageTime.get(Calendar.MONTH)
                            && Math.abs(now.get(Calendar.DAY_OF_MONTH) - messageTime.get(Calendar.DAY_OF_MONTH)) < 7) {
                        if (now.get(Calendar.DAY_OF_MONTH) != messageTime.get(Calendar.DAY_OF_MONTH)) {
                            timeText = new SimpleDateFormat("EEE").format(messageTime.getTime());
                        } else {
                            timeText = new SimpleDateFormat("HH:mm").format(messageTime.getTime());
                        }
                    } else {
                        timeText = new SimpleDateFormat("dd-MMM").format(messageTime.getTime());
                    }
                    holder.timeView.setText(timeText);

                    holder.officialLayout.setVisibility(View.GONE);
                    holder.chatsTopImage.setVisibility(View.GONE);
                } else {

                    //show a badge if chat has not been sent
                    holder.timeView.setVisibility(View.GONE);
                    holder.officialLayout.setVisibility(View.GONE);
                    holder.chatsTopImage.setVisibility(View.VISIBLE);
                    holder.chatsTopImage.setImageResource(R.drawable.ic_other_messagenotsent_normal);
                }
            }

            // Unread chats use darker text and the title typeface for name and message; read chats
            // use lighter text and the body typeface.
            if (entry.unreadCount > 0) {
                holder.unreadCountView.setVisibility(View.VISIBLE);
                holder.messageView.setTextColor(context.getResources().getColor(R.color.black_87_opacity));

                com.devspark.robototextview.util.RobotoTextViewUtils.setTypeface(holder.messageView, titleTypeface);
                com.devspark.robototextview.util.RobotoTextViewUtils.setTypeface(holder.nameView, titleTypeface);

            } else {
                holder.messageView.setTextColor(context.getResources().getColor(R.color.black_40_opacity));
                holder.unreadCountView.setVisibility(View.GONE);

                com.devspark.robototextview.util.RobotoTextViewUtils.setTypeface(holder.messageView, bodyTypeface);
                com.devspark.robototextview.util.RobotoTextViewUtils.setTypeface(holder.nameView, bodyTypeface);
            }

            // lastItemType holds the enum ordinal, so it is compared with ITEM_LOCATION.ordinal().
            if (entry.lastItemType == AppConstants.ChatItemType.ITEM_LOCATION.ordinal()) {
                holder.locationIcon.setVisibility(View.VISIBLE);
            } else {
                holder.locationIcon.setVisibility(View.GONE);
            }

            // With no image link, the avatar is built locally and cached; with a link, the avatar
            // view loads the image itself.
            if (TextUtils.isEmpty(entry.imageLink)) {

                // Try to get cached bitmap
                String cacheKey = null;
                Bitmap b = null;

                // Cache key choice: the jid for a custom avatar, contact colour plus initials for
                // a known contact, or entry colour plus the first character of the name otherwise
                // (only the colour if the name is empty).
                if (JidUtils.hasCustomAvatar(entry.jid)) {
                    cacheKey = entry.jid;
                    b = avatarCache.get(cacheKey);
                } else if (contact != null) {
                    cacheKey = contact.getAvatarBackgroundHtmlColor() + ImageFramesClipping.getInitials(contact);
                    b = avatarCache.get(cacheKey);
                } else {
                    String s = !TextUtils.isEmpty(entry.name) ? entry.name.substring(0, 1) : "";
                    cacheKey = entry.avatarColor + s;
                    b = avatarCache.get(cacheKey);
                }

                if (b == null) {
                    // A custom avatar jid without a contact falls through to the letter bitmap
                    // from the entry, which is then cached under the jid key.
                    if (contact != null && JidUtils.hasCustomAvatar(entry.jid)) {
                        b = ImageFramesClipping.createContactImage(contact, imageHeight);
                    } else if (contact != null) {
                        b = ViewUtils.createLetterBitmap(contact.getAvatarBackgroundHtmlColor(),
                                ImageFramesClipping.getInitials(contact), "", imageHeight);
                    } else {
                        b = ViewUtils.createLetterBitmap(entry.avatarColor, entry.name, "", imageHeight);
                    }
                    if (cacheKey != null) {
                        avatarCache.put(cacheKey, b);
                    }
                }
                holder.avatarView.setImageBitmapAndCancelPreviousRequest(b);
            } else {
                holder.avatarView.loadImage(entry.imageLink, false, imageHeight);
            }

            if (!entry.notifications) {
                holder.statusIcon.setImageResource(R.drawable.ic_other_notificationsoff_normal);
                holder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                holder.statusIcon.setVisibility(View.GONE);
            }

            // The row just above the ad (position 2 for more than two chats, position 1 for
            // exactly two) gets a divider in the provider's colour when an ad can show; other rows
            // get the plain divider.
            if ((chats.size() > 2 && position == 2) || (chats.size() == 2 && position == 1)) {
                if (networkConnected || (showAds && App.getAdsManager().getReadyCount() > 0)) {
                    if (App.getAdsManager().getCurrentProvider().equals(AdProvider.FACEBOOK)) {
                        holder.bottomDivider.setBackgroundColor(context.getResources().getColor(R.color.fb_ad_adchoices));
                    } else {
                        holder.bottomDivider.setBackgroundColor(context.getResources().getColor(R.color.light_blue_500));
                    }
                } else {
                    holder.bottomDivider.setBackgroundColor(context.getResources().getColor(R.color.black_15_opacity));
                }
            } else {
                holder.bottomDivider.setBackgroundColor(context.getResources().getColor(R.color.black_15_opacity));
            }

        } else {

            // With showAds false no ad is read, so the row ends in the placeholder or hidden
            // branch below.
            ChatListAd ad = null;
            if (showAds) {
                ad = App.getAdsManager().getCurrentAd();
            }

            View bottomDivider = holder.adLayout.findViewById(R.id.adBottomDivider);
            if (App.getAdsManager().getCurrentProvider().equals(AdProvider.FACEBOOK)) {
                bottomDivider.setBackgroundResource(R.color.fb_ad_adchoices);
            } else {
                bottomDivider.setBackgroundResource(R.color.light_blue_500);
            }

            if (ad != null && ad.isReady()) {

                // A visible placeholder means this bind replaces it with content, so both views
                // get fade animations; a row already showing content changes without them.
                boolean isChange = (holder.adPlaceholder.getVisibility() == View.VISIBLE);
                if (isChange) {
                    Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                    holder.adContainer.setAnimation(inAnimation);

                    Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                    holder.adPlaceholder.setAnimation(outAnimation);
                }
                holder.adContainer.setVisibility(View.VISIBLE);

                if (isChange) {
                    holder.adPlaceholder.setVisibility(View.INVISIBLE);
                }

                //track if ads showing
                final View layout = holder.adContainer;
                final HashMap<String, String> argumentsType = new HashMap<>();
                argumentsType.put("provider", App.getAdsManager().getProviderName(ad.getAdProvider()));
                argumentsType.put("currentLayout", App.getAdsManager().getLayoutName(App.getAdsManager().getCurrentLayout()));
                // This event is tagged on every bind of a ready ad, not only when the ad changes.
                Localytics.tagEvent("2_1_Advertisement_Shown", argumentsType);

                // Views are repopulated only when the ad changes, so rebinding the same ad keeps
                // its loaded images and registrations.
                if (lastAd == null || !lastAd.equals(ad)) {
                    lastAd = ad;

                    //setup native ad
                    final RobotoTextView adNewsTitle
                            = (RobotoTextView) layout.findViewById(R.id.adNewsTitle);
                    final RobotoTextView adMainText
                            = (RobotoTextView) layout.findViewById(R.id.adMainText);
                    final ImageFramesClipping adMainImageCircle
                            = (ImageFramesClipping) layout.findViewById(R.id.adMainImageCircle);
                    final ImageView adMainImageSquare
                            = (ImageView) layout.findViewById(R.id.adMainImageSquare);
                    final View adIconMark = layout.findViewById(R.id.adMarkIcon);
                    final RobotoTextView adMainSponsored
                            = (RobotoTextView) layout.findViewById(R.id.adSponsoredText);
                    final LinearLayout adContainerAdChoices
                            = (LinearLayout) layout.findViewById(R.id.adContentAdChoicesContainer);
                    View adContainerAdChoicesView = adContainerAdChoices.findViewById(R.id.fb_choices_view_id);

                    // Both image views get the placeholder first so an image from the previous ad
                    // does not remain while the new one loads.
                    final Bitmap defaultImgBitmap = createPlaceholderBitmap();
                    adMainImageCircle.setImageBitmap(defaultImgBitmap);
                    adMainImageSquare.setImageBitmap(defaultImgBitmap);

                    if (ad.getAdProvider().equals(AdProvider.FLURRY)) {
                        // A leftover AdChoices view from a Facebook ad is removed, because Flurry
                        // rows do not show it.
                        if (adContainerAdChoicesView != null) {
                            adContainerAdChoices.removeView(adContainerAdChoicesView);
                        }

                        adIconMark.setVisibility(View.VISIBLE);
                        adMainImageSquare.setVisibility(View.GONE);
                        adContainerAdChoices.setVisibility(View.GONE);
                        adMainSponsored.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.light_blue_500));

                        //bind data to View from native ad
                        final FlurryAdNative nativeAd = ad.getFlurryAd();
                        // The whole ad container is the Flurry tracking view, so taps and
                        // impressions on it are reported through the Flurry listener methods.
                        nativeAd.setTrackingView(layout);

                        //native ad title
                        if (nativeAd.getAsset("headline") != null) {
                            nativeAd.getAsset("headline").loadAssetIntoView(adMainText);
                            adMainText.setVisibility(View.VISIBLE);
                        } else {
                            adMainText.setVisibility(View.GONE);
                        }
                        if (nativeAd.getAsset("source") != null) {
                            nativeAd.getAsset("source").loadAssetIntoView(adNewsTitle);
                            adNewsTitle.setVisibility(View.VISIBLE);
                        } else {
                            adNewsTitle.setVisibility(View.GONE);
                        }

                        // The circle image uses the first of secOrigImg, secImage or
                        // secHqBrandingLogo that exists; with none it stays invisible but keeps
                        // its space.
                        if (nativeAd.getAsset("secOrigImg") != null) {
                            nativeAd.getAsset("secOrigImg").loadAssetIntoView(adMainImageCircle);
                            adMainImageCircle.setVisibility(View.VISIBLE);
                        } else if (nativeAd.getAsset("secImage") != null) {
                            nativeAd.getAsset("secImage").loadAssetIntoView(adMainImageCircle);
                            adMainImageCircle.setVisibility(View.VISIBLE);
                        } else if (nativeAd.getAsset("secHqBrandingLogo") != null) {
                            nativeAd.getAsset("secHqBrandingLogo").loadAssetIntoView(adMainImageCircle);
                            adMainImageCircle.setVisibility(View.VISIBLE);
                        } else {
                            adMainImageCircle.setVisibility(View.INVISIBLE);
                        }

                    } else if (ad.getAdProvider().equals(AdProvider.FACEBOOK)) {
                        adIconMark.setVisibility(View.GONE);
                        adMainText.setVisibility(View.VISIBLE);
                        adNewsTitle.setVisibility(View.VISIBLE);
                        adContainerAdChoices.setVisibility(View.VISIBLE);
                        adMainSponsored.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.fb_ad_adchoices));

                        //bind data to View from native ad
                        final NativeAd nativeAd = ad.getFacebookAd();

                        // The old AdChoices view is found by its fixed id and removed before a new
                        // one is added, so the container never holds two.
                        if (adContainerAdChoicesView != null) {
                            adContainerAdChoices.removeView(adContainerAdChoicesView);
                        }
                        adContainerAdChoicesView = new AdChoicesView(context, nativeAd);
                        adContainerAdChoicesView.setId(R.id.fb_choices_view_id);

                        adContainerAdChoices.addView(adContainerAdChoicesView);

                        // Registering the layout makes the Facebook SDK report clicks on it
                        // through onAdClicked and impressions through onLoggingImpression.
                        nativeAd.registerViewForInteraction(layout);

                        //native ad title
                        adNewsTitle.setText(nativeAd.getAdTitle());

                        // The manager's current layout sets how the Facebook ad is drawn: 3 is
                        // circle icon with social context and coloured body, 4 is square icon with
                        // body, anything else is circle icon with body.
                        switch (App.getAdsManager().getCurrentLayout()) {

                            case 3:

                                adMainImageSquare.setVisibility(View.GONE);
                                adMainImageCircle.setVisibility(View.VISIBLE);

                                String message = nativeAd.getAdBody();
                                if (TextUtils.isEmpty(message)) {
                                    message = "";
                                } else {
                                    // Whitespace in the body becomes non-breaking spaces, so the
                                    // text wraps only between the social context and the body.
                                    message = message.replaceAll("\\s", "\u00A0");
                                }
                                String name = nativeAd.getAdSocialContext();

                                int s = 0;
                                CharSequence span = message;
                                if (!TextUtils.isEmpty(name)) {
                                    // Social context longer than 72 characters is cut to 72 plus
                                    // "...", then four spaces are appended as the gap before the
                                    // body.
                                    if (name.length() > 72)
                                        name = name.substring(0, 72) + "...";
                                    name += "    ";

                                    s = name.length();
                                    span = name + message;
                                }
                                // Only the body part is coloured. Example: name "Acme" becomes
                                // "Acme    " (8 characters), so a 10-character body is coloured
                                // from 8 to 18; with no name the span starts at 0. An empty body
                                // leaves just the name, without colour.
                                if (!TextUtils.isEmpty(message)) {
                                    Spannable spannable = new SpannableString(span);
                                    spannable.setSpan(
                                            new ForegroundColorSpan(
                                                    android.support.v4.content.ContextCompat.getColor(context, R.color.fb_ad_adchoices)
                                            ), s, s + message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    );
                                    span = spannable;
                                }
                                adMainText.setText(span);

                                // load the cover image
                                App.getImageLoader().cancelRequest(adMainImageCircle);
                                App.getImageLoader().load(nativeAd.getAdIcon().getUrl()).into(adMainImageCircle, null);

                                break;

                            case 4:

                                adMainImageCircle.setVisibility(View.GONE);
                                adMainImageSquare.setVisibility(View.VISIBLE);

                                adMainText.setText(nativeAd.getAdBody());

                                // load the cover image
                                App.getImageLoader().cancelRequest(adMainImageSquare);
                                App.getImageLoader().load(nativeAd.getAdIcon().getUrl())
                                        .into(adMainImageSquare, null);

                                break;

                            default:

                                adMainImageSquare.setVisibility(View.GONE);
                                adMainImageCircle.setVisibility(View.VISIBLE);

                                //native ad body
                                adMainText.setText(nativeAd.getAdBody());

                                // load the cover image
                                App.getImageLoader().cancelRequest(adMainImageCircle);
                                App.getImageLoader().load(nativeAd.getAdIcon().getUrl()).into(adMainImageCircle, null);

                                break;

                        }
                    }
                    showAds = true;
                }

                holder.adContainer.setFocusable(false);
                holder.adLayout.setVisibility(View.VISIBLE);

            } else if (!networkConnected) {
                holder.adLayout.setVisibility(View.GONE);
                holder.adContainer.setVisibility(View.GONE);
                holder.adPlaceholder.setVisibility(View.GONE);

                final ImageFramesClipping defaultAdImage
                        = (ImageFramesClipping) holder.adPlaceholder.findViewById(R.id.ad_loaging_img);
                defaultAdImage.setImageBitmap(createPlaceholderBitmap());
            } else {
                holder.adLayout.setVisibility(View.VISIBLE);
                holder.adContainer.setVisibility(View.GONE);
                holder.adPlaceholder.setVisibility(View.VISIBLE);

                final ImageFramesClipping defaultAdImage
                        = (ImageFramesClipping) holder.adPlaceholder.findViewById(R.id.ad_loaging_img);
                defaultAdImage.setImageBitmap(createPlaceholderBitmap());
            }
        }
    }

    /**
     * Replaces the chat list, closing the previous LazyList first, and decides randomly whether
     * this list shows ads. nextInt(100) gives 0 to 99, so adsOppotunity 30 shows ads about 30% of
     * the time; fewer than 2 chats never show ads.
     */
    public void setChats(LazyList<ChatListEntry> chats, int adsOppotunity) {
        if (this.chats != null)
            this.chats.close();
        this.chats = chats;

        if (this.chats != null && this.chats.size() >= 2
                && DebugUtils.random.nextInt(100) < adsOppotunity) {
            showAds = true;
        } else {
            showAds = false;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The ad row sits at position 3 when there are more than two chats, or at position 2 when
        // there are exactly two; with fewer chats no row is an ad. This reads chats.size(), so
        // chats must be set before it is called.
        return (chats.size() > 2 && position == 3) || (chats.size() == 2 && position == 2) ? 1 : 0;
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Logger.debug("ChatsRecycledViewAdapter", "Impression Facebook");
        App.getAdsManager().trackImpression(AdProvider.FACEBOOK);
    }

    /**
     * Rotates the shown ad: refreshes connectivity and the manager, retires ads from holders shown
     * three or more times, and then restarts fetching.
     */
    public void changeAdvert() {
        Logger.info("ChatsRecycledViewAdapter", "changeAdvert()");

        networkConnected = NetworkStateReceiver.isConnected();

        App.getAdsManager().refresh();

        // rotate shown ads; a provider shown too often without replacements needs a refresh
        final AdsManager adsManager = App.getAdsManager();
        boolean isInRefresh = false;
        Iterator<ChatListAdHolder> iterator = adsManager.holders.iterator();
        while (iterator.hasNext()) {
            ChatListAdHolder adHolder = iterator.next();
            // The ready count is checked again for each holder, so removing an ad from one holder
            // can send later holders to the refresh branch. Example: with 2 ready ads and a holder
            // at showCount 3, its first ad is destroyed and the count resets to 0; a holder at 1
            // goes to 2.
            if (adsManager.getReadyCount() > 1) {
                if (adHolder.showCount >= 3 && adHolder.ads.size() > 0) {
                    adHolder.ads.remove().destroyAd();
                    adHolder.showCount = 0;
                } else {
                    adHolder.showCount++;
                }
            } else if (adHolder.showCount >= 3) {
                isInRefresh = true;
                break;
            }
        }

        if (isInRefresh) {
            pendingAdChange = true;
        }

        // finishFetching(null) resets the fetch state so fetchNextAd can start a new request
        // straight away.
        App.getAdsManager().finishFetching(null);

        fetchNextAd();
    }

    @Override
    public void onAdClicked(Ad ad) {
        App.getAdsManager().trackClick(AdProvider.FACEBOOK);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The loaded Facebook ad is wrapped again and passed to the shared path used for both
        // providers.
        handleFetchedAd(new ChatListAd((NativeAd) ad));
    }

    @Override
    public void onAppExit(FlurryAdNative adNative) {
    }

    @Override
    public void onClicked(FlurryAdNative adNative) {
        App.getAdsManager().trackClick(AdProvider.FLURRY);
    }

    @Override
    public void onCloseFullscreen(FlurryAdNative adNative) {
        Localytics.tagEvent("FlurryCloseFullScreen");
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Logger.debug("ChatsRecycledViewAdapter", "onError(FacebookAd), errorMessage=" + error.getErrorMessage());

        final HashMap<String, String> arguments = new HashMap<>();
        arguments.put("error code", "FB" + String.valueOf(error.getErrorCode()));
        arguments.put("provider", App.getAdsManager().getProviderName(AdProvider.FACEBOOK));
        Localytics.tagEvent("AdFetchError", arguments);

        App.getAdsManager().onFetchError(AdProvider.FACEBOOK);

        // A new wrapper is passed, so finding the pending entry depends on how ChatListAd compares
        // wrappers; if nothing is removed, no further fetch starts from this callback.
        boolean wasRemoved = App.getAdsManager().removeAd(new ChatListAd((NativeAd) ad));

        if (wasRemoved) {
            ad.destroy();
            App.getAdsManager().markFailed(AdProvider.FACEBOOK);

            if (App.getAdsManager().shouldBan(AdProvider.FACEBOOK)) {
                // The ban end time is stored as epoch milliseconds: no fill waits 30 000 ms,
                // too-frequent loading waits 1 800 000 ms (30 minutes). Other error codes store no
                // ban time.
                switch (error.getErrorCode()) {
                    case AdError.NO_FILL_ERROR_CODE:
                        Logger.debug("ChatsRecycledViewAdapter", "Ad fb error No Fill ban 30s");
                        SettingsPrefs.putLongPref("facebook_ad_ban_featch_time",
                                Calendar.getInstance().getTimeInMillis() + (30 * 1000));
                        break;

                    case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                        Logger.debug("ChatsRecycledViewAdapter", "Ad fb error Ad Load Too Frequently ban 30 min");
                        SettingsPrefs.putLongPref("facebook_ad_ban_featch_time",
                                Calendar.getInstance().getTimeInMillis() + (30 * 60 * 1000));
                        break;
                }
            }

            fetchNextAd();
        }
    }

    @Override
    public void onError(FlurryAdNative adNative, FlurryAdErrorType adErrorType, int errorCode) {
        Logger.debug("ChatsRecycledViewAdapter", "onError(FlurryAd), errorType=" + adErrorType.name());

        final HashMap<String, String> arguments = new HashMap<>();
        arguments.put("error code", "Flurry" + String.valueOf(errorCode));
        arguments.put("provider", App.getAdsManager().getProviderName(AdProvider.FLURRY));

        Localytics.tagEvent("AdFetchError", arguments);

        App.getAdsManager().onFetchError(AdProvider.FLURRY);

        boolean wasRemoved = App.getAdsManager().removeAd(new ChatListAd(adNative));

        if (wasRemoved) {

            adNative.destroy();

            if (adErrorType.equals(FlurryAdErrorType.FETCH)) {
                App.getAdsManager().markFailed(AdProvider.FLURRY);
            }

            fetchNextAd();
        }
    }

    @Override
    public void onFetched(FlurryAdNative adNative) {
        // The fetched Flurry ad goes through the same path as Facebook ads.
        handleFetchedAd(new ChatListAd(adNative));
    }

    @Override
    public void onImpressionLogged(FlurryAdNative adNative) {
        Logger.debug("ChatsRecycledViewAdapter", "Impression Flury");
        // Flurry impressions are counted through the same manager method as Facebook ones, keyed
        // by provider.
        App.getAdsManager().trackImpression(AdProvider.FLURRY);
    }

    @Override
    public void onShowFullscreen(FlurryAdNative adNative) {
        Localytics.tagEvent("FlurryShownFullScreen");
    }

    /**
     * Caches the views of both the chat layout and the advert layout in one holder type;
     * onBindViewHolder uses only the fields that match the row's view type.
     */
    public static final class ChatsViewHolder extends RecyclerView.ViewHolder {
        public View adContainer, adPlaceholder, adLayout, bottomDivider;
        public RobotoTextView nameView;
        public TextView unreadCountView, messageView, timeView;
        public ImageFramesClipping avatarView;
        public ImageView locationIcon, statusIcon;
        public View officialLayout;
        public ImageView chatsTopImage;

        public ChatsViewHolder(View itemView) {
            super(itemView);
            // Every id is looked up whatever the layout, so fields for views the inflated layout
            // lacks hold whatever findCachedView returns for a missing id.
            adContainer = BaseListAdapter.ViewHolder.findCachedView(itemView, R.id.adContainerLayout);
            adPlaceholder = BaseListAdapter.ViewHolder.findCachedView(itemView, R.id.adPlaceholderLayout);
            adLayout = BaseListAdapter.ViewHolder.findCachedView(itemView, R.id.clistAd);
            bottomDivider = BaseListAdapter.ViewHolder.findCachedView(itemView, R.id.viewLineBottom);
            nameView = BaseListAdapter.ViewHolder.findCachedView(itemView, R.id.txtName);
            unreadCountView = BaseListAdapter.ViewHolder.findCachedView(itemView, R.id.clistCounterUnreadMsg);
            messageView = BaseListAdapter.ViewHolder.findCachedView(itemView, R.id.txtMessage);
            timeView = BaseListAdapter.ViewHolder.findCachedView(itemView, R.id.txtTime);
            avatarView = BaseListAdapter.ViewHolder.findCachedView(itemView, R.id.imgContact);
            locationIcon = BaseListAdapter.ViewHolder.findCachedView(itemView, R.id.ivLocationIcon);
            statusIcon = BaseListAdapter.ViewHolder.findCachedView(itemView, R.id.ivStatusIcon);
            officialLayout = BaseListAdapter.ViewHolder.findCachedView(itemView, R.id.llOfficialChatList);
            chatsTopImage = BaseListAdapter.ViewHolder.findCachedView(itemView, R.id.ivChatsTopImage);
        }
    }
}
