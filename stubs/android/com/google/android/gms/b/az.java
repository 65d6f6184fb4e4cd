// Stand-in for the AdMob (play-services-ads 8.x) signal task base: looks up its signal method in the engine and, when it resolves, fills its part of the message.
package com.google.android.gms.b;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

abstract class az implements Callable<Void> {
	protected final aq engine;
	protected final f.a_2 info;
	private final String className;
	private final String methodName;

	az(aq engine, String className, String methodName, f.a_2 info) {
		this.engine = engine;
		this.className = className;
		this.methodName = methodName;
		this.info = info;
	}

	@Override
	public Void call() throws Exception {
		Method method = engine.a(className, methodName);
		if (method != null) {
			collect(method);
		}
		return null;
	}

	protected abstract void collect(Method method) throws Exception;
}
