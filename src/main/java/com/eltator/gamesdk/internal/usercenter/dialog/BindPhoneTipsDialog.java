/*
 * Shows a prompt built from a CheckBindPhoneBean tips object passed in the fragment arguments,
 * with a close icon and an optional bind button. The button appears only when the tips carry
 * non-empty button text. A clLabel of 1 hides the close icon and makes the dialog non-cancelable.
 * Tapping the bind button dismisses this dialog and opens TwHomeMenuDialogFragment with a
 * child_jump argument of "bind_phone".
 */
package com.eltator.gamesdk.internal.usercenter.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.net.model.CheckBindPhoneBean;
import com.eltator.gamesdk.utils.TwUtils;

public class BindPhoneTipsDialog extends AbsDialogFragmentViewController implements View.OnClickListener {

    /**
     * Callers put a Serializable DataTips under this key in the arguments before showing the
     * dialog.
     */
    public static final String KEY_CHECK_BIND_PHONE_DATA = "check_bind_phone";

    private ImageView mImageViewClose;
    private TextView mTextViewContent;
    private TextView mTextViewBindPhone;
    private CheckBindPhoneBean.Data.DataTips mData;

    @Override
    protected AbsViewModel provide() {
        return null;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_bind_phnoe_tips";
    }

    @Override
    public void initView(View view) {
        mImageViewClose = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_close"));
        mTextViewContent = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_content"));
        mTextViewBindPhone = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_bind_phone"));
        mImageViewClose.setOnClickListener(this);
        mTextViewBindPhone.setOnClickListener(this);

        // The arguments must be non-null or this line throws. The stored value must be a DataTips
        // or null, or the cast fails.
        mData = (CheckBindPhoneBean.Data.DataTips) getArguments().getSerializable(KEY_CHECK_BIND_PHONE_DATA);

        if (mData != null) {
            mTextViewContent.setText(mData.getMsge());
            // When the button text is null or empty, the button keeps whatever visibility the
            // layout gives it.
            if (mData.getButton()!= null && !TextUtils.isEmpty(mData.getButton().getBindPhone())) {
                mTextViewBindPhone.setText(mData.getButton().getBindPhone());
                mTextViewBindPhone.setVisibility(View.VISIBLE);
            }
            // With the close icon gone and setCancelable(false), back and outside taps no longer
            // dismiss the dialog. Of the click handlers, only the bind button's remains.
            if (mData.getClLabel() == 1) {
                mImageViewClose.setVisibility(View.GONE);
                setCancelable(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mImageViewClose) {
            dismiss();
        } else if (v == mTextViewBindPhone) {
            // This dialog is dismissed first, then the menu dialog is shown on the same activity.
            dismiss();
            TwHomeMenuDialogFragment homeMenuDialogFragment = new TwHomeMenuDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("child_jump", "bind_phone");
            homeMenuDialogFragment.setArguments(bundle);
            homeMenuDialogFragment.show(getActivity(), "HomeMenuDialogFragment");
        }
    }
}
