// Stand-in for the AdMob (play-services-ads 8.x) signal codec: a signal is a Base64 serialized HashMap from index to value.
package com.google.android.gms.b;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

abstract class ap {
	@SuppressWarnings("unchecked")
	protected static HashMap<Integer, Long> decode(String signal) {
		if (!TextUtils.isEmpty(signal)) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(signal, Base64.DEFAULT)));
				return (HashMap<Integer, Long>) in.readObject();
			} catch (IOException | ClassNotFoundException | IllegalArgumentException | ClassCastException e) {
				return new HashMap<Integer, Long>();
			}
		}
		return new HashMap<Integer, Long>();
	}
}
