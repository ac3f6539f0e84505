/*
 * Shows the game agreement as a dialog fragment: a title, a body whose keywords become links to a
 * web page, and either accept and refuse buttons or a single OK button. setInitBeforeBean has to
 * be called before the view is built, since initView reads the bean once to fill the views. When
 * the stored "agreement" value already matches the bean's update date, the alternate text and the
 * OK button are shown; otherwise the choice goes to the OnButtonClickListener. onStart sizes the
 * window from the screen's shorter side.
 */
package com.eltator.gamesdk.internal.permission.dialog;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

public class TwAgreementDialog extends AbsDialogFragmentViewController implements View.OnClickListener {

    private TextView mTextViewTitle;
    private TextView mTextViewContent;

    private Button mButtonAccept;
    private Button mButtonNoAccept;
    private Button mButtonOK;
    /**
     * If this bean, its data or its detail is null, initView leaves the title and content as the
     * layout defines them, while all three buttons are still wired.
     */
    private InitBeforeBean mInitBeforeBean;

    /**
     * Called only for accept and refuse; the OK button just dismisses.
     */
    private OnButtonClickListener mOnButtonClickListener;

    @Override
    protected AbsViewModel provide() {
        return null;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_agreement";
    }

    @Override
    public void initView(View rootView) {
        mTextViewTitle = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_title"));
        mTextViewContent = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_content"));
        mButtonAccept = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_accept"));
        mButtonNoAccept = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_no_accept"));
        mButtonOK = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_ok"));

        mButtonAccept.setOnClickListener(this);
        mButtonNoAccept.setOnClickListener(this);
        mButtonOK.setOnClickListener(this);

        if (mInitBeforeBean != null && mInitBeforeBean.getData() != null && mInitBeforeBean.getData().getUserOnceDetail() != null) {
            mTextViewTitle.setText(mInitBeforeBean.getData().getUserOnceDetail().getGameTitle());

            String content = "";
            // Read with the same key and the same value form that PermissionManager.saveAgreement
            // writes.
            String temp = (String) SPUtils.get(TwConnectSDK.getInstance().getActivity(), "agreement", "");
            // With update date D the body is getGameText unless the stored value is exactly
            // "agreement_D"; in that case getGameText2 replaces it and the accept and refuse
            // buttons are hidden.
            if (!("agreement_" + mInitBeforeBean.getData().getUserOnceDetail().getUpdateDate()).equals(temp)) {
                content = mInitBeforeBean.getData().getUserOnceDetail().getGameText();
            } else {
                content = mInitBeforeBean.getData().getUserOnceDetail().getGameText2();
                mButtonOK.setVisibility(View.VISIBLE);
                mButtonAccept.setVisibility(View.GONE);
                mButtonNoAccept.setVisibility(View.GONE);
            }
            final List<InitBeforeBean.DataDTO.UserOnceDetailDTO.Keyword> keywords = mInitBeforeBean.getData().getUserOnceDetail().getKeyword();
            // With a keyword list the content gets its links; without one it is shown as plain
            // text.
            if (keywords != null) {
                mTextViewContent.setText(getSpannableString(content, keywords));
                mTextViewContent.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                mTextViewContent.setText(content);
            }
        }
    }

    /**
     * Links each keyword at its first occurrence only: for content "read the Terms and Terms" and
     * keyword "Terms", indexOf gives 9 and the span covers 9 to 14, so the second "Terms" stays
     * plain. Any exception inside the loop makes the whole method return null.
     */
    private SpannableString getSpannableString(String content,
                                               final List<InitBeforeBean.DataDTO.UserOnceDetailDTO.Keyword> keywords) {
        SpannableString spannableString = null;
        try {
            spannableString = new SpannableString(content);
            int indexStart = 0;
            int indexEnd = 0;
            for (int k = 0; k < keywords.size(); k++) {
                // Copied into a final local so the anonymous span can still read this keyword's
                // url when it is clicked.
                final int finalk = k;
                indexStart = content.indexOf(keywords.get(k).getName());
                indexEnd = indexStart + keywords.get(k).getName().length();
                // keyword not present in this text, nothing to link
                if (indexStart < 0) {
                    continue;
                }
                spannableString.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(@NonNull View widget) {
                        LogUtil.e("点击 = ===  ===");
                        getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url", keywords.get(finalk).getUrl()));
                    }
                }, indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            spannableString = null;
        }
        return spannableString;
    }

    public void setInitBeforeBean(InitBeforeBean initBeforeBean) {
        mInitBeforeBean = initBeforeBean;
    }

    @Override
    public void onClick(View v) {
        if (v == mButtonAccept) {
            mOnButtonClickListener.onAgreementAccept();
            dismiss();
        } else if (v == mButtonNoAccept) {
            mOnButtonClickListener.onAgreementRefused();
            dismiss();
        } else if (v == mButtonOK) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The metrics are read first, but sizing is skipped when the dialog or its window does not
        // exist yet.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        // Size follows the shorter side: a 1920x1080 landscape screen gives 1296 by 864 pixels,
        // and a 1080x1920 portrait screen gives a 972 pixel square.
        if (dm.widthPixels > dm.heightPixels) {
            getDialog().getWindow().setLayout((int) (dm.heightPixels * 1.2), (int) (dm.heightPixels * 0.8));
        } else {
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.9), (int) (dm.widthPixels * 0.9));
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener;
    }

    /**
     * Callbacks for the two choices offered while the current agreement version has not yet been
     * accepted.
     */
    public interface OnButtonClickListener {
        void onAgreementAccept();

        void onAgreementRefused();
    }
}
