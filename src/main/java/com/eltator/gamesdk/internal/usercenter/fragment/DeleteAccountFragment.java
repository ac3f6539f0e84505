/*
 * Shows the account-deletion notice and lets the user go on to the real-name step or leave. The
 * title, text and follow-up success tip come from the pre-init JSON cached through SPUtils.
 * onClick either pops the back stack or swaps this fragment for DeleteAccountRealNameFragment in
 * the same container. The view model is a DeleteAccountModelView bound to this fragment.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.internal.usercenter.model.DeleteAccountModelView;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 注销账号
 */
public class DeleteAccountFragment extends AbsFragmentController<DeleteAccountModelView> implements View.OnClickListener {
    private ImageView mImageViewBack;
    private TextView mTextViewContentTitle;
    private TextView mTextViewContent;
    private RelativeLayout mRelativeLayoutButton;
    private Button mButtonCancel;
    private Button mButtonOk;
    /**
     * Commit text from the cached data, passed on to the next fragment. It stays null when the
     * cache is empty or has no logout section.
     */
    private String mDeleteSuccessTips;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_delete_account"), container, false);
        mImageViewBack = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        mTextViewContentTitle = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_content_title"));
        mTextViewContent = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_content"));
        mRelativeLayoutButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_bottom"));
        mButtonCancel = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_cancel"));
        mButtonOk = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_ok"));
        mImageViewBack.setOnClickListener(this);
        mButtonOk.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
        // Without cached data, the layout's own texts and its button-bar visibility are kept.
        String initBeforeJson = (String) SPUtils.get(getActivity(), "initbeforebean数据", "");
        if (!TextUtils.isEmpty(initBeforeJson)) {
            InitBeforeBean beforeBean = JsonUtils.fromJson(initBeforeJson, InitBeforeBean.class);
            if (beforeBean != null) {
                if (beforeBean.getData() != null) {
                    if (beforeBean.getData().getLogoutDetail() != null) {
                        mTextViewContentTitle.setText(beforeBean.getData().getLogoutDetail().getGameTitle());
                        mTextViewContent.setText(beforeBean.getData().getLogoutDetail().getGameText());
                        mDeleteSuccessTips = beforeBean.getData().getLogoutDetail().getCommitText();

                        // Type 1 hides the cancel/confirm bar, leaving only the back arrow to
                        // leave; any other type shows the bar.
                        if (beforeBean.getData().getLogoutDetail().getType() == 1) {
                            mRelativeLayoutButton.setVisibility(View.GONE);
                        } else {
                            mRelativeLayoutButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == mImageViewBack || v == mButtonCancel) {
            getFragmentManager().popBackStack();
        } else if (v == mButtonOk) {
            // The container id comes from this view's parent, so the parent must have an id for
            // replace to target it.
            ViewGroup vg = (ViewGroup) getView().getParent();
            DeleteAccountRealNameFragment deleteAccountRealNameFragment = new DeleteAccountRealNameFragment();
            Bundle bundle = new Bundle();
            bundle.putString("delete_success_tips", mDeleteSuccessTips);
            deleteAccountRealNameFragment.setArguments(bundle);
            // addToBackStack lets back return to this notice. commitAllowingStateLoss permits the
            // commit even after the activity has saved its state, though the change may then be
            // lost on restore.
            getFragmentManager().beginTransaction()
                    .replace(vg.getId(), deleteAccountRealNameFragment)
                    .addToBackStack("DeleteAccountRealNameFragment")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected DeleteAccountModelView provide() {
        return new DeleteAccountModelView(this);
    }
}
