/*
 * Shows agreement text from init data, turning its first two keyword phrases into links that open
 * TwCommonWebActivity with the matching URL, and two buttons that dismiss the dialog and then tell
 * a listener. setData must be called before the view is built; if the data or its user-once detail
 * is null, initView logs and returns without finding any views. The "agreement" preference picks
 * the variant: empty gives the first game text with both buttons, anything else gives the second
 * text with only the right button. onStart sizes the window from the shorter screen side.
 */
package com.eltator.gamesdk.dialog;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Arrays;

/**
 * Description 临时协议弹窗，用户同意或者不同意的情况
 */

public class TwTemporaryAgreementDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView mTextViewContent;
    private TextView mTextViewLeft;
    private TextView mTextViewRight;
    /**
     * Optional; clicks still dismiss when it is null.
     */
    private OnButtonClickListener mOnButtonClickListener;


    /**
     * Held only in this field and never stored in the arguments.
     */
    private InitBeforeBean.DataDTO dataDTO;
    private InitBeforeBean.DataDTO.UserOnceDetailDTO userOnceDetailDTO;


    @Override
    public String getLayoutId() {
        return "eltator_dialog_temporary_agreement";
    }

    /**
     * 设置 data
     *
     * @param dataDTO
     */
    public void setData(InitBeforeBean.DataDTO dataDTO) {
        // Must be called before the dialog is shown, because initView reads this value.
        this.dataDTO = dataDTO;
    }


    @Override
    public void initView(View view) {
        userOnceDetailDTO = dataDTO == null ? null : dataDTO.getUserOnceDetail();
        if (userOnceDetailDTO == null) {
            LogUtil.e("协议数据为 null");
            return;
        }
        mTextViewContent = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_content"));
        mTextViewLeft = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_lift"));
        mTextViewRight = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_right"));

        mTextViewLeft.setOnClickListener(this);
        mTextViewRight.setOnClickListener(this);


        // Read with "" as the default, so a missing key counts as empty.
        String value = (String) SPUtils.get(getActivity(), "agreement", "");


        String content;
        if (TextUtils.isEmpty(value)) {
            content = userOnceDetailDTO.getGameText();
        } else {
            content = userOnceDetailDTO.getGameText2();
            // Hiding the left button leaves the right one as the only way to close, and it is
            // relabelled to match.
            mTextViewLeft.setVisibility(View.GONE);
            mTextViewRight.setText("我知道了");
        }

        // Assumes the keyword list has at least two entries. With fewer, get(1) throws here,
        // outside any try block.
        String[] key = {userOnceDetailDTO.getKeyword().get(0).getName(), userOnceDetailDTO.getKeyword().get(1).getName()};
        String[] url = {userOnceDetailDTO.getKeyword().get(0).getUrl(), userOnceDetailDTO.getKeyword().get(1).getUrl()};

        // Empty or null content skips span building entirely.
        if (TextUtils.isEmpty(content)) {
            mTextViewContent.setText("");
        } else {
            mTextViewContent.setText(getSpannableString(content, key, url));
        }

        // ClickableSpan only receives taps when the TextView uses a LinkMovementMethod.
        mTextViewContent.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Links only the first occurrence of each key, found with indexOf. For "read A and B" with key
     * "A", the span covers 5 to 6. A key that is absent gives -1, setSpan throws, and the catch
     * returns null, dropping the whole text.
     */
    private SpannableString getSpannableString(String content, String[] key, String[] url) {
        SpannableString spannableString = null;
        try {
            spannableString = new SpannableString(content);
            for (int i = 0; i < key.length; i++) {
                // Copies the loop index into a local so the anonymous span can capture it.
                int keyIndex = i;
                int keyStart = content.indexOf(key[i]);
                int keyEnd = keyStart + key[i].length();
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url", url[keyIndex]));
                    }
                }, keyStart, keyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


        } catch (Exception e) {
            e.printStackTrace();
            spannableString = null;
        }

        return spannableString;
    }


    /**
     * Links every occurrence by splitting on the key, which String.split treats as a regular
     * expression. For "xAyAz" with "A", the parts are x, y, z; end goes to 2 then 4, so the spans
     * are 1–2 and 3–4. A key at the very end is missed, because split drops the trailing empty
     * part.
     */
    private SpannableString getSpannableStringForAll(String content, String[] key, String[] url) {
        SpannableString spannableString = null;
        try {
            spannableString = new SpannableString(content);
            for (int i = 0; i < key.length; i++) {
                String[] split = content.split(key[i]);
                LogUtil.e(Arrays.toString(split));
                // One part means the key never occurs (or only occurs at the end), so no span is
                // added.
                if (split.length > 1) {
                    int keyIndex = i;
                    int end = 0;
                    for (int j = 0; j < split.length - 1; j++) {
                        end += split[j].length() + key[i].length();
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                getActivity().startActivity(new Intent(getActivity(), TwCommonWebActivity.class).putExtra("url", url[keyIndex]));
                            }
                        }, end - key[i].length(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            spannableString = null;
        }

        return spannableString;
    }

    @Override
    public void onClick(View v) {
        // Each button dismisses before notifying, so the listener runs after the dismiss request.
        if (v == mTextViewLeft) {
            dismiss();
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onLeftButtonClick();
            }
        } else if (v == mTextViewRight) {
            dismiss();
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onRightButtonClick();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // In landscape the height is the shorter side, otherwise the width is. The window is 80%
        // of that side wide and 83% tall, so a 1080×1920 screen gives 864×896 in either
        // orientation.
        DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dmDisplayMetrics);
        // Before or after the dialog exists, there is no window to size, so the layout call is
        // skipped.
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (dmDisplayMetrics.widthPixels > dmDisplayMetrics.heightPixels) {

                getDialog().getWindow().setLayout((int) (dmDisplayMetrics.heightPixels * 0.8), (int) (dmDisplayMetrics.heightPixels * 0.83));
            } else {
                getDialog().getWindow().setLayout((int) (dmDisplayMetrics.widthPixels * 0.8), (int) (dmDisplayMetrics.widthPixels * 0.83));
            }

        }
    }


    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener;
    }

    /**
     * Implemented by the caller; each method is invoked after the dialog has been asked to
     * dismiss.
     */
    public interface OnButtonClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }
}
