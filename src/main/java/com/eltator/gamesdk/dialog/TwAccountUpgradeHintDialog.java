/*
 * Shows a hint with a close button and a bind-phone button. The bind button closes this dialog and
 * opens TwBindingPhoneDialog. A bind listener is attached only when setEnterType was given 101,
 * and in that case a bind result of 200 opens TwAccountUpgradeDialog on the host activity, if that
 * activity is not finishing.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Tells the player that an account upgrade needs a bound phone; the bind button opens
 * TwBindingPhoneDialog. Opened from the older account panel (enter type 101), a successful bind
 * goes on to the upgrade.
 */
public class TwAccountUpgradeHintDialog extends BaseDialogFragment {

    private static final int ENTER_TYPE_ACCOUNT_DIALOG = 101;

    /**
     * Stays 0 unless set, and then no listener is attached.
     */
    private int enterType;

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_account_upgrade_hint";
    }

    @Override
    public void initView(View view) {
        view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_bind_phone")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                TwBindingPhoneDialog bindingPhoneDialog = new TwBindingPhoneDialog();
                if (enterType == ENTER_TYPE_ACCOUNT_DIALOG) {
                    bindingPhoneDialog.setBindPhoneListener(new TwBindingPhoneDialog.BindPhoneListener() {
                        @Override
                        public void bindPhone(int resultSuccess, String msg) {
                            // The bind can finish after the host activity has begun finishing, and
                            // showing a dialog then is skipped.
                            if (resultSuccess == 200 && mContext != null && !mContext.isFinishing()) {
                                // Uses the activity's fragment manager, since this dialog has
                                // already been dismissed by then.
                                new TwAccountUpgradeDialog().show(mContext.getFragmentManager(), "twAccountUpgradeDialog");
                            }
                        }
                    });
                }
                bindingPhoneDialog.show(getFragmentManager(), "twBindingPhoneDialog");
            }
        });
    }
}
