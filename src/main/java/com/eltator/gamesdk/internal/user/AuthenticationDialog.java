/*
 * Builds the real-name form from arguments packed by newInstance, checks both fields locally and
 * hands them to AuthenticationViewModel.confirmInfo, with onConfirmed taking the result. The
 * closeable flag sets both back/outside cancelling and the close icon's visibility, so a
 * non-closeable form gives the user no way out short of success. On success it updates the shared
 * session object in TwBaseInfo, tells the game through the plugin result listener, posts
 * AntiOauthEvent on the default EventBus, closes, and then sends a report.
 */
package com.eltator.gamesdk.internal.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.eventbus.event.AntiOauthEvent;
import com.eltator.gamesdk.internal.user.model.AuthenticationViewModel;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.FcmBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

/**
 * Real-name form (real name and ID number) submitted through AuthenticationViewModel. Success marks
 * the session verified, tells the game and closes the form; it can be closed without verifying
 * only when opened as closeable.
 */
public class AuthenticationDialog extends AbsDialogFragmentViewController<AuthenticationViewModel> implements View.OnClickListener {

    private static final String ARG_MSG = "msg";
    private static final String ARG_CLOSEABLE = "closeable";

    private EditText mEditTextRealName;
    private EditText mEditTextIdCard;
    private View mButtonSubmit;
    private View mImageViewClose;

    /**
     * The one-argument form always opens a form that cannot be closed by the user.
     */
    public static AuthenticationDialog newInstance(String msg) {
        return newInstance(msg, false);
    }

    /**
     * Values go into the arguments Bundle so they survive the fragment being recreated; initView
     * reads them back.
     */
    public static AuthenticationDialog newInstance(String msg, boolean closeable) {
        AuthenticationDialog dialog = new AuthenticationDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_MSG, msg);
        bundle.putBoolean(ARG_CLOSEABLE, closeable);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected AuthenticationViewModel provide() {
        return new AuthenticationViewModel(this);
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_user_authentication";
    }

    @Override
    public void initView(View view) {
        // Without arguments, as when the class is built directly, the form is not closeable and
        // has no message.
        boolean closeable = getArguments() != null && getArguments().getBoolean(ARG_CLOSEABLE);
        String msg = getArguments() == null ? null : getArguments().getString(ARG_MSG);
        setCancelable(closeable);
        TextView textViewMsg = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_dialog_content"));
        // A null or empty message keeps the layout's own text.
        if (!TextUtils.isEmpty(msg)) {
            textViewMsg.setText(msg);
        }
        mEditTextRealName = view.findViewById(TwUtils.addRInfo("id", "eltator_et_real_name"));
        mEditTextIdCard = view.findViewById(TwUtils.addRInfo("id", "eltator_et_id_card"));
        mButtonSubmit = view.findViewById(TwUtils.addRInfo("id", "eltator_btn_submit"));
        mImageViewClose = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        mImageViewClose.setVisibility(closeable ? View.VISIBLE : View.GONE);
        mButtonSubmit.setOnClickListener(this);
        mImageViewClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The close icon is GONE on non-closeable forms and cannot be clicked, so this branch runs
        // only for closeable ones.
        if (v == mImageViewClose) {
            dismiss();
        } else if (v == mButtonSubmit) {
            // Both fields are trimmed, so whitespace-only input counts as empty; the name is
            // checked first and only one missing field is toasted at a time.
            String realName = mEditTextRealName.getText().toString().trim();
            String idCard = mEditTextIdCard.getText().toString().trim();
            if (TextUtils.isEmpty(realName)) {
                ToastUtils.toastShow(getActivity(), "请输入真实姓名");
            } else if (TextUtils.isEmpty(idCard)) {
                ToastUtils.toastShow(getActivity(), "请输入身份证号码");
            } else {
                // Only non-empty values reach the view model; the ID number's format is not
                // checked here.
                viewModel.confirmInfo(realName, idCard);
            }
        }
    }

    /**
     * bean is null on failure, with errMsg giving the reason.
     */
    public void onConfirmed(FcmBean bean, String errMsg) {
        // A null bean means failure: the reason is toasted and the form stays open for another
        // try.
        if (bean == null) {
            ToastUtils.toastShow(getActivity(), errMsg);
            return;
        }
        // Without a session object the game is not told, but the event below is still posted and
        // the form still closes.
        if (TwBaseInfo.gSessionObj != null) {
            TwBaseInfo.gSessionObj.setFcm("1");
            SDKPlugin.getInstance().getPluginResultListener().onRealNameSuccess(1, bean.getData().getAge());
        }
        EventBus.getDefault().post(new AntiOauthEvent(true));
        ToastUtils.toastShow(getActivity(), "认证成功");
        // Closed before the report goes out, so its answer finds no form and can bring the notice.
        dismissAllowingStateLoss();
        LogReportUtils.getDefault().onReport("SDK_HEARD", null);
    }
}
