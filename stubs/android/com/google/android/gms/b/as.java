// Stand-in for the AdMob (play-services-ads 8.x) error formatter: a throwable's stack trace as text.
package com.google.android.gms.b;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class as {
	public static String a(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
