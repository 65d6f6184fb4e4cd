// Stand-in for RobotoTextView 2.x RobotoTypefaceManager: maps a Roboto typeface value to the system sans-serif family of that weight, no font assets.
package com.devspark.robototextview.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

public final class RobotoTypefaceManager {
	private static final String[] FAMILIES = {"sans-serif-thin", "sans-serif-light", "sans-serif", "sans-serif-medium", "sans-serif", "sans-serif-black"};
	private static final SparseArray<Typeface> typefaces = new SparseArray<Typeface>();

	public static Typeface obtainTypeface(Context context, int typefaceValue) {
		synchronized (typefaces) {
			Typeface typeface = typefaces.get(typefaceValue);
			if (typeface == null) {
				if (typefaceValue < 0 || typefaceValue >= FAMILIES.length * 2) {
					throw new IllegalArgumentException("Unknown `typeface` attribute value " + typefaceValue);
				}
				int weight = typefaceValue / 2;
				int style = (typefaceValue % 2 == 1 ? Typeface.ITALIC : Typeface.NORMAL)
						| (weight == 4 ? Typeface.BOLD : Typeface.NORMAL);
				typeface = Typeface.create(FAMILIES[weight], style);
				typefaces.put(typefaceValue, typeface);
			}
			return typeface;
		}
	}
}
