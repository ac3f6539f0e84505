/*
 * Shows a tap-verification challenge that cannot be cancelled. A random four-character slice of
 * baseText becomes both the target handed to TapVerificationView and the prompt shown in
 * tvVerifyText. The view reports each attempt through onResult. On success the dialog notifies the
 * listener and closes; on failure it notifies the listener and draws a new prompt. setBaseText
 * only affects the first prompt if it is called before initView runs.
 */
package com.eltator.gamesdk.dialog;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.defineview.TapVerificationView;
import com.eltator.gamesdk.internal.user.VerificationCodeManager;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Random;

public class VerificationDialog extends BaseDialogFragment {

    private TapVerificationView tapVerificationView;
    private TextView tvVerifyText;
    private Button btnRefreshVerify;
    /**
     * Optional. When it is null, results are neither forwarded nor reported, but a success still
     * dismisses the dialog.
     */
    private VerificationCodeManager.VerifyAfterListener verifyAfterListener;
    /**
     * Pool that prompts are cut from. It needs at least six characters so that nextInt in
     * setVerifyText gets a positive bound.
     */
    private String baseText = "\u609b\u918d\u8e9e\u7a02\u6019\u6076\u74dc\u6cb1\u72d6\u72ec\u6cd7\u8581\u81e7\u9f89\u9f83\u814c\u5484\u5704\u782d\u9741\u9488\u5949\u9955\u7023\u572d\u5176\u7f5a\u7acb\u8f6d\u7284\u65f6\u5b53\u6c14\u89ce\u9f2f\u7ef5\u9876\u5a1c\u65ee\u9190\u800b\u5b51\u8621\u5a09\u704c\u74de\u81e2\u81ec\u5f0a\u8885\u9f99\u4e3a\u5476\u8004\u8315\u884c\u8e3d\u89ca\u89d2\u65ef\u867a\u8e40\u992e\u6c86\u6d95\u4f11\u965f\u83a0\u8f69\u6ec2\u56f9\u4e0d\u5a77\u5426\u9f98\u55df";

    public void setVerifyAfterListener(VerificationCodeManager.VerifyAfterListener verifyAfterListener) {
        this.verifyAfterListener = verifyAfterListener;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_verification";
    }

    public void setBaseText(String text) {
        baseText = text;
    }

    @Override
    public void initView(View view) {
        tapVerificationView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "tapVerificationView"));
        tapVerificationView.setVerifyListener(new TapVerificationView.OnVerifyListener() {
            @Override
            public void onResult(boolean isSuccess) {
                // The report codes are sent only when a listener is set, because each call sits
                // inside the null check.
                if (isSuccess) {
                    if (verifyAfterListener != null) {
                        verifyAfterListener.verifySuccessfully();
                        LogReportUtils.getDefault().onIntervalReport("690");
                    }
                    dismiss();
                } else {
                    if (verifyAfterListener != null) {
                        verifyAfterListener.verificationFailed();
                        LogReportUtils.getDefault().onIntervalReport("700");
                    }
                    // A failed attempt replaces the prompt with a new random slice. Unlike the
                    // refresh button, this path does not call redraw on the view.
                    setVerifyText();
                }
            }
        });
        tvVerifyText = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "tvVerifyText"));
        btnRefreshVerify = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "btnRefreshVerify"));
        btnRefreshVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVerifyText();
                tapVerificationView.redraw();
            }
        });
        // Back presses and outside touches cannot close the dialog, so in this class only a
        // successful verification dismisses it.
        setCancelable(false);
        setVerifyText();

        LogReportUtils.getDefault().onIntervalReport("680");
    }

    /**
     * Picks s from 0 to length-6 and takes the characters at s through s+3, so the last two
     * characters of baseText are never used. For example, a length of 20 gives size 15, s in
     * 0..14, and the furthest slice covers indices 14..17. Any exception is printed and leaves the
     * previous prompt in place, such as nextInt rejecting a bound of zero or less, or a null
     * baseText.
     */
    private void setVerifyText() {
        try {
            Random rand = new Random();
            int size = baseText.length() - 4 - 1; // 随机截取范围内容
            int s = rand.nextInt(size);
            int e = s + 4;
            String verifyText = baseText.substring(s, e);

            // The view and the label get the same string, so the target matches what the user
            // reads.
            tapVerificationView.setVerifyText(verifyText);
            tvVerifyText.setText(verifyText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the window a square whose side is 85% of the shorter screen side. For example,
     * 1080x1920 portrait gives 918x918, and landscape uses the height instead. The null checks
     * skip the resize when no dialog window exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (metric.widthPixels > metric.heightPixels) {
                getDialog().getWindow().setLayout((int) (metric.heightPixels * 0.85), (int) (metric.heightPixels * 0.85));
            } else {
                getDialog().getWindow().setLayout((int) (metric.widthPixels * 0.85), (int) (metric.widthPixels * 0.85));
            }
        }
    }

}
