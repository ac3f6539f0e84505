package com.eltator.gamesdk.dialog;

import android.app.FragmentManager;
import android.view.View;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.AccountUpgradeEvent;
import com.eltator.gamesdk.internal.usercenter.fragment.AccountUpgradeFragment;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

/**
 * Account upgrade of the older user centre: hosts the user centre's AccountUpgradeFragment. A
 * successful upgrade is announced with AccountUpgradeEvent, on which TwAccountDialog asks the
 * player to sign in again.
 */
public class TwAccountUpgradeDialog extends BaseDialogFragment {

    @Override
    public String getLayoutId() {
        return "eltator_dialog_account_upgrade";
    }

    @Override
    public void initView(View view) {
        final FragmentManager fragmentManager = getChildFragmentManager();
        int containerId = TwUtils.addRInfo("id", "eltator_fl_account_upgrade");
        // Added only when the container is empty, so a dialog restored from saved state does not
        // stack a second page.
        if (fragmentManager.findFragmentById(containerId) == null) {
            // On the back stack, so back pops the page. The listener below then closes the dialog.
            fragmentManager.beginTransaction().add(containerId, new UpgradeFragment()).addToBackStack(null).commit();
        }
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The stack is empty once the upgrade page has been popped, and the dialog would
                // then show nothing.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * The upgrade page inside this dialog: on success it hands the logout over to the relogin
     * prompt (through the event) instead of logging out at once, and closes the dialog.
     */
    public static class UpgradeFragment extends AccountUpgradeFragment {

        @Override
        public void accountUpgradeSuccess(BaseDataV2 dataV2) {
            ToastUtils.toastShow(getActivity(), "账号升级成功");
            // The event is posted before the dialog closes, so the relogin prompt takes over from
            // here.
            EventBus.getDefault().post(new AccountUpgradeEvent());
            // getParentFragment can be null or another host, so the dialog is closed only when
            // this class is the host.
            if (getParentFragment() instanceof TwAccountUpgradeDialog) {
                ((TwAccountUpgradeDialog) getParentFragment()).dismissAllowingStateLoss();
            }
        }
    }
}
