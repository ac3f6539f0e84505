/*
 * Shows the user's recharge records and total for one calendar month. onViewCreated requests the
 * current month, from its first day up to now. Picking a month in TwDatePickerDialog requests it
 * from its first day up to the next month's first day, or up to now if that is earlier. Results
 * come back through onLoadRechargeRecordSuccess, which fills the list, toggles the empty tip and
 * writes the total and the heading, or through onLoadRechargeRecordFail, which shows a toast. All
 * times are sent as Unix seconds in strings.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.gamesdk.adapter.CommonAdapter;
import com.eltator.gamesdk.adapter.ViewHolder;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.internal.usercenter.dialog.TwDatePickerDialog;
import com.eltator.gamesdk.internal.usercenter.model.RechargeRecordViewModel;
import com.eltator.gamesdk.net.model.PayRecordBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Calendar;

public class RechargeRecordFragment extends AbsFragmentController<RechargeRecordViewModel> implements View.OnClickListener {

    private ImageView mImageViewBack;

    private TextView mTextViewDate;

    private TextView mTextViewNoDataTips;

    private ListView mListViewRecord;

    private LinearLayout mLinearLayoutDate;
    private CommonAdapter<PayRecordBean.Data.Record> mRechargeRecordListCommonAdapter;
    /**
     * The shown year and 1-based month, kept as text. They are handed to the picker and written
     * into the heading after each successful load.
     */
    private String mMonth;
    private String mYear;
    private TextView mTextViewAllPrice;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Every resource id is resolved by name through TwUtils.addRInfo. The layout is inflated
        // against container but not attached, as onCreateView requires.
        View view = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_recharge_record"), container, false);
        mImageViewBack = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        mTextViewDate = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_date"));
        mTextViewAllPrice = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_all_price"));
        mTextViewNoDataTips = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_nodata_tips"));
        mListViewRecord = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_list_view"));
        mLinearLayoutDate = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_date"));
        mImageViewBack.setOnClickListener(this);
        mLinearLayoutDate.setOnClickListener(this);
        initListViewAdapter();
        // The base class reports code "180" once the layout has been inflated.
        addViewInflateFinishReport(view, "180");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mYear = Calendar.getInstance().get(Calendar.YEAR) + "";
        // Calendar.MONTH counts from 0, so 1 is added to store a 1-based month.
        mMonth = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "";
        //默认是获取这个月内的充值记录
        long startTime = getMonthFirstDayMillis(Calendar.getInstance().get(Calendar.YEAR), (Calendar.getInstance().get(Calendar.MONTH) + 1));
        String sTime = String.valueOf(startTime / 1000);
        String eTime = String.valueOf(System.currentTimeMillis() / 1000);
        // Needs TwBaseInfo.gSessionObj. The user name, uid and app id identify the account for the
        // query.
        viewModel.loadRechargeRecord(
                TwBaseInfo.gSessionObj.getUname(),
                TwBaseInfo.gSessionObj.getUid(),
                TwBaseInfo.gAppId,
                sTime, eTime);

    }

    /**
     * Takes a 1-based month and turns it into Calendar's 0-based field. Hour, minute and second
     * are zeroed but milliseconds keep their current value, which callers drop by dividing by
     * 1000. For example, (year, 3) gives local midnight on the 1st of the third month.
     */
    private long getMonthFirstDayMillis(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void initListViewAdapter() {
        mRechargeRecordListCommonAdapter = new CommonAdapter<PayRecordBean.Data.Record>(getActivity(), TwUtils.addRInfo(getActivity(), "layout", "eltator_list_item_recharge_record")) {
            @Override
            public void convert(ViewHolder holder, PayRecordBean.Data.Record record, int position, View convertView) {
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_product_name"), record.getProductName());
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_time"), record.getPayTime());
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_price"), "￥" + record.getMoney());
            }
        };
        mListViewRecord.setAdapter(mRechargeRecordListCommonAdapter);
        // A null divider removes the lines between rows.
        mListViewRecord.setDivider(null);
    }

    /**
     * Shows the error code and the message, and leaves the list unchanged.
     */
    public void onLoadRechargeRecordFail(int ret, String message) {
        ToastUtils.toastShow(getActivity(), "错误码：" + ret + "  " + message);
    }

    public void onLoadRechargeRecordSuccess(PayRecordBean payRecordBean) {
        // A response with no data or no list changes nothing on screen. An empty list clears the
        // rows and shows the no-data tip.
        if (payRecordBean.getData() != null && payRecordBean.getData().getRecordList() != null) {
            if (mRechargeRecordListCommonAdapter != null) {
                mRechargeRecordListCommonAdapter.setDatas(payRecordBean.getData().getRecordList());
            }
            if(payRecordBean.getData().getRecordList().size() > 0){
            mTextViewNoDataTips.setVisibility(View.GONE);
            }else{
                mTextViewNoDataTips.setVisibility(View.VISIBLE);
            }
            mTextViewAllPrice.setText("累计充值 ¥" + payRecordBean.getData().getPayTotal());
            // The heading reads mYear/mMonth, which the picker updates before it requests data, so
            // the heading names the month whose result has just arrived.
            mTextViewDate.setText(mYear + "年" + mMonth + "月");
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon pops the back stack and the date row opens the month picker.
        if (v == mImageViewBack) {
            getFragmentManager().popBackStack();
        } else if (v == mLinearLayoutDate) {
            showDateSelectDialog();
        }
    }

    private void showDateSelectDialog() {
        TwDatePickerDialog datePickerDialog = new TwDatePickerDialog();
        Bundle bundle = new Bundle();
        // The current selection goes to the dialog as the string arguments "year" and "month".
        bundle.putString("year", mYear);
        bundle.putString("month", mMonth);
        datePickerDialog.setArguments(bundle);
        datePickerDialog.setOnDateSelectListener(new TwDatePickerDialog.OnDateSelectListener() {
            @Override
            public void onDateSelect(String y, String m) {
                mYear = y;
                mMonth = m;
                // Integer.parseInt throws NumberFormatException if the dialog returns text that is
                // not a number.
                int year = Integer.parseInt(y);
                int month = Integer.parseInt(m);
                Calendar calendar = Calendar.getInstance();
                // from the 1st, so a picked month shorter than today's date does not roll over
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                // Moves to the month after the one picked. For month 12 this rolls over to month 1
                // of the next year, so the range ends on the first day of that year.
                calendar.add(Calendar.MONTH, 1);
                String sTime = getMonthFirstDayMillis(year, month) / 1000 + "";
                long curTimeMillis = getMonthFirstDayMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);

                // An end time in the future is capped at now, so picking the current month gives
                // the same range as the default load.
                if(curTimeMillis > System.currentTimeMillis()){
                    curTimeMillis = System.currentTimeMillis();
                }
                String eTime = curTimeMillis / 1000 + "";
                viewModel.loadRechargeRecord(
                        TwBaseInfo.gSessionObj.getUname(),
                        TwBaseInfo.gSessionObj.getUid(),
                        TwBaseInfo.gAppId,
                        sTime, eTime);
            }
        });
        datePickerDialog.show(getActivity().getFragmentManager(), "TwDatePickerDialog");

    }

    @Override
    protected RechargeRecordViewModel provide() {
        // Builds the view model with this fragment. The viewModel field used above is inherited
        // from AbsFragmentController rather than declared here.
        return new RechargeRecordViewModel(this);
    }
}
