// Stand-in for an AdMob (play-services-ads 8.x) signal task that calls its signal method with a stack trace.
package com.google.android.gms.b;

import java.lang.reflect.Method;

final class bf extends az {
	private final StackTraceElement[] stackTrace;

	bf(aq engine, String className, String methodName, f.a_2 info, int sequence, StackTraceElement[] stackTrace) {
		super(engine, className, methodName, info);
		this.stackTrace = stackTrace;
	}

	@Override
	protected void collect(Method method) throws Exception {
		info.m = String.valueOf(new an((String) method.invoke(null, (Object) stackTrace)).a);
	}
}
