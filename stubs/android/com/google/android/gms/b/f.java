// Stand-in for the AdMob (play-services-ads 8.x) AFMA signals message: the ad-request signals and their touch timing.
package com.google.android.gms.b;

public final class f {
	public static final class a_2 {
		public String b;
		public String c;
		public String d;
		public String e;
		public String f;
		public String g;
		public String h;
		public String i;
		public String j;
		public String k;
		public String l;
		public String m;
		public Long n;
		public Long o;
		public Long p;
		public String q;
		public String r;
		public String s;
		public String t;
		public Long v;
		public Long D;
		public Long E;
		public Long G;
		public Long H;
		public Long I;
		public Long J;
		public a_3 W;
		public a_3[] X;

		public static final class a_3 {
			public Long a;
			public Long b;
			public Long c;
			public Long d;
			public Long e;
			public Long f;
			public Integer g;
			public Long h;
			public Long i;
			public Long j;
			public Integer k;
			public Long l;
		}
	}
}
