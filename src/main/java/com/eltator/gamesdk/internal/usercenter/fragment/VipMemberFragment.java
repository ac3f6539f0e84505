/*
 * Shows the user's VIP level, growth progress and a grid of VIP rights. The level data comes as a
 * serialized VipInfoBean in the arguments and fills the header; on every onCreateView the rights
 * are requested through the view model. The public loadVipRightsSuccess and requestFail fill the
 * grid or show an error toast. Tapping a grid item opens or closes one shared popup with that
 * right's description. The rule link opens a web page fragment in the same container and pushes it
 * on the back stack.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.internal.usercenter.adapter.VipRightsGridAdapter;
import com.eltator.gamesdk.internal.usercenter.model.VipMemberViewModel;
import com.eltator.gamesdk.net.model.VipInfoBean;
import com.eltator.gamesdk.net.model.VipRightsBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.ArrayList;

/**
 * @description vip会员页面
 */
public class VipMemberFragment extends AbsFragmentController<VipMemberViewModel> implements View.OnClickListener {

    /**
     * Callers put a serialized VipInfoBean under this key in the arguments, and initView reads it
     * back.
     */
    public static final String KEY_VIP_INFO_BEAN = "VipInfoBean";

    /**
     * The root view is cached so that inflating, finding views and setting up the grid happen once
     * per fragment instance.
     */
    private View mView;
    private ImageView mImageViewBack;
    private TextView mTextViewCurrentVip;
    private TextView mTextViewProgress;
    private TextView mTextViewVipRule;
    private ProgressBar mProgressVip;
    private GridView mGridView;
    private VipRightsGridAdapter mVipRightsGridAdapter;

    /**
     * Created on the first tap and reused after that, so all grid items share one popup.
     */
    private PopupWindow mPopupWindowVipRights;

    //当前vip信息
    private VipInfoBean mVipInfoBean;

    public VipMemberFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_vip_member"), container, false);
            mImageViewBack = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
            mTextViewCurrentVip = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_vip"));
            mTextViewProgress = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_progress"));
            mTextViewVipRule = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_vip_rule"));
            mProgressVip = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_pb_vip"));
            mGridView = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_grid_view_vip_rights"));
            mImageViewBack.setOnClickListener(this);
            mTextViewVipRule.setOnClickListener(this);
            initGridView();
        }
        // Runs on every onCreateView, not only the first: it reads the arguments again and asks
        // for the rights again.
        initView();
        viewModel.loadVipRights();
        return mView;
    }

    private void initView() {
        mVipInfoBean = (VipInfoBean) getArguments().getSerializable(KEY_VIP_INFO_BEAN);
        if (mVipInfoBean != null && mVipInfoBean.getData() != null) {
            mTextViewCurrentVip.setText("当前等级" + mVipInfoBean.getData().getVipName());
            // The bar value is scaled by 100 and the cast truncates it: 0.45 becomes 45, and 0.456
            // also becomes 45.
            mProgressVip.setProgress((int) (mVipInfoBean.getData().getBar() * 100F));
            mTextViewProgress.setText("还差" + mVipInfoBean.getData().getVipUpNeed() + "成长值可升级到" + mVipInfoBean.getData().getVipNextLevel());
        }
    }

    private void initGridView() {
        // The grid starts empty and stays empty until loadVipRightsSuccess gives it data.
        mVipRightsGridAdapter = new VipRightsGridAdapter(getActivity(), new ArrayList<VipRightsBean.Data>());
        mGridView.setAdapter(mVipRightsGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.e("position = " + position);
                // While the popup is showing, a tap on any item only closes it; a further tap is
                // needed to open another item's text.
                if (mPopupWindowVipRights != null && mPopupWindowVipRights.isShowing()) {
                    mPopupWindowVipRights.dismiss();
                } else {
                    // The position indexes the adapter's current list, so it matches the item that
                    // was tapped.
                    VipRightsBean.Data data = mVipRightsGridAdapter.getData().get(position);
                    showPopupWindowRightsExplain(view, position, data.getDesc());
                }
            }
        });
    }

    public void showPopupWindowRightsExplain(View view, int position, String explainText) {
        if (mPopupWindowVipRights == null) {
            View popupWindowContentView = LayoutInflater.from(getActivity()).inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_layout_vip_rights_explain"), null);
            // The width is fixed at half the grid's width when the popup is first made; later size
            // changes of the grid do not resize it.
            mPopupWindowVipRights = new PopupWindow(mGridView.getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindowVipRights.setContentView(popupWindowContentView);
            mPopupWindowVipRights.setTouchable(true);
            mPopupWindowVipRights.setFocusable(true);
            mPopupWindowVipRights.setOutsideTouchable(true);
            mPopupWindowVipRights.setClippingEnabled(true);
            // A background drawable is set because older Android versions need one for an outside
            // touch to close a PopupWindow.
            mPopupWindowVipRights.setBackgroundDrawable(new ColorDrawable());
        }

        //显示信息
        TextView textViewMessage = mPopupWindowVipRights.getContentView().findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_explain"));
        textViewMessage.setText(explainText);
        //判断是都上层
        if (position > 3) {
            mPopupWindowVipRights.showAsDropDown(view, 0, (int) ((-(view.getHeight())) * 2.4));
        } else {
            mPopupWindowVipRights.showAsDropDown(view, 0, 0);
        }
    }

    public void loadVipRightsSuccess(VipRightsBean vipRightsBean) {
        // Null data leaves the grid's current items in place.
        if (vipRightsBean.getData() != null) {
            mVipRightsGridAdapter.setData(vipRightsBean.getData());
        }
    }

    public void requestFail(int errCode, String errMessage) {
        ToastUtils.toastShow(getActivity(), "错误码：" + errCode + "  " + errMessage);
    }

    @Override
    protected VipMemberViewModel provide() {
        return new VipMemberViewModel(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mImageViewBack) {
            getFragmentManager().popBackStack();
        } else if (v == mTextViewVipRule) {
            // With no bean or no data the tap does nothing, and an empty URL only shows a toast.
            if (mVipInfoBean != null && mVipInfoBean.getData() != null) {
                String url = mVipInfoBean.getData().getVipDesc();
                if (!TextUtils.isEmpty(url)) {
                    // The parent container's ID is used so that the web page replaces this
                    // fragment in the same place, and going back returns here.
                    ViewGroup viewGroup = (ViewGroup) getView().getParent();
                    ChildPageWebViewFragment childPageWebViewFragment = new ChildPageWebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", "VIP规则");
                    childPageWebViewFragment.setArguments(bundle);
                    // commitAllowingStateLoss lets the commit go through after state has been
                    // saved, but the transaction can then be lost if the state is restored.
                    getFragmentManager().beginTransaction()
                            .replace(viewGroup.getId(), childPageWebViewFragment)
                            .addToBackStack("ChildPageWebViewFragment")
                            .commitAllowingStateLoss();
                } else {
                    ToastUtils.toastShow(getActivity(), "VIP权益链接没配置");
                }
            }
        }

    }
}
