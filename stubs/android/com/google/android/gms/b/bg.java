// Stand-in for an AdMob (play-services-ads 8.x) signal task that calls its signal method without arguments.
package com.google.android.gms.b;

import java.lang.reflect.Method;

final class bg extends az {
	bg(aq engine, String className, String methodName, f.a_2 info, int sequence) {
		super(engine, className, methodName, info);
	}

	@Override
	protected void collect(Method method) throws Exception {
		info.q = String.valueOf(method.invoke(null));
	}
}
