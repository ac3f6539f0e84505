/*
 * Lets the user pick a voucher from a list passed in the arguments under BUNDLE_TWORDER_VOUCHER.
 * Each row shows amount, minimum order, title, expiry and a checked or unchecked icon. Tapping a
 * row reports to CouponCallback and closes the dialog, and the back icon closes it with no
 * callback. The caller sets the callback before the user taps.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.eltator.gamesdk.adapter.CommonAdapter;
import com.eltator.gamesdk.adapter.ViewHolder;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.net.model.TWOrder;
import com.eltator.gamesdk.utils.TittleBarUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

public class TwCouponDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Arguments key under which the caller puts a serializable List of TWOrder.VoucherBean.
     */
    public static final String BUNDLE_TWORDER_VOUCHER = "BUNDLE_TWORDER_VOUCHER";
    private ImageView mBack;
    private ListView lvCoupon;
    private CommonAdapter commonAdapter;
    private List<TWOrder.VoucherBean> voucherList;
    private CouponCallback couponCallback;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_coupon";
    }

    @Override
    public void initView(View view) {
        TittleBarUtils utils = new TittleBarUtils(view);
        utils.backEnable(true).tittle("选择代金券").tittleEnable(true).imageEnable(false);
        // Not cancelable, so only the back icon or a row tap closes the dialog.
        setCancelable(false);
        mBack = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_include_tittle_bar_img_back"));

        mBack.setOnClickListener(this);
        lvCoupon = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_lv_coupon"));

        initData();
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            dismissAllowingStateLoss();
        }
    }

    private void initData() {
        if (getArguments() != null) {
            // Unchecked cast. voucherList stays null when there are no arguments.
            voucherList = (List<TWOrder.VoucherBean>) getArguments().getSerializable(BUNDLE_TWORDER_VOUCHER);
        }
        commonAdapter = new CommonAdapter<TWOrder.VoucherBean>
                (mContext, TwUtils.addRInfo(getActivity(), "layout", "eltator_item_coupon")) {

            @Override
            public void convert(ViewHolder holder, final TWOrder.VoucherBean t, int position, View itemView) {
                // Amounts are cast to int, which truncates the fraction: 9.9 shows as "9" and a
                // 100.5 minimum shows as "满100可用".
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "tv_coupon_price"), "" + (int) t.getMoney());
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "tv_coupon_max_price"), "满" + (int) t.getMinOrderMoney() + "可用");
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "tv_title"), t.getTitle());
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "tv_date"), "有效期:" + t.getExpiredTime());

                if (t.isChecked()) {
                    holder.setImageResource(TwUtils.addRInfo(getActivity(), "id", "eltator_item_cb"), TwUtils.addRInfo(getActivity(), "mipmap", "eltator_ic_checkbox_select_round"));
                } else {
                    holder.setImageResource(TwUtils.addRInfo(getActivity(), "id", "eltator_item_cb"), TwUtils.addRInfo(getActivity(), "mipmap", "eltator_ic_checkbox_normal_round"));
                }

                holder.setOnClickListener(TwUtils.addRInfo(getActivity(), "id", "eltator_item_ll"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no callback set, a tap does nothing and the dialog stays open.
                        if (couponCallback != null) {
                            // Tapping the voucher that is already checked reports onCancel
                            // (deselect). Any other voucher reports its code and money.
                            if (t.isChecked()) {
                                couponCallback.onCancel();
                            } else {
                                couponCallback.onSelected(t.getCode(), t.getMoney());
                            }
                            dismissAllowingStateLoss();
                        }
                    }
                });
            }
        };

        lvCoupon.setAdapter(commonAdapter);

        commonAdapter.setDatas(voucherList);
    }

    public void setCouponCallback(CouponCallback couponCallback) {
        this.couponCallback = couponCallback;
    }

    /**
     * Receives the chosen voucher's code and amount, or onCancel when the checked voucher is
     * tapped again.
     */
    public interface CouponCallback {
        void onSelected(String code, float money);
        void onCancel();
    }

}
