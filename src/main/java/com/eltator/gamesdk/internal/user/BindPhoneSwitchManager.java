package com.eltator.gamesdk.internal.user;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.eltator.gamesdk.proguard.BindPhoneSwitchDialog;
import com.eltator.gamesdk.status.TwBaseInfo;

/**
 * Decides whether the bind-phone prompt (BindPhoneSwitchDialog) is shown. The prompt stays up, of
 * the given type, while the signed-in account has no bound phone; type 4 reports a successful bind,
 * which marks the session bound and closes an open prompt.
 */
public class BindPhoneSwitchManager {

    private static final int TYPE_PHONE_BOUND = 4;
    private static final String TAG = "bindPhoneSwitchDialog";
    private static BindPhoneSwitchManager defaultInstance;

    public static BindPhoneSwitchManager getDefault() {
        if (defaultInstance == null) {
            synchronized (BindPhoneSwitchManager.class) {
                if (defaultInstance == null) {
                    defaultInstance = new BindPhoneSwitchManager();
                }
            }
        }
        return defaultInstance;
    }

    public void initBindPhoneSwitch(Activity activity, int type) {
        // Without a live activity or a session there is nothing to mark or show.
        if (activity == null || activity.isFinishing() || TwBaseInfo.gSessionObj == null) {
            return;
        }
        if (type == TYPE_PHONE_BOUND) {
            // Marked first so the check below sees the bind and closes an open prompt.
            TwBaseInfo.gSessionObj.setBindPhone(1);
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        Fragment shown = fragmentManager.findFragmentByTag(TAG);
        if (TwBaseInfo.gSessionObj.getBindPhone() == 1) {
            if (shown instanceof BindPhoneSwitchDialog) {
                ((BindPhoneSwitchDialog) shown).dismissAllowingStateLoss();
            }
        } else if (shown == null) {
            BindPhoneSwitchDialog dialog = new BindPhoneSwitchDialog();
            dialog.setType(type);
            // Allowing state loss lets this run after onSaveInstanceState; the add may then be
            // lost on restore.
            fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        }
    }
}
