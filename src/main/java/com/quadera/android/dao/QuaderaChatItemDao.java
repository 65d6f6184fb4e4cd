package com.quadera.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import b.a.a.f;

public class QuaderaChatItemDao extends b.a.a.a_2 {


	public static final String TABLENAME = "QUADERA_CHAT_ITEM";


	private DaoSession session;


	public QuaderaChatItemDao(b.a.a.b.a_2 config, DaoSession session) {

		super(config, session);

		this.session = session;
	}


	public static void createTable(SQLiteDatabase database) {

		StringBuilder builder = new StringBuilder("CREATE TABLE ");

		builder.append("");

		builder.append("'QUADERA_CHAT_ITEM' (");

            builder.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,");

            builder.append("'ITEM_TYPE' INTEGER NOT NULL ,");

            builder.append("'TEXT' TEXT,");

            builder.append("'CONTENT_URI' TEXT,");

            builder.append("'MY' INTEGER NOT NULL ,");

            builder.append("'TIME_STAMP' INTEGER NOT NULL ,");

            builder.append("'THUMBNAIL_PATH' TEXT,");

            builder.append("'SENT' INTEGER NOT NULL ,");

            builder.append("'LATITUDE' TEXT,");

            builder.append("'LONGITUDE' TEXT,");

            builder.append("'PROGRESS' INTEGER NOT NULL ,");

            builder.append("'CHAT_ID' TEXT NOT NULL ,");

            builder.append("'SENDER_JID' TEXT,");

            builder.append("'S3_FILE_ID' TEXT,");

            builder.append("'FILE_EXT' TEXT,");

            builder.append("'DURATION' TEXT,");

            builder.append("'ADDRESS' TEXT,");

            builder.append("'MESSAGE_ID' TEXT,");

            builder.append("'ARCHIVED_ID' TEXT,");

            builder.append("'SELECTED' INTEGER NOT NULL ,");

            builder.append("'IS_NEW' INTEGER NOT NULL ,");

            builder.append("'DISPLAY_NAME_FROM' TEXT,");

            builder.append("'DISPLAY_NAME_TO' TEXT,");

            builder.append("'RESOURCE_DISPLAY_NAME_FROM' TEXT,");

            builder.append("'IS_DELIVERED' INTEGER NOT NULL ,");

            builder.append("'IS_DELIVERED_SENT' INTEGER NOT NULL ,");

            builder.append("'IS_SEEN' INTEGER NOT NULL ,");

            builder.append("'IS_SEEN_SENT' INTEGER NOT NULL ,");

            builder.append("'IS_HIDDEN' INTEGER NOT NULL ,");

            builder.append("'IS_DELETED' INTEGER NOT NULL ,");

            builder.append("'IS_COMPRESSED' INTEGER NOT NULL ,");

            builder.append("'IS_MEDIA_DOWNLOADED' INTEGER NOT NULL ,");

            builder.append("'IS_MEDIA_MISSING_ON_SERVER' INTEGER NOT NULL ,");

            builder.append("'SEND_RETRIES' INTEGER NOT NULL ,");

            builder.append("'VOUCHER_CODE' TEXT");

		builder.append(");");

		database.execSQL(builder.toString());
	}


	// Returns the primary key of the given entity.
	@Override
	public final Object a(Object entity) {

		ChatItem dao = (ChatItem) entity;

		return dao != null ? dao.id : null;
	}


	// Reads the primary key from the cursor.
	@Override
	public final Object a(Cursor cursor) {

		return cursor.isNull(0) ? null : cursor.getLong(0);
	}


	// Stores the generated row id as the entity's key.
	@Override
	protected final Object a(Object entity, long id) {

		((ChatItem) entity).id = id;

		return id;
	}


	// Builds an entity from the current cursor row.
	@Override
	public final Object b(Cursor cursor) {

		ChatItem dao = new ChatItem();

		dao.id = cursor.isNull(0) ? null : cursor.getLong(0);

		dao.itemType = cursor.getInt(1);

		dao.text = cursor.isNull(2) ? null : cursor.getString(2);

		dao.contentUri = cursor.isNull(3) ? null : cursor.getString(3);

		dao.my = cursor.getShort(4) != 0;

		dao.timeStamp = cursor.getLong(5);

		dao.thumbnailPath = cursor.isNull(6) ? null : cursor.getString(6);

		dao.sent = cursor.getShort(7) != 0;

		dao.latitude = cursor.isNull(8) ? null : cursor.getString(8);

		dao.longitude = cursor.isNull(9) ? null : cursor.getString(9);

		dao.progress = cursor.getInt(10);

		dao.chatId = cursor.getString(11);

		dao.senderJid = cursor.isNull(12) ? null : cursor.getString(12);

		dao.s3FileId = cursor.isNull(13) ? null : cursor.getString(13);

		dao.fileExt = cursor.isNull(14) ? null : cursor.getString(14);

		dao.duration = cursor.isNull(15) ? null : cursor.getString(15);

		dao.address = cursor.isNull(16) ? null : cursor.getString(16);

		dao.messageId = cursor.isNull(17) ? null : cursor.getString(17);

		dao.archivedId = cursor.isNull(18) ? null : cursor.getString(18);

		dao.selected = cursor.getShort(19) != 0;

		dao.isNew = cursor.getShort(20) != 0;

		dao.displayNameFrom = cursor.isNull(21) ? null : cursor.getString(21);

		dao.displayNameTo = cursor.isNull(22) ? null : cursor.getString(22);

		dao.resourceDisplayNameFrom = cursor.isNull(23) ? null : cursor.getString(23);

		dao.isDelivered = cursor.getShort(24) != 0;

		dao.isDeliveredSent = cursor.getShort(25) != 0;

		dao.isSeen = cursor.getShort(26) != 0;

		dao.isSeenSent = cursor.getShort(27) != 0;

		dao.isHidden = cursor.getShort(28) != 0;

		dao.isDeleted = cursor.getShort(29) != 0;

		dao.isCompressed = cursor.getShort(30) != 0;

		dao.isMediaDownloaded = cursor.getShort(31) != 0;

		dao.isMediaMissingOnServer = cursor.getShort(32) != 0;

		dao.sendRetries = cursor.getInt(33);

		dao.voucherCode = cursor.isNull(34) ? null : cursor.getString(34);

		return dao;
	}


	// Binds the entity's columns to the statement.
	@Override
	protected final void a(SQLiteStatement statement, Object entity) {

		ChatItem dao = (ChatItem) entity;

		statement.clearBindings();

		Long id = dao.id;

		if (id != null) statement.bindLong(1, id);

		statement.bindLong(2, dao.itemType);

		String text = dao.text;

		if (text != null) statement.bindString(3, text);

		String contentUri = dao.contentUri;

		if (contentUri != null) statement.bindString(4, contentUri);

		statement.bindLong(5, dao.my ? 1l : 0l);

		statement.bindLong(6, dao.timeStamp);

		String thumbnailPath = dao.thumbnailPath;

		if (thumbnailPath != null) statement.bindString(7, thumbnailPath);

		statement.bindLong(8, dao.sent ? 1l : 0l);

		String latitude = dao.latitude;

		if (latitude != null) statement.bindString(9, latitude);

		String longitude = dao.longitude;

		if (longitude != null) statement.bindString(10, longitude);

		statement.bindLong(11, dao.progress);

		statement.bindString(12, dao.chatId);

		String senderJid = dao.senderJid;

		if (senderJid != null) statement.bindString(13, senderJid);

		String s3FileId = dao.s3FileId;

		if (s3FileId != null) statement.bindString(14, s3FileId);

		String fileExt = dao.fileExt;

		if (fileExt != null) statement.bindString(15, fileExt);

		String duration = dao.duration;

		if (duration != null) statement.bindString(16, duration);

		String address = dao.address;

		if (address != null) statement.bindString(17, address);

		String messageId = dao.messageId;

		if (messageId != null) statement.bindString(18, messageId);

		String archivedId = dao.archivedId;

		if (archivedId != null) statement.bindString(19, archivedId);

		statement.bindLong(20, dao.selected ? 1l : 0l);

		statement.bindLong(21, dao.isNew ? 1l : 0l);

		String displayNameFrom = dao.displayNameFrom;

		if (displayNameFrom != null) statement.bindString(22, displayNameFrom);

		String displayNameTo = dao.displayNameTo;

		if (displayNameTo != null) statement.bindString(23, displayNameTo);

		String resourceDisplayNameFrom = dao.resourceDisplayNameFrom;

		if (resourceDisplayNameFrom != null) statement.bindString(24, resourceDisplayNameFrom);

		statement.bindLong(25, dao.isDelivered ? 1l : 0l);

		statement.bindLong(26, dao.isDeliveredSent ? 1l : 0l);

		statement.bindLong(27, dao.isSeen ? 1l : 0l);

		statement.bindLong(28, dao.isSeenSent ? 1l : 0l);

		statement.bindLong(29, dao.isHidden ? 1l : 0l);

		statement.bindLong(30, dao.isDeleted ? 1l : 0l);

		statement.bindLong(31, dao.isCompressed ? 1l : 0l);

		statement.bindLong(32, dao.isMediaDownloaded ? 1l : 0l);

		statement.bindLong(33, dao.isMediaMissingOnServer ? 1l : 0l);

		statement.bindLong(34, dao.sendRetries);

		String voucherCode = dao.voucherCode;

		if (voucherCode != null) statement.bindString(35, voucherCode);
	}


	// Attaches the session and its chat item dao to the entity.
	@Override
	protected final void b(Object entity) {

		ChatItem dao = (ChatItem) entity;

		super.b(dao);

		dao.session = session;

		dao.sessionDao = dao.session != null ? dao.session.chatItemDao : null;
	}


	public static class Properties {

		public static final f id = new f(0, Long.class, "id", true,

				"_id");

		public static final f itemType = new f(1, int.class, "itemType", false,

				"ITEM_TYPE");

		public static final f text = new f(2, String.class, "text", false,

				"TEXT");

		public static final f contentUri = new f(3, String.class, "contentUri", false,

				"CONTENT_URI");

		public static final f my = new f(4, boolean.class, "my", false,

				"MY");

		public static final f timeStamp = new f(5, long.class, "timeStamp", false,

				"TIME_STAMP");

		public static final f thumbnailPath = new f(6, String.class, "thumbnailPath", false,

				"THUMBNAIL_PATH");

		public static final f sent = new f(7, boolean.class, "sent", false,

				"SENT");

		public static final f latitude = new f(8, String.class, "latitude", false,

				"LATITUDE");

		public static final f longitude = new f(9, String.class, "longitude", false,

				"LONGITUDE");

		public static final f progress = new f(10, int.class, "progress", false,

				"PROGRESS");

		public static final f chatId = new f(11, String.class, "chatId", false,

				"CHAT_ID");

		public static final f senderJid = new f(12, String.class, "senderJid", false,

				"SENDER_JID");

		public static final f s3FileId = new f(13, String.class, "s3FileId", false,

				"S3_FILE_ID");

		public static final f fileExt = new f(14, String.class, "fileExt", false,

				"FILE_EXT");

		public static final f duration = new f(15, String.class, "duration", false,

				"DURATION");

		public static final f address = new f(16, String.class, "address", false,

				"ADDRESS");

		public static final f messageId = new f(17, String.class, "messageId", false,

				"MESSAGE_ID");

		public static final f archivedId = new f(18, String.class, "archivedId", false,

				"ARCHIVED_ID");

		public static final f selected = new f(19, boolean.class, "selected", false,

				"SELECTED");

		public static final f isNew = new f(20, boolean.class, "isNew", false,

				"IS_NEW");

		public static final f displayNameFrom = new f(21, String.class, "displayNameFrom", false,

				"DISPLAY_NAME_FROM");

		public static final f displayNameTo = new f(22, String.class, "displayNameTo", false,

				"DISPLAY_NAME_TO");

		public static final f resourceDisplayNameFrom = new f(23, String.class, "resourceDisplayNameFrom", false,

				"RESOURCE_DISPLAY_NAME_FROM");

		public static final f isDelivered = new f(24, boolean.class, "isDelivered", false,

				"IS_DELIVERED");

		public static final f isDeliveredSent = new f(25, boolean.class, "isDeliveredSent", false,

				"IS_DELIVERED_SENT");

		public static final f isSeen = new f(26, boolean.class, "isSeen", false,

				"IS_SEEN");

		public static final f isSeenSent = new f(27, boolean.class, "isSeenSent", false,

				"IS_SEEN_SENT");

		public static final f isHidden = new f(28, boolean.class, "isHidden", false,

				"IS_HIDDEN");

		public static final f isDeleted = new f(29, boolean.class, "isDeleted", false,

				"IS_DELETED");

		public static final f isCompressed = new f(30, boolean.class, "isCompressed", false,

				"IS_COMPRESSED");

		public static final f isMediaDownloaded = new f(31, boolean.class, "isMediaDownloaded", false,

				"IS_MEDIA_DOWNLOADED");

		public static final f isMediaMissingOnServer = new f(32, boolean.class, "isMediaMissingOnServer", false,

				"IS_MEDIA_MISSING_ON_SERVER");

		public static final f sendRetries = new f(33, int.class, "sendRetries", false,

				"SEND_RETRIES");

		public static final f voucherCode = new f(34, String.class, "VoucherCode", false,

				"VOUCHER_CODE");
	}
}
