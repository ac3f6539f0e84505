/*
 * Shows the delete-account form, where the user enters a real name and an ID card number, and
 * sends both to the view model together with the uid and session id of the global session.
 * deleteAccountSuccess and requestFail are public entry points that the view model can call, since
 * it is built with this fragment. On success, a dialog that cannot be cancelled shows the text
 * passed in the arguments under DELETE_SUCCESS_TIPS. Its single button closes the dialog and
 * reports a logout through the plugin result listener.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.gamesdk.internal.usercenter.model.DeleteAccountRealNameViewModel;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

public class DeleteAccountRealNameFragment extends AbsFragmentController<DeleteAccountRealNameViewModel> implements View.OnClickListener {
    /**
     * Argument key whose string becomes the body text of the success dialog; it is read once in
     * onCreateView.
     */
    public static final String DELETE_SUCCESS_TIPS = "delete_success_tips";
    private EditText mEditTextRealName;
    private Button mButtonDeleteAccount;
    private EditText mEditTextIdCard;
    private ImageView mImageViewBack;
    /**
     * Stays null when the fragment has no arguments or the key is absent, and is then passed as is
     * to setContent.
     */
    private String mDeleteSuccessTips;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up through TwUtils.addRInfo by resource type and name,
        // not through generated R constants.
        View view = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_delete_account_real_name"), container, false);
        mImageViewBack = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        mEditTextRealName = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_real_name"));
        mEditTextIdCard = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_id_card"));
        mButtonDeleteAccount = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_delete_account"));
        mImageViewBack.setOnClickListener(this);
        mButtonDeleteAccount.setOnClickListener(this);
        if (getArguments() != null) {
            mDeleteSuccessTips = getArguments().getString(DELETE_SUCCESS_TIPS);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == mImageViewBack) {
            getFragmentManager().popBackStack();
        } else if (v == mButtonDeleteAccount) {
            // TextUtils.isEmpty only checks length, so a field holding a single space passes this
            // check and is sent.
            if (!TextUtils.isEmpty(mEditTextIdCard.getText().toString()) && !TextUtils.isEmpty(mEditTextRealName.getText().toString())) {
                // The order of arguments is uid, session id, ID card number, real name.
                viewModel.deleteAccount(TwBaseInfo.gSessionObj.getUid(), TwBaseInfo.gSessionObj.getSessionid(), mEditTextIdCard.getText().toString(), mEditTextRealName.getText().toString());
            } else {
                ToastUtils.toastShow(getActivity(), "请输入身份证号码和真实姓名");
            }
        }
    }


    public void deleteAccountSuccess(BaseDataV2 dataV2) {
        // Looks up the fragment tagged "HomeMenuDialogFragment" in the activity's fragment manager
        // and dismisses it if one exists; the cast assumes any fragment with that tag is a
        // DialogFragment.
        DialogFragment dialogFragment = (DialogFragment) getActivity().getFragmentManager().findFragmentByTag("HomeMenuDialogFragment");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        // Only one button is shown and the dialog cannot be cancelled, so that button is the only
        // way out, and pressing it always leads to onLogout.
        TwCommomDialog.getDefault()
                .setDiaCancelable(false)
                .setContent(mDeleteSuccessTips)
                .setShowOneBtn(true)
                .setLeftBtnText("确 定")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TwCommomDialog.getDefault().dismiss();
                        SDKPlugin.getInstance().getPluginResultListener().onLogout();
                    }
                }).show(getActivity().getFragmentManager(), "deleteSuccess");
    }

    @Override
    protected DeleteAccountRealNameViewModel provide() {
        // The view model receives this fragment, which is how it can reach the success and failure
        // callbacks.
        return new DeleteAccountRealNameViewModel(this);
    }

    public void requestFail(int code, String message) {
        // The toast text is the prefix, the code, two spaces, then the message; for example, code
        // 1001 with message "x" gives "错误码：1001  x".
        ToastUtils.toastShow(getActivity(), "错误码：" + code + "  " + message);
    }
}
