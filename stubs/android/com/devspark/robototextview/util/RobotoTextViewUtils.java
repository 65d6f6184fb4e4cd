// Stand-in for RobotoTextView 2.x RobotoTextViewUtils.
package com.devspark.robototextview.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public final class RobotoTextViewUtils {
	public static void setTypeface(TextView textView, Typeface typeface) {
		textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		textView.setTypeface(typeface);
	}
}
