package com.quadera.server;

/** What the tests ask of the stand-in's draw: an account's points and chatting time, a draw it wins, how a prize was collected. */
public final class Draws {

	public static int points(StandIns servers, String phone) {
		return servers.store.points(servers.store.accounts.get(Store.digits(phone)));
	}

	/** Seconds of chatting the server has counted for the account (between chatting_started and chatting_stopped). */
	public static long chattingSeconds(StandIns servers, String phone) {
		return servers.store.accounts.get(Store.digits(phone)).chattingSeconds;
	}

	/** Friends join the account until it leads, then the period is closed; answers the prize's id. */
	public static String wonBy(StandIns servers, String phone) {
		Store store = servers.store;
		synchronized (store) {
			Store.Account account = store.accounts.get(Store.digits(phone));
			for (Store.Account other : store.accounts.values()) {
				while (other != account && store.points(other) >= store.points(account)) {
					account.friendsJoined++;
				}
			}
			return store.draw().id;
		}
	}

	/** The prize's collection method ("" while not collected), the e-mail or product it went to, and whether its winner has seen it. */
	public static String collectedWith(StandIns servers, String prizeId) {
		for (Store.Prize prize : servers.store.prizes) {
			if (prize.id.equals(prizeId)) {
				return (prize.collectedWith == null ? "" : prize.collectedWith) + (prize.collectedTo == null ? "" : ":" + prize.collectedTo)
						+ (prize.seen ? " seen" : "");
			}
		}
		return null;
	}
}
