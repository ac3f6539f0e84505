package com.eltator.gamesdk.utils;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        return TwUtils.dip2px(context, dipValue);
    }
}
