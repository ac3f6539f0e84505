package com.eltator.gamesdk.internal.usercenter.view.wheelview.contract;

import com.eltator.gamesdk.internal.usercenter.view.wheelview.widget.WheelView;

/**
 * Callbacks of a WheelView while it is dragged or flung.
 */
public interface OnWheelChangedListener {

    /**
     * offset is the scroll offset in pixels from the first item.
     */
    void onWheelScrolled(WheelView wheelView, int offset);

    /**
     * Called once the wheel has come to rest, after the scroll state has turned idle; position is
     * the index in the centre row.
     */
    void onWheelSelected(WheelView wheelView, int position);

    /**
     * state is one of WheelView.SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SCROLLING.
     */
    void onWheelScrollStateChanged(WheelView wheelView, int state);

    /**
     * Called when a wheel comes to rest at either end of its list.
     */
    void onWheelLoopFinished(WheelView wheelView);
}
