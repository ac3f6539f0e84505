/*
 * Draws a tap-order check: the characters of the verify text are scattered across the view, each
 * finger lift is matched to a character, and the taps are recorded. Once as many distinct
 * characters as the text holds have been hit, the listener learns whether they were tapped in text
 * order. Layout is lazy: setVerifyText, redraw and size changes only set mNeedLayoutChars, and the
 * next onDraw, or a touch at nonzero size, recomputes the positions. mTapped is shared between
 * drawing, which numbers each tapped character, and touch handling, which fills and clears it.
 */
package com.eltator.gamesdk.defineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Tap-to-verify check: the characters of the verify text are drawn at random places and angles,
 * and the player taps them in the order of the text. Once every character has been tapped the
 * listener hears whether the order was right; the taps are then cleared.
 */
public class TapVerificationView extends View {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random mRandom = new Random();
    /**
     * 26sp in pixels. It serves as the glyph size, the top and bottom margin for placement, and
     * the hit radius.
     */
    private final float mTextSize;

    private String mVerifyText = "";
    /**
     * Parallel arrays indexed by character position; after layoutChars their length equals the
     * text length.
     */
    private float[] mCharX = new float[0];
    private float[] mCharY = new float[0];
    private float[] mCharAngle = new float[0];
    private boolean mNeedLayoutChars = true;
    /** Indexes of the tapped characters, in tap order. */
    private final List<Integer> mTapped = new ArrayList<>();
    private OnVerifyListener mVerifyListener;

    public TapVerificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
        mMarkPaint.setColor(0xFF3389EC);
        mMarkTextPaint.setColor(Color.WHITE);
        mMarkTextPaint.setTextSize(mTextSize / 2);
        mMarkTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setVerifyListener(OnVerifyListener listener) {
        mVerifyListener = listener;
    }

    public void setVerifyText(String text) {
        // Null becomes empty; with no characters nothing is drawn and no tap can hit, so the
        // listener is never called.
        mVerifyText = text == null ? "" : text;
        redraw();
    }

    /**
     * Scatters the characters again and clears the taps.
     */
    public void redraw() {
        mTapped.clear();
        mNeedLayoutChars = true;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mNeedLayoutChars = true;
    }

    /**
     * Places each character in its own column, at a random height and angle, so no two overlap.
     */
    private void layoutChars() {
        int count = mVerifyText.length();
        mCharX = new float[count];
        mCharY = new float[count];
        mCharAngle = new float[count];
        List<Integer> columns = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            columns.add(i);
        }
        // With a width of 400 and 4 characters, each column is 100 wide, and a character put in
        // column 2 is centred at x = 250.
        float columnWidth = count == 0 ? 0 : getWidth() / (float) count;
        // With a height of 200 and a text size of 70, y falls in 70 to 130. max keeps the range at
        // zero when the view is shorter than two text sizes.
        float usableHeight = Math.max(0, getHeight() - 2 * mTextSize);
        for (int i = 0; i < count; i++) {
            // Removing a random remaining column gives each character a distinct column, a random
            // permutation of the columns.
            int column = columns.remove(mRandom.nextInt(columns.size()));
            mCharX[i] = columnWidth * column + columnWidth / 2;
            mCharY[i] = mTextSize + mRandom.nextFloat() * usableHeight;
            // nextInt(61) gives 0 to 60, so the angle runs from -30 to 30 degrees.
            mCharAngle[i] = mRandom.nextInt(61) - 30;
        }
        mNeedLayoutChars = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skipping at zero size keeps the layout pending until a real size is known.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (mNeedLayoutChars) {
            layoutChars();
        }
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Centres the glyph vertically on mCharY: with an ascent of -60 and a descent of 15, the
        // shift is 22.5.
        float baselineShift = -(metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < mVerifyText.length(); i++) {
            mTextPaint.setColor(0xFF333333);
            // save and restore keep each rotation, which is about the character's own centre, from
            // carrying over to the next character.
            canvas.save();
            canvas.rotate(mCharAngle[i], mCharX[i], mCharY[i]);
            canvas.drawText(String.valueOf(mVerifyText.charAt(i)), mCharX[i], mCharY[i] + baselineShift, mTextPaint);
            canvas.restore();
        }
        // Each tapped character gets a numbered mark in tap order.
        Paint.FontMetrics markMetrics = mMarkTextPaint.getFontMetrics();
        float markShift = -(markMetrics.ascent + markMetrics.descent) / 2;
        for (int order = 0; order < mTapped.size(); order++) {
            int i = mTapped.get(order);
            canvas.drawCircle(mCharX[i], mCharY[i], mTextSize / 2.5f, mMarkPaint);
            canvas.drawText(String.valueOf(order + 1), mCharX[i], mCharY[i] + markShift, mMarkTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch can come before the first draw; laying out here makes the hits match what the
        // next draw will show.
        if (mNeedLayoutChars && getWidth() > 0 && getHeight() > 0) {
            layoutChars();
        }
        // Only finger lifts count, and none count while no layout exists.
        if (event.getAction() == MotionEvent.ACTION_UP && !mNeedLayoutChars) {
            int hit = findChar(event.getX(), event.getY());
            // Repeated taps on an already tapped character are ignored, so the count below counts
            // distinct characters.
            if (hit >= 0 && !mTapped.contains(hit)) {
                mTapped.add(hit);
                invalidate();
                if (mTapped.size() == mVerifyText.length()) {
                    boolean success = true;
                    for (int order = 0; order < mTapped.size(); order++) {
                        // Success needs each tapped index to equal its tap position. For "ABC",
                        // taps 0, 2, 1 fail at the second tap, because 2 is not 1.
                        success &= mTapped.get(order) == order;
                    }
                    // The taps are cleared before the listener runs, so the listener can call
                    // redraw or setVerifyText from a fresh state.
                    mTapped.clear();
                    if (mVerifyListener != null) {
                        mVerifyListener.onResult(success);
                    }
                }
            }
        }
        // Consuming every event keeps the gesture coming to this view, so its ACTION_UP arrives
        // here.
        return true;
    }

    private int findChar(float x, float y) {
        float radius = mTextSize;
        for (int i = 0; i < mCharX.length; i++) {
            // The hit area is a square of half-side mTextSize around the centre, with rotation
            // ignored. Squares overlap when columns are narrower than twice the text size, and
            // then the lower index wins.
            if (Math.abs(x - mCharX[i]) <= radius && Math.abs(y - mCharY[i]) <= radius) {
                return i;
            }
        }
        return -1;
    }

    public interface OnVerifyListener {
        void onResult(boolean isSuccess);
    }
}
