/*
 * Maps ChatItem objects to rows of the QUADERA_CHAT_ITEM SQLite table through greenDAO's
 * AbstractDao, keyed by a Long row id. The static createTable and dropTable methods manage the
 * schema. readEntity turns a cursor row into an object, and bindValues fills an insert or update
 * statement from one. Each column appears in four places that must agree: the CREATE TABLE order,
 * the cursor offset in readEntity, the 1-based bind index in bindValues and the ordinal in
 * Properties. Adding or moving a column means changing all four in step.
 */
package com.quadera.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The Long key type is what getKey, readKey and updateKeyAfterInsert exchange with the base class,
 * taken from the _id column.
 */
public class QuaderaChatItemDao extends AbstractDao<ChatItem, Long> {


	/**
	 * The SQL strings below spell the table name out literally rather than using this constant, so
	 * renaming the table means changing both.
	 */
	public static final String TABLENAME = "QUADERA_CHAT_ITEM";


	/**
	 * Passes the config and session straight to AbstractDao, which holds them for the base class's
	 * queries.
	 */
	public QuaderaChatItemDao(DaoConfig config, DaoSession session) {

		super(config, session);
	}


	/**
	 * Builds and runs the CREATE TABLE statement. With ifNotExists true, the IF NOT EXISTS clause
	 * is added, so running it on a database that already has the table leaves it as it is instead
	 * of failing.
	 */
	public static void createTable(SQLiteDatabase database, boolean ifNotExists) {

		StringBuilder builder = new StringBuilder("CREATE TABLE ");

		builder.append(ifNotExists ? "IF NOT EXISTS " : "");

		builder.append("'QUADERA_CHAT_ITEM' (");

            // An insert that leaves _id NULL makes SQLite assign the next row id, and
            // updateKeyAfterInsert then copies that id into the entity.
            builder.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,");

            // Apart from CHAT_ID, every NOT NULL column backs a primitive field (int, long or
            // boolean) that always has a value. The nullable TEXT columns back String fields that
            // may be null.
            builder.append("'ITEM_TYPE' INTEGER NOT NULL ,");

            builder.append("'TEXT' TEXT,");

            builder.append("'CONTENT_URI' TEXT,");

            // Column names do not always match field names: MY holds the outgoing flag as 0 or 1.
            // Properties lists each field and column pair.
            builder.append("'MY' INTEGER NOT NULL ,");

            builder.append("'TIME_STAMP' INTEGER NOT NULL ,");

            builder.append("'THUMBNAIL_PATH' TEXT,");

            builder.append("'SENT' INTEGER NOT NULL ,");

            // Coordinates are stored as TEXT, not REAL, and are read back as the same strings.
            builder.append("'LATITUDE' TEXT,");

            builder.append("'LONGITUDE' TEXT,");

            builder.append("'PROGRESS' INTEGER NOT NULL ,");

            // CHAT_ID is the only required TEXT column. It holds the jid field, which bindValues
            // binds without a null check.
            builder.append("'CHAT_ID' TEXT NOT NULL ,");

            builder.append("'SENDER_JID' TEXT,");

            builder.append("'S3_FILE_ID' TEXT,");

            builder.append("'FILE_EXT' TEXT,");

            builder.append("'DURATION' TEXT,");

            builder.append("'ADDRESS' TEXT,");

            builder.append("'MESSAGE_ID' TEXT,");

            builder.append("'ARCHIVED_ID' TEXT,");

            builder.append("'SELECTED' INTEGER NOT NULL ,");

            // IS_NEW holds the unread flag.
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

            builder.append("'VOUCHER_CODE' TEXT,");

            builder.append("'SERVER_TIME' TEXT,");

            builder.append("'UPLOAD_STATE' INTEGER NOT NULL ,");

            // The final column has no trailing comma, so the closing parenthesis appended next
            // produces valid SQL.
            builder.append("'IS_FAILED' INTEGER NOT NULL ");

		builder.append(");");

		database.execSQL(builder.toString());
	}


	/**
	 * Drops the table together with all its rows. With ifExists false, dropping a table that does
	 * not exist makes execSQL throw.
	 */
	public static void dropTable(SQLiteDatabase database, boolean ifExists) {

		database.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QUADERA_CHAT_ITEM'");
	}


	// Returns the primary key of the given entity.
	@Override
	protected final Long getKey(ChatItem dao) {

		return dao != null ? dao.id : null;
	}


	// Reads the primary key from the cursor.
	@Override
	protected final Long readKey(Cursor cursor, int offset) {

		// The first column of the entity's slice is _id. A NULL there yields a null key, where
		// getLong alone would give 0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}


	// Stores the generated row id as the entity's key.
	@Override
	protected final Long updateKeyAfterInsert(ChatItem entity, long id) {

		entity.id = id;

		return id;
	}


	// Builds an entity from the current cursor row.
	@Override
	protected final ChatItem readEntity(Cursor cursor, int offset) {

		// The new ChatItem is filled by the three-argument overload, so both read paths share one
		// column mapping.
		ChatItem dao = new ChatItem();

		readEntity(cursor, dao, offset);

		return dao;
	}


	/**
	 * Overwrites every field of an existing ChatItem from the row, starting at offset, so an
	 * entity can also be refreshed in place. Table column i is read at offset + i. For example,
	 * with offset 0, CHAT_ID (the twelfth column) is read at index 11.
	 */
	@Override
	protected final void readEntity(Cursor cursor, ChatItem dao, int offset) {

		// The isNull check keeps a NULL id as null instead of turning it into 0.
		dao.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);

		// Primitive columns are read without a null check, which relies on their NOT NULL
		// constraint.
		dao.type = cursor.getInt(offset + 1);

		dao.text = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);

		dao.url = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);

		// Booleans are stored as integers, and any nonzero value reads as true, so a stored 2 also
		// loads as true.
		dao.outgoing = cursor.getShort(offset + 4) != 0;

		dao.timestamp = cursor.getLong(offset + 5);

		dao.thumbnailUri = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);

		dao.sent = cursor.getShort(offset + 7) != 0;

		dao.latitude = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);

		dao.longitude = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);

		dao.progress = cursor.getInt(offset + 10);

		// jid is read without a null check because CHAT_ID is NOT NULL.
		dao.jid = cursor.getString(offset + 11);

		dao.senderJid = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);

		dao.fileId = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);

		dao.fileExt = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);

		dao.duration = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);

		dao.address = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);

		dao.messageId = cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17);

		dao.archivedId = cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18);

		dao.selected = cursor.getShort(offset + 19) != 0;

		dao.unread = cursor.getShort(offset + 20) != 0;

		dao.senderName = cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21);

		dao.recipientName = cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22);

		dao.nickname = cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23);

		dao.delivered = cursor.getShort(offset + 24) != 0;

		dao.receivedReceiptSent = cursor.getShort(offset + 25) != 0;

		dao.seen = cursor.getShort(offset + 26) != 0;

		dao.seenReceiptSent = cursor.getShort(offset + 27) != 0;

		dao.hidden = cursor.getShort(offset + 28) != 0;

		dao.isDeleted = cursor.getShort(offset + 29) != 0;

		dao.isCompressed = cursor.getShort(offset + 30) != 0;

		dao.isDownloaded = cursor.getShort(offset + 31) != 0;

		dao.mediaMissing = cursor.getShort(offset + 32) != 0;

		dao.retryCount = cursor.getInt(offset + 33);

		dao.voucherCode = cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34);

		dao.serverTime = cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35);

		dao.uploadState = cursor.getInt(offset + 36);

		dao.isFailed = cursor.getShort(offset + 37) != 0;
	}


	// Binds the entity's columns to the statement.
	@Override
	protected final void bindValues(SQLiteStatement statement, ChatItem dao) {

		// Resets every parameter to NULL first. The statement object can be reused across
		// entities, and a skipped bind would otherwise keep the previous entity's value. This
		// reset is what turns a null field into a NULL column.
		statement.clearBindings();

		Long id = dao.id;

		// A null id is left unbound, so an insert writes NULL to _id and SQLite picks the key.
		if (id != null) statement.bindLong(1, id);

		// Bind indices are 1-based, one above the cursor offset readEntity uses for the same
		// column. For example, type is bound at index 2 and read at offset + 1.
		statement.bindLong(2, dao.type);

		String text = dao.text;

		if (text != null) statement.bindString(3, text);

		String url = dao.url;

		if (url != null) statement.bindString(4, url);

		// Booleans are written as 1 or 0, the form readEntity expects when it tests for nonzero.
		statement.bindLong(5, dao.outgoing ? 1l : 0l);

		statement.bindLong(6, dao.timestamp);

		String thumbnailUri = dao.thumbnailUri;

		if (thumbnailUri != null) statement.bindString(7, thumbnailUri);

		statement.bindLong(8, dao.sent ? 1l : 0l);

		String latitude = dao.latitude;

		if (latitude != null) statement.bindString(9, latitude);

		String longitude = dao.longitude;

		if (longitude != null) statement.bindString(10, longitude);

		statement.bindLong(11, dao.progress);

		// jid is bound unconditionally, so a null jid makes bindString throw
		// IllegalArgumentException rather than writing a row that would break the NOT NULL rule.
		statement.bindString(12, dao.jid);

		String senderJid = dao.senderJid;

		if (senderJid != null) statement.bindString(13, senderJid);

		String fileId = dao.fileId;

		if (fileId != null) statement.bindString(14, fileId);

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

		statement.bindLong(21, dao.unread ? 1l : 0l);

		String senderName = dao.senderName;

		if (senderName != null) statement.bindString(22, senderName);

		String recipientName = dao.recipientName;

		if (recipientName != null) statement.bindString(23, recipientName);

		String nickname = dao.nickname;

		if (nickname != null) statement.bindString(24, nickname);

		statement.bindLong(25, dao.delivered ? 1l : 0l);

		statement.bindLong(26, dao.receivedReceiptSent ? 1l : 0l);

		statement.bindLong(27, dao.seen ? 1l : 0l);

		statement.bindLong(28, dao.seenReceiptSent ? 1l : 0l);

		statement.bindLong(29, dao.hidden ? 1l : 0l);

		statement.bindLong(30, dao.isDeleted ? 1l : 0l);

		statement.bindLong(31, dao.isCompressed ? 1l : 0l);

		statement.bindLong(32, dao.isDownloaded ? 1l : 0l);

		statement.bindLong(33, dao.mediaMissing ? 1l : 0l);

		// retryCount and the other int fields widen to long for bindLong. readEntity reads them
		// back with getInt.
		statement.bindLong(34, dao.retryCount);

		String voucherCode = dao.voucherCode;

		if (voucherCode != null) statement.bindString(35, voucherCode);

		String serverTime = dao.serverTime;

		if (serverTime != null) statement.bindString(36, serverTime);

		statement.bindLong(37, dao.uploadState);

		// Index 38 binds the last of the 38 columns. The highest bind index must equal the column
		// count in createTable.
		statement.bindLong(38, dao.isFailed ? 1l : 0l);
	}


	/**
	 * Returning true tells the base DAO that update calls are allowed for this entity type.
	 */
	@Override
	protected final boolean isEntityUpdateable() {

		return true;
	}


	/**
	 * Query descriptors, one per column. Each holds the ordinal matching the cursor offset, the
	 * Java type, the field name, a primary-key flag and the column name. For example, Outgoing has
	 * ordinal 4, field outgoing and column MY, and is bound at index 5.
	 */
	public static class Properties {

		/**
		 * Id is the only property whose primary-key flag is true.
		 */
		public static final Property Id = new Property(0, Long.class, "id", true,

				"_id");

		public static final Property Type = new Property(1, int.class, "type", false,

				"ITEM_TYPE");

		public static final Property Text = new Property(2, String.class, "text", false,

				"TEXT");

		public static final Property Url = new Property(3, String.class, "url", false,

				"CONTENT_URI");

		public static final Property Outgoing = new Property(4, boolean.class, "outgoing", false,

				"MY");

		public static final Property Timestamp = new Property(5, long.class, "timestamp", false,

				"TIME_STAMP");

		public static final Property ThumbnailUri = new Property(6, String.class, "thumbnailUri", false,

				"THUMBNAIL_PATH");

		public static final Property Sent = new Property(7, boolean.class, "sent", false,

				"SENT");

		public static final Property Latitude = new Property(8, String.class, "latitude", false,

				"LATITUDE");

		public static final Property Longitude = new Property(9, String.class, "longitude", false,

				"LONGITUDE");

		public static final Property Progress = new Property(10, int.class, "progress", false,

				"PROGRESS");

		public static final Property Jid = new Property(11, String.class, "jid", false,

				"CHAT_ID");

		public static final Property SenderJid = new Property(12, String.class, "senderJid", false,

				"SENDER_JID");

		public static final Property FileId = new Property(13, String.class, "fileId", false,

				"S3_FILE_ID");

		public static final Property FileExt = new Property(14, String.class, "fileExt", false,

				"FILE_EXT");

		public static final Property Duration = new Property(15, String.class, "duration", false,

				"DURATION");

		public static final Property Address = new Property(16, String.class, "address", false,

				"ADDRESS");

		public static final Property MessageId = new Property(17, String.class, "messageId", false,

				"MESSAGE_ID");

		public static final Property ArchivedId = new Property(18, String.class, "archivedId", false,

				"ARCHIVED_ID");

		public static final Property Selected = new Property(19, boolean.class, "selected", false,

				"SELECTED");

		public static final Property Unread = new Property(20, boolean.class, "unread", false,

				"IS_NEW");

		public static final Property SenderName = new Property(21, String.class, "senderName", false,

				"DISPLAY_NAME_FROM");

		public static final Property RecipientName = new Property(22, String.class, "recipientName", false,

				"DISPLAY_NAME_TO");

		public static final Property Nickname = new Property(23, String.class, "nickname", false,

				"RESOURCE_DISPLAY_NAME_FROM");

		public static final Property Delivered = new Property(24, boolean.class, "delivered", false,

				"IS_DELIVERED");

		public static final Property ReceivedReceiptSent = new Property(25, boolean.class, "receivedReceiptSent", false,

				"IS_DELIVERED_SENT");

		public static final Property Seen = new Property(26, boolean.class, "seen", false,

				"IS_SEEN");

		public static final Property SeenReceiptSent = new Property(27, boolean.class, "seenReceiptSent", false,

				"IS_SEEN_SENT");

		public static final Property Hidden = new Property(28, boolean.class, "hidden", false,

				"IS_HIDDEN");

		public static final Property IsDeleted = new Property(29, boolean.class, "isDeleted", false,

				"IS_DELETED");

		public static final Property IsCompressed = new Property(30, boolean.class, "isCompressed", false,

				"IS_COMPRESSED");

		public static final Property IsDownloaded = new Property(31, boolean.class, "isDownloaded", false,

				"IS_MEDIA_DOWNLOADED");

		public static final Property MediaMissing = new Property(32, boolean.class, "mediaMissing", false,

				"IS_MEDIA_MISSING_ON_SERVER");

		public static final Property RetryCount = new Property(33, int.class, "retryCount", false,

				"SEND_RETRIES");

		public static final Property VoucherCode = new Property(34, String.class, "voucherCode", false,

				"VOUCHER_CODE");

		public static final Property ServerTime = new Property(35, String.class, "serverTime", false,

				"SERVER_TIME");

		public static final Property UploadState = new Property(36, int.class, "uploadState", false,

				"UPLOAD_STATE");

		public static final Property IsFailed = new Property(37, boolean.class, "isFailed", false,

				"IS_FAILED");
	}
}
