/*
 * Lets the user pick a year and month on two wheels. The years are the ten ending at the current
 * year, and the month wheel is cut to the months so far whenever the last year, the current one,
 * is selected. Initial values come from the "year" and "month" arguments. A year change swaps the
 * month list and clamps the month position. OK dismisses and passes both selected strings to
 * OnDateSelectListener. onStart sizes the window from the screen metrics.
 */
package com.eltator.gamesdk.internal.usercenter.dialog;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.internal.usercenter.view.wheelview.contract.OnWheelChangedListener;
import com.eltator.gamesdk.internal.usercenter.view.wheelview.widget.WheelView;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TwDatePickerDialog extends BaseDialogFragment implements View.OnClickListener {

    private OnDateSelectListener mOnDateSelectListener;
    private TextView mTextViewCancel;
    private TextView mTextViewOk;
    private WheelView mWheelViewYear;
    private WheelView mWheelViewMonth;


    @Override
    public String getLayoutId() {
        return "eltator_dialog_date_picker";
    }

    @Override
    public void initView(View view) {
        mTextViewCancel = view.findViewById(TwUtils.addRInfo("id","eltator_tv_cancel"));
        mTextViewOk = view.findViewById(TwUtils.addRInfo("id","eltator_tv_ok"));
        mWheelViewYear = view.findViewById(TwUtils.addRInfo("id","eltator_wheel_view_year"));
        mWheelViewMonth = view.findViewById(TwUtils.addRInfo("id","eltator_wheel_view_month"));
        mTextViewCancel.setOnClickListener(this);
        mTextViewOk.setOnClickListener(this);
        // This must run after the wheels are looked up, since initDate fills them.
        initDate();
    }


    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get 1 to 12.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        List<String> years = new ArrayList<>();
        List<String> allMonths = new ArrayList<>();
        // "allMonths" holds all twelve months; "monthsSoFar" holds only months up to now, used for the
        // current year.
        List<String> monthsSoFar = new ArrayList<>();

        // With current year Y, i=1 gives Y-9 and i=10 gives Y. The list runs Y-9 to Y, with the
        // current year at the last index, 9.
        for (int i = 1; i <= 10; i++) {
            years.add("" + (currentYear - 10 + i));
        }

        for (int i = 1; i < 13; i++) {
            allMonths.add(i + "");
        }

        // For example, a currentMonth of 5 gives "1" to "5". The month items are unpadded numbers
        // such as "3".
        for (int i = 1; i <= currentMonth; i++) {
            monthsSoFar.add(i + "");
        }
        String year = getArguments().getString("year");
        String monthStr = getArguments().getString("month");
        mWheelViewYear.setData(years);
        mWheelViewYear.setDefaultValue(year);
        // The year default is applied first, so the month list can depend on it. The last index is
        // the current year, which only gets the months so far.
        if (mWheelViewYear.getCurrentPosition() < years.size() - 1) {

            mWheelViewMonth.setData(allMonths);
        } else {
            mWheelViewMonth.setData(monthsSoFar);
        }
        // The month default is set after the list is chosen, so it is looked up in the list
        // actually shown.
        mWheelViewMonth.setDefaultValue(monthStr);

        mWheelViewYear.setOnWheelChangedListener(new OnWheelChangedListener() {
            @Override
            public void onWheelScrolled(WheelView wheelView, int offset) {
            }

            @Override
            public void onWheelSelected(WheelView wheelView, int position) {
                // The month position is read before setData replaces the month list, so it can be
                // restored afterwards.
                int selectMonth = mWheelViewMonth.getCurrentPosition();
                if (position == years.size() - 1) {
                    mWheelViewMonth.setData(monthsSoFar);
                    // This clamp keeps the position in range. For example, December (index 11)
                    // with a currentMonth of 5 gives index 11 > 4, so the position drops to 4,
                    // which is "5".
                    if (selectMonth > monthsSoFar.size() - 1) {
                        mWheelViewMonth.setDefaultPosition(monthsSoFar.size() - 1);
                    } else {

                    mWheelViewMonth.setDefaultPosition(selectMonth);
                    }
                } else {
                    mWheelViewMonth.setData(allMonths);
                    // allMonths has all twelve entries, so any earlier month index still fits.
                    mWheelViewMonth.setDefaultPosition(selectMonth);

                }
            }

            @Override
            public void onWheelScrollStateChanged(WheelView wheelView, int state) {
            }

            @Override
            public void onWheelLoopFinished(WheelView wheelView) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == mTextViewCancel) {
            dismiss();
        } else if (view == mTextViewOk) {
            dismiss();
            if (mOnDateSelectListener != null) {
                // Both wheels hold String lists, so the casts match what setData stored.
                mOnDateSelectListener.onDateSelect((String) mWheelViewYear.getCurrentItem(), (String) mWheelViewMonth.getCurrentItem());
            }
        }
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.mOnDateSelectListener = onDateSelectListener;
    }


    /**
     * Both values are the wheel strings: a full year and a month from "1" to "12" with no padding.
     */
    public interface OnDateSelectListener {
        void onDateSelect(String year, String month);
    }


    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dmDisplayMetrics);
        // The dialog or its window can be null here, and then the default size is kept.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // In landscape the dialog is sized from the height: a height of 1000 px gives 900 by
            // 800. In portrait it is a square of 0.8 times the width: 1080 px gives 864 by 864.
            if (dmDisplayMetrics.widthPixels > dmDisplayMetrics.heightPixels) {
                getDialog().getWindow().setLayout((int)(dmDisplayMetrics.heightPixels*0.9), (int)(dmDisplayMetrics.heightPixels*0.8));
            } else {
                getDialog().getWindow().setLayout((int)(dmDisplayMetrics.widthPixels*0.8), (int)(dmDisplayMetrics.widthPixels*0.8));
            }
        }
    }
}
