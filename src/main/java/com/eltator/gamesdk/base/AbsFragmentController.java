package com.eltator.gamesdk.base;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;

/**
 * Base of the user-centre pages: creates the page's view model in onCreate and tells it whether
 * the page is gone.
 */
public abstract class AbsFragmentController<VM extends AbsViewModel> extends Fragment {
    protected VM viewModel;
    /**
     * Lets callbacks that arrive after onDestroy see that the page is gone and leave it alone.
     */
    private boolean mDestroyed;
    /**
     * Recorded even when no dialog is shown below, so onDestroy still cancels after a true.
     */
    private boolean mLoadingShown;

    /**
     * The view model of this page, or null when the page has none.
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

    /**
     * Sends each report action once the view has been laid out.
     */
    protected void addViewInflateFinishReport(View view, final String... reportActions) {
        // post delays the reports until after layout; null or empty actions are skipped.
        view.post(new Runnable() {
            @Override
            public void run() {
                for (String action : reportActions) {
                    if (!TextUtils.isEmpty(action)) {
                        LogReportUtils.getDefault().onIntervalReport(action);
                    }
                }
            }
        });
    }
}
