package com.quadera.android;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/** The app as each test's new process starts it: the process-wide event bus starts empty, as it does on a device. */
public class TestApp extends App {

	@Override
	public void onCreate() {
		try {
			Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
			defaultInstance.setAccessible(true);
			defaultInstance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
