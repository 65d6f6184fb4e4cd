package com.quadera.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import b.a.a.f;

import java.util.Date;

public class QuaderaChatListEntryDao extends b.a.a.a_2 {


	public static final String TABLENAME = "QUADERA_CHAT_LIST_ENTRY";


	private DaoSession session;


	public QuaderaChatListEntryDao(b.a.a.b.a_2 config, DaoSession session) {

		super(config, session);

		this.session = session;
	}


	public static void createTable(SQLiteDatabase database) {

		StringBuilder builder = new StringBuilder("CREATE TABLE ");

		builder.append("");

		builder.append("'QUADERA_CHAT_LIST_ENTRY' (");

            builder.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,");

            builder.append("'JID' TEXT NOT NULL ,");

            builder.append("'IMAGE_LINK' TEXT,");

            builder.append("'NAME' TEXT,");

            builder.append("'MESSAGE' TEXT,");

            builder.append("'HTML_COLOR' TEXT,");

            builder.append("'NOTIFICATIONS' INTEGER NOT NULL ,");

            builder.append("'TIME' INTEGER,");

            builder.append("'NUMBER_OF_NEW_MESSAGES' INTEGER,");

            builder.append("'ITEM_TYPE' INTEGER,");

            builder.append("'NOT_SENT_INDICATOR' INTEGER NOT NULL ,");

            builder.append("'BLOCKED' INTEGER NOT NULL ");

		builder.append(");");

		database.execSQL(builder.toString());
	}


	// Returns the primary key of the given entity.
	@Override
	public final Object a(Object entity) {

		ChatListEntry dao = (ChatListEntry) entity;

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

		((ChatListEntry) entity).id = id;

		return id;
	}


	// Builds an entity from the current cursor row.
	@Override
	public final Object b(Cursor cursor) {

		ChatListEntry dao = new ChatListEntry();

		dao.id = cursor.isNull(0) ? null : cursor.getLong(0);

		dao.jid = cursor.getString(1);

		dao.imageLink = cursor.isNull(2) ? null : cursor.getString(2);

		dao.name = cursor.isNull(3) ? null : cursor.getString(3);

		dao.message = cursor.isNull(4) ? null : cursor.getString(4);

		dao.htmlColor = cursor.isNull(5) ? null : cursor.getString(5);

		dao.notifications = cursor.getShort(6) != 0;

		dao.time = cursor.isNull(7) ? null : new Date(cursor.getLong(7));

		dao.numberOfNewMessages = cursor.isNull(8) ? null : cursor.getInt(8);

		dao.itemType = cursor.isNull(9) ? null : cursor.getInt(9);

		dao.notSentIndicator = cursor.getShort(10) != 0;

		dao.blocked = cursor.getShort(11) != 0;

		return dao;
	}


	// Binds the entity's columns to the statement.
	@Override
	protected final void a(SQLiteStatement statement, Object entity) {

		ChatListEntry dao = (ChatListEntry) entity;

		statement.clearBindings();

		Long id = dao.id;

		if (id != null) statement.bindLong(1, id);

		statement.bindString(2, dao.jid);

		String imageLink = dao.imageLink;

		if (imageLink != null) statement.bindString(3, imageLink);

		String name = dao.name;

		if (name != null) statement.bindString(4, name);

		String message = dao.message;

		if (message != null) statement.bindString(5, message);

		String htmlColor = dao.htmlColor;

		if (htmlColor != null) statement.bindString(6, htmlColor);

		statement.bindLong(7, dao.notifications ? 1l : 0l);

		Date time = dao.time;

		if (time != null) statement.bindLong(8, time.getTime());

		Integer numberOfNewMessages = dao.numberOfNewMessages;

		if (numberOfNewMessages != null) statement.bindLong(9, numberOfNewMessages);

		Integer itemType = dao.itemType;

		if (itemType != null) statement.bindLong(10, itemType);

		statement.bindLong(11, dao.notSentIndicator ? 1l : 0l);

		statement.bindLong(12, dao.blocked ? 1l : 0l);
	}


	// Attaches the session and its chat list entry dao to the entity.
	@Override
	protected final void b(Object entity) {

		ChatListEntry dao = (ChatListEntry) entity;

		super.b(dao);

		dao.session = session;

		dao.sessionDao = dao.session != null ? dao.session.chatListEntryDao : null;
	}


	public static class Properties {

		public static final f id = new f(0, Long.class, "id", true,

				"_id");

		public static final f jid = new f(1, String.class, "jid", false,

				"JID");

		public static final f imageLink = new f(2, String.class, "imageLink", false,

				"IMAGE_LINK");

		public static final f name = new f(3, String.class, "name", false,

				"NAME");

		public static final f message = new f(4, String.class, "message", false,

				"MESSAGE");

		public static final f htmlColor = new f(5, String.class, "htmlColor", false,

				"HTML_COLOR");

		public static final f notifications = new f(6, boolean.class, "notifications", false,

				"NOTIFICATIONS");

		public static final f time = new f(7, Date.class, "time", false,

				"TIME");

		public static final f numberOfNewMessages = new f(8, Integer.class, "numberOfNewMessages", false,

				"NUMBER_OF_NEW_MESSAGES");

		public static final f itemType = new f(9, Integer.class, "itemType", false,

				"ITEM_TYPE");

		public static final f notSentIndicator = new f(10, boolean.class, "notSentIndicator", false,

				"NOT_SENT_INDICATOR");

		public static final f blocked = new f(11, boolean.class, "blocked", false,

				"BLOCKED");
	}
}
