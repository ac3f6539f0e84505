package com.eltator.gamesdk.base;

import android.app.Activity;
import android.os.Bundle;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.widget.TwLoadingDialog;

/**
 * Base of the dialogs that have a view model: the view model is created in onCreate, before
 * initView runs.
 */
public abstract class AbsDialogFragmentViewController<VM extends AbsViewModel> extends BaseDialogFragment {
    protected VM viewModel;
    /**
     * Lets callbacks that arrive after onDestroy see that the dialog is gone and leave it alone.
     */
    private boolean mDestroyed;
    private boolean mLoadingShown;

    /**
     * The view model of this dialog, or null when it has none.
     */
    protected abstract VM provide();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDestroyed = false;
        viewModel = provide();
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        // A request still running when the page closes never turns its loading dialog off.
        if (mLoadingShown) {
            setLoadingIndicator(false);
        }
        super.onDestroy();
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public void setLoadingIndicator(boolean active) {
        // Recorded even when no dialog is shown below, so onDestroy still cancels after a true.
        mLoadingShown = active;
        if (active) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                TwLoadingDialog.showDialogForLoading(getActivity());
            }
        } else {
            // The cancel call is given no owner, so it is not limited to a loading dialog this
            // page opened.
            TwLoadingDialog.cancelDialogForLoading();
        }
    }

    public void show(Activity activity, String tag) {
        show(activity.getFragmentManager(), tag);
    }
}
