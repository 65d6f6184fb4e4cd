// Stand-in for Google Play services' GoogleCloudMessaging: registration ids are derived from the app and sender ids, no network.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context);
		}
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		String seed = context.getPackageName() + "\n" + TextUtils.join(",", senderIds);
		return "APA91b" + UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
	}
}
