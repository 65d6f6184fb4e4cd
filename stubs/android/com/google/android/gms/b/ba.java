// Stand-in for the AdMob (play-services-ads 8.x) advertising-id signal task: puts the engine's advertising id in the message.
package com.google.android.gms.b;

import java.util.concurrent.Callable;

final class ba implements Callable<Void> {
	private final aq engine;
	private final f.a_2 info;

	ba(aq engine, f.a_2 info) {
		this.engine = engine;
		this.info = info;
	}

	@Override
	public Void call() {
		info.t = engine.getAdId();
		return null;
	}
}
