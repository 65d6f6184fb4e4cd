/*
 * Maps ChatListEntry objects to rows of the QUADERA_CHAT_LIST_ENTRY SQLite table through
 * greenDAO's AbstractDao, keyed by a Long row id. Static helpers create and drop the table.
 * readEntity fills an object from a cursor row, and bindValues fills an insert or update statement
 * from an object. Each column's position must match in four places: the CREATE TABLE order, the
 * cursor offset, the 1-based bind index and the Property ordinal. lastDate is the one Date field,
 * stored as epoch milliseconds in an INTEGER column.
 */
package com.quadera.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class QuaderaChatListEntryDao extends AbstractDao<ChatListEntry, Long> {


	/**
	 * The SQL below spells the table name literally, so a rename must also touch those strings.
	 */
	public static final String TABLENAME = "QUADERA_CHAT_LIST_ENTRY";


	public QuaderaChatListEntryDao(DaoConfig config, DaoSession session) {

		super(config, session);
	}


	/**
	 * Builds and runs CREATE TABLE. With ifNotExists true, an existing table is left as it is
	 * instead of causing an error.
	 */
	public static void createTable(SQLiteDatabase database, boolean ifNotExists) {

		StringBuilder builder = new StringBuilder("CREATE TABLE ");

		builder.append(ifNotExists ? "IF NOT EXISTS " : "");

		builder.append("'QUADERA_CHAT_LIST_ENTRY' (");

            // A null id left unbound on insert lets SQLite assign _id, which updateKeyAfterInsert
            // then stores on the entity.
            builder.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,");

            // JID is the only required TEXT column. bindValues binds it without a null check.
            builder.append("'JID' TEXT NOT NULL ,");

            builder.append("'IMAGE_LINK' TEXT,");

            builder.append("'NAME' TEXT,");

            builder.append("'MESSAGE' TEXT,");

            builder.append("'HTML_COLOR' TEXT,");

            builder.append("'NOTIFICATIONS' INTEGER NOT NULL ,");

            // TIME is a nullable INTEGER that holds a Date as milliseconds since the epoch.
            builder.append("'TIME' INTEGER,");

            builder.append("'NUMBER_OF_NEW_MESSAGES' INTEGER NOT NULL ,");

            builder.append("'ITEM_TYPE' INTEGER NOT NULL ,");

            builder.append("'NOT_SENT_INDICATOR' INTEGER NOT NULL ,");

            builder.append("'BLOCKED' INTEGER NOT NULL ,");

            // The final column has no trailing comma, so the closing parenthesis forms valid SQL.
            builder.append("'HIDDEN' INTEGER NOT NULL ");

		builder.append(");");

		database.execSQL(builder.toString());
	}


	public static void dropTable(SQLiteDatabase database, boolean ifExists) {

		// Removes the table and its rows. Without IF EXISTS, a missing table makes execSQL throw.
		database.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QUADERA_CHAT_LIST_ENTRY'");
	}


	// Returns the primary key of the given entity.
	@Override
	protected final Long getKey(ChatListEntry dao) {

		return dao != null ? dao.id : null;
	}


	// Reads the primary key from the cursor.
	@Override
	protected final Long readKey(Cursor cursor, int offset) {

		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}


	// Stores the generated row id as the entity's key.
	@Override
	protected final Long updateKeyAfterInsert(ChatListEntry entity, long id) {

		entity.id = id;

		return id;
	}


	// Builds an entity from the current cursor row.
	@Override
	protected final ChatListEntry readEntity(Cursor cursor, int offset) {

		ChatListEntry dao = new ChatListEntry();

		readEntity(cursor, dao, offset);

		return dao;
	}


	@Override
	protected final void readEntity(Cursor cursor, ChatListEntry dao, int offset) {

		// Table column i is read at offset + i. A NULL _id yields a null key, where getLong would
		// give 0.
		dao.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);

		dao.jid = cursor.getString(offset + 1);

		dao.imageLink = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);

		dao.name = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);

		dao.lastMessage = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);

		dao.avatarColor = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);

		// Booleans are stored as integers, and any nonzero value reads as true.
		dao.notifications = cursor.getShort(offset + 6) != 0;

		// A NULL time stays null. Otherwise the stored milliseconds become a Date; for example,
		// 1000 gives one second past the epoch.
		dao.lastDate = cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7));

		dao.unreadCount = cursor.getInt(offset + 8);

		dao.lastItemType = cursor.getInt(offset + 9);

		dao.notSentIndicator = cursor.getShort(offset + 10) != 0;

		dao.blocked = cursor.getShort(offset + 11) != 0;

		dao.hidden = cursor.getShort(offset + 12) != 0;
	}


	// Binds the entity's columns to the statement.
	@Override
	protected final void bindValues(SQLiteStatement statement, ChatListEntry dao) {

		// Clears earlier bindings so that null fields left unbound become NULL rather than keeping
		// the last entity's values.
		statement.clearBindings();

		Long id = dao.id;

		if (id != null) statement.bindLong(1, id);

		// A null jid makes bindString throw IllegalArgumentException instead of writing the row.
		statement.bindString(2, dao.jid);

		String imageLink = dao.imageLink;

		if (imageLink != null) statement.bindString(3, imageLink);

		String name = dao.name;

		if (name != null) statement.bindString(4, name);

		String lastMessage = dao.lastMessage;

		if (lastMessage != null) statement.bindString(5, lastMessage);

		String avatarColor = dao.avatarColor;

		if (avatarColor != null) statement.bindString(6, avatarColor);

		statement.bindLong(7, dao.notifications ? 1l : 0l);

		Date lastDate = dao.lastDate;

		// The Date is written as getTime() milliseconds, the reverse of the read at offset + 7. A
		// null date leaves the parameter NULL.
		if (lastDate != null) statement.bindLong(8, lastDate.getTime());

		statement.bindLong(9, dao.unreadCount);

		statement.bindLong(10, dao.lastItemType);

		statement.bindLong(11, dao.notSentIndicator ? 1l : 0l);

		statement.bindLong(12, dao.blocked ? 1l : 0l);

		// Index 13 is the last of the 13 columns, matching the count in createTable.
		statement.bindLong(13, dao.hidden ? 1l : 0l);
	}


	/**
	 * Allows the base DAO to run updates for entities of this type.
	 */
	@Override
	protected final boolean isEntityUpdateable() {

		return true;
	}


	/**
	 * Query descriptors, one per column. Each ordinal equals the cursor offset and is one less
	 * than the bind index. For example, LastDate has ordinal 7, is read at offset 7, is bound at
	 * index 8 and maps to column TIME.
	 */
	public static class Properties {

		public static final Property Id = new Property(0, Long.class, "id", true,

				"_id");

		public static final Property Jid = new Property(1, String.class, "jid", false,

				"JID");

		public static final Property ImageLink = new Property(2, String.class, "imageLink", false,

				"IMAGE_LINK");

		public static final Property Name = new Property(3, String.class, "name", false,

				"NAME");

		public static final Property LastMessage = new Property(4, String.class, "lastMessage", false,

				"MESSAGE");

		public static final Property AvatarColor = new Property(5, String.class, "avatarColor", false,

				"HTML_COLOR");

		public static final Property Notifications = new Property(6, boolean.class, "notifications", false,

				"NOTIFICATIONS");

		public static final Property LastDate = new Property(7, Date.class, "lastDate", false,

				"TIME");

		public static final Property UnreadCount = new Property(8, int.class, "unreadCount", false,

				"NUMBER_OF_NEW_MESSAGES");

		public static final Property LastItemType = new Property(9, int.class, "lastItemType", false,

				"ITEM_TYPE");

		public static final Property NotSentIndicator = new Property(10, boolean.class, "notSentIndicator", false,

				"NOT_SENT_INDICATOR");

		public static final Property Blocked = new Property(11, boolean.class, "blocked", false,

				"BLOCKED");

		public static final Property Hidden = new Property(12, boolean.class, "hidden", false,

				"HIDDEN");
	}
}
