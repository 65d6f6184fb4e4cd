// Stand-in for an AdMob (play-services-ads 8.x) signal task that calls its signal method with the app context and the long-click switch.
package com.google.android.gms.b;

import java.lang.reflect.Method;

final class av extends az {
	private final boolean longClickable;

	av(aq engine, String className, String methodName, f.a_2 info, int sequence, boolean longClickable) {
		super(engine, className, methodName, info);
		this.longClickable = longClickable;
	}

	@Override
	protected void collect(Method method) throws Exception {
		info.e = String.valueOf(method.invoke(null, engine.getContext(), longClickable));
	}
}
