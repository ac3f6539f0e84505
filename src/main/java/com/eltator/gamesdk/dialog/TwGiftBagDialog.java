package com.eltator.gamesdk.dialog;

import android.view.View;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Gift bag of the older user centre: hosts TwNumberCaseFrgment, the list of the player's gift
 * codes, under a title bar with a close button.
 */
public class TwGiftBagDialog extends BaseDialogFragment {

    @Override
    public String getLayoutId() {
        return "eltator_dialog_gift_bag";
    }

    @Override
    public void initView(View view) {
        int containerId = TwUtils.addRInfo("id", "eltator_fl_gift_bag");
        // Added only when the container is empty, so a restored dialog shows one list. It is not
        // on a back stack, so back does not remove it.
        if (getChildFragmentManager().findFragmentById(containerId) == null) {
            getChildFragmentManager().beginTransaction().add(containerId, new TwNumberCaseFrgment()).commit();
        }
        view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
