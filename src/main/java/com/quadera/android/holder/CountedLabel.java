/*
 * Mutable holder for a title, a subtitle and a count, plus an optional extra count that the
 * three-argument constructor leaves null. All fields are public and can be changed after
 * construction.
 */
package com.quadera.android.holder;

public final class CountedLabel {


	public String title;


	public String subtitle;


	public Integer count;


	public Integer extraCount;


	public CountedLabel(String title, String subtitle, Integer count) {

		this.title = title;

		this.subtitle = subtitle;

		this.count = count;
	}

	
	public CountedLabel(

			String title,

			String subtitle,

			Integer count,

			Integer extraCount) {

		this.title = title;

		this.subtitle = subtitle;

		this.count = count;

		this.extraCount = extraCount;
	}
}
