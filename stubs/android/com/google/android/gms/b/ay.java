// Stand-in for an AdMob (play-services-ads 8.x) signal task that calls its signal method without arguments and adds the engine's first start time.
package com.google.android.gms.b;

import java.lang.reflect.Method;

final class ay extends az {
	private final long startTime;

	ay(aq engine, String className, String methodName, f.a_2 info, long startTime, int sequence) {
		super(engine, className, methodName, info);
		this.startTime = startTime;
	}

	@Override
	protected void collect(Method method) throws Exception {
		info.h = String.valueOf(method.invoke(null));
		info.v = startTime;
	}
}
