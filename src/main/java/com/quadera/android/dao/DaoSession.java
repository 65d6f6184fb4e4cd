package com.quadera.android.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig quaderaChatItemDaoConfig;
	private final DaoConfig quaderaChatListEntryDaoConfig;

	private final QuaderaChatItemDao quaderaChatItemDao;
	private final QuaderaChatListEntryDao quaderaChatListEntryDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		quaderaChatItemDaoConfig = daoConfigMap.get(QuaderaChatItemDao.class).clone();
		quaderaChatItemDaoConfig.initIdentityScope(type);

		quaderaChatListEntryDaoConfig = daoConfigMap.get(QuaderaChatListEntryDao.class).clone();
		quaderaChatListEntryDaoConfig.initIdentityScope(type);

		quaderaChatItemDao = new QuaderaChatItemDao(quaderaChatItemDaoConfig, this);
		quaderaChatListEntryDao = new QuaderaChatListEntryDao(quaderaChatListEntryDaoConfig, this);

		registerDao(ChatItem.class, quaderaChatItemDao);
		registerDao(ChatListEntry.class, quaderaChatListEntryDao);
	}

	public void clear() {
		quaderaChatItemDaoConfig.getIdentityScope().clear();
		quaderaChatListEntryDaoConfig.getIdentityScope().clear();
	}

	public QuaderaChatItemDao getQuaderaChatItemDao() {
		return quaderaChatItemDao;
	}

	public QuaderaChatListEntryDao getQuaderaChatListEntryDao() {
		return quaderaChatListEntryDao;
	}
}
