// Stand-in for the AdMob (play-services-ads 8.x) ad-request signal base: the touch state the ad view feeds and the hooks a signal collector fills in.
package com.google.android.gms.b;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.util.LinkedList;

public abstract class o {
	protected MotionEvent a;
	protected LinkedList<MotionEvent> b = new LinkedList<MotionEvent>();
	protected long c;
	protected long d;
	protected long e;
	protected long f;
	protected long g;
	protected long h;
	protected long i;
	protected boolean j;
	protected DisplayMetrics k_2;

	protected o(Context context) {
		k_2 = context.getResources().getDisplayMetrics();
	}

	protected abstract long a(StackTraceElement[] elements) throws am;

	protected abstract ar a(MotionEvent event) throws am;

	protected abstract f.a_2 a(Context context);

	protected abstract f.a_2 b(Context context);
}
