// Stand-in for the AdMob (play-services-ads 8.x) flag registry: the signal collector's flags.
package com.google.android.gms.b;

public final class cu {
	public static final ct<Long> ba = new ct<Long>("gads:afma:signals:timeout_ms", 2000L);
	public static final ct<Boolean> be = new ct<Boolean>("gads:afma:signals:app_long_clickable:enabled", false);
	public static final ct<Boolean> bf = new ct<Boolean>("gads:afma:signals:all:enabled", false);
	public static final ct<Boolean> bh = new ct<Boolean>("gads:afma:signals:view:bi:enabled", false);
	public static final ct<Boolean> bj = new ct<Boolean>("gads:afma:signals:click:bi:enabled", false);
	public static final ct<Boolean> bk = new ct<Boolean>("gads:afma:signals:touch_timing:enabled", false);
	public static final ct<Boolean> bm = new ct<Boolean>("gads:afma:signals:view:bg:enabled", false);
	public static final ct<Boolean> bo = new ct<Boolean>("gads:afma:signals:click:bg:enabled", false);
	public static final ct<Boolean> bq = new ct<Boolean>("gads:afma:signals:click:aw:enabled", false);
	public static final ct<Boolean> bt = new ct<Boolean>("gads:afma:signals:stack:enabled", false);
}
