package com.quadera.android.holder;

import java.util.List;

public final class RosterUpdatedEvent {


	public List<String> jids;


	public RosterUpdatedEvent(List<String> jids) {

		this.jids = jids;
	}
}
