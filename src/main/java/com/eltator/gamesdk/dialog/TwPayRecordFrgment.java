package com.eltator.gamesdk.dialog;

import android.app.FragmentManager;
import android.view.View;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.internal.usercenter.fragment.RechargeRecordFragment;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Recharge record page of the older user centre (a dialog despite its name): hosts
 * RechargeRecordFragment, whose back button pops it and so closes this dialog.
 */
public class TwPayRecordFrgment extends BaseDialogFragment {

    @Override
    public String getLayoutId() {
        return "eltator_dialog_pay_record";
    }

    @Override
    public void initView(View view) {
        final FragmentManager fragmentManager = getChildFragmentManager();
        int containerId = TwUtils.addRInfo("id", "eltator_fl_pay_record");
        // A restored dialog already has the fragment in its container, and adding again would
        // stack a second copy.
        if (fragmentManager.findFragmentById(containerId) == null) {
            // It goes on the back stack so its back button can pop it; the listener below closes
            // the dialog once the stack is empty.
            fragmentManager.beginTransaction().add(containerId, new RechargeRecordFragment()).addToBackStack(null).commit();
        }
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }
}
