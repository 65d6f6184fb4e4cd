/*
 * An ImageSpan that draws its drawable shifted right by paddingX and down by paddingY. It reserves
 * paddingX on both sides in the line width and draws a white, antialiased text label centered over
 * the image. Width and height can be forced through the fixed size fields, where -1 means no
 * override. The label starts empty, so no text is visible unless it is set.
 */
package com.quadera.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class PaddingableImageSpan extends ImageSpan {
    /**
     * Counted twice in getSize but added only once, as a left offset, in draw, so half the extra
     * width trails the image.
     */
    private int paddingX = 0;
    private int paddingY = 0;

    /**
     * Values of zero or less leave the drawable's own bounds in that dimension.
     */
    private int fixedWidth = -1;
    private int fixedHeight = -1;

    private final Paint textPaint;
    private String label = "";
    /**
     * In pixels, because it goes straight to Paint.setTextSize.
     */
    private float textSize = 36;


    public PaddingableImageSpan(final Context context, final int drawableId, final int paddingX, final int paddingY) {
        this(context, drawableId, paddingX, paddingY, (byte) 0);
    }

    /**
     * The constructor with the byte argument does the setup. The two-argument super call keeps
     * ImageSpan's default bottom alignment.
     */
    private PaddingableImageSpan(final Context context, final int drawableId, final int paddingX, final int paddingY, final byte reserved) {
        super(context, drawableId);
        this.paddingX = paddingX;
        this.paddingY = paddingY;

        this.fixedHeight = -1;
        this.fixedWidth = -1;
        this.textPaint = new Paint();
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setAntiAlias(true);
    }


    @Override
    public Drawable getDrawable() {
        final Drawable drawable = super.getDrawable();
        // Only bottom and right are overwritten, so top and left stay put. For example, bounds
        // (0,0,64,64) with fixedWidth 40 become (0,0,40,64).
        if (this.fixedHeight > 0 || this.fixedWidth > 0) {
            final Rect r = drawable.getBounds();
            if (this.fixedHeight > 0) {
                r.bottom = this.fixedHeight;
            }
            if (this.fixedWidth > 0) {
                r.right = this.fixedWidth;
            }
            drawable.setBounds(r);
        }
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // With bottom alignment the image is placed relative to the bottom edge, so bottom plus
        // paddingY moves it down by paddingY.
        super.draw(canvas, text, start, end, x + this.paddingX, top, y, bottom + this.paddingY, paint);

        this.textPaint.setTextSize(this.textSize);
        final Rect textBound = new Rect();
        this.textPaint.getTextBounds(this.label, 0, this.label.length(), textBound);
        final float textWidth = this.textPaint.measureText(this.label);
        // label centered horizontally over the drawable
        canvas.drawText(this.label, this.paddingX + x + getDrawable().getBounds().width() / 2 - textWidth / 2, y - textBound.height() / 3, this.textPaint);
    }



    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Example: a 64px drawable with paddingX 4 takes 64 + 8 = 72px of the line.
        return super.getSize(paint, text, start, end, fm) + (2 * this.paddingX);
    }

}
