// Stand-in for the AdMob (play-services-ads 8.x) touch signal: the values at indexes 0-5 and 8-10.
package com.google.android.gms.b;

import java.util.HashMap;

public final class ar extends ap {
	public Long a;
	public Long b;
	public Long c;
	public Long d;
	public Long e;
	public long f;
	public Long i;
	public Long j;
	public long k;

	public ar(String signal) {
		HashMap<Integer, Long> values = decode(signal);
		a = values.get(0);
		b = values.get(1);
		c = values.get(2);
		d = values.get(3);
		e = values.get(4);
		f = values.containsKey(5) ? values.get(5) : 0L;
		i = values.get(8);
		j = values.get(9);
		k = values.containsKey(10) ? values.get(10) : 0L;
	}
}
