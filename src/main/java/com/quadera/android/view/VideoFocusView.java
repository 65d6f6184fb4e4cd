package com.quadera.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.quadera.android.util.ViewUtils;

public class VideoFocusView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect focusRect = new Rect();
    private boolean visible = false;
    private boolean animate = false;
    private boolean fadeOut = false;
    private long startTime = 0;
    private long duration = 0;

    public VideoFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ViewUtils.dpToPx(2.0f));
        paint.setColor(Color.WHITE);
    }

    public void setFocusState(boolean visible, boolean animate, boolean fadeOut, Rect rect, long duration) {
        this.visible = visible;
        this.animate = animate;
        this.fadeOut = fadeOut;
        this.focusRect.set(rect);
        this.duration = duration;
        this.startTime = SystemClock.uptimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible || focusRect.isEmpty()) {
            return;
        }
        float fraction = 1.0f;
        if (animate && duration > 0) {
            fraction = Math.min(1.0f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
        }
        float scale = 1.0f;
        if (fadeOut) {
            paint.setAlpha(Math.round(255 * (1.0f - fraction)));
        } else {
            paint.setAlpha(255);
            scale = 1.3f - 0.3f * fraction;
        }
        float halfWidth = focusRect.width() * scale / 2;
        float halfHeight = focusRect.height() * scale / 2;
        canvas.drawRect(focusRect.exactCenterX() - halfWidth, focusRect.exactCenterY() - halfHeight,
                focusRect.exactCenterX() + halfWidth, focusRect.exactCenterY() + halfHeight, paint);
        if (fraction < 1.0f) {
            postInvalidateOnAnimation();
        }
    }
}
