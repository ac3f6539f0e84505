/*
 * Finds RadioButtons anywhere below each added child and gives them one shared listener that
 * records the checked id and unchecks the button checked before. mChanging stops the listener from
 * acting on the uncheck it causes itself. Only buttons already in a child's subtree when that
 * child is added to the group are watched.
 */
package com.eltator.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit inside nested layouts: checking one unchecks the
 * others.
 */
public class CustomNestRadioGroup extends LinearLayout {
    /**
     * Id of the checked button, -1 when none; kept current by the shared listener.
     */
    private int mCheckedId = -1;
    private boolean mChanging;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Skips the callback fired by setChecked(false) on the previous button while it is
            // being switched off.
            if (mChanging) {
                return;
            }
            if (isChecked) {
                mChanging = true;
                // Example: A is checked, so mCheckedId is A; the user checks B, A is found by id
                // in the subtree and unchecked, and mCheckedId becomes B.
                if (mCheckedId != -1 && mCheckedId != buttonView.getId()) {
                    View old = findViewById(mCheckedId);
                    if (old instanceof RadioButton) {
                        ((RadioButton) old).setChecked(false);
                    }
                }
                mChanging = false;
                mCheckedId = buttonView.getId();
            } else if (mCheckedId == buttonView.getId()) {
                mCheckedId = -1;
            }
        }
    };

    public CustomNestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        watch(child);
    }

    private void watch(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // Buttons need a unique id because the group stores and finds them by id.
                button.setId(View.generateViewId());
            }
            if (button.isChecked()) {
                // A button already checked in the layout is recorded and unchecks any button
                // recorded earlier, so the last checked one in order wins.
                mChildListener.onCheckedChanged(button, true);
            }
            // This replaces any listener the button already had.
            button.setOnCheckedChangeListener(mChildListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watch(group.getChildAt(i));
            }
        }
    }

    /**
     * Id of the checked RadioButton, or -1 when none is checked.
     */
    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }
}
