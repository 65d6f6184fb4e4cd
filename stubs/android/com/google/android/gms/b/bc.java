// Stand-in for an AdMob (play-services-ads 8.x) signal task that calls its signal method with the app context.
package com.google.android.gms.b;

import java.lang.reflect.Method;

final class bc extends az {
	bc(aq engine, String className, String methodName, f.a_2 info, int sequence) {
		super(engine, className, methodName, info);
	}

	@Override
	protected void collect(Method method) throws Exception {
		info.j = String.valueOf(method.invoke(null, engine.getContext()));
	}
}
