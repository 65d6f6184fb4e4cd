// Stand-in for Adjust 4.0.x AdjustEvent.
package com.adjust.sdk;

public final class AdjustEvent {
	final String eventToken;

	public AdjustEvent(String eventToken) {
		this.eventToken = eventToken;
	}
}
