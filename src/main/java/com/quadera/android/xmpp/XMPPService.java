package com.quadera.android.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.quadera.android.App;
import com.quadera.android.AppConstants;
import com.quadera.android.NetworkStateReceiver;
import com.quadera.android.R;
import com.quadera.android.base.BackgroundTask;
import com.quadera.android.dao.ChatItem;
import com.quadera.android.holder.ContactsChangedEvent;
import com.quadera.android.holder.ChatItemReceivedEvent;
import com.quadera.android.holder.RegisteredEvent;
import com.quadera.android.holder.OwnProfileChangedEvent;
import com.quadera.android.holder.PushRegistrationFailedEvent;
import com.quadera.android.holder.FacebookLoginHolder;
import com.quadera.android.holder.FacebookSyncHolder;
import com.quadera.android.holder.ConnectionStatusEvent;
import com.quadera.android.holder.NotificationsUpdatedEvent;
import com.quadera.android.holder.RosterUpdatedEvent;
import com.quadera.android.holder.PushIdReceivedEvent;
import com.quadera.android.holder.VCardTimestampList;
import com.quadera.android.model.Contact;
import com.quadera.android.model.MediaDownloadOperation;
import com.quadera.android.model.PrizeDrawStatus;
import com.quadera.android.model.VCardTimestamp;
import com.quadera.android.model.VCardTimestampChangedModel;
import com.quadera.android.util.AppUtils;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.Logger;
import com.quadera.android.util.MediaCache;
import com.quadera.android.util.NotificationHelper;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.util.SoundPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.Serializable;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.privacy.PrivacyList;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jxmpp.stringprep.XmppStringprepException;
import org.jxmpp.util.XmppDateTime;
import org.jxmpp.util.XmppStringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XMPPService extends Service implements StanzaListener, ConnectionListener, PingFailedListener {
	public static XmppConnection connection;
	static XMPPService instance;
	static String xmppDomain;
	static String mucDomain;
	static String host;
	static String username;
	static String password;
	static String installationId;
	static String logTag = "XMPPService";
	static int port;
	static boolean ready;
	static boolean wasReady;
	static final Object connectionLock = new Object();
	private static final long IQ_TIMEOUT = 15000L;
	private static final int MAX_RETRIES = 8;
	private static final String[] PUSHED_NAMESPACES = {"urn:xmpp:mam:confirm", "quadera:pd_collect", "quadera:chat:status",
			"quadera:chat:status:x:1", "quadera:media:finished", "quadera:points", "quadera:pd_status", "quadera:static_values",
			"quadera:tiers_config", "quadera:fb:x:1"};
	private static volatile boolean archiveRecovering;
	private static boolean chattingStarted;
	private static String pendingPushId;

	Socket socket;
	final Object stateLock = new Object();
	Handler retryHandler;
	Roster roster;
	PrivacyListManager privacyListManager;
	PrivacyList defaultPrivacyList;
	public boolean reconnectLimitReached;
	private int retryCount;
	private boolean ownVCardPending;
	private ConnectTask connectTask;
	private final LocalBinder binder = new LocalBinder();
	private final LinkedBlockingDeque<String[]> vCardQueue = new LinkedBlockingDeque<>();
	private final Runnable vCardWorker = new Runnable() {
		@Override
		public void run() {
			String[] entry = vCardQueue.pollFirst();
			if (entry != null && isConnectedAndAuthenticated()) {
				loadVCard(entry[0], entry[1]);
			}
		}
	};
	private final BackgroundTask.ResultCallback vCardCallback = new BackgroundTask.ResultCallback() {
		@Override
		public void onSuccess(Object result) {
			Logger.log(logTag, "Own vCard published");
		}

		@Override
		public void onError(Exception e) {
			App.reportException(e);
		}
	};

	private static final ExtensionElementProvider<MediaExtension> MEDIA_PROVIDER = new ExtensionElementProvider<MediaExtension>() {
		@Override
		public MediaExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
			MediaExtension media = new MediaExtension();
			media.setType(parser.getAttributeValue("", "type"));
			while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != initialDepth) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if ("url".equals(name) && parser.getAttributeValue("", "fileid") != null) {
					media.fileId = parser.getAttributeValue("", "fileid");
					media.expire = parser.getAttributeValue("", "expire");
				}
				String text = parser.nextText();
				switch (name) {
					case "url": media.url = text; break;
					case "fileid": media.fileId = text; break;
					case "lat": media.latitude = text; break;
					case "lon": media.longitude = text; break;
					case "thumbnail": media.thumbnail = text; break;
					case "thumbnailtype": media.thumbnailType = text; break;
					case "ext": media.ext = text; break;
					case "duration": media.duration = text; break;
					case "address": media.address = text; break;
					default: break;
				}
			}
			return media;
		}
	};

	public final class LocalBinder extends Binder {
		public boolean isContactBlocked(String jid) {
			if (defaultPrivacyList != null) {
				for (PrivacyItem item : defaultPrivacyList.getItems()) {
					if (jid.equals(item.getValue()) && !item.isAllow()) {
						return true;
					}
				}
			}
			return false;
		}

		public void setContactBlocked(String jid, boolean block, BackgroundTask.ResultCallback callback) {
			new BlockContactTask(XMPPService.this, callback, jid, block).start();
		}

		public void syncContactBook() {
			new ContactBookSyncTask(XMPPService.this).executeOn(ChatUtils.syncQueue);
		}
	}

	public static final class VCardUpdateTask extends BackgroundTask {
		final XMPPService service;
		final Contact contact;
		final boolean publish;
		final boolean force;
		final BackgroundTask.ResultCallback resultCallback;

		public VCardUpdateTask(XMPPService service, BackgroundTask.ResultCallback resultCallback, Contact contact, boolean publish,
				BackgroundTask.ResultCallback mResultCallback) {
			super(resultCallback);
			this.service = service;
			this.contact = contact;
			this.publish = publish;
			this.force = true;
			this.resultCallback = mResultCallback;
		}

		@Override
		protected final Object compute() throws SmackException.NotConnectedException, SmackException.NoResponseException, XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException, InterruptedException, SmackException, IOException, XMPPException {
			if (this.service.updateVCard(this.contact, this.publish, this.force)) {
				this.resultCallback.onSuccess("");
			} else {
				this.resultCallback.onError(new Exception("Error setting avatar"));
			}
			return null;
		}
	}

	public static final class TypingStatusTask extends BackgroundTask {
		final XMPPService service;
		final String jid;
		final boolean typing;

		public TypingStatusTask(XMPPService service, String jid, boolean typing) {
			this.service = service;
			this.jid = jid;
			this.typing = typing;
		}

		@Override
		protected final Object compute() throws SmackException.NotConnectedException, SmackException.NoResponseException, XMPPException.XMPPErrorException, InvalidObjectException, XmppStringprepException, InterruptedException, SmackException, IOException, XMPPException {
			try {
				TypingStatusIQ iq = new TypingStatusIQ(this.jid, this.typing?TypingStatusIQ.TypingStatusType.typing:TypingStatusIQ.TypingStatusType.chat);
				if(XMPPService.isConnectedAndAuthenticated()) {
					XMPPService.connection.sendStanza(iq);
				}
			} catch (Exception e) {
				App.reportException(e);
			}

			return null;
		}
	}

	public static XMPPService getInstance() {
		return instance;
	}

	public static boolean isConnectedAndAuthenticated() {
		XmppConnection current = connection;
		return current != null && current.isConnected() && current.isAuthenticated();
	}

	public static boolean isArchiveRecovering() {
		return archiveRecovering;
	}

	public static void onOwnMessageArchived() {
		if (!archiveRecovering && SettingsPrefs.getChatPaneSoundsEnabled()) {
			SoundPlayer.getInstance().playSound(R.raw.send_message_adjusted);
		}
	}

	public static String getAppKey() {
		String appKey = SettingsPrefs.getStringPref("app_key", "");
		return TextUtils.isEmpty(appKey) ? fetchAppKey() : appKey;
	}

	public static String fetchAppKey() {
		try {
			return ((AppKeyIq) request(new AppKeyIq())).appKey;
		} catch (Exception e) {
			App.reportException(e);
			return null;
		}
	}

	public static void requestPrizeDrawStatus() {
		send(new PrizeDrawStatusIQ());
	}

	public static void requestTiersConfig() {
		send(new TiersConfigIQ());
	}

	public static void requestPoints() {
		send(new PointsIQ());
	}

	public static void requestStaticValues() {
		send(new StaticValuesIQ());
	}

	public static synchronized void sendChattingStarted() {
		if (!chattingStarted && isConnectedAndAuthenticated()) {
			chattingStarted = true;
			send(new ChattingStateIQ(true));
		}
	}

	public static synchronized void sendChattingStopped() {
		if (chattingStarted) {
			chattingStarted = false;
			send(new ChattingStateIQ(false));
		}
	}

	public static void claimPrize(String prizeId, String collectType, Serializable details, BackgroundTask.ResultCallback callback) {
		final UpdatePrizeDetailsIQ claim = new UpdatePrizeDetailsIQ(prizeId, collectType, details);
		new BackgroundTask(callback) {
			@Override
			protected final Object compute() throws SmackException, XMPPException.XMPPErrorException, IOException {
				UpdatePrizeDetailsIQ result = (UpdatePrizeDetailsIQ) request(claim);
				if (!result.success) {
					throw new IOException(result.errorDescription);
				}
				requestPrizeDrawStatus();
				return claim;
			}
		}.start();
	}

	public static void markSeen(final boolean prize, BackgroundTask.ResultCallback callback) {
		final CollectPrizeIQ iq = new CollectPrizeIQ("", prize ? "won" : "friends");
		iq.setType(IQ.Type.set);
		iq.setTo(SettingsPrefs.getStringPref("xmpp_domain", "xmpp.example"));
		new BackgroundTask(callback) {
			@Override
			protected final Object compute() throws SmackException, XMPPException.XMPPErrorException {
				IQ result = request(iq);
				PrizeDrawStatus status = App.loadPrizeDrawStatus();
				if (status != null) {
					if (prize) {
						status.setNotSeen(null, null, null);
					} else {
						status.setFriendsNotSeen(false);
					}
					App.savePrizeDrawStatus(status);
					App.getEventBus().postSticky(status);
				}
				return result;
			}
		}.start();
	}

	public static void sendFacebookToken(final String fbUserId, final String token, final boolean revoke, final boolean sync) {
		final FacebookSyncIQ iq = new FacebookSyncIQ();
		if (revoke) {
			iq.setAction(FacebookSyncIQ.SyncAction.REVOKE);
		} else if (token != null) {
			iq.setAction(FacebookSyncIQ.SyncAction.SEND_TOKEN);
			iq.token = token;
			iq.fbId = fbUserId;
		} else {
			iq.setAction(FacebookSyncIQ.SyncAction.QUERY_STATUS);
		}
		new BackgroundTask(new BackgroundTask.ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				if (revoke) {
					SettingsPrefs.putBooleanPref("facebook_not_sent_token_revoked", false);
				}
				App.getEventBus().post(new FacebookLoginHolder());
				if (sync || !revoke && token == null) {
					App.getEventBus().post(new FacebookSyncHolder());
				}
			}

			@Override
			public void onError(Exception e) {
				if (revoke) {
					SettingsPrefs.putBooleanPref("facebook_not_sent_token_revoked", true);
				}
				Logger.log(logTag, "Facebook sync failed: " + e.getMessage());
			}
		}) {
			@Override
			protected final Object compute() throws SmackException, XMPPException.XMPPErrorException {
				return request(iq);
			}
		}.start();
	}

	public static void resetChatHistory() {
		SettingsPrefs.putLongPref("chat_recover_archive_id", 0L);
	}

	public static void loadChatHistory(final long since) {
		new BackgroundTask() {
			@Override
			protected final Object compute() throws SmackException, XMPPException.XMPPErrorException {
				archiveRecovering = true;
				try {
					ArchiveCountQuery result = (ArchiveCountQuery) request(new ArchiveCountQuery(since));
					Logger.log(logTag, "Archive loaded since " + since + ", count=" + result.count);
					if (!TextUtils.isEmpty(result.last)) {
						SettingsPrefs.putLongPref("chat_recover_archive_id", Long.parseLong(result.last));
					}
				} finally {
					archiveRecovering = false;
				}
				return null;
			}
		}.executeOn(ChatUtils.fetchQueue);
	}

	static IQ request(IQ iq) throws SmackException, XMPPException.XMPPErrorException {
		if (!isConnectedAndAuthenticated()) {
			throw new SmackException.NotConnectedException();
		}
		return connection.createPacketCollectorAndSend(iq).nextResultOrThrow(IQ_TIMEOUT);
	}

	private static void requestAsync(final IQ iq, BackgroundTask.ResultCallback callback) {
		new BackgroundTask(callback) {
			@Override
			protected final Object compute() throws SmackException, XMPPException.XMPPErrorException {
				return request(iq);
			}
		}.start();
	}

	private static void send(Stanza stanza) {
		try {
			if (isConnectedAndAuthenticated()) {
				connection.sendStanza(stanza);
			}
		} catch (SmackException.NotConnectedException e) {
			Logger.log(logTag, "Not connected, dropped " + stanza.getClass().getSimpleName());
		}
	}

	private static void registerProviders() {
		ProviderManager.addIQProvider("query", "quadera:appkey", new AppKeyIQProvider());
		ProviderManager.addIQProvider("query", "urn:xmpp:mam:confirm", new ArchiveConfirmIQProvider());
		ProviderManager.addIQProvider("query", "urn:xmpp:mam:tmp", new QueryArchiveIQProvider());
		ProviderManager.addIQProvider("query", "quadera:banners", new BannersIQProvider());
		ProviderManager.addIQProvider("query", "quadera:pd_collect", new CollectPrizeIQProvider());
		ProviderManager.addIQProvider("query", "quadera:cs", new ContactsIQProvider());
		ProviderManager.addIQProvider("query", "quadera:fb:x:1", new FacebookSyncIQProvider());
		ProviderManager.addIQProvider("query", "quadera:media:finished", new FinishMediaIQProvider());
		ProviderManager.addIQProvider("query", "quadera:chat:status", new MessageStatusIQProvider());
		ProviderManager.addIQProvider("query", "quadera:points:history", new PointsHistoryIQProvider());
		ProviderManager.addIQProvider("query", "quadera:points", new PointsIQProvider());
		ProviderManager.addIQProvider("query", "quadera:pd_status", new PrizeDrawStatusIQProvider());
		ProviderManager.addIQProvider("query", "jabber:iq:roster", new QBurstRosterProvider());
		ProviderManager.addIQProvider("query", "quadera:static_values", new StaticValuesIQProvider());
		ProviderManager.addIQProvider("query", "quadera:tiers_config", new TiersConfigIQProvider());
		ProviderManager.addIQProvider("query", "quadera:chat:status:x:1", new TypingStatusIQProvider());
		ProviderManager.addIQProvider("query", "jabber:iq:register", new UnregisterIQProvider());
		ProviderManager.addIQProvider("query", "quadera:update_prize_details", new UpdatePrizeDetailsResultProvider());
		ProviderManager.addIQProvider("query", "quadera:version", new VersionIQProvider());
		ProviderManager.addExtensionProvider("result", "urn:xmpp:mam:tmp", new MamMessageProvider());
		ProviderManager.addExtensionProvider("archived", "urn:xmpp:mam:tmp", new ArchivedIdProvider());
		ProviderManager.addExtensionProvider("x", "quadera:msg:desc", new DescriptionElementProvider());
		ProviderManager.addExtensionProvider("x", "mongooseim:muc:light", new RoomExtensionProvider());
		ProviderManager.addExtensionProvider("x", "quadera:voucher", new VoucherExtensionProvider());
		ProviderManager.addExtensionProvider("x", "quadera:media", MEDIA_PROVIDER);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		installationId = AppUtils.getDeviceId();
		retryHandler = new Handler();
		registerProviders();
		App.getEventBus().registerSticky(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if ("NetworkStateReceiver".equals(action) && !intent.getBooleanExtra("isConnected", false)) {
			Logger.log(logTag, "Network lost, connectivity type " + intent.getIntExtra("connectivityType", -1));
			retryHandler.removeCallbacksAndMessages(null);
			App.getEventBus().postSticky(new ConnectionStatusEvent(2, "Waiting for network"));
		} else if (!isConnectedAndAuthenticated()) {
			connect(false, true);
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		App.getEventBus().unregister(this);
		retryHandler.removeCallbacksAndMessages(null);
		if (connectTask != null) {
			connectTask.cancel();
		}
		final XmppConnection closing = connection;
		connection = null;
		if (closing != null) {
			closing.removeConnectionListener(this);
			new BackgroundTask() {
				@Override
				protected final Object compute() {
					closing.disconnect();
					return null;
				}
			}.start();
		}
		App.getEventBus().postSticky(new ConnectionStatusEvent(1, "Disconnected"));
		instance = null;
		super.onDestroy();
	}

	private void connect(boolean disconnectPrevious, boolean skipMonitoring) {
		synchronized (stateLock) {
			if (connectTask != null) {
				return;
			}
			retryHandler.removeCallbacksAndMessages(null);
			connectTask = new ConnectTask(this, disconnectPrevious, skipMonitoring);
			connectTask.start();
		}
	}

	public void reconnect() {
		reconnect(false);
	}

	private void reconnect(boolean disconnectPrevious) {
		retryCount = 0;
		reconnectLimitReached = false;
		connect(disconnectPrevious, true);
	}

	void onConnected() {
		retryCount = 0;
		reconnectLimitReached = false;
		if (pendingPushId != null) {
			try {
				PushIdIQ.sendPushId(connection, pendingPushId);
				pendingPushId = null;
			} catch (Exception e) {
				App.reportException(e);
			}
		}
		new ContactBookSyncTask(this).executeOn(ChatUtils.syncQueue);
		if (ownVCardPending) {
			publishOwnVCard();
		}
	}

	void onStreamResumed() {
		ChatUtils.sendPendingReceiptsAsync();
	}

	long nextRetryDelay() {
		if (TextUtils.isEmpty(SettingsPrefs.getStringPref("registration_jid", null))) {
			return -1L;
		}
		retryCount++;
		if (retryCount > MAX_RETRIES) {
			reconnectLimitReached = true;
			return -1L;
		}
		return Math.min(1000L << retryCount, 300000L);
	}

	void scheduleReconnect(long delay) {
		App.getEventBus().postSticky(new ConnectionStatusEvent(2, "Not connected"));
		if (delay < 0L) {
			Logger.log("Reconnect limit reached, waiting for the app or the network.");
			return;
		}
		Logger.log("Reconnecting in " + delay + " ms.");
		retryHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				connect(false, true);
			}
		}, delay);
	}

	void onConnectFinished() {
		synchronized (stateLock) {
			connectTask = null;
		}
	}

	void setUpConnection(XmppConnection conn) throws SmackException, XMPPException {
		try {
			VersionIQ version = (VersionIQ) conn.createPacketCollectorAndSend(new VersionIQ(AppUtils.getAppVersionName(this))).nextResultOrThrow(IQ_TIMEOUT);
			if (version.status != null && version.status.contains("incorrect-version")) {
				throw new SmackException("incorrect-version");
			}
		} catch (XMPPException.XMPPErrorException e) {
			Logger.log(logTag, "Version check refused: " + e.getMessage());
		}
		for (String namespace : PUSHED_NAMESPACES) {
			conn.registerIQRequestHandler(new AbstractIqRequestHandler("query", namespace, IQ.Type.set, IQRequestHandler.Mode.async) {
				@Override
				public IQ handleIQRequest(IQ iq) {
					return IQ.createResultIQ(iq);
				}
			});
		}
		roster = Roster.getInstanceFor(conn);
		privacyListManager = PrivacyListManager.getInstanceFor(conn);
		try {
			defaultPrivacyList = privacyListManager.getDefaultList();
			if (defaultPrivacyList == null) {
				privacyListManager.createPrivacyList("blocked", new ArrayList<>(Collections.singletonList(new PrivacyItem(PrivacyItem.Type.jid, xmppDomain, true, 100L))));
				privacyListManager.setDefaultListName("blocked");
				defaultPrivacyList = privacyListManager.getDefaultList();
			}
		} catch (XMPPException.XMPPErrorException e) {
			App.reportException(e);
		}
		long lastArchivedId = SettingsPrefs.getLongPref("chat_recover_archive_id");
		if (lastArchivedId > 0L) {
			loadChatHistory(lastArchivedId);
		}
		ChatUtils.resendUnsentMedia(false);
		ChatUtils.requestChatStatusesAsync();
		ChatUtils.sendPendingReceiptsAsync();
		requestStaticValues();
	}

	public void sendChatItem(ChatItem chatItem) {
		Message message = new Message(chatItem.jid, JidUtils.isGroupJid(chatItem.jid) ? Message.Type.groupchat : Message.Type.chat);
		message.setStanzaId(chatItem.messageId);
		message.setBody(chatItem.text);
		final CharSequence mediaXml = ChatUtils.buildMediaXml(chatItem);
		if (mediaXml.length() > 0) {
			message.addExtension(new ExtensionElement() {
				@Override
				public String getElementName() {
					return "x";
				}

				@Override
				public String getNamespace() {
					return "quadera:media";
				}

				@Override
				public CharSequence toXML() {
					return mediaXml;
				}
			});
		}
		message.addExtension(new DescriptionElement(SettingsPrefs.getStringPref("registration_name", ""), chatItem.recipientName, null));
		send(message);
	}

	public void sendAndWait(MessageStatusIQ iq) throws SmackException, XMPPException.XMPPErrorException {
		request(iq);
	}

	public void sendTypingStatus(String jid, boolean typing) {
		if (App.isTypingStatusEnabled() && SettingsPrefs.getTypingNotificationsEnabled()) {
			new TypingStatusTask(this, jid, typing).executeOn(ChatUtils.messageQueue);
		}
	}

	public void createGroup(final ArrayList<Contact> members, final String name, BackgroundTask.ResultCallback callback) {
		new BackgroundTask(callback) {
			@Override
			protected final Object compute() throws SmackException, XMPPException.XMPPErrorException {
				String roomJid = UUID.randomUUID().toString() + "@" + SettingsPrefs.getMucDomain();
				MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(roomJid).createOrJoin(XmppStringUtils.parseLocalpart(SettingsPrefs.getFullJid()));
				request(new RoomConfigIQ(name, roomJid, members));
				HashMap<String, String> participants = new HashMap<>();
				HashMap<String, String> altNames = new HashMap<>();
				participants.put(SettingsPrefs.getFullJid(), "owner");
				for (Contact member : members) {
					participants.put(member.getJid(), "member");
					altNames.put(member.getJid(), member.getName());
				}
				return App.createOrUpdateVisibleGroupContact(roomJid, name, participants, altNames);
			}
		}.start();
	}

	public void renameGroup(String groupJid, String name) {
		send(new RoomConfigIQ(name, groupJid, null));
	}

	public void addGroupMembers(final String affiliation, final String groupJid, final ArrayList<Contact> contacts, BackgroundTask.ResultCallback callback) {
		new BackgroundTask(callback) {
			@Override
			protected final Object compute() throws SmackException, XMPPException.XMPPErrorException {
				ArrayList<String> jids = new ArrayList<>();
				for (Contact contact : contacts) {
					jids.add(contact.getJid());
				}
				MultiUserChat muc = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(groupJid);
				if ("none".equals(affiliation)) {
					muc.revokeMembership(jids);
				} else {
					muc.grantMembership(jids);
				}
				return affiliation;
			}
		}.start();
	}

	public void scheduleVCardUpdate(String jid, String timestamp, VCardTimestamp.VCardTimestampPriority priority) {
		queueVCard(jid, timestamp, priority != VCardTimestamp.VCardTimestampPriority.LOW);
	}

	private void queueVCard(String jid, String timestamp, boolean urgent) {
		String[] entry = {jid, timestamp};
		if (urgent) {
			vCardQueue.addFirst(entry);
		} else {
			vCardQueue.addLast(entry);
		}
		ChatUtils.syncQueue.execute(vCardWorker);
	}

	private void loadVCard(String jid, String timestamp) {
		Contact contact = App.getContactByJid(jid);
		if (contact != null && timestamp != null && contact.isVCardTimeStampUpToDate(timestamp)) {
			return;
		}
		try {
			VCard vCard = VCardManager.getInstanceFor(connection).loadVCard(jid);
			if (contact == null && QBurstRosterProvider.getVcard(jid) != null && !JidUtils.isExcludedJid(jid)) {
				App.saveContact(new Contact(jid, "+" + jid.substring(0, jid.indexOf('@')), vCard));
			}
			App.updateContactFromVCard(jid, vCard, timestamp);
			App.getEventBus().post(new ContactsChangedEvent());
		} catch (Exception e) {
			Logger.log(logTag, "vCard of " + jid + " not loaded: " + e.getMessage());
		}
	}

	boolean updateVCard(Contact contact, boolean publish, boolean force) {
		try {
			VCardManager manager = VCardManager.getInstanceFor(connection);
			if (!publish) {
				App.updateContactFromVCard(contact.getJid(), manager.loadVCard(contact.getJid()), null);
				return true;
			}
			VCard vCard = new VCard();
			vCard.setNickName(SettingsPrefs.getStringPref("registration_name", ""));
			vCard.setFirstName(SettingsPrefs.getStringPref("registration_name", ""));
			vCard.setField("colourCode", SettingsPrefs.getStringPref("registration_color", ""));
			File image = new File(getFilesDir(), "ImgQuaderaProfileFile.jpg");
			if (image.exists()) {
				vCard.setAvatar(Files.readAllBytes(image.toPath()), "image/jpeg");
			}
			manager.saveVCard(vCard);
			return true;
		} catch (Exception e) {
			App.reportException(e);
			return false;
		}
	}

	@Override
	public void processPacket(Stanza stanza) {
		if (stanza instanceof Message) {
			try {
				handleMessage((Message) stanza);
			} catch (Exception e) {
				App.reportException(e);
			}
		}
	}

	private void handleMessage(Message message) {
		ArchiveResultExtension archived = message.getExtension("result", "urn:xmpp:mam:tmp");
		if (archived != null) {
			saveChatItem(archived.messageId, archived.from, archived.recipient, archived.type, archived.body,
					archived.media, archived.description, archived.room, archived.archiveId, archived.stamp, null);
			return;
		}
		if (message.getType() == Message.Type.error) {
			return;
		}
		ArchivedExtension archivedId = message.getExtension("archived", "urn:xmpp:mam:tmp");
		VoucherExtension voucher = message.getExtension("x", "quadera:voucher");
		saveChatItem(message.getStanzaId(), message.getFrom(), message.getTo(), message.getType().name(), message.getBody(),
				(MediaExtension) message.getExtension("x", "quadera:media"), (DescriptionElement) message.getExtension("x", "quadera:msg:desc"),
				(RoomExtension) message.getExtension("x", "mongooseim:muc:light"), archivedId != null ? archivedId.archivedId : null, null,
				voucher != null ? voucher.code : null);
	}

	private void saveChatItem(String messageId, String from, String to, String type, String body, MediaExtension media,
			DescriptionElement description, RoomExtension room, String archivedId, String stamp, String voucherCode) {
		boolean groupChat = "groupchat".equals(type);
		String chatJid = XmppStringUtils.parseBareJid(from);
		if (room != null) {
			App.createOrUpdateVisibleGroupContact(chatJid, room.roomName, room.affiliations, room.displayNames);
		}
		if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(body) && media == null && voucherCode == null) {
			return;
		}
		String senderJid = groupChat ? XmppStringUtils.parseResource(from) : chatJid;
		if (groupChat && !senderJid.contains("@")) {
			senderJid = senderJid + "@" + SettingsPrefs.getStringPref("xmpp_domain", "xmpp.example");
		}
		boolean outgoing = SettingsPrefs.getFullJid().equals(XmppStringUtils.parseBareJid(senderJid));
		if (outgoing && !groupChat) {
			chatJid = XmppStringUtils.parseBareJid(to);
		}
		long time = System.currentTimeMillis();
		if (!TextUtils.isEmpty(stamp)) {
			try {
				time = XmppDateTime.parseDate(stamp).getTime();
			} catch (Exception e) {
				Logger.log(logTag, "Bad delay stamp " + stamp);
			}
		}
		ChatItem chatItem = new ChatItem();
		chatItem.messageId = messageId;
		chatItem.jid = chatJid;
		chatItem.senderJid = senderJid;
		chatItem.senderName = description != null && !TextUtils.isEmpty(description.displayName) ? description.displayName : XmppStringUtils.parseLocalpart(senderJid);
		chatItem.recipientName = description != null && !TextUtils.isEmpty(description.reverseDisplayName) ? description.reverseDisplayName : XmppStringUtils.parseLocalpart(chatJid);
		chatItem.text = body == null ? "" : body;
		chatItem.outgoing = outgoing;
		chatItem.sent = outgoing;
		chatItem.unread = !outgoing;
		chatItem.timestamp = time;
		chatItem.serverTime = String.valueOf(time);
		chatItem.archivedId = TextUtils.isEmpty(archivedId) ? null : archivedId;
		chatItem.voucherCode = voucherCode;
		chatItem.setItemType(AppConstants.ChatItemType.ITEM_TEXT);
		MediaDownloadOperation operation = null;
		if (media != null) {
			AppConstants.ChatItemType itemType = AppConstants.ChatItemType.ITEM_UNKNOWN;
			for (AppConstants.ChatItemType candidate : AppConstants.ChatItemType.values()) {
				if (candidate.name().equalsIgnoreCase("ITEM_" + media.type)) {
					itemType = candidate;
				}
			}
			chatItem.setItemType(itemType);
			chatItem.fileId = media.fileId;
			chatItem.fileExt = media.ext;
			chatItem.url = media.url;
			chatItem.latitude = media.latitude;
			chatItem.longitude = media.longitude;
			chatItem.address = media.address;
			chatItem.duration = media.duration;
			if (!TextUtils.isEmpty(media.thumbnail)) {
				ChatUtils.writeBase64Media(chatItem, media.thumbnail, messageId + "." + (media.thumbnailType == null ? "jpg" : media.thumbnailType));
			}
			operation = downloadOperation(itemType);
		}
		if (!archiveRecovering && !TextUtils.isEmpty(archivedId)) {
			SettingsPrefs.putLongPref("chat_recover_archive_id", Long.parseLong(archivedId));
		}
		App.createHiddenGroupContactIfNeeded(chatItem);
		if (!ChatUtils.saveIncomingChatItem(chatItem) || outgoing) {
			return;
		}
		App.getEventBus().post(new ChatItemReceivedEvent(chatItem));
		if (operation != null) {
			MediaCache.queueDownload(chatJid, messageId, operation, false);
		}
		if (archiveRecovering) {
			return;
		}
		if (App.isInBackground()) {
			NotificationHelper.updateNotifications(null);
		} else if (SettingsPrefs.getChatPaneSoundsEnabled()) {
			SoundPlayer.getInstance().playSound(R.raw.received_message_adjusted);
		}
	}

	private static MediaDownloadOperation downloadOperation(AppConstants.ChatItemType itemType) {
		boolean wifi = NetworkStateReceiver.isWifiConnected();
		boolean mobile = NetworkStateReceiver.isMobileConnected();
		switch (itemType) {
			case ITEM_IMAGE:
				return wifi && SettingsPrefs.getAutoDownloadPhotoWifi() || mobile && SettingsPrefs.getAutoDownloadPhotoMobile() ? MediaDownloadOperation.DOWNLOAD_START_IMAGE : null;
			case ITEM_VIDEO:
				return wifi && SettingsPrefs.getAutoDownloadVideoWifi() || mobile && SettingsPrefs.getAutoDownloadVideoMobile() ? MediaDownloadOperation.DOWNLOAD_START_VIDEO : null;
			case ITEM_AUDIO:
				return wifi && SettingsPrefs.getAutoDownloadAudioWifi() || mobile && SettingsPrefs.getAutoDownloadAudioMobile() ? MediaDownloadOperation.DOWNLOAD_START_AUDIO : null;
			default:
				return null;
		}
	}

	public void onEvent(VCardTimestampList changed) {
		App.getEventBus().removeStickyEvent(changed);
		for (VCardTimestampChangedModel model : changed) {
			queueVCard(model.getJid(), model.getTimestamp(), true);
		}
	}

	public void onEvent(RosterUpdatedEvent updated) {
		App.getEventBus().removeStickyEvent(updated);
		App.getEventBus().post(new ContactsChangedEvent());
	}

	public void onEvent(PushIdReceivedEvent pushId) {
		pendingPushId = pushId.registrationId;
		if (isConnectedAndAuthenticated()) {
			new BackgroundTask() {
				@Override
				protected final Object compute() throws SmackException, XMPPException.XMPPErrorException {
					PushIdIQ.sendPushId(connection, pendingPushId);
					pendingPushId = null;
					return null;
				}
			}.start();
		}
	}

	public void onEvent(NotificationsUpdatedEvent unread) {
		NotificationHelper.postNotification(unread.notificationsByChat);
	}

	public void onEvent(PushRegistrationFailedEvent error) {
		Logger.log(logTag, "Push registration failed, the push id will be sent after the next registration");
	}

	public void onEvent(RegisteredEvent registered) {
		App.getEventBus().removeStickyEvent(registered);
		ownVCardPending = true;
		reconnect(true);
	}

	public void onEvent(OwnProfileChangedEvent ownProfileChanged) {
		ownVCardPending = true;
		publishOwnVCard();
	}

	private void publishOwnVCard() {
		if (isConnectedAndAuthenticated()) {
			ownVCardPending = false;
			new VCardUpdateTask(this, null, App.getContactByJid(SettingsPrefs.getFullJid()), true, vCardCallback).start();
		}
	}

	@Override
	public void connected(XMPPConnection xmppConnection) {
		Logger.log("XMPP connected.");
	}

	@Override
	public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
		Logger.log("XMPP authenticated, resumed=" + resumed);
	}

	@Override
	public void connectionClosed() {
		Logger.log("XMPP connection closed.");
		App.getEventBus().postSticky(new ConnectionStatusEvent(1, "Disconnected"));
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Logger.log("XMPP connection closed on error: " + e.getMessage());
		scheduleReconnect(nextRetryDelay());
	}

	@Override
	public void reconnectionSuccessful() {
		Logger.log("XMPP reconnected.");
	}

	@Override
	public void reconnectingIn(int seconds) {
		Logger.log("XMPP reconnecting in " + seconds + " s.");
	}

	@Override
	public void reconnectionFailed(Exception e) {
		scheduleReconnect(nextRetryDelay());
	}

	@Override
	public void pingFailed() {
		Logger.log("XMPP ping failed.");
		reconnect();
	}
}
