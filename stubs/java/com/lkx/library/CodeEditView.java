/*
 * Stand-in for the verification-code input view of com.lkx.library: six boxes showing the digits
 * typed so far. Typing goes into a transparent EditText laid over the boxes (digits only, at most
 * six); every change calls the listener: input(text before the change) and
 * afterTextChanged(text after it).
 */
package com.lkx.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CodeEditView extends FrameLayout {

    private static final int CODE_LENGTH = 6;

    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private final EditText editText;
    private inputEndListener listener;

    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        LinearLayout boxLayout = new LinearLayout(context);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(18);
            box.setTextColor(Color.BLACK);
            GradientDrawable border = new GradientDrawable();
            border.setStroke(margin / 4 + 1, Color.GRAY);
            border.setCornerRadius(margin);
            box.setBackground(border);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(margin, 0, margin, 0);
            boxLayout.addView(box, params);
            boxes[i] = box;
        }
        addView(boxLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setBackground(new ColorDrawable(Color.TRANSPARENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (listener != null) {
                    listener.input(s.toString());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                for (int i = 0; i < CODE_LENGTH; i++) {
                    boxes[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
                }
                if (listener != null) {
                    listener.afterTextChanged(text);
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnInputEndCallBack(inputEndListener listener) {
        this.listener = listener;
    }

    /** The digits typed so far. */
    public String getText() {
        return editText.getText().toString();
    }

    public interface inputEndListener {
        void input(String text);

        void afterTextChanged(String text);
    }
}
