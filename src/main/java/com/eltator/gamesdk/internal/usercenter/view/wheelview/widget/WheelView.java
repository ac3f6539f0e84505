/*
 * Keeps the whole scroll state in one number, mOffset, which drawing, touch handling and the
 * Scroller all read or write. mCurrentPosition changes only in select, which runs once the wheel
 * rests exactly on a row, or when a setter jumps to a position. While dragging, touch moves
 * mOffset directly; on release a fling or a short snap animation runs on the Scroller, which
 * computeScroll advances frame by frame and hands to settle when it ends. settle either selects
 * the aligned row or starts a snap, and select reports the position and the IDLE state to the
 * listener.
 */
package com.eltator.gamesdk.internal.usercenter.view.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.eltator.gamesdk.internal.usercenter.view.wheelview.contract.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: draws its items (String.valueOf of each) one per row around a centre
 * row, scrolls with drag and fling, and always comes to rest with one item in the centre row.
 * Only user scrolling notifies the listener; the setters move the wheel silently.
 */
public class WheelView extends View {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SCROLLING = 2;

    /**
     * The wanted height holds five rows: the centre row plus two above and two below.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private final int mItemHeight;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    private List<?> mData = new ArrayList<>();
    private int mCurrentPosition;
    /** Scroll offset in pixels: item i is in the centre row when it equals i * mItemHeight. */
    private int mOffset;
    private int mScrollState = SCROLL_STATE_IDLE;
    private float mLastY;
    private float mDownY;
    private VelocityTracker mVelocityTracker;
    private OnWheelChangedListener mListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(0xFFDDDDDD);
        // The divider line is a sixteenth of the text size, but never thinner than 1 px.
        mLinePaint.setStrokeWidth(Math.max(1, textSize / 16));
        // E.g. 16sp at a text scale of 2 is 32 px text and an 80 px row.
        mItemHeight = (int) (textSize * 2.5f);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setData(List<?> data) {
        // A null list becomes empty; the old position is clamped to the new size, e.g. position 7
        // on a 5-item list becomes 4.
        mData = data == null ? new ArrayList<>() : data;
        setDefaultPosition(mCurrentPosition);
    }

    /**
     * Moves to the first item equal to value; a value not in the list leaves the wheel as it is.
     */
    public void setDefaultValue(Object value) {
        int index = mData.indexOf(value);
        if (index >= 0) {
            setDefaultPosition(index);
        }
    }

    public void setDefaultPosition(int position) {
        mScroller.forceFinished(true);
        // On an empty list size - 1 is -1 and max gives 0, so getCurrentItem then returns null.
        mCurrentPosition = Math.max(0, Math.min(position, mData.size() - 1));
        mOffset = mCurrentPosition * mItemHeight;
        invalidate();
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public Object getCurrentItem() {
        return mData.isEmpty() ? null : mData.get(mCurrentPosition);
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets an exact or tighter parent height override the five-row height plus
        // padding.
        int height = resolveSize(mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // Nothing is drawn before layout has given the view a height.
        if (centerY <= 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Ascent is negative, so this shift centres the text's visual height on the row's centre
        // line.
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        // Only rows that can reach the view are drawn, plus one spare each side; e.g. offset 400,
        // centreY 200 and 80 px rows give rows 1 to 8, cut at the list end.
        int first = Math.max(0, (mOffset - (int) centerY) / mItemHeight - 1);
        int last = Math.min(mData.size() - 1, (mOffset + (int) centerY) / mItemHeight + 1);
        for (int i = first; i <= last; i++) {
            float itemCenterY = centerY + i * mItemHeight - mOffset;
            // Items fade and shrink with their distance from the centre row.
            float distance = Math.min(1f, Math.abs(itemCenterY - centerY) / centerY);
            // Only the row within half a row of the centre gets the darker colour.
            mTextPaint.setColor(Math.abs(itemCenterY - centerY) < mItemHeight / 2f ? 0xFF333333 : 0xFF999999);
            // setAlpha after setColor replaces the colour's alpha: 255 at the centre, down to 76
            // at centreY or more away.
            mTextPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            canvas.save();
            // Text shrinks to 80% at the same distance.
            float scale = 1f - 0.2f * distance;
            canvas.scale(scale, scale, centerX, itemCenterY);
            canvas.drawText(String.valueOf(mData.get(i)), centerX, itemCenterY + baselineShift, mTextPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel takes no touches, leaving them to its parent.
        if (mData.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            // The tracker is created on the first event of a gesture and released on up or cancel.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastY = mDownY = event.getY();
                // Keeps an enclosing scroller from taking the vertical gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging starts only after the finger moves more than the touch slop from where
                // it went down, so a small tap does not scroll.
                if (mScrollState != SCROLL_STATE_DRAGGING && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    // A finger moving up (mLastY above the new y) raises the offset, bringing
                    // later items toward the centre.
                    scrollToOffset(mOffset + (int) (mLastY - event.getY()));
                }
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    // Velocity in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // Negated because an upward swipe has negative velocity and must raise the
                        // offset; 0..maxOffset keeps the fling inside the list.
                        mScroller.fling(0, mOffset, 0, -velocity, 0, 0, 0, maxOffset());
                        setScrollState(SCROLL_STATE_SCROLLING);
                        invalidate();
                    } else {
                        // A slow release just snaps to the nearest row.
                        settle();
                    }
                } else {
                    // A tap on a row above or below the centre scrolls that row into it.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                    // E.g. a tap 170 px below the centre with 80 px rows rounds to 2 rows down,
                    // clamped to the list's ends.
                    if (rows != 0) {
                        smoothScrollTo(Math.max(0, Math.min(mCurrentPosition + rows, mData.size() - 1)));
                    }
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps to the nearest row like a slow release.
                settle();
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // scrollToOffset clamps each step and reports it to the listener.
            scrollToOffset(mScroller.getCurrY());
            if (mScroller.isFinished()) {
                // When the Scroller ends, settle selects the row it stopped on or starts a snap
                // that ends here again.
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private int maxOffset() {
        // E.g. 10 items of 80 px give 720; an empty or one-item list gives 0.
        return Math.max(0, (mData.size() - 1) * mItemHeight);
    }

    private void scrollToOffset(int offset) {
        int clamped = Math.max(0, Math.min(offset, maxOffset()));
        // An unchanged offset sends no onWheelScrolled and no redraw.
        if (clamped != mOffset) {
            mOffset = clamped;
            if (mListener != null) {
                mListener.onWheelScrolled(this, mOffset);
            }
            invalidate();
        }
    }

    /**
     * Snaps to the item nearest the centre row, selecting it once it is there.
     */
    private void settle() {
        // E.g. offset 250 with 80 px rows rounds to row 3, so the wheel snaps 10 px back to 240.
        int position = Math.round(mOffset / (float) mItemHeight);
        if (mOffset == position * mItemHeight) {
            select(position);
        } else {
            smoothScrollTo(position);
        }
    }

    private void smoothScrollTo(int position) {
        // A 200 ms animation from the current offset to the row's offset, driven by computeScroll.
        mScroller.startScroll(0, mOffset, 0, position * mItemHeight - mOffset, 200);
        setScrollState(SCROLL_STATE_SCROLLING);
        invalidate();
    }

    private void select(int position) {
        mCurrentPosition = Math.max(0, Math.min(position, mData.size() - 1));
        setScrollState(SCROLL_STATE_IDLE);
        if (mListener != null) {
            mListener.onWheelSelected(this, mCurrentPosition);
            // Fires on resting at the first or last item; a one-item list hits both cases at once.
            if (mCurrentPosition == 0 || mCurrentPosition == mData.size() - 1) {
                mListener.onWheelLoopFinished(this);
            }
        }
    }

    private void setScrollState(int state) {
        // A state already set is not reported again.
        if (mScrollState != state) {
            mScrollState = state;
            if (mListener != null) {
                mListener.onWheelScrollStateChanged(this, state);
            }
        }
    }
}
