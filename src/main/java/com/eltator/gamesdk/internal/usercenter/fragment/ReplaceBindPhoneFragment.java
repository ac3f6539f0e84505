/*
 * Runs a three-step flow that replaces the bound phone number inside one fragment. mStepIndex is
 * the shared state: each step builds its child view into one frame, and that view's success
 * callback raises mStepIndex and dispatches again through showViewForStep, so the flow only moves
 * forward from 1 to 2 to 3. The step checkboxes and lines are marked as each later step is shown.
 * The last step hides the frame and reveals the static finish layout. Both the back icon and the
 * finish button leave by popping the back stack.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.internal.usercenter.model.ReplaceBindPhoneViewModel;
import com.eltator.gamesdk.internal.usercenter.view.BindPhoneView;
import com.eltator.gamesdk.internal.usercenter.view.VerifyPhoneView;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * @description 更换绑定手机界面
 */
public class ReplaceBindPhoneFragment extends AbsFragmentController<ReplaceBindPhoneViewModel> implements View.OnClickListener {

    /**
     * Only the fact that these three tags differ matters; showViewForStep compares mStepIndex
     * against them.
     */
    private final int STEP_1 = 1;
    private final int STEP_2 = 2;
    private final int STEP_3 = 3;

    /**
     * Starts at step 1 and is raised only inside the child views' success callbacks.
     */
    private int mStepIndex = STEP_1;

    private ImageView mImageViewBack;
    private FrameLayout mFrameLayoutStepContent;
    private RelativeLayout mRelativeLayoutStep3Content;

    private CheckBox mCheckBoxStep2;
    private CheckBox mCheckBoxStep3;
    private View mViewLineStep2;
    private View mViewLineStep3;

    private Button mButtonStep3Ok;


    public ReplaceBindPhoneFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout and every view ID are found through TwUtils.addRInfo from a resource type and
        // a name string.
        View view = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_replace_bind_phone"), container, false);

        mImageViewBack = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        mFrameLayoutStepContent = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_frame_layout_step_content"));
        mRelativeLayoutStep3Content = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rl_step3_content"));

        mCheckBoxStep2 = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_step2"));
        mCheckBoxStep3 = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_cb_step3"));
        mViewLineStep2 = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_line_2"));
        mViewLineStep3 = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_line_3"));

        mButtonStep3Ok = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_step3_ok"));

        // Both clicks reach onClick, which handles them the same way.
        mImageViewBack.setOnClickListener(this);
        mButtonStep3Ok.setOnClickListener(this);

        // Renders whichever step mStepIndex holds, so if the view is recreated after step 1 it
        // resumes at that step instead of restarting.
        showViewForStep();

        return view;
    }

    /**
     * Dispatches on mStepIndex; any value other than 1, 2 or 3 leaves the content untouched.
     */
    private void showViewForStep() {
        if (mStepIndex == STEP_1) {
            showVerifyPhoneView();
        } else if (mStepIndex == STEP_2) {
            showBindPhoneView();
        } else if (mStepIndex == STEP_3) {
            showReplacePhoneFinishView();
        }
    }

    private void showVerifyPhoneView() {
        mFrameLayoutStepContent.setVisibility(View.VISIBLE);
        VerifyPhoneView verifyPhoneView = new VerifyPhoneView(getActivity());
        // The type string goes to VerifyPhoneView unchanged; its meaning lives in that view.
        verifyPhoneView.setType("3");
        verifyPhoneView.setOnVerifyCodeListener(new VerifyPhoneView.OnVerifyCodeListener() {
            @Override
            public void onVerifyCodeSuccess() {
                // The index is set before the redraw, so a view rebuilt later also opens on step
                // 2.
                mStepIndex = STEP_2;
                showViewForStep();
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Clearing the frame first keeps one step view in it at a time; otherwise the new view
        // would be stacked over the old one.
        mFrameLayoutStepContent.removeAllViews();
        mFrameLayoutStepContent.addView(verifyPhoneView, layoutParams);
    }

    private void showBindPhoneView() {
        mFrameLayoutStepContent.setVisibility(View.VISIBLE);

        mCheckBoxStep2.setChecked(true);
        mViewLineStep2.setBackgroundResource(TwUtils.addRInfo(getActivity(), "mipmap", "eltator_ic_dotted_line"));
        BindPhoneView bindPhoneView = new BindPhoneView(getActivity());
        bindPhoneView.setType("4");
        bindPhoneView.setOnBindPhoneSuccessListener(new BindPhoneView.OnBindPhoneSuccessListener() {
            @Override
            public void onBindSuccess() {
                // The state moves to step 3 before the listener is told and before the redraw, so
                // a rebuild during the callback still shows the finish view.
                mStepIndex = STEP_3;
                SDKPlugin.getInstance().getPluginResultListener().onUpdateLoginInfo();
                showViewForStep();
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFrameLayoutStepContent.removeAllViews();
        mFrameLayoutStepContent.addView(bindPhoneView, layoutParams);
    }

    /**
     * Final step: swaps the step frame for the static finish content. The plugin listener hears
     * that login info changed (the bound phone is part of it) once, when the bind succeeds.
     */
    private void showReplacePhoneFinishView() {
        // The step-2 markers are set again here because step 3 can be drawn directly when the view
        // is rebuilt with mStepIndex already at 3, which skips showBindPhoneView.
        mCheckBoxStep2.setChecked(true);
        mViewLineStep2.setBackgroundResource(TwUtils.addRInfo(getActivity(), "mipmap", "eltator_ic_dotted_line"));
        mCheckBoxStep3.setChecked(true);
        mViewLineStep3.setBackgroundResource(TwUtils.addRInfo(getActivity(), "mipmap", "eltator_ic_dotted_line"));
        mFrameLayoutStepContent.removeAllViews();
        // GONE, rather than only empty, so the frame takes no space while the finish content is
        // shown.
        mFrameLayoutStepContent.setVisibility(View.GONE);
        mRelativeLayoutStep3Content.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity. Either click leaves the flow from any step; the flow is
        // not walked back one step.
        if (v == mImageViewBack || v == mButtonStep3Ok) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected ReplaceBindPhoneViewModel provide() {
        // Builds the view model for AbsFragmentController and gives it this fragment.
        return new ReplaceBindPhoneViewModel(this);
    }

}
