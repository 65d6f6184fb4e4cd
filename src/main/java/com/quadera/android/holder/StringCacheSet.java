package com.quadera.android.holder;

public final class StringCacheSet {


	public android.support.v4.util.ArrayMap<String, String> tertiaryCache;


	public android.support.v4.util.ArrayMap<String, String> secondaryCache;


	public android.support.v4.util.ArrayMap<String, String> primaryCache;


	public StringCacheSet(

		android.support.v4.util.ArrayMap<String, String> secondaryCache,

		android.support.v4.util.ArrayMap<String, String> tertiaryCache,

		android.support.v4.util.ArrayMap<String, String> primaryCache) {

		this.tertiaryCache = tertiaryCache;

		this.secondaryCache = secondaryCache;

		this.primaryCache = primaryCache;
	}
}
