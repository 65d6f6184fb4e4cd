/*
 * Application singleton that sets up the app's libraries, the database and the XMPP service in
 * onCreate. It then runs slower setup on a background thread: contact loading, one-time data
 * upgrades and publishing of sticky events. Contacts are stored as one serialized file per JID in
 * a private Contacts directory and mirrored in the static contactMap; the contact methods here
 * read and write them through loadContact and persistContact, and changes post events on the
 * shared EventBus. Lookup-key maps, points, prize draw status, tiers and static values are
 * serialized to private files through matching load and save pairs. Most static accessors
 * dereference the instance field, so they work only after onCreate has run.
 */
package com.quadera.android;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.event.EventBus;

import ch.qos.logback.classic.LoggerContext;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.localytics.android.Localytics;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;
import com.quadera.android.base.BaseTitleActivity;
import com.quadera.android.dao.ChatItem;
import com.quadera.android.dao.ChatListEntry;
import com.quadera.android.dao.DaoMaster;
import com.quadera.android.dao.DaoSession;
import com.quadera.android.dao.QuaderaChatListEntryDao;
import com.quadera.android.holder.AccessTokenChangedHolder;
import com.quadera.android.holder.AccessTokenInvalidatedHolder;
import com.quadera.android.holder.ContactHiddenEvent;
import com.quadera.android.holder.ContactSavedEvent;
import com.quadera.android.holder.ContactUpdatedEvent;
import com.quadera.android.model.Contact;
import com.quadera.android.model.NotificationMessage;
import com.quadera.android.model.Points;
import com.quadera.android.model.PrizeDrawStatus;
import com.quadera.android.model.StaticValues;
import com.quadera.android.model.TiersConfig;
import com.quadera.android.model.result.LookupKeysToJids;
import com.quadera.android.model.result.LookupKeysToPhoneNumbers;
import com.quadera.android.model.result.PhoneNumberOccurrencesMap;
import com.quadera.android.util.AppHelper;
import com.quadera.android.util.AppUtils;
import com.quadera.android.util.ChatUtils;
import com.quadera.android.util.ContentChangeObserver;
import com.quadera.android.util.JidUtils;
import com.quadera.android.util.Logger;
import com.quadera.android.util.MediaCache;
import com.quadera.android.util.PermissionUtils;
import com.quadera.android.util.SettingsPrefs;
import com.quadera.android.util.SoundPlayer;
import com.quadera.android.view.AlertDialogFragment;
import com.quadera.android.ws.AccountApiClient;
import com.quadera.android.xmpp.XMPPService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.URI;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLException;

import org.jivesoftware.smack.compression.XMPPInputOutputStream;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.slf4j.LoggerFactory;

/**
 * Static fields hold process-wide state that any thread may touch. Because instance is assigned in
 * onCreate and most static helpers dereference it, calling them before the Application is created
 * throws NullPointerException.
 */
public class App extends Application implements ActivityLifecycleTracker.Listener {
    /**
     * Kept separate from contactMap: the code here never fills it and only replaces it wholesale
     * through setContactsCache.
     */
    private static ConcurrentHashMap<String, Contact> contactsCache = new ConcurrentHashMap<String, Contact>();
    /**
     * In-memory mirror of the Contacts directory, keyed by JID, which is also the file name.
     * loadContact and persistContact put into it, and loadContacts and clearContactFiles clear it.
     * As a ConcurrentHashMap it accepts neither null keys nor null values.
     */
    private static ConcurrentHashMap<String, Contact> contactMap  = new ConcurrentHashMap<String, Contact>();
    /**
     * Guards bulk contact operations and the lookup-key files. Wherever both locks are held, this
     * one is taken before contactFileLock, and no method here takes them in the opposite order.
     */
    private static Object contactDirLock;
    /**
     * Guards reading or writing a single contact file, so loadContact cannot read a file while
     * persistContact is still writing it.
     */
    private static Object contactFileLock;
    public static ArrayList<NotificationMessage> notificationMessages = new ArrayList<NotificationMessage>();
    private static App instance;
    private static Picasso imageLoader;
    private static LruCache imageCache;
    /**
     * Stays false until onCreate reads the lite-mode string resource.
     */
    private static boolean liteMode = false;
    private static AppHelper adsManager;
    private static CallbackManager facebookManager;
    private AccountApiClient wsClient;
    private EventBus eventBus;
    private boolean debugMode;
    private boolean typingStatusEnabled;
    private AccessTokenTracker accessTokenTracker;
    /**
     * One-shot flag: while set, the next null token reported by the access token tracker is
     * consumed without raising an invalidation, and the flag is then reset.
     */
    private boolean skipTokenInvalidation;
    /**
     * Written by updateAppInactiveState from the system standby state. Read by onForeground to
     * force a reconnect and by shouldRefreshConnection.
     */
    private boolean appInactive;
    /**
     * Thin facade over the sticky events of eventBus; see DataBus.
     */
    private final DataBus dataBus = new DataBus();
    public String label = "";
    
    /**
     * Created once in onCreate over the "quadera-db" database and handed out by getDaoSession.
     */
    private DaoSession daoSession;

    // called by ActivityLifecycleTracker
    @Override
    public final void onForeground() {
        Logger.logMessage("App went foreground...");
        // Nothing happens while the XMPP service is not running. Otherwise a full reconnect is
        // forced when the app was in standby, when power save mode is on, or when the service hit
        // its reconnect limit. In every other case NetworkStateReceiver reconnects only if it has
        // a reconnect pending.
        if (XMPPService.getInstance() != null) {
	        if (appInactive) {
	        	Logger.log("QuaderaApp", "App went foreground and app was inactive");
	        	Logger.logMessage("... and app was inactive.");
	        	// Cleared before reconnecting, so the next foreground transition forces no further
	        	// reconnect unless updateAppInactiveState sets the flag again.
	        	appInactive = false;
	        	XMPPService.getInstance().reconnect();
	        } 
	        else if (NetworkStateReceiver.isPowerSaveMode()) {
	        	Logger.logMessage("... and app is in power save mode.");
	        	XMPPService.getInstance().reconnect();
	        } 
	        else if (XMPPService.getInstance().reconnectLimitReached) {
	        	Logger.logMessage("... and app has reached the last time maximum connection tries.");
	        	XMPPService.getInstance().reconnect();
	        } 
	        else {
	        	NetworkStateReceiver.reconnectIfPending(this);
	        }
        }
    }

    @Override
    public final void onBackground() {
        Logger.logMessage("App went background.");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so that classes in secondary dex files can
        // be loaded by the rest of startup.
        android.support.multidex.MultiDex.install(this);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because getApiBaseUrl, getApiClientName and the other static helpers
        // called below read instance.
        instance = this;
        // The locks are created before the background thread starts, because loadContacts
        // synchronizes on them.
        contactDirLock = new Object();
        contactFileLock = new Object();

        eventBus = EventBus.getDefault();
        String apiBaseUrl = getApiBaseUrl();
        String clientName = getApiClientName();
        // debugMode and typingStatusEnabled compare their resource text to "true" ignoring case,
        // while liteMode needs an exact, case-sensitive match.
        debugMode = getString(R.string.debug_mode).equalsIgnoreCase("true");
        typingStatusEnabled = getString(R.string.typing_status_enabled).equalsIgnoreCase("true");
        liteMode = "true".equals(getString(R.string.quadera_lite_mode));

        wsClient = AccountApiClient.getInstance(this, apiBaseUrl, clientName);
        
        // Sticky registration delivers any sticky events that were already posted to this object's
        // onEvent methods straight away.
        eventBus.registerSticky(this);

        com.crittercism.app.CrittercismConfig config = new com.crittercism.app.CrittercismConfig();
        config.setServiceMonitoringEnabled(false);

        com.crittercism.app.Crittercism.initialize(getApplicationContext(), instance.getString(R.string.crittercism_app_key));

        registerActivityLifecycleCallbacks(new LocalyticsActivityLifecycleCallbacks(this));

        FlurryAgent.init(this, "FLURRY_API_KEY");
        FlurryAds.initializeAds(this);
        
        ((LoggerContext) LoggerFactory.getILoggerFactory()).reset();

        // file loggers
        if (debugMode) {
            // The XMPP, console, exception and contacts loggers are created only in debug mode,
            // which is why reportException checks exceptionLog for null. The connectivity logger
            // is created in every mode.
            Logger.xmppLog = Logger.createFileLogger("LogsXMPP.txt", "LogsXMPP-%i.txt.zip", "[XMPP]");
            Logger.consoleLog = Logger.createFileLogger("LogsConsole.txt", "LogsConsole-%i.txt.zip", "[CONSOLE]");
            Logger.exceptionLog = Logger.createFileLogger("LogsExceptions.txt", "LogsExceptions-%i.txt.zip", "[EXCEPTIONS]");
            Logger.contactsLog = Logger.createFileLogger("LogsContacts.txt", "LogsContacts-%i.txt.zip", "[CONTACTS]");
        }

        Logger.connectivityLog = Logger.createFileLogger("LogsConnectivity.txt", "LogsConnectivity-%i.txt.zip", "[LOG]");
        
        com.adjust.sdk.AdjustConfig adjustConfig = null;
        // The Adjust environment follows debugMode: "sandbox" when debugging, otherwise
        // "production".
        String environment = debugMode ? "sandbox" : "production";
        String appToken = instance.getString(R.string.adjust_token);
        adjustConfig = new com.adjust.sdk.AdjustConfig(this, appToken, environment);
        adjustConfig.setLogLevel(com.adjust.sdk.LogLevel.WARN);
        com.adjust.sdk.Adjust.onCreate(adjustConfig);
        
        // Maps each raw sound resource to a volume of 1.0 and gives the whole set to SoundPlayer
        // to load up front.
        HashMap<Integer, Float> soundsMap = new HashMap<Integer, Float>();
        soundsMap.put(R.raw.send_message_adjusted, 1.0f);
        soundsMap.put(R.raw.received_message_adjusted, 1.0f);
        soundsMap.put(R.raw.received_out_of_app_message_adjusted, 1.0f);
        SoundPlayer.getInstance().load(this, soundsMap);

        // Setup Smack
        XMPPInputOutputStream.setFlushMethod(XMPPInputOutputStream.FlushMethod.SYNC_FLUSH);
        
        // Kept as a field so that the delayed-clear helpers and removeFromImageCache evict from
        // the same memory cache that Picasso uses.
        imageCache = new LruCache(this);
        imageLoader = new Picasso.Builder(this).memoryCache(imageCache).build();
        
        FacebookSdk.sdkInitialize(this);

        adsManager = new AppHelper();

        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version changes,
        // so stored chat data does not survive a schema upgrade.
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(this, "quadera-db", null);
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
		daoSession = daoMaster.newSession();

        // Network monitoring and JidUtils are started before the XMPP service, which is launched
        // with the action "QuaderaApp".
        NetworkStateReceiver.startMonitoring(this);
        JidUtils.init();
        startService(new Intent(this, XMPPService.class).setAction("QuaderaApp"));

        // The tracker is registered for activity lifecycle and component callbacks. Adding this
        // App as its listener is what makes onForeground and onBackground fire.
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
        ActivityLifecycleTracker.addListener(this);
        registerComponentCallbacks(ActivityLifecycleTracker.getInstance());
        
        com.facebook.appevents.AppEventsLogger.activateApp(this);
        facebookManager = CallbackManager.Factory.create();
            
        // Resends a revoke left pending by an earlier run: when the preference flag is set, an
        // empty token with the revoke flag goes to the XMPP service.
        if (Boolean.valueOf(SettingsPrefs.getBooleanPref("facebook_not_sent_token_revoked", false))) {
            XMPPService.sendFacebookToken(null, null, true, false);
        }
            
        // The Facebook SDK's AccessTokenTracker starts tracking as soon as it is constructed, so
        // token changes from this point on reach the callback below.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected final void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // A non-null token is sent to the server when there was no previous token (a
                // login) or when the token string changed. A refresh that keeps the same string
                // sends nothing.
                if (currentAccessToken != null) {
                    Logger.log("QuaderaApp", "FB current token: [hidden], isExpired=" + currentAccessToken.isExpired());
                    if (oldAccessToken == null) {
                        // A missing last sync date marks the very first login: it is tagged, and
                        // the saved ad layout, default 1, is applied.
                        if (SettingsPrefs.getStringPref("last_facebook_sync_date", null) == null) {
                            // initial login to app
                            Localytics.tagEvent("FbFirstLogin");
                            App.getAdsManager().setAdLayout(Integer.valueOf(SettingsPrefs.getIntPref("current_ad_layout", 1)));
                        }
                            
                        // A successful login resets the invalidation counter, which the null-token
                        // branch sets to 1.
                        if (SettingsPrefs.getIntPref("facebook_session_invalidated_counter", 0) > 0) {
                        	SettingsPrefs.putIntPref("facebook_session_invalidated_counter", 0);
                        }
                            
                        XMPPService.sendFacebookToken(currentAccessToken.getUserId(), currentAccessToken.getToken(), false, false);
                    } else if (!currentAccessToken.getToken().equals(oldAccessToken.getToken())) {
                        Localytics.tagEvent("FbTokenChanged");
                        XMPPService.sendFacebookToken(currentAccessToken.getUserId(), currentAccessToken.getToken(), false, false);
                    }
                }
                else {
                    // After setTokenInvalidationSkipped(true), one null token is absorbed
                    // silently. Otherwise the invalidation is counted and
                    // AccessTokenInvalidatedHolder is posted.
                    if (App.isTokenInvalidationSkipped()) {
                        App.setTokenInvalidationSkipped(false);
                    }
                    else {
                    	Localytics.tagEvent("FbTokenInvalidated");
            	        Logger.log("QuaderaApp", "FB token invalidated");
            	        SettingsPrefs.putIntPref("facebook_session_invalidated_counter", 1);
                    	App.getEventBus().post(new AccessTokenInvalidatedHolder());
                    }
                        
                    Logger.log("QuaderaApp", "FB current token: NULL");
                    // The revoke is sent only when a token existed before, so a change from null
                    // to null sends nothing.
                    if (oldAccessToken != null) {
                        XMPPService.sendFacebookToken(null, null, true, false);
                    }
                }

                if (oldAccessToken != null) {
                    Logger.log("QuaderaApp", "FB old token: [hidden], isExpired=" + oldAccessToken.isExpired());
                } else {
                    Logger.log("QuaderaApp", "FB old token: NULL");
                }
                // Every change, including an absorbed invalidation, ends with an
                // AccessTokenChangedHolder event.
                App.getEventBus().post(new AccessTokenChangedHolder());
            }
        };

        //start loading object providers
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Installs an HTTP response cache of 10 * 1024 * 1024 = 10,485,760 bytes in
                    // the "http" subdirectory of the cache dir. A failure is reported and startup
                    // continues.
                    HttpResponseCache.install(new File(getCacheDir(), "http"), 10 * 1024 * 1024);
                } catch (IOException e) {
                    App.reportException(e);
                }
                // Fills contactMap from disk before the upgrade steps below iterate over it.
                loadContacts();

                // initialize or update data (used for specific app upgrades)
                if (!TextUtils.isEmpty(SettingsPrefs.getStringPref("registration_jid", null))) {
                    String lastAppVersionName = SettingsPrefs.getStringPref("last_app_version_name", null);
                    // With no stored version name, each contact's image link is reset to its
                    // cached avatar URI only if that file exists (null otherwise), and its vCard
                    // timestamp is cleared.
                    if (lastAppVersionName == null) {
                        // update to current version
                        ConcurrentHashMap<String, Contact> map = App.getContactMap();
                        // Chat list entries are read lazily, newest LastDate first.
                        LazyList<ChatListEntry> chatList = daoSession.getQuaderaChatListEntryDao().queryBuilder().orderDesc(QuaderaChatListEntryDao.Properties.LastDate).build().listLazy();
                        for (Contact c : map.values()) {
                            String avatarUri = MediaCache.getAvatarUri(c.getJid());
                            File vCardAvatarUri = null;
                            if (avatarUri != null) {
                                try {
                                    vCardAvatarUri = new File(new URI(avatarUri));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (vCardAvatarUri != null && vCardAvatarUri.exists()) {
                                c.setImageLink(avatarUri);
                            } else {
                                c.setImageLink(null);
                            }
                            // The contact is saved with an empty timestamp and without notifying
                            // listeners.
                            c.setVCardTimeStamp("");
                            App.persistContact(c, false);
                        }

                        // update ChatListEntries
                        for (ChatListEntry c : chatList) {
                            String jidToCheck = c.jid;
                            Contact contact = null;
                                
                            // Only group JIDs are looked up as contacts. For any other JID contact
                            // stays null, and the entry takes the cached avatar URI as it is,
                            // which may be null.
                            if(JidUtils.isGroupJid(jidToCheck)) {
                            	contact = App.getContactByJid(jidToCheck);
                            }
                                
                            String avatarUri = MediaCache.getAvatarUri(c.jid);
                            if (contact != null) {
                                File vCardAvatarUri = null;
                                if (avatarUri != null) {
                                    try {
                                        vCardAvatarUri = new File(new URI(avatarUri));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (vCardAvatarUri != null && vCardAvatarUri.exists()) {
                                    // For a group with a known contact, the link becomes the file
                                    // URI of the avatar when that file exists and null otherwise.
                                    c.imageLink = Uri.fromFile(vCardAvatarUri).toString();
                                } else {
                                    c.imageLink = null;
                                }
                            } else {
                                c.imageLink = avatarUri;
                            }
                            // Each entry is written in its own transaction.
                            daoSession.getQuaderaChatListEntryDao().updateInTx(c);
                        }
                    }

                    // reset vCard timestamps
                    int lastAppVersionCode = SettingsPrefs.getIntPref("last_app_version_code", -1);
                    if (lastAppVersionCode == -1) {
                        ConcurrentHashMap<String, Contact> map = App.getContactMap();
                        for (Contact c : map.values()) {
                            c.setVCardTimeStamp("-1");
                            App.persistContact(c, false);
                        }
                    }
                }
                // Recording the current version name and code makes both upgrade branches run at
                // most once.
                SettingsPrefs.putStringPref("last_app_version_name", AppUtils.getAppVersionName(App.this));
                SettingsPrefs.putIntPref("last_app_version_code", Integer.valueOf(AppUtils.getAppVersionCode(App.this)));

                // JidUtils leaves its loading state only after contacts are loaded and upgraded.
                JidUtils.setLoading(false);

                // Each value is posted sticky, so later subscribers or DataBus.request can still
                // get it. Missing or unreadable files give empty maps or default objects here.
                App.getEventBus().postSticky(new LookupKeysToPhoneNumbers(loadLookupKeysToPhoneNumbers()));
                App.getEventBus().postSticky(new PhoneNumberOccurrencesMap(loadPhoneNumberOccurrencesMap()));
                App.getEventBus().postSticky(new LookupKeysToJids(loadLookupKeysToJids()));
                App.getEventBus().postSticky(loadPoints());
                App.getEventBus().postSticky(loadPrizeDrawStatus());
                App.getEventBus().postSticky(loadTiersConfig());
                App.getEventBus().postSticky(loadStaticValues());

                // Registered last, after contacts and lookup data are published. With
                // notifyForDescendants set to true, a change to any URI under the contacts URI
                // triggers the observer.
                App.this.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, new ContentChangeObserver());
            }
        }).start();
    }

    public static boolean isLiteMode() {
        return liteMode;
    }
    public static Picasso getImageLoader() {
        return imageLoader;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * These static getters dereference instance, so they throw NullPointerException when called
     * before onCreate.
     */
    public static AccountApiClient getWsClient() {
        return instance.wsClient;
    }

    public static boolean isDebugMode() {
        return instance.debugMode;
    }

    public static boolean isTypingStatusEnabled() {
        return instance.typingStatusEnabled;
    }

    public static EventBus getEventBus() {
        return instance.eventBus;
    }

    public static String getAppPackageName() {
        return instance.getApplicationContext().getPackageName();
    }
    
    /**
     * An empty map is treated as not yet loaded and is reloaded from disk, so with no contact
     * files every call rescans the directory. loadContacts clears and refills the same map object
     * and returns it.
     */
    public static ConcurrentHashMap<String, Contact> getContactMap() {
        if (contactMap == null || contactMap.isEmpty()) {
            contactMap = loadContacts();
        }

        return contactMap;
    }
    
    /**
     * Returns whatever map was last handed to setContactsCache; it starts out empty.
     */
    public static ConcurrentHashMap<String, Contact> getContactsCache() {
        if (contactsCache != null)
            contactsCache.size();
        return contactsCache;
    }
    
    /**
     * Reads contactMap directly without triggering a reload, so only contacts already in memory
     * count. The result is sorted with JidUtils.sortContacts.
     */
    public static ArrayList<Contact> getActiveGroupContacts() {
        ArrayList<Contact> res = new ArrayList<Contact>();
        for (Contact c : contactMap.values()) {
            if (c.isGroupContact() && c.isActive() && !c.isHidden()) {
                res.add(c);
            }
        }
        JidUtils.sortContacts(res);
        return res;
    }
    
    /**
     * Keeps Facebook contacts that are neither hidden nor blocked, sorted like the other lists.
     */
    public static ArrayList<Contact> getFacebookContacts() {
        ArrayList<Contact> res = new ArrayList<Contact>();
        for (Contact c : contactMap.values()) {
            if ((c.isFacebookContact() && !c.isHidden() && !c.isBlocked())) {
                res.add(c);
            }
        }
        JidUtils.sortContacts(res);
        return res;
    }
    
    public static List<Contact> getVisibleContacts() {
        // Without the READ_CONTACTS permission the visible list falls back to Facebook contacts.
        // With it, every non-group contact in memory that is neither hidden nor blocked is
        // returned.
        boolean facebookFriends = !PermissionUtils.hasPermission(instance, "android.permission.READ_CONTACTS");
        if (facebookFriends) {
            return getFacebookContacts();
        }

        ArrayList<Contact> res = new ArrayList<Contact>();
        for (Contact c : contactMap.values()) {
            if (!c.isGroupContact() && !c.isHidden() && !c.isBlocked()) {
                res.add(c);
            }
        }
        JidUtils.sortContacts(res);
        return res;
    }
    
    /**
     * Blocked non-group contacts are listed whether or not they are hidden.
     */
    public static List<Contact> getBlockedContacts() {
        ArrayList<Contact> res = new ArrayList<Contact>();
        for (Contact c : contactMap.values()) {
            if (!c.isGroupContact() && c.isBlocked()) {
                res.add(c);
            }
        }
        JidUtils.sortContacts(res);
        return res;
    }
    
	/**
	 * Null or empty JIDs return null. A miss in memory falls back to disk, and a file found there
	 * is added to contactMap by loadContact, so the next lookup is answered from memory.
	 */
	public static Contact getContactByJid(String jid) {
        Contact res = null;

        if (TextUtils.isEmpty(jid)) {
            return null;
        }

        res = contactMap.get(jid);

        if (res == null) {
            res = loadContact(jid);
        }
        return res;
    }

	/**
	 * Each file name in the Contacts directory is taken as a JID. Clearing first removes contacts
	 * whose files no longer exist, but a thread reading contactMap during the reload can see it
	 * only partly filled.
	 */
	private static ConcurrentHashMap<String, Contact> loadContacts() {
        synchronized (contactDirLock) {
            contactMap.clear();
            File file = instance.getDir("Contacts", Context.MODE_PRIVATE);
            File[] contactFiles = file.listFiles();
            for (File contactFile : contactFiles) {
                String contactJid = contactFile.getName();
                loadContact(contactJid);
            }
            return contactMap;
        }
    }
    
    /**
     * Returns the deserialized contact and caches it under the requested JID. It returns null when
     * the JID resolves outside the Contacts directory, the file does not exist, or reading fails.
     * Every exception is caught here: NullPointerException silently, the others with a printed
     * stack trace.
     */
    private static Contact loadContact(String contactJid) {
        Contact c = null;
        synchronized (contactFileLock) {
            try {
                File file = instance.getDir("Contacts", Context.MODE_PRIVATE);
                File contactFile = resolveContactFile(file, contactJid);
                if (contactFile != null && contactFile.exists()) {
                    FileInputStream fileIn = new FileInputStream(contactFile);
                    try {
                        BufferedInputStream bufferedIn = new BufferedInputStream(fileIn);
                        ObjectInputStream in = new ObjectInputStream(bufferedIn);
                        c = (Contact) in.readObject();
                        // Cached under the requested JID, which is the file name, not under the
                        // deserialized contact's own getJid().
                        contactMap.put(contactJid, c);

                        in.close();
                        bufferedIn.close();
                    } finally {
                        // The finally block closes the file stream even when deserialization
                        // throws.
                        fileIn.close();
                    }
                    Logger.log("App", "loadContact " + c.getJid() + ", hidden=" + c.isHidden() + ", active=" + c.isActive() + ", isBlocked=" + c.isBlocked());
                }
            } catch (NullPointerException e) {
                // ignored
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return c;
    }

    /**
     * Returns the file for the JID only when its canonical path lies strictly inside baseDir. For
     * example, "user@host" gives baseDir/user@host and is accepted. "../other" resolves next to
     * the directory and yields null, and an empty JID resolves to baseDir itself, which lacks the
     * trailing separator and also yields null.
     */
    private static File resolveContactFile(File baseDir, String jid) {
        File candidate = new File(baseDir, jid);
        try {
            String basePath = baseDir.getCanonicalPath();
            String candidatePath = candidate.getCanonicalPath();
            // Appending the separator also stops a sibling directory whose name only begins with
            // the base directory's name from matching.
            if (candidatePath.startsWith(basePath + File.separator)) {
                return candidate;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Persists the contact and posts a ContactSavedEvent.
     */
    public static void saveContact(Contact c) {
        persistContact(c, true);
    }
    
    /**
     * Throws IllegalArgumentException for an empty JID. A write failure, including a JID that
     * resolves outside the directory, is only printed, yet the contact is still put into
     * contactMap, so memory and disk can differ until the next successful write.
     */
    public static void persistContact(Contact c, boolean notify) {
        Logger.log("App", "saveContact enter" + c.getJid() + ", hidden=" + c.isHidden() + ", active=" + c.isActive() + ", isBlocked=" + c.isBlocked());
    	synchronized (contactFileLock) {
	        if (TextUtils.isEmpty(c.getJid())) {
	            throw new IllegalArgumentException("Contact JID can't be empty");
	        }
	
	        File baseDir = instance.getDir("Contacts", Context.MODE_PRIVATE);
	        File output = resolveContactFile(baseDir, c.getJid());
			try {
				if (output == null) {
					// Turning a rejected path into FileNotFoundException sends it to the same
					// print-and-continue handling as a failed open.
					throw new FileNotFoundException(c.getJid());
				}
				FileOutputStream fileOut = new FileOutputStream(output);
				BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut);
				ObjectOutputStream out = null;
				out = new ObjectOutputStream(bufferedOut);
				out.writeObject(c);
				// The object stream is flushed through the buffer before the streams are closed
				// outermost first.
				out.flush();
				bufferedOut.flush();
				out.close();
				bufferedOut.close();
				fileOut.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

	        // The map is updated under the same lock as the file write, so no loadContact can run
	        // between writing the file and updating the map.
	        contactMap.put(c.getJid(), c);
    	}

        // The event is posted after the lock is released. Being sticky, the last saved contact
        // stays available to subscribers that register later.
        if (notify) {
            instance.eventBus.postSticky(new ContactSavedEvent(c));
        }
        Logger.log("App", "saveContact leave" + c.getJid() + ", hidden="+c.isHidden() + ", active="+c.isActive() + ", isBlocked=" + c.isBlocked());
    }
    
    public static void setAdjustEnabled(boolean isEnabled) {
        // Enabling turns Adjust's offline mode off, and disabling turns it on.
        if (isEnabled) {
            com.adjust.sdk.Adjust.setOfflineMode(false);
        } else {
            com.adjust.sdk.Adjust.setOfflineMode(true);
        }
    }

    // clears the image memory cache two seconds after the last call on this handler
    public static void clearImageCacheDelayed(Handler handler) {
        // removeCallbacksAndMessages(null) drops every pending runnable and message on this
        // handler, not only earlier clears, so a handler shared with other work loses those posts
        // too. For example, calls at 0 ms and 1500 ms produce a single clear at 3500 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                imageCache.clear();
            }
        }, 2000L);
    }

    /**
     * Uses the same two-second debounce. afterClear runs only for the last call in a burst;
     * callbacks passed to earlier calls are dropped along with their clears.
     */
    public static void clearImageCacheDelayedAndRun(Handler handler, final Runnable afterClear) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                imageCache.clear();
                afterClear.run();
            }
        }, 2000L);
    }
    
    /**
     * Empty JIDs are ignored, and so are JIDs with no contact in memory or on disk. The stored
     * contact, not the argument, gets the new timestamp and is saved with notification.
     */
    public static void updateGroupMembersTimestamp(Contact groupContact, String groupMembersTimestamp) {
        if (!TextUtils.isEmpty(groupContact.getJid())) {
        	synchronized (contactDirLock) {
	            Logger.log("QuaderaApp", "updateGroupMembersTimestamp enter");
	            Contact c = contactMap.get(groupContact.getJid());
	            if (c == null) {
	                c = loadContact(groupContact.getJid());
	            }
	            if (c != null) {
	                c.setGroupMembersTimestamp(groupMembersTimestamp);
	                persistContact(c, true);
	            }
	            Logger.log("QuaderaApp", "updateGroupMembersTimestamp leave");
        	}
        }
    }
    
    /**
     * Returns null for an empty JID. For an unknown JID it creates the contact only when some
     * participant value is "member" or "owner"; an existing contact is updated whatever the roles.
     * Either way the result is marked active and visible and saved with a ContactSavedEvent.
     */
    public static Contact createOrUpdateVisibleGroupContact(String jid, String groupName, HashMap<String, String> groupParticipants, HashMap<String, String> altNames) {
        if (!TextUtils.isEmpty(jid)) {
        	synchronized (contactDirLock) {
	            Logger.log("QuaderaApp", "createVisibleGroupContactIfNeededOrUpdate enter");
	            Contact c = contactMap.get(jid);
	            if (c == null) {
	                c = loadContact(jid);
	            }
	
	            if (c == null) {
	                // For example, a participant map with the value "member" creates the contact,
	                // while an empty map, or one holding only other values, returns null.
	                if (!groupParticipants.containsValue("member") && !groupParticipants.containsValue("owner")) {
	                    return null;
	                }
	                c = new Contact(jid, groupName, null);
	                c.addParticipants(instance, groupParticipants, altNames);
	                c.setActive(true);
	                c.setIsHidden(false);
	            } else {
	                c.setGroupName(groupName);
	                c.updateParticipants(instance, groupParticipants, altNames);
	                c.setActive(true);
	                c.setIsHidden(false);
	            }
	
	            persistContact(c, true);
	
	            Logger.log("QuaderaApp", "createVisibleGroupContactIfNeededOrUpdate leave");
	            return c;
        	}
        }
        
        return null;
    }

    /**
     * Creates hidden contacts for a message's sender and chat JID when neither memory nor disk
     * knows them. It returns only the newly created ones, so the list holds zero to two entries.
     * These contacts are saved without events.
     */
    public static ArrayList<Contact> createHiddenGroupContactIfNeeded(ChatItem item) {
        synchronized (contactDirLock) {
            Logger.log("QuaderaApp", "createHiddenGroupContactIfNeeded enter");
            ArrayList<Contact> created = new ArrayList<Contact>();
            if (!TextUtils.isEmpty(item.senderJid)) {
                Contact c = contactMap.get(item.senderJid);
                // The existing contact is taken from memory first and from disk second; only when
                // both miss is a new one created.
                if ((c == null ? loadContact(item.senderJid) : c) == null) {
                    // A non-empty nickname takes precedence over the sender name.
                    Contact newContact = new Contact(item.senderJid, !TextUtils.isEmpty(item.nickname) ? item.nickname : item.senderName);
                    newContact.setIsHidden(true);
                    // The sender is active unless it is the service JID or an official JID.
                    if (!item.senderJid.equals(SettingsPrefs.getServiceJid()) && !JidUtils.isOfficialJid(item.senderJid)) {
                        newContact.setActive(true);
                    } else {
                        newContact.setActive(false);
                    }
                    persistContact(newContact, false);
                    created.add(newContact);
                }
            }
            if (!TextUtils.isEmpty(item.jid)) {
                Contact c = contactMap.get(item.jid);
                if ((c == null ? loadContact(item.jid) : c) == null) {
                    Contact newContact = new Contact(item.jid, item.recipientName);
                    newContact.setIsHidden(true);
                    newContact.setActive(true);
                    persistContact(newContact, false);
                    created.add(newContact);
                }
            }
            Logger.log("QuaderaApp", "createHiddenGroupContactIfNeeded leave");
            return created;
        }
    }
    
    /**
     * Ignores a null vCard or an empty JID. Otherwise it merges the vCard into the stored contact,
     * refreshes the cached avatar and the chat list entry, stores the timestamp and saves with
     * notification, all under contactDirLock.
     */
    public static void updateContactFromVCard(String mJid, VCard vCard, String vCardTimeStamp) {
        if (vCard != null && !TextUtils.isEmpty(mJid)) {
        	synchronized (contactDirLock) {
	            Contact c = contactMap.get(mJid);
	            
	            if (c == null) {
	                c = loadContact(mJid);
	            }
	            
	            if (c == null) {
	            	// An unknown JID is ignored unless it is the service JID. That one gets a new
	            	// hidden, inactive contact named from a string resource.
	            	if (!mJid.equals(SettingsPrefs.getServiceJid())) {
	            		return;
	            	}
	            	
	            	c = new Contact(mJid, instance.getString(R.string.quadera_avatar));
	                c.setActive(false);
	                c.setIsHidden(true);
	            }
	            
	            // A non-empty nickname always becomes the group name, even for contacts that are
	            // not groups.
	            if (!TextUtils.isEmpty(vCard.getNickName())) {
	            	c.setGroupName(vCard.getNickName());
	            }
	            // Official JIDs take the nickname as first name. Other non-group, non-excluded
	            // contacts take first and last name only when the first name is non-empty, and a
	            // missing last name becomes "".
	            if (JidUtils.isOfficialJid(mJid)) {
	            	c.setFirstName(vCard.getNickName());
	            } else if (!JidUtils.isExcludedJid(mJid) && !c.isGroupContact() && !TextUtils.isEmpty(vCard.getFirstName())) {
	            	c.setFirstName(vCard.getFirstName());
	            	c.setSurname(vCard.getLastName() != null ? vCard.getLastName() : "");
	            }
	            // Smack's getField returns null for an absent field, which then clears the stored
	            // colour.
	            c.setAvatarBackgroundHtmlColor(vCard.getField("colourCode"));
	
	            MediaCache.saveVCardAvatar(vCard, c);
	            MediaCache.updateAvatar(c);
	            ChatUtils.updateChatListEntry(c.getJid(), c.getAvatarBackgroundHtmlColor(), c.getName(), c.getImageLink());
	            // A null timestamp is stored as an empty string. The save posts a sticky
	            // ContactSavedEvent, followed by a plain ContactUpdatedEvent.
	            c.setVCardTimeStamp(vCardTimeStamp == null ? "" : vCardTimeStamp);
	            App.persistContact(c, true);
	            instance.eventBus.post(new ContactUpdatedEvent(mJid));
        	}
        }
    }

    /**
     * Hides every contact in memory whose JID is missing from the list. Each is saved with
     * notification and gets a sticky ContactHiddenEvent. Contacts already hidden are left
     * untouched, contacts present only on disk are not considered, and an empty list hides every
     * visible contact in memory.
     */
    public static void hideMissingContacts(LinkedList<String> contacts) {
    	synchronized (contactDirLock) {
	        for (String jid : ((AbstractMap<String, Contact>) contactMap).keySet()) {
	            if (!contacts.contains(jid)) {
	                Contact c = contactMap.get(jid);
	                if (c != null && !c.isHidden()) {
	                    c.setIsHidden(true);
	                    persistContact(c, true);
	                    instance.eventBus.postSticky(new ContactHiddenEvent(c));
	                }
	            }
	        }
        }
    }
    
    /**
     * Only group JIDs are marked inactive. Non-group contacts that are found stay unchanged,
     * unknown JIDs are only logged, and empty entries are skipped.
     */
    public static void markContactsInactive(Collection<String> mucJids) {
    	synchronized (contactDirLock) {
	        for (String from : mucJids) {
	            if (TextUtils.isEmpty(from)) {
	                continue;
	            }
	            Contact c = contactMap.get(from);
	            if (c == null) {
	                c = loadContact(from);
	            }
	            if (c != null) {
	                if (JidUtils.isGroupJid(from)) {
	                    c.setActive(false);
	                    persistContact(c, true);
	                }
	            } else {
	                Logger.log("QuaderaApp", "markJidInactive called for non existing contact, jid=" + from);
	            }
        	}
    	}
    }
    
    /**
     * Hides each listed contact of any kind, loading it from disk when needed, and saves it with
     * notification. Unknown JIDs are logged and empty entries are skipped.
     */
    public static void hideContacts(Collection<String> mucJids) {
    	synchronized (contactDirLock) {
	        for (String from : mucJids) {
	            if (TextUtils.isEmpty(from)) {
	                continue;
	            }
	            Contact c = contactMap.get(from);
	            if (c == null) {
	                c = loadContact(from);
	            }
	            if (c != null) {
	                c.setIsHidden(true);
	                persistContact(c, true);
	            } else {
	                Logger.log("QuaderaApp", "markJidsInactive called for non existing contact, jid=" + from);
	            }
        	}
    	}
    }

    public static void setContactsCache(ConcurrentHashMap<String, Contact> contacts) {
        contactsCache = contacts;
    }

    /**
     * On API 23 and above it asks UsageStatsManager whether the system has put the app in standby
     * and stores the answer in appInactive. On older versions the flag keeps its last value.
     */
    public static void updateAppInactiveState() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		UsageStatsManager usageStatsManager = (UsageStatsManager) instance.getSystemService(Context.USAGE_STATS_SERVICE);
            boolean isInactive = usageStatsManager.isAppInactive(App.getAppPackageName());
            if (isInactive) {
            	Logger.info("QuaderaApp", "App is in inactive mode.");
            	Logger.logMessage("Update app inactive state: app is in inactive mode.");
            	instance.appInactive = true;
            } else {
            	Logger.info("QuaderaApp", "App is in active mode.");
            	Logger.logMessage("Update app inactive state: app is in active mode.");
            	instance.appInactive = false;
            }
    	}
    }
    
    public static boolean isInBackground() {
        // Reads the foreground flag kept by ActivityLifecycleTracker.
        return !ActivityLifecycleTracker.getInstance().foreground;
    }

    public static DaoSession getDaoSession() {
    	return instance.daoSession;
    }

    /**
     * A null activity shows nothing. Volley connection, network and timeout errors are split by
     * whether an active network is connected: without one the dialog asks the user to check the
     * internet, with one it reports a network problem. Any other exception shows the generic
     * system-error text.
     */
    public static void showErrorDialog(BaseTitleActivity activity, Exception e) {
        if (activity == null) {
            return;
        }

        AppConstants.DialogType type = AppConstants.DialogType.ERROR;

        if (e instanceof NoConnectionError || e instanceof NetworkError || e instanceof TimeoutError) {
            final ConnectivityManager conMgr = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnectionFound = false;
            if (conMgr != null) {
                final NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    isConnectionFound = true;
                }
            }

            if (!isConnectionFound) {
                AlertDialogFragment.showAlertWithMessage(activity,
                        activity.getString(R.string.app_name),
                        activity.getString(R.string.please_check_internet),
                        activity.getString(R.string.ok),
                        null,
                        type,
                        null);
            } else {
                AlertDialogFragment.showAlertWithMessage(activity,
                        activity.getString(R.string.app_name),
                        activity.getString(R.string.network_problem),
                        activity.getString(R.string.ok),
                        null,
                        type,
                        null);
            }
        } else {
            AlertDialogFragment.showAlertWithMessage(activity,
                    activity.getString(R.string.app_name),
                    activity.getString(R.string.there_was_an_error_in_the_system),
                    activity.getString(R.string.ok),
                    null,
                    type,
                    null);
        }
    }

    public static AppHelper getAdsManager() {
        return adsManager;
    }

    public static CallbackManager getFacebookManager() {
        return facebookManager;
    }

    public static boolean isTokenInvalidationSkipped() {
        return instance.skipTokenInvalidation;

    }

    public static void setTokenInvalidationSkipped(boolean skip) {
        instance.skipTokenInvalidation = skip;
    }

    public static boolean isAppInactive() {
        return instance.appInactive;

    }

    public static String getXmppHost() {
        return getConfigXmppHost();
    }

    public static int getXmppPort() {
        return getConfigXmppPort();
    }

    /**
     * All config values come from one string array resource whose name is the config_name string.
     * The indices used are 0 API base URL, 1 API client name, 2 XMPP host, 3 server URL, 4
     * fallback Localytics key, 5 XMPP port, 6 prize-collection flag and 7 sharing flag.
     */
    public static String getServerUrl() {
        return instance.getResources().getStringArray(instance.getResources().getIdentifier(instance.getString(R.string.config_name),
                "array", instance.getPackageName()))[3];
    }

    public static String getConfigInfo() {
        // Joins the config name, a space and host:port; for example, name N, host H and port 5222
        // give "N H:5222".
        return instance.getString(R.string.config_name) + " " + getXmppHost() + ":" + getXmppPort();
    }

    public static boolean shouldRefreshConnection() {
        // True when the app is in standby or the XMPP service is not both connected and
        // authenticated.
        return instance.appInactive || !XMPPService.isConnectedAndAuthenticated();
    }

    public static DataBus getDataBus() {
        return instance.dataBus;
    }

    /**
     * Treats the sticky event of each type as that type's current value: post replaces it and
     * request delivers it again.
     */
    public static final class DataBus {

        public void request(Class<?> type) {
            // Re-posts the current sticky value of exactly that class as a normal event, so
            // current subscribers receive it again. Nothing happens if no value of that type was
            // posted.
            Object value = instance.eventBus.getStickyEvent(type);
            if (value != null) {
                instance.eventBus.post(value);
            }
        }

        public void post(Object value) {
            // Sticky posting delivers to current subscribers and keeps the value for request and
            // for later registrations.
            instance.eventBus.postSticky(value);
        }
    }

    public static String getApiBaseUrl() {
    	return instance.getResources().getStringArray(instance.getResources().getIdentifier(instance.getString(R.string.config_name),
                "array", instance.getPackageName()))[0];
    }

    public static String getApiClientName() {
    	return instance.getResources().getStringArray(instance.getResources().getIdentifier(instance.getString(R.string.config_name),
                "array", instance.getPackageName()))[1];
    }

    public static String getConfigXmppHost() {
    	return instance.getResources().getStringArray(instance.getResources().getIdentifier(instance.getString(R.string.config_name),
                "array", instance.getPackageName()))[2];
    }

    public static boolean isPrizeCollectionEnabled() {
        // Boolean.parseBoolean yields true only for "true" in any letter case; any other text
        // reads as false.
        return Boolean.parseBoolean(instance.getResources().getStringArray(instance.getResources().getIdentifier(instance.getString(R.string.config_name),
        	"array", instance.getPackageName()))[6]);
    }

    public static boolean isSharingEnabled() {
        return Boolean.parseBoolean(instance.getResources().getStringArray(instance.getResources().getIdentifier(instance.getString(R.string.config_name),
        	"array", instance.getPackageName()))[7]);
    }

    public static int getConfigXmppPort() {
    	// Integer.parseInt throws NumberFormatException when index 5 is not a decimal integer.
    	return Integer.parseInt(instance.getResources().getStringArray(instance.getResources().getIdentifier(instance.getString(R.string.config_name),
        	"array", instance.getPackageName()))[5]);

    }

    /**
     * The stack trace is always printed, and the exception log is written when it exists. The
     * exception goes to Crittercism only when crittercism_enabled is exactly "true" and it is not
     * an SSLException or subclass.
     */
    public static void reportException(Exception e) {
        e.printStackTrace();

        if (Logger.exceptionLog != null) {
            Logger.exceptionLog.debug(e.getMessage(), e);
        }

        if (instance.getString(R.string.crittercism_enabled).equals("true")) {
            if (!(e instanceof SSLException)) {
            	com.crittercism.app.Crittercism.logHandledException(e);
            }
        }
    }

    public static String getLocalyticsAppKey() {
        // falls back to the key in the config array when the package can't be found
        String result;

        // The key comes from the LOCALYTICS_APP_KEY meta-data in this package's manifest entry.
        // Only a NameNotFoundException switches to config index 4.
        try {
        	PackageManager pm = instance.getPackageManager();
            String pkgName = instance.getPackageName();
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            result = bundle.getString("LOCALYTICS_APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = instance.getResources().getStringArray(instance.getResources().getIdentifier(instance.getString(R.string.config_name),
                    "array", instance.getPackageName()))[4];
        }

        return result;
    }

    /**
     * Empties contactMap, deletes every file in the Contacts directory and deletes oldContactBook
     * under the files directory, all under contactDirLock. A later getContactMap sees an empty map
     * and rescans the now empty directory.
     */
    public static void clearContactFiles() {
        synchronized (contactDirLock) {
            contactMap.clear();
            File file = instance.getDir("Contacts", Context.MODE_PRIVATE);
            File[] contactFiles = file.listFiles();
            for (File contactFile : contactFiles) {
                contactFile.delete();
            }
            File file2 = new File(instance.getFilesDir() + "/oldContactBook");
            file2.delete();
        }
    }

    /**
     * Overwrites the file with the whole serialized map. Failures are printed and otherwise
     * ignored, and contactDirLock keeps the write from interleaving with the matching load.
     */
    public static void saveLookupKeysToPhoneNumbers(HashMap<String, Set<String>> lookupKeysToPhoneNumbers) {
        synchronized (contactDirLock) {
        	try {
                FileOutputStream fileOut = instance.openFileOutput("LookupKeysToPhoneNumbers", Context.MODE_PRIVATE);
                BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut);
                ObjectOutputStream out = null;
                out = new ObjectOutputStream(bufferedOut);
                out.writeObject(lookupKeysToPhoneNumbers);
                out.flush();
                bufferedOut.flush();
                out.close();
                bufferedOut.close();
                fileOut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Same write pattern as the phone-number map, into the LookupKeysToJids file.
     */
    public static void saveLookupKeysToJids(HashMap<String, String> lookupKeysToJids) {
        synchronized (contactDirLock) {
        	try {
                FileOutputStream fileOut = instance.openFileOutput("LookupKeysToJids", Context.MODE_PRIVATE);
                BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut);
                ObjectOutputStream out = null;
                out = new ObjectOutputStream(bufferedOut);
                out.writeObject(lookupKeysToJids);
                out.flush();
                bufferedOut.flush();
                out.close();
                bufferedOut.close();
                fileOut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Any failure, such as a missing file before the first save or a class mismatch, yields an
     * empty map instead of an exception.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> loadLookupKeysToJids() {
        HashMap<String, String> lookupKeysToJids;

        synchronized (contactDirLock) {
	        try {
	            FileInputStream fileIn = instance.openFileInput("LookupKeysToJids");
	            BufferedInputStream bufferedIn = new BufferedInputStream(fileIn);
	            ObjectInputStream in = new ObjectInputStream(bufferedIn);
	            lookupKeysToJids = (HashMap<String, String>) in.readObject();
	
	            in.close();
	            bufferedIn.close();
	            fileIn.close();
	        } catch (Exception e) {
	            lookupKeysToJids = new HashMap<String, String>();
	            e.printStackTrace();
	        }
        }
        return lookupKeysToJids;
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, Set<String>> loadLookupKeysToPhoneNumbers() {
        HashMap<String, Set<String>> lookupKeysToPhoneNumbers;

        synchronized (contactDirLock) {
        	try {
	            FileInputStream fileIn = instance.openFileInput("LookupKeysToPhoneNumbers");
	            BufferedInputStream bufferedIn = new BufferedInputStream(fileIn);
	            ObjectInputStream in = new ObjectInputStream(bufferedIn);
	
	            lookupKeysToPhoneNumbers = (HashMap<String, Set<String>>) in.readObject();
	            in.close();
	            bufferedIn.close();
	            fileIn.close();
	
	        } catch (Exception e) {
	        	lookupKeysToPhoneNumbers = new HashMap<String, Set<String>>();
	            e.printStackTrace(); }

        }
        return lookupKeysToPhoneNumbers;
    }

    /**
     * Stored in the QuaderaPhoneNumberOccurrencesMap file under contactDirLock; write failures are
     * only printed.
     */
    public static void savePhoneNumberOccurrencesMap(HashMap<String, Integer> phoneNumberOccurrencesMap) {
        synchronized (contactDirLock) {
        	try {
                FileOutputStream fileOut = instance.openFileOutput("QuaderaPhoneNumberOccurrencesMap", Context.MODE_PRIVATE);
                BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut);
                ObjectOutputStream out = null;
                out = new ObjectOutputStream(bufferedOut);
                out.writeObject(phoneNumberOccurrencesMap);
                out.flush();
                bufferedOut.flush();
                out.close();
                bufferedOut.close();
                fileOut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, Integer> loadPhoneNumberOccurrencesMap() {
        HashMap<String, Integer> phoneNumberOccurrencesMap;

        synchronized (contactDirLock) {
	        try {
	            FileInputStream fileIn = instance.openFileInput("QuaderaPhoneNumberOccurrencesMap");
	            BufferedInputStream bufferedIn = new BufferedInputStream(fileIn);
	            ObjectInputStream in = new ObjectInputStream(bufferedIn);
	            phoneNumberOccurrencesMap = (HashMap<String, Integer>) in.readObject();
	            in.close();
	            bufferedIn.close();
	            fileIn.close();
	        } catch (Exception e) {
	        	phoneNumberOccurrencesMap = new HashMap<String, Integer>();
	            e.printStackTrace();
	        }
        }
        return phoneNumberOccurrencesMap;
    }

    /**
     * Removes the URL's entries from the memory cache that Picasso shares with this class. Null or
     * empty URLs are ignored.
     */
    public static void removeFromImageCache(String url) {
        if (!TextUtils.isEmpty(url)) {
            imageCache.clearKeyUri(url);
        }
    }

    /**
     * The load and save pairs for Points, PrizeDrawStatus, TiersConfig and StaticValues lock on
     * the App instance, apart from the contact locks. Each load returns a freshly constructed
     * default object when its file is missing or unreadable.
     */
    public static Points loadPoints() {
        synchronized (instance) {
            Points result = new Points();
            try {
                Logger.log("App", "loadPoints=" + Points.class.getName());
                FileInputStream fileIn = instance.openFileInput("Points");
                BufferedInputStream bufferedIn = new BufferedInputStream(fileIn);
                ObjectInputStream in = new ObjectInputStream(bufferedIn);
                result = (Points) in.readObject();
                in.close();
                bufferedIn.close();
                fileIn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Replaces the Points file with the serialized object; write failures are printed and ignored.
     */
    public static void savePoints(Points points) {
        synchronized (instance) {
	        try {
	            FileOutputStream fileOut = instance.openFileOutput("Points", Context.MODE_PRIVATE);
	            BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut);
	            ObjectOutputStream out = null;
	            out = new ObjectOutputStream(bufferedOut);
	            out.writeObject(points);
	            out.flush();
	            bufferedOut.flush();
	            out.close();
	            bufferedOut.close();
	            fileOut.close();
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e1) {
	            e1.printStackTrace();
	        }
        }
    }

    /**
     * Reads the PrizeDrawStatus file, falling back to a new default PrizeDrawStatus on failure.
     */
    public static PrizeDrawStatus loadPrizeDrawStatus() {
        synchronized (instance) {
            PrizeDrawStatus result = new PrizeDrawStatus();
            try {
                Logger.log("App", "loadPoints=" + PrizeDrawStatus.class.getName());
                FileInputStream fileIn = instance.openFileInput("PrizeDrawStatus");
                BufferedInputStream bufferedIn = new BufferedInputStream(fileIn);
                ObjectInputStream in = new ObjectInputStream(bufferedIn);
                result = (PrizeDrawStatus) in.readObject();
                in.close();
                bufferedIn.close();
                fileIn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Logs the runtime class name, so a null argument throws NullPointerException before anything
     * is written.
     */
    public static void savePrizeDrawStatus(PrizeDrawStatus pds) {
        synchronized (instance) {
            try {
                Logger.log("App", "savePrizeDrawStatus=" + pds.getClass().getName());
                FileOutputStream fileOut = instance.openFileOutput("PrizeDrawStatus", Context.MODE_PRIVATE);
                BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut);
                ObjectOutputStream out = null;
                out = new ObjectOutputStream(bufferedOut);
                out.writeObject(pds);
                out.flush();
                bufferedOut.flush();
                out.close();
                bufferedOut.close();
                fileOut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reads the TiersConfig file, falling back to a new default TiersConfig on failure.
     */
    public static TiersConfig loadTiersConfig() {
        synchronized (instance) {
            TiersConfig result = new TiersConfig();
            try {
                Logger.log("App", "loadTiersConfig=" + TiersConfig.class.getName());
                FileInputStream fileIn = instance.openFileInput("TiersConfig");
                BufferedInputStream bufferedIn = new BufferedInputStream(fileIn);
                ObjectInputStream in = new ObjectInputStream(bufferedIn);
                result = (TiersConfig) in.readObject();
                in.close();
                bufferedIn.close();
                fileIn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Logs the runtime class name first, so a null argument throws NullPointerException before
     * anything is written.
     */
    public static void saveTiersConfig(TiersConfig tf) {
        synchronized (instance) {
            try {
                Logger.log("App", "saveTiersConfig=" + tf.getClass().getName());
                FileOutputStream fileOut = instance.openFileOutput("TiersConfig", Context.MODE_PRIVATE);
                BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut);
                ObjectOutputStream out = null;
                out = new ObjectOutputStream(bufferedOut);
                out.writeObject(tf);
                out.flush();
                bufferedOut.flush();
                out.close();
                bufferedOut.close();
                fileOut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
    
    /**
     * Reads the StaticValues file, falling back to a new default StaticValues on failure.
     */
    public static StaticValues loadStaticValues() {
        synchronized (instance) {
            StaticValues result = new StaticValues();
            try {
                Logger.log("App", "loadStaticValues=" + StaticValues.class.getName());
                FileInputStream fileIn = instance.openFileInput("StaticValues");
                BufferedInputStream bufferedIn = new BufferedInputStream(fileIn);
                ObjectInputStream in = new ObjectInputStream(bufferedIn);
                result = (StaticValues) in.readObject();
                in.close();
                bufferedIn.close();
                fileIn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
    
    /**
     * Logs the class literal's name, so unlike the other saves a null argument reaches
     * writeObject.
     */
    public static void saveStaticValues(StaticValues sv) {
        synchronized (instance) {
            try {
                Logger.log("App", "saveStaticValues=" + StaticValues.class.getName());
                FileOutputStream fileOut = instance.openFileOutput("StaticValues", Context.MODE_PRIVATE);
                BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut);
                ObjectOutputStream out = null;
                out = new ObjectOutputStream(bufferedOut);
                out.writeObject(sv);
                out.flush();
                bufferedOut.flush();
                out.close();
                bufferedOut.close();
                fileOut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Gives the sticky registration in onCreate a subscriber method for greenrobot EventBus to
     * find. It also absorbs the NoSubscriberEvent that EventBus posts when an event has no
     * subscriber.
     */
    public void onEvent(de.greenrobot.event.NoSubscriberEvent event) {}
}
