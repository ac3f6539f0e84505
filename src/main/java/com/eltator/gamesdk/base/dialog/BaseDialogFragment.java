package com.eltator.gamesdk.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.utils.TwUtils;

import org.json.JSONObject;

/**
 * Base of the SDK dialogs: inflates the layout named by getLayoutId() in a dialog without title
 * and background, then hands the view to initView.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Activity mContext;

    /**
     * Name of the layout resource, e.g. "eltator_dialog_login".
     */
    public abstract String getLayoutId();

    public abstract void initView(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null until onCreate runs; initView is called later, from onCreateView, so it can use
        // this.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog, e.g. embedded in a
        // layout.
        if (dialog != null) {
            // Must run before the dialog's content is set, which happens after onCreateView
            // returns.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // The layout is found by name at run time, so a renamed resource fails only here.
        View view = inflater.inflate(TwUtils.addRInfo("layout", getLayoutId()), container, false);
        initView(view);
        return view;
    }

    /**
     * Sends each report action once the view has been laid out.
     */
    protected void addViewInflateFinishReport(View view, final String... reportActions) {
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

    /**
     * Sends the event eventName with params once the view has been laid out (only when isEvent).
     */
    protected void addViewInflateFinishReport(View view, final boolean isEvent, final String eventName, final JSONObject params) {
        // Posted like the other overload; with isEvent false nothing is sent.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (isEvent) {
                    LogReportUtils.getDefault().onReport(eventName, params);
                }
            }
        });
    }
}
