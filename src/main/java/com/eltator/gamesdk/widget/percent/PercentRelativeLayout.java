package com.eltator.gamesdk.widget.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout used as the account-row container of the login and pay views.
 */
public class PercentRelativeLayout extends RelativeLayout {

    /**
     * Only the XML constructor exists, so the layout can be inflated but not built with just a
     * Context.
     */
    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
