package com.eltator.gamesdk.twpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions through a fragment without view added to the activity, so the
 * result comes back here and not to the game's activity. Permissions already granted are not
 * asked again.
 */
public class Permissions {
    static final String TAG = "TwPermissionsFragment";
    private static final int REQUEST_CODE = 0x7e1;

    private final Activity mActivity;

    public Permissions(Activity activity) {
        mActivity = activity;
    }

    public void ensureEach(PermissionsObserver observer, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            deliver(observer, permissions, new ArrayList<String>());
            return;
        }
        FragmentManager fm = mActivity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        fragment.request(observer, permissions, missing.toArray(new String[0]));
    }

    private boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    static void deliver(PermissionsObserver observer, String[] permissions, List<String> denied) {
        StringBuilder names = new StringBuilder();
        for (String permission : permissions) {
            boolean granted = !denied.contains(permission);
            observer.onNext(new Permission(permission, granted));
            if (!granted) {
                if (names.length() > 0) {
                    names.append(',');
                }
                names.append(permission);
            }
        }
        observer.onComplete(names.toString());
        if (denied.isEmpty()) {
            observer.onGranted();
        } else {
            observer.onDenied();
        }
    }

    /**
     * Receives the answer of the system permission dialog.
     */
    public static class PermissionsFragment extends Fragment {
        private PermissionsObserver mObserver;
        private String[] mAll;

        public PermissionsFragment() {
        }

        void request(PermissionsObserver observer, String[] all, String[] missing) {
            mObserver = observer;
            mAll = all;
            requestPermissions(missing, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mObserver == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            for (String permission : mAll) {
                if (getActivity() == null
                        || getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    denied.remove(permissions[i]);
                } else if (!denied.contains(permissions[i])) {
                    denied.add(permissions[i]);
                }
            }
            PermissionsObserver observer = mObserver;
            mObserver = null;
            deliver(observer, mAll, denied);
        }
    }
}
