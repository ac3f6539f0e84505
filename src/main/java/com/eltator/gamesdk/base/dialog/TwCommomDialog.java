package com.eltator.gamesdk.base.dialog;

import android.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * Message dialog with a title, a text and one or two buttons (left and right). Used either as a
 * shared instance (getDefault(), whose settings stay from one use to the next) or created new.
 */
public class TwCommomDialog extends BaseDialogFragment {
    /**
     * Every setting and listener outlives a show, so a caller of the shared instance must set each
     * one it relies on.
     */
    private static TwCommomDialog defaultInstance;

    private String title;
    private String content;
    private String leftBtnText;
    private String rightBtnText;
    private boolean isShowOneBtn;
    private int displayType;
    private int contentTextSize;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    /**
     * Created on the first call only; later calls return the same dialog with its old settings.
     */
    public static TwCommomDialog getDefault() {
        if (defaultInstance == null) {
            synchronized (TwCommomDialog.class) {
                if (defaultInstance == null) {
                    defaultInstance = new TwCommomDialog();
                }
            }
        }
        return defaultInstance;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_commom";
    }

    public TwCommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TwCommomDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public TwCommomDialog setDiaCancelable(boolean cancelable) {
        // Same as setCancelable, but returns this for chaining.
        setCancelable(cancelable);
        return this;
    }

    /**
     * When true only the left button is shown.
     */
    public TwCommomDialog setShowOneBtn(boolean showOneBtn) {
        isShowOneBtn = showOneBtn;
        return this;
    }

    public TwCommomDialog setLeftBtnText(String leftBtnText) {
        this.leftBtnText = leftBtnText;
        return this;
    }

    public TwCommomDialog setRightBtnText(String rightBtnText) {
        this.rightBtnText = rightBtnText;
        return this;
    }

    public TwCommomDialog setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
        return this;
    }

    public TwCommomDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    /**
     * 0 = text centred; 1 = long text, aligned left and top.
     */
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * Text size of the content in sp; 0 keeps the layout's size.
     */
    public void setContentTextSize(int contentTextSize) {
        // Negative values keep the layout's size too.
        this.contentTextSize = contentTextSize;
    }

    @Override
    public void initView(View view) {
        TextView tvTitle = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_commom_title"));
        TextView tvContent = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_commom_content"));
        TextView tvLeft = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_commom_left"));
        TextView tvRight = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_commom_right"));

        // An empty title or button text keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        // The content is set even when null, which clears the layout's text.
        tvContent.setText(content);
        if (contentTextSize > 0) {
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
        }
        // Any value other than 1 keeps the layout's gravity.
        if (displayType == 1) {
            tvContent.setGravity(Gravity.START | Gravity.TOP);
        }
        if (!TextUtils.isEmpty(leftBtnText)) {
            tvLeft.setText(leftBtnText);
        }
        if (!TextUtils.isEmpty(rightBtnText)) {
            tvRight.setText(rightBtnText);
        }
        // Without a listener a button just closes the dialog; a listener must close it itself.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        };
        tvLeft.setOnClickListener(leftClickListener != null ? leftClickListener : close);
        tvRight.setOnClickListener(rightClickListener != null ? rightClickListener : close);
        // Only the right button can be hidden; the left one always shows.
        tvRight.setVisibility(isShowOneBtn ? View.GONE : View.VISIBLE);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The shared instance may be asked again while it is open.
        if (!isAdded()) {
            super.show(manager, tag);
        }
    }

    /**
     * Closes the dialog; with allowStateLoss it also closes after the host saved its state.
     */
    public void dismiss(boolean allowStateLoss) {
        // Plain dismiss() throws once the host has saved its state; the other closes anyway, but
        // the change is not kept if the host is restored.
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }
}
