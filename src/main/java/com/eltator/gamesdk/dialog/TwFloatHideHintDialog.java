/*
 * Hosts HiddenFloatFragment in a child container and closes itself once the child back stack is
 * empty.
 */
package com.eltator.gamesdk.dialog;

import android.app.FragmentManager;
import android.view.View;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.internal.usercenter.fragment.HiddenFloatFragment;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * Float-ball hiding page of the older user centre: hosts HiddenFloatFragment, whose back button
 * pops it and so closes this dialog.
 */
public class TwFloatHideHintDialog extends BaseDialogFragment {

    @Override
    public String getLayoutId() {
        return "eltator_dialog_float_hide_hint";
    }

    @Override
    public void initView(View view) {
        final FragmentManager fragmentManager = getChildFragmentManager();
        int containerId = TwUtils.addRInfo("id", "eltator_fl_float_hide_hint");
        // Adding only into an empty container keeps a restored child fragment from being joined by
        // a second copy.
        if (fragmentManager.findFragmentById(containerId) == null) {
            // The back-stack entry is what lets popping the child empty the stack and trigger the
            // dismiss below.
            fragmentManager.beginTransaction().add(containerId, new HiddenFloatFragment()).addToBackStack(null).commit();
        }
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    // The pop may come after the state is saved, so a plain dismiss could fail.
                    dismissAllowingStateLoss();
                }
            }
        });
    }
}
