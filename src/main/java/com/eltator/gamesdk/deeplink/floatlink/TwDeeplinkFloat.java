/*
 * Shows a single floating "back" label as a PopupWindow over an activity's decor view, and removes
 * it again. The lazily created singleton holds the only popup reference. createFloat therefore
 * refuses to add a second label while one is showing, and destroyLinkFloat clears the reference so
 * that a later createFloat can build a new one. A tap on the label first dismisses the popup and
 * then moves the activity's whole task to the back.
 */
package com.eltator.gamesdk.deeplink.floatlink;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The "back" float shown when the game was opened from a deeplink (os=1&type=1, see
 * TwControlCenter.setDeeplink). Tapping it sends the game's task back, returning to the app
 * that opened the link.
 */
public class TwDeeplinkFloat {

    private static TwDeeplinkFloat instance;
    private PopupWindow mPopupWindow;

    public static TwDeeplinkFloat getInstance() {
        if (instance == null) {
            instance = new TwDeeplinkFloat();
        }
        return instance;
    }

    public void createFloat(final Activity activity) {
        // A finishing activity would leave the popup without a live window to attach to.
        if (activity == null || activity.isFinishing() || (mPopupWindow != null && mPopupWindow.isShowing())) {
            return;
        }
        TextView backView = new TextView(activity);
        backView.setText("< 返回");
        backView.setTextColor(Color.WHITE);
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Base spacing of 8dp in pixels. At density 2.0 it is 16 px, which gives 8 px vertical
        // padding, a 32 px corner radius and a 96 px top offset.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
        backView.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        // The 0x99 alpha makes the black about 60 percent opaque.
        background.setColor(0x99000000);
        background.setCornerRadius(padding * 2);
        backView.setBackground(background);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyLinkFloat();
                // Passing true moves the task back even when this activity is not the task's root.
                activity.moveTaskToBack(true);
            }
        });
        mPopupWindow = new PopupWindow(backView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, padding * 6);
    }

    public void destroyLinkFloat() {
        if (mPopupWindow != null) {
            // Exceptions from dismiss are only logged, so the reference is still cleared below.
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPopupWindow = null;
        }
    }
}
