package com.quadera.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadera.android.AppConstants;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatStoreTest {

	private DaoSession session;

	@Before
	public void openDatabase() {
		DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "quadera-db", null);
		session = new DaoMaster(helper.getWritableDatabase()).newSession();
	}

	private static ChatItem item(String jid, String text, String serverTime, boolean hidden) {
		ChatItem item = new ChatItem(null, true);
		item.jid = jid;
		item.text = text;
		item.serverTime = serverTime;
		item.hidden = hidden;
		item.timestamp = 1000L;
		item.setItemType(AppConstants.ChatItemType.ITEM_TEXT);
		return item;
	}

	private static ChatListEntry entry(String jid, long time, boolean hidden) {
		ChatListEntry entry = new ChatListEntry();
		entry.jid = jid;
		entry.lastMessage = "hi " + jid;
		entry.lastDate = new Date(time);
		entry.unreadCount = 2;
		entry.hidden = hidden;
		return entry;
	}

	@Test
	public void chatItemsOfAChatComeBackByServerTimeWithoutHiddenOnes() {
		session.getQuaderaChatItemDao().insertInTx(item("ann@localhost", "second", "20", false), item("ann@localhost", "gone", "15", true),
				item("bob@localhost", "other chat", "5", false), item("ann@localhost", "pending", null, false), item("ann@localhost", "first", "10", false));
		session.clear();

		LazyList<ChatItem> items = session.getQuaderaChatItemDao().queryBuilder()
				.where(QuaderaChatItemDao.Properties.Jid.eq("ann@localhost"), QuaderaChatItemDao.Properties.Hidden.eq(false))
				.orderRaw(QuaderaChatItemDao.Properties.ServerTime.columnName + " IS NULL, " + QuaderaChatItemDao.Properties.ServerTime.columnName + ", " + QuaderaChatItemDao.Properties.Id.columnName)
				.build().listLazy();
		try {
			assertEquals(3, items.size());
			assertEquals("first", items.get(0).text);
			assertEquals("second", items.get(1).text);
			assertEquals("pending", items.get(2).text);
			assertTrue(items.get(0).outgoing);
			assertEquals(1000L, items.get(0).timestamp);
			assertEquals(AppConstants.ChatItemType.ITEM_TEXT, items.get(0).getItemType());
		} finally {
			items.close();
		}

		ChatItem first = session.getQuaderaChatItemDao().queryBuilder().where(QuaderaChatItemDao.Properties.Text.eq("first")).build().unique();
		first.hidden = true;
		session.getQuaderaChatItemDao().update(first);
		session.clear();
		assertEquals(2, session.getQuaderaChatItemDao().queryBuilder()
				.where(QuaderaChatItemDao.Properties.Jid.eq("ann@localhost"), QuaderaChatItemDao.Properties.Hidden.eq(false)).buildCount().count());
	}

	@Test
	public void chatListComesBackNewestFirstWithoutHiddenEntries() {
		session.getQuaderaChatListEntryDao().insertInTx(entry("ann@localhost", 1000L, false), entry("old@localhost", 3000L, true),
				entry("bob@localhost", 2000L, false), entry("quadera@localhost", 500L, true));
		session.clear();

		QueryBuilder<ChatListEntry> query = session.getQuaderaChatListEntryDao().queryBuilder();
		query.where(query.or(QuaderaChatListEntryDao.Properties.Hidden.eq(false), QuaderaChatListEntryDao.Properties.Jid.like("quadera%")))
				.orderDesc(QuaderaChatListEntryDao.Properties.LastDate);
		List<ChatListEntry> chats = query.build().list();

		assertEquals(3, chats.size());
		assertEquals("bob@localhost", chats.get(0).jid);
		assertEquals("ann@localhost", chats.get(1).jid);
		assertEquals("quadera@localhost", chats.get(2).jid);
		assertEquals("hi bob@localhost", chats.get(0).lastMessage);
		assertEquals(2000L, chats.get(0).lastDate.getTime());
		assertEquals(2, chats.get(0).unreadCount);
		assertFalse(chats.get(0).hidden);
	}
}
