/*
 * Holds a percentage clamped to 0..100, and on each draw paints a grey rounded track, an orange
 * rounded fill in proportion to it, and the centred percentage text, all scaled to the view's
 * height.
 */
package com.eltator.gamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal download progress bar (0..100) with the percentage written in its middle.
 */
public class TwLoadingProgress extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;

    public TwLoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamping keeps the fill inside the track: 130 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // Half the height gives fully round ends.
        float radius = h / 2;
        mPaint.setColor(0xFFE0E0E0);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(0xFFFF9A17);
        // Fill width scales with progress, e.g. 45 on a 400 px wide view gives 180 px.
        mRect.set(0, 0, w * mProgress / 100f, h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(0xFF333333);
        mPaint.setTextSize(h * 0.6f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Centres the text vertically: ascent is negative, so subtracting half of descent plus
        // ascent puts the baseline below the middle by half the glyph height.
        float baseline = h / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.drawText(mProgress + "%", w / 2, baseline, mPaint);
    }
}
