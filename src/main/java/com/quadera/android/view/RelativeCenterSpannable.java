/*
 * Enlarges text by a fixed 1.33 factor and shifts the baseline so the bigger glyphs keep the same
 * vertical center as the surrounding text, applied both when measuring and when drawing.
 */
package com.quadera.android.view;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class RelativeCenterSpannable extends MetricAffectingSpan {

    private final float textScale;

    public RelativeCenterSpannable() {
        textScale = 1.33f;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        applyCenteredScale(textPaint);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        applyCenteredScale(textPaint);
    }

    private void applyCenteredScale(TextPaint textPaint) {
        // Half-height minus descent before and after scaling, and their difference becomes
        // baselineShift. For example, ascent -30 and descent 8 give 11, and scaled about 14.6, so
        // the shift is 3 after truncation.
        float centerY = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();
        textPaint.setTextSize(textPaint.getTextSize() * textScale);
        float textHeight = (textPaint.descent() - textPaint.ascent()) / 2.0f - textPaint.descent();
        textPaint.baselineShift = (int) (textHeight - centerY);
    }

}
