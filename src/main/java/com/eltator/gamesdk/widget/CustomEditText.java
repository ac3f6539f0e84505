/*
 * Draws a grey X in a 16dp square at the right padding edge on top of the normal text, and redraws
 * whenever text or focus changes so the mark follows isMarkShown. A touch released in a right-hand
 * strip while the mark shows clears the text, calls the optional listener and consumes the event.
 */
package com.eltator.gamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear mark at its right end, shown while it has focus and text. Tapping the
 * mark clears the text and tells the DeleteTextListener.
 */
public class CustomEditText extends EditText {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mMarkSize;
    private DeleteTextListener mDeleteTextListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16dp in pixels, e.g. 48 px at density 3; the stroke is an eighth of that.
        mMarkSize = (int) (16 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFF9E9E9E);
        mPaint.setStrokeWidth(mMarkSize / 8f);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Redraws after each edit so the mark shows or hides as the length moves between
                // zero and nonzero.
                invalidate();
            }
        });
    }

    public void setDeleteTextListener(DeleteTextListener deleteTextListener) {
        mDeleteTextListener = deleteTextListener;
    }

    private boolean isMarkShown() {
        return isFocused() && isEnabled() && length() > 0;
    }

    private Rect markRect() {
        // Adds the scroll offsets because the canvas in onDraw is shifted by the text scroll,
        // which keeps the mark at the visible right edge, vertically centred.
        int right = getWidth() - getPaddingRight() + getScrollX();
        int top = (getHeight() - mMarkSize) / 2 + getScrollY();
        return new Rect(right - mMarkSize, top, right, top + mMarkSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isMarkShown()) {
            Rect r = markRect();
            // A quarter-size inset makes each diagonal span the middle half of the square, e.g. 12
            // to 36 px for a 48 px mark.
            int in = mMarkSize / 4;
            canvas.drawLine(r.left + in, r.top + in, r.right - in, r.bottom - in, mPaint);
            canvas.drawLine(r.right - in, r.top + in, r.left + in, r.bottom - in, mPaint);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Focus is part of isMarkShown, so a focus change must redraw to show or hide the mark.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release counts, and the hit strip is 1.5 mark widths wide from the right
        // padding edge, wider than the drawn square.
        if (event.getAction() == MotionEvent.ACTION_UP && isMarkShown()
                && event.getX() >= getWidth() - getPaddingRight() - mMarkSize * 1.5f) {
            // setText fires the TextWatcher, whose redraw hides the mark now that the text is
            // empty.
            setText("");
            if (mDeleteTextListener != null) {
                mDeleteTextListener.deleteText();
            }
            // Returning true keeps the release from reaching EditText's own touch handling.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface DeleteTextListener {
        void deleteText();
    }
}
