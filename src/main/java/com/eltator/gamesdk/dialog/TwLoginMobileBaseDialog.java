package com.eltator.gamesdk.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.LoginEvent;
import com.eltator.gamesdk.login.TwLoginByPhoneNunView_tencent;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

/**
 * Base of the phone-number login hosts: one child view at a time in
 * eltator_linearlayout_logincontrol, opening on the phone login view. A LoginEvent with code 1
 * closes the dialog, as in the other login hosts.
 */
public abstract class TwLoginMobileBaseDialog extends BaseDialogFragment {

    private LinearLayout mBaseChildView;

    @Override
    public void initView(View view) {
        // getDialog is null when the fragment is not shown as a dialog.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
        // Guarded because initView can run again while this instance is still registered, and
        // EventBus refuses a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mBaseChildView = view.findViewById(TwUtils.addRInfo("id", "eltator_linearlayout_logincontrol"));
        showPhoneLoginView();
    }

    protected void showPhoneLoginView() {
        showChildView(new TwLoginByPhoneNunView_tencent(mContext, this));
    }

    /**
     * Cleared first, so the container only ever holds one child.
     */
    protected void showChildView(View childView) {
        mBaseChildView.removeAllViews();
        mBaseChildView.addView(childView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * EventBus delivers onEventMainThread on the main thread, so dismissing here is allowed. Other
     * codes leave the dialog open.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.getCode() == 1) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView. Without it the bus would keep this destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
