/*
 * Turns a wheel item of any type into the text shown for it.
 */
package com.eltator.gamesdk.internal.usercenter.view.wheelview.contract;

import android.support.annotation.NonNull;

/**
 * 在类外实现的可以格式化对象的接口
 */

public interface WheelFormatter {

    String formatItem(@NonNull Object item);
}
