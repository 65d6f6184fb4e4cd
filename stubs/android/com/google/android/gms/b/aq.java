// Stand-in for the AdMob (play-services-ads 8.x) signal engine: its signal code ships encrypted and is not loaded here, so no signal method resolves.
package com.google.android.gms.b;

import android.content.Context;
import android.os.SystemClock;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class aq {
	ExecutorService c;
	private final Context context;
	private final String adId = UUID.randomUUID().toString();
	private final Map<String, List<Class>> signatures = new ConcurrentHashMap<String, List<Class>>();
	private final Map<String, Method> methods = new ConcurrentHashMap<String, Method>();
	private final AtomicInteger sequence = new AtomicInteger();
	private volatile long collectStart;
	private volatile long collectTime;

	private aq(Context context) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public static aq a(Context context, String key, String signalCode, boolean isTest) {
		aq engine = new aq(context);
		engine.c = Executors.newCachedThreadPool();
		return engine;
	}

	public boolean a(String className, String methodName, List<Class> parameterTypes) {
		return signatures.put(className + "/" + methodName, parameterTypes) == null;
	}

	public Method a(String className, String methodName) {
		return methods.get(className + "/" + methodName);
	}

	Context getContext() {
		return context;
	}

	String getAdId() {
		return adId;
	}

	public void f() {
		collectStart = SystemClock.uptimeMillis();
	}

	public void g() {
		collectTime += SystemClock.uptimeMillis() - collectStart;
	}

	public int h() {
		return sequence.incrementAndGet();
	}
}
