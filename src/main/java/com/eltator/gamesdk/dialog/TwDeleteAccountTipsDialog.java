/*
 * Asks the user to confirm deleting the account with two buttons. "Agree" calls the
 * OnButtonClickListener, if one is set, and then dismisses. "Not agree" only dismisses, with no
 * callback.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.TwUtils;

public class TwDeleteAccountTipsDialog extends BaseDialogFragment implements View.OnClickListener {

    private OnButtonClickListener mButtonClickListener;
    private TextView mTextViewAgree;
    private TextView mTextViewNotAgree;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_delete_account_tips";
    }

    @Override
    public void initView(View view) {
        mTextViewNotAgree = view.findViewById(TwUtils.addRInfo("id", "eltator_delete_account_tv_not_agree"));
        mTextViewAgree = view.findViewById(TwUtils.addRInfo("id", "eltator_delete_account_tv_agree"));
        mTextViewNotAgree.setOnClickListener(this);
        mTextViewAgree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it is called while the dialog is still attached.
        if (v == mTextViewAgree) {
            if (mButtonClickListener != null) {
                mButtonClickListener.onAgree();
            }
            dismiss();
        } else if (v == mTextViewNotAgree) {
            dismiss();
        }
    }

    /**
     * Optional. When it is not set, agreeing just closes the dialog.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mButtonClickListener = listener;
    }

    public interface OnButtonClickListener {
        void onAgree();
    }
}
